/*
 * Sends a file to a Bluetooth device in an exchange paced by the receiver. run connects the RFCOMM
 * socket, then polls the input stream and answers each status byte from the peer: an
 * acknowledgement pulls the next chunk through readNextBlockFromFile, a resend request repeats the
 * chunk it holds, and anything else ends the transfer. Each chunk goes out framed by a type byte,
 * a two-byte length, the data, a two-byte CRC from DTPBlock and a trailing 3. _index tracks how
 * far the file has been read and is never reset, so one instance sends the file once.
 */
package com.eldenia.exchange.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.eldenia.exchange.DTPBlock;
import com.eldenia.exchange.SendDataListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class BluetoothClient extends Thread {
    public int _index = 0;
    public BluetoothSocket _socket;
    public SendDataListener _listener;
    public boolean _cancelled;
    public File _fileToSend;
    public final int CHANK_SIZE = 5000;


    /**
     * The socket stays null when device is null or when creating the RFCOMM socket throws.
     */
    public BluetoothClient(BluetoothDevice device, File fileToSend, SendDataListener listener) {
        _fileToSend = fileToSend;
        _listener = listener;
        if (device != null) {
            try {
                _socket = device.createRfcommSocketToServiceRecord(BluetoothServerController.uuid);
            } catch (IOException e) {
                _socket = null;
            }

        }

        _cancelled = false;
    }

    /**
     * Only sets a flag. run checks it at the top of each loop pass, and an idle pass waits 100 ms.
     */
    public void cancel() {
        _cancelled = true;
    }

    public byte[] readNextBlockFromFile(RandomAccessFile randomAccessFile, int i) {
        if (randomAccessFile == null)
            return null;
        try {
            byte[] ret;
            // The chunk is CHANK_SIZE bytes while more remain past it, else the remainder. With i
            // = 12000 the reads give 5000, 5000 and 2000, and once _index equals i they give a
            // zero-length array.
            ret = new byte[(_index + CHANK_SIZE < i) ? CHANK_SIZE : i - _index];
            randomAccessFile.read(ret);
            // _index must advance together with the file pointer, because the next chunk size is
            // computed from _index rather than from the file position.
            _index += ret.length;
            return ret;
        } catch (IOException e) {
            return null;
        }
    }

    public void run() {

        if (_listener != null) {
            _listener.info("Connecting");
        }
        InputStream in = null;
        OutputStream out = null;
        byte[] block = null;
        _cancelled = false;
        RandomAccessFile file = null;
        try {
            _socket.connect();
            if (_listener != null) {
                _listener.info("Sending");
            }
            out = _socket.getOutputStream();
            in = _socket.getInputStream();
            int avail = 0;
            // Called once before the loop, ahead of every crc16 call below.
            DTPBlock.crc16init();
            if (_fileToSend.exists())
                file = new RandomAccessFile(_fileToSend, "r");
            long len = file.length();
            while (!_cancelled) {
                avail = 0;
                if (in != null)
                    avail = in.available();
                if (avail > 0) {
                    // The cast sign-extends, so any byte above 127 becomes negative and falls to
                    // the else branch that ends the transfer.
                    int statusByte = (byte) in.read();
                    // 35 ends the transfer
                    if (statusByte == 35) {
                        break;
                    }
                    // 6 acknowledges the previous block, so the next one is read
                    if (statusByte == 6) {
                        block = null;
                    }
                    // 21 asks to resend the current block
                    if (statusByte == 21 || statusByte == 6) {
                        // block is still null on the first request of either kind, so the peer's
                        // first 6 or 21 fetches the first chunk. Nothing is sent before the peer
                        // sends a status byte.
                        if (block == null) {
                            block = readNextBlockFromFile(file, (int) len);
                            if (_listener != null) {
                                _listener.dataSent(block.length);
                            }
                        }

                        if (block != null) {
                            // 2 marks a full block, 4 the last one
                            out.write(block.length == CHANK_SIZE ? 2 : 4);
                            byte[] length = new byte[2];
                            // The length goes low byte first: 2000 becomes 208, then 7.
                            length[0] = (byte) (block.length % 256);
                            length[1] = (byte) (block.length / 256);
                            out.write(length[0]);
                            out.write(length[1]);
                            out.write(block);

                            int crc = DTPBlock.crc16(block, block.length);
                            byte[] crcBytes = new byte[2];
                            // The CRC is written in the same low-then-high byte order as the
                            // length.
                            crcBytes[0] = (byte) (crc % 256);
                            crcBytes[1] = (byte) (crc / 256);
                            out.write(crcBytes[0]);
                            out.write(crcBytes[1]);

                            // The byte 3 closes the frame after the CRC.
                            out.write(3);
                        } else {
                            // A null block is answered with the end byte 35 instead of a frame.
                            out.write(35);
                        }
                        out.flush();
                    } else {
                        // Any status other than 6, 21 or 35 is answered with 35 and stops the
                        // loop.
                        out.write(35);
                        out.flush();
                        break;
                    }
                } else {
                    try {
                        // Polling with a sleep rather than blocking on read lets the loop see
                        // cancel. An interrupt ends the transfer.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Log.e("client", "Cannot send", e);
            if (_listener != null) {
                _listener.info("Cannot send." + e.getLocalizedMessage());
            }
        } finally {
            // Each close has its own try, so one failure does not skip closing the rest.
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {

            }
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {

            }
            try {
                if (_socket != null)
                    _socket.close();
            } catch (Exception e) {

            }
            _socket = null;
            if (file != null)
                try {
                    file.close();
                } catch (IOException ignored) {
                }
        }

        // Reached after cleanup, whether the loop ended normally or an exception was reported.
        if (_listener != null) {
            _listener.sendFinished();
        }

    }


}
