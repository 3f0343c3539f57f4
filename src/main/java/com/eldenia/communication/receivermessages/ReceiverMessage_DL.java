/*
 * Parses a text "DL" reply that lists data links into DataLink records. parse checks the
 * two-hex-digit text checksum and drops a 5-character head. It then requires ",DLINK,", skips two
 * more characters and splits the rest into brace groups of comma fields. fromGGA instead builds
 * one record from a GGA time and age. Both clone methods use Object.clone, a shallow copy, so a
 * cloned message shares the same DLs array.
 */
package com.eldenia.communication.receivermessages;

import java.util.ArrayList;

public class ReceiverMessage_DL extends ReceiverMessage implements Cloneable {

        public DataLink[] DLs;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * A non-static inner class, so each DataLink is tied to an enclosing ReceiverMessage_DL
     * instance.
     */
    public class DataLink implements Cloneable {
        public char port;
        public char correction_type;
        public String base_id;
        public int delay_time;
        public int number_of_messages;
        public int number_of_corrupted_messages;
        public double link_quality;
        public double link_time;
        public double period;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

        public ReceiverMessage_DL() {
        id = "DL";
    }


        /**
         * Stores the age as the base_id text and the time as link_time, with quality 100 and
         * period 1. The other fields keep their defaults, and the method always returns true.
         */
        public boolean fromGGA(double gga_time, int age) {
            DataLink dl1 = new DataLink();
                dl1.base_id = "" + age;
                dl1.link_time = gga_time;
                dl1.link_quality = 100d;
                dl1.period = 1;
            DLs = new DataLink[]{dl1};
            return true;
        }

    @Override
    public boolean parse(byte[] buffer) {
        // DLs is cleared first, so any failed parse leaves it null.
        DLs = null;
        isOK = checkTextCheckSum(buffer);
        if(!isOK)
            return false;
        String full_str = new String(buffer);
        if(full_str.length() < 5) {
            isOK = false;
            return false;
        }
        String data = full_str.substring(5);
        // Inserts a comma between adjacent groups, because splitAnswer2Levels splits only on "},".
        data = data.replace("}{", "},{");
        if(data.length() > 8) {
            isOK = true;
        }else{
            isOK = false;
            return false;
        }


        // The head is characters 0 to 6 and the body starts at 9, skipping two characters. The
        // length test above guarantees at least nine characters, and an empty body is rejected
        // below.
        String head = data.substring(0, 7);
        String body = data.substring(9);


        isOK = head.equals(",DLINK,") && body.length() > 0;
        if(!isOK)
            return false;

        ArrayList<String[]> dl2 = splitAnswer2Levels(body);
        ArrayList<DataLink> arr = new ArrayList<DataLink>();

            for (String[] splt : dl2) {
                // Accepts groups of 7, 8 or 9 fields and drops the rest. The fields are port,
                // correction type, base id, delay, message and corrupted counts, and quality,
                // followed by an optional link time and period.
                if (splt == null || splt.length != 7 && splt.length != 8 && splt.length != 9)
                    continue;
                DataLink dl1 = new DataLink();
                    // Port and correction type must be exactly one character, or they become a
                    // space.
                    dl1.port = (splt[0] == null || splt[0].length() != 1 ? ' ' : splt[0].charAt(0));
                    dl1.correction_type = (splt[1] == null || splt[1].length() != 1 ? ' ' : splt[1].charAt(0));
                    dl1.base_id = splt[2] == null ? "" : splt[2];
                    dl1.delay_time = toInt(splt[3]);
                    dl1.number_of_messages = toInt(splt[4]);
                    dl1.number_of_corrupted_messages = toInt(splt[5]);
                    dl1.link_quality = toDouble(splt[6]);

                    // A missing link time defaults to 0 and a missing period to 1.
                    if (splt.length >= 8) {
                        dl1.link_time = toDouble(splt[7]);
                        if (splt.length >= 9)
                            dl1.period = toDouble(splt[8]);
                        else
                            dl1.period = 1;
                    } else {
                        dl1.link_time = 0;
                        dl1.period = 1;
                    }
                arr.add(dl1);
            }
            DLs = arr.toArray(new DataLink[arr.size()]);

        // Stays true even when no group was accepted, which leaves DLs as an empty array.
        return isOK;
    }

    /**
     * Null, empty or unparsable text gives 0, and a parse error is printed.
     */
    public double toDouble(String str)
    {
        if(str!= null && str.length() > 0) {
            try {
                return Double.parseDouble(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public int toInt(String str)
    {
        if(str!= null && str.length() > 0) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

}
