/*
 * Extracts file metadata by scanning a receiver's binary log for a few message types. The
 * constructor reads the whole file into memory and runs processData over it, and each matched
 * message fills fields of a FileMeta through processMessage. Each message type is described by a
 * MessageParserTemplate, which pairs two id characters with a ready message instance. A template
 * is dropped after its first successful parse, so only the first message of each type counts. If
 * no date was found, the file's modification time supplies the date and time.
 */
package com.eldenia.fileparcer;

import com.eldenia.communication.receivermessages.ReceiverMessage;
import com.eldenia.communication.receivermessages.ReceiverMessage_Event;
import com.eldenia.communication.receivermessages.ReceiverMessage_PS;
import com.eldenia.communication.receivermessages.ReceiverMessage_PV;
import com.eldenia.communication.receivermessages.ReceiverMessage_RD;
import com.eldenia.communication.receivermessages.ReceiverMessage_RT;
import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class JPSFileParser {
    public ArrayList _messageTemplates;
    public FileMeta _meta;

    public JPSFileParser(String name) {
        _messageTemplates = initMessageParseTemplates();
        _meta = new FileMeta();
        File fname = new File(name);

        byte[] ar = null;
        try {
            InputStream file_stream = FileFunctions.newFileInputStream(fname);
            // The buffer is sized from the file length and filled with a single read call.
            ar = new byte[(int) fname.length()];
            file_stream.read(ar);
        } catch (FileNotFoundException e) {
            System.out.println("File not found" + e);
        } catch (IOException ioe) {
            System.out.println("Exception while reading file " + ioe);
        }

        _meta.fileName = fname.getName();
        _meta.fullName = fname;
        // A sibling file with the same name plus ".base" marks this file as a base-station
        // recording.
        if (new File(name + ".base").exists()) _meta.isBase = true;

        if (ar != null) processData(ar, ar.length);

        // All three date fields still being zero means no RD message was parsed. Calendar months
        // are 0-based, hence the +1. For example, 14:05:30.250 gives ((14*60+5)*60+30)*1000+250 =
        // 50730250 ms of the day.
        if (_meta.date_year == 0 && _meta.date_month == 0 && _meta.date_day == 0) {
            Calendar cal = Calendar.getInstance(); // now
            cal.setTimeInMillis(fname.lastModified());
            _meta.date_year = cal.get(Calendar.YEAR);
            _meta.date_month = cal.get(Calendar.MONTH) + 1;
            _meta.date_day = cal.get(Calendar.DAY_OF_MONTH);
            _meta.time = ((cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) * 60
                    + cal.get(Calendar.SECOND)) * 1000 + cal.get(Calendar.MILLISECOND);
        }
    }

    /**
     * Converts one ASCII hex digit of either case to 0..15, or returns -1 for any other byte.
     */
    public int byte2hex(byte b) {
        if (b >= '0' && b <= '9') return b - '0';
        if (b >= 'A' && b <= 'F') return b - 'A' + 10;
        if (b >= 'a' && b <= 'f') return b - 'a' + 10;
        return -1;
    }

    public FileMeta getMatadata() {
        return _meta;
    }

    /**
     * Reads three hex digits at ofs as a big-endian length in 0..4095; for example, "01E" gives
     * 0*256 + 1*16 + 14 = 30. Any non-hex digit gives -1.
     */
    public int getMessageLength(byte[] ar, int ofs) {
        int len1 = byte2hex(ar[ofs]);
        int len2 = byte2hex(ar[ofs + 1]);
        int len3 = byte2hex(ar[ofs + 2]);
        if ((len1 < 0) || (len2 < 0) || (len3 < 0)) return -1;

        return len1 * 256 + len2 * 16 + len3;
    }

    public ArrayList initMessageParseTemplates() {
        ArrayList messageTemplates = new ArrayList();
        messageTemplates.add(new MessageParserTemplate('~', '~', 4, ReceiverMessage_RT.class));
        messageTemplates.add(new MessageParserTemplate('R', 'D', 6, ReceiverMessage_RD.class));
        messageTemplates.add(new MessageParserTemplate('P', 'V', 30, ReceiverMessage_PV.class));
        messageTemplates.add(new MessageParserTemplate('=', '=', -1, ReceiverMessage_Event.class));
        return messageTemplates;
    }

    public final int processData(byte[] data, int len) {
        boolean lastpart = false;

        // Starts at 1 because each match checks the byte before ofs as the first id character.
        // Stopping before len - 3 keeps the three length digits at ofs+1..ofs+3 inside the array.
        for (int j, ofs = 1; ofs < len - 3; ofs++) {
            for (j = 0; j < _messageTemplates.size(); j++) {
                MessageParserTemplate mtp = (MessageParserTemplate) _messageTemplates.get(j);
                if (((char) data[ofs - 1] == mtp.ch1) && ((char) data[ofs] == mtp.ch2)) {
                    int msgLength = getMessageLength(data, ofs + 1);
                    // Lengths outside 1..4094 are treated as a false match, and the next template
                    // is tried.
                    if ((msgLength < 1) || (msgLength >= 4095)) continue;
                    // A message spans 2 id bytes, 3 length digits and msgLength body bytes
                    // starting at ofs - 1. Its last byte is therefore at ofs + msgLength + 3,
                    // which must lie inside the data.
                    if (ofs + msgLength + 3 < len) {
                        int id_len = 4;
                        byte message[] = new byte[msgLength + id_len + 1];
                        System.arraycopy(data, ofs - 1, message, 0, msgLength + id_len + 1);
                        // Templates whose message instance could not be created hold null and
                        // never produce a match.
                        if (mtp.message != null && mtp.message.parse(message)) {
                            processMessage(mtp.message);
                            _messageTemplates.remove(mtp); //do not looking for twice
                            if (_messageTemplates.size() == 0)
                                return 0;
                        }
                    } else lastpart = true;

                }
            }
        }
        return lastpart ? len : 0; //len when a message was cut off by the end of the data
    }

    /**
     * Copies fields from a parsed message into the metadata according to its two-character id; ids
     * without a branch are ignored.
     */
    public void processMessage(ReceiverMessage message) {
        if (message.id.equals("~~")) {
            ReceiverMessage_RT rt = (ReceiverMessage_RT) message;
            _meta.time = rt.time;
        } else if (message.id.equals("RD")) {
            ReceiverMessage_RD rd = (ReceiverMessage_RD) message;
            _meta.date_year = rd.year;
            _meta.date_month = rd.month;
            _meta.date_day = rd.day;
        } else if (message.id.equals("PS")) {
            ReceiverMessage_PS ps = (ReceiverMessage_PS) message;
            // Holds the lock of _meta while the satellite counts are written.
            synchronized (_meta) {
                _meta.number_of_GPS = ps.GPS_used;
                _meta.number_of_GLONASS = ps.GLO_used;
                _meta.number_of_GAL = 0;
            }
        } else if (message.id.equals("PV")) {
            ReceiverMessage_PV pv = (ReceiverMessage_PV) message;
        } else if (message.id.equals("==")) {
            ReceiverMessage_Event event = (ReceiverMessage_Event) message;
        }
    }


    public class MessageParserTemplate {
        public char ch1;
        public char ch2;
        public int message_size;
        public ReceiverMessage message;

        public MessageParserTemplate(char ca, char cb, int size, Class clas) {
            ch1 = ca;
            ch2 = cb;
            message_size = size;
            try {
                // The message class needs a public no-argument constructor. If reflection fails,
                // the error is printed and message stays null.
                message = (ReceiverMessage) clas.getConstructor().newInstance();
                message.id = "" + ca + cb;

            } catch (Exception e) {
                e.printStackTrace();
                message = null;
            }
        }
    }
}
