/*
 * Scans a raw JPS receiver file to find the antenna type, the antenna height and the first and
 * last time values. It looks for header records and ASCII selection records only within the first
 * 180000 bytes. Once it has the antenna ID, the height and a start time, it skips to near the end
 * of the file to read a stop time. The result goes into a RawFileInfo, and the time span decides
 * whether the file counts as rapid.
 */
package com.eldenia.opusprocess;

import com.eldenia.communication.receivermessages.ReceiverMessage;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileAnalizerJPS
{
	/**
	 * Reads four bytes from offset as a little-endian int; offset + 4 must not exceed the array
	 * length.
	 */
	public int byteArrayToInt(byte[] b, int offset)
	{
		byte[] data = new byte[4];
		System.arraycopy(b, offset, data, 0, 4);
		return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/**
	 * Reports progress to the listener as a count of bytes and stops early if the listener reports
	 * a cancel. An IOException ends the scan, and whatever was found up to that point is still
	 * returned.
	 */
	public RawFileInfo extractAntennaFromJPSFile(File file, OpusProcessListener progressListener)
	{
		long fileSize0 = file.length();
		String antennaID = null;
		String antennaHeight = null;
		String antennaVerticalOffset = null;
		boolean isSlantHeight = false;
		int startTime = 0;
		int stopTime = 0;

		BufferedInputStream is = null;
		try
		{
			is = new BufferedInputStream(FileFunctions.newFileInputStream(file));
			byte[] b = new byte[1024];
			boolean endReached = false;
			int size;
			long bytesRead = 0;
			long cnt=0;
			int i = 0;

			// previous byte for the header marker and for the ASCII selection marker
			byte prevHeaderb = 0;
			byte prevb = 0;

			boolean collectRecords = false;
			int bufferSize = 2048;

			while(!endReached)
			{
				 // Cancel is checked once per 1024-byte read, not per byte.
				 if(progressListener != null)
					if(progressListener.isCanceled())
						break;

				size = is.read(b);
				if(size == -1)
					break;

				bytesRead += size;
				i = 0;
				while(i < size)
				{
					byte curb = b[i];
					cnt++;
					if(progressListener != null)
					{
						if(cnt%100==0)
							progressListener.progressPercent(cnt);
					}

					// Past 180000 bytes read without having switched to collecting the end
					// records, the scan gives up.
					if(bytesRead<=180000 || collectRecords)
					{
						if(!collectRecords)
						{
							// Two consecutive bytes of value 61 start a header; three hex digits
							// follow that give its length.
							if(curb == 61 && prevHeaderb == 61) // header marker
							{
								byte[] b2 = new byte[3];

								i++;

								// A record that crosses the end of the current buffer is dropped,
								// and the rest of that buffer is skipped.
								if((i+3)>=size)
									break;

								System.arraycopy(b, i, b2, 0, 3);
								int rh1 = ReceiverMessage.byte2hex(b2[0]);
								int rh2 = ReceiverMessage.byte2hex(b2[1]);
								int rh3 = ReceiverMessage.byte2hex(b2[2]);
								i += 3;
								if(rh1!=-1 && rh2!=-1 && rh3!=-1)
								{
									// The three digits form a base-16 value, so digits 0, 1 and 4
									// give 20. Only lengths from 1 to 255 are parsed.
									int raw_message_length = rh2 * 16 + rh3 + rh1 * 256;
									if(raw_message_length>0 && raw_message_length < 256)
									{
										byte[] b3 = new byte[raw_message_length];
										if((i+raw_message_length)>=size)
											break;

										System.arraycopy(b, i, b3, 0, raw_message_length);
										i += raw_message_length;
										// The payload leaves out the first five bytes and the last
										// byte of the record. substring(5) then removes a
										// five-character key such as "_ANT=".
										byte[] b4 = new byte[raw_message_length-6];
										System.arraycopy(b3, 5, b4, 0, raw_message_length-6);
										String rrrMsg = new String(b4);
										if(rrrMsg.indexOf("_ANT=")>=0)
											antennaID = rrrMsg.substring(5);
										// For example "1.500s" becomes height "1.500" with slant
										// set, and "1.500+0.100" splits into height "1.500" and
										// offset "0.100".
										if(rrrMsg.indexOf("_ANH=")>=0)
										{
											antennaHeight = rrrMsg.substring(5);
											if(antennaHeight.endsWith("s"))
											{
												antennaHeight = antennaHeight.substring(0,antennaHeight.length()-1).trim();
												isSlantHeight = true;
											}
											else
											{
												if(antennaHeight.indexOf('+')!=-1)
												{
													antennaVerticalOffset = antennaHeight.substring(antennaHeight.indexOf('+')+1);
													antennaHeight = antennaHeight.substring(0, antennaHeight.indexOf('+'));
												}
												isSlantHeight = false;
											}
										}
										curb = 0;
									}
								}
							}
							prevHeaderb = curb;
						}

						byte end1b = b[i];
						// Two consecutive bytes of value 126 start a selection record; only a
						// length of 5 is read, and its first four bytes are taken as a time value.
						if(end1b == 126 && prevb == 126) // ascii - selection
						{
							byte[] b2 = new byte[3];
							i++;

							if((i+3)>=size)
								break;

							System.arraycopy(b, i, b2, 0, 3);
							int rh1 = ReceiverMessage.byte2hex(b2[0]);
							int rh2 = ReceiverMessage.byte2hex(b2[1]);
							int rh3 = ReceiverMessage.byte2hex(b2[2]);
							i += 3;
							if(rh1!=-1 && rh2!=-1 && rh3!=-1)
							{
								int raw_message_length = rh2 * 16 + rh3 + rh1 * 256;
								if(raw_message_length==5)
								{
									byte[] b3 = new byte[raw_message_length];
									if((i+raw_message_length)>=size)
										break;

									System.arraycopy(b, i, b3, 0, raw_message_length);
									i += raw_message_length;

									int data = byteArrayToInt(b3, 0);
									// The first nonzero time becomes the start time and later ones
									// overwrite the stop time. The scan ends at the first nonzero
									// stop time read during the end phase.
									if(startTime==0)
										startTime = data;
									else
									{
										stopTime = data;
										if(collectRecords && stopTime!=0)
											endReached = true;  // break while loop
									}
								}
							}
							end1b = 0;
						} // selection finished

						if(collectRecords)
						{
							if(endReached)
							{
								// exit main cycle
								break;
							}
						}
						else
						{
							// The skip is worked out from bytesRead, so about bufferSize bytes of
							// the file remain. For example, with a file of 1,000,000 bytes and
							// 4096 bytes read, it skips 993,856. The break discards the rest of
							// the current buffer.
							if(antennaID!=null && antennaHeight!=null && startTime!=0)
							{
								// find an ASCII record with stop time (we know that it is near the
								// end of the file.
								long skip = fileSize0 - bytesRead - bufferSize;
								if(skip>0)
								{
									is.skip(skip);
								}
								collectRecords = true;
								prevb = end1b;
								break;
							}
						}

						// remember most recent char
						prevb = end1b;
					}
					else
					{
						// no header found near the beginning of the file
						endReached = true;
						break;
					}
					i++;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if(is!=null)
		{
			try
			{
				is.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if(progressListener != null)
			progressListener.progressPercent(file.length());

		RawFileInfo info = new RawFileInfo();
		info.antennaId = antennaID;
		info.antennaHgt = antennaHeight;
		info.isSlantHeight = isSlantHeight;
		info.antennaVerticalOffset = (antennaVerticalOffset==null)? "" : antennaVerticalOffset;
		// A span divided by 1000 below 7200 counts as rapid. If either time is missing, files
		// under 10 MiB count as rapid instead.
		info.isRapid =  (stopTime-startTime)/1000 < 2*3600;
		if(stopTime==0 || startTime==0)
			info.isRapid = file.length() < 10*1024*1024;

		return info;
	}
}
