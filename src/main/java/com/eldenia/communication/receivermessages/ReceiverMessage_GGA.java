/*
 * Parses one comma-separated GGA sentence in the constructor. With at least 14 fields, each field
 * is converted on its own, a bad number gets a default, and isOK is set. A null or shorter string
 * leaves every number at zero and isOK false. Unlike the ReceiverMessage subclasses, it verifies
 * no checksum and holds no id.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_GGA {
    public double time, latitude, longitude, hdop, altitude, geoid, age;
    public int solution_type;
    public int number_of_sats, baseId;
    public boolean isOK = false;


    public ReceiverMessage_GGA(String str) {
        if(str==null) return;

        String[] splt = str.split("\\,");
        if (splt.length >= 14) {
            String TAG = splt[0] ;
            String timeStr = splt[1];
            String lat = splt[2];
            String latDir = splt[3];
            String lon = splt[4];
            String lonDir = splt[5];
            String sol = splt[6];
            String sat = splt[7];
            String HDOP = splt[8];
            String alt = splt[9];
            String altUnit = splt[10];
            try {
                // The time stays a raw hhmmss number, so 123519.00 is stored as 123519.0.
                time = Double.parseDouble(timeStr);
            } catch (NumberFormatException e) {
                time = 0;
            }
            try {
                // Converts ddmm.mmmm to decimal degrees: 4807.038 splits into 48 degrees and 7.038
                // minutes, giving 48 + 7.038 / 60 ≈ 48.1173. A direction of "S" negates the
                // result.
                double val = Double.parseDouble(splt[2]);
                int ival = (int) (val / 100);
                val = ((double) ival) + ((val - 100d * ((double) ival)) / 60d);
                latitude = val + 0;
                if (splt[3].equals("S")) {
                    latitude = -latitude;
                }
            } catch (NumberFormatException e) {
                latitude = 0;
            }
            try {
                // Does the same for dddmm.mmmm longitude: 01131.000 gives 11 + 31 / 60 ≈ 11.5167,
                // and "W" negates it. An empty field throws NumberFormatException and gives 0.
                double val = Double.parseDouble(splt[4]);
                int ival = (int) (val / 100);
                val = ((double) ival) + ((val - 100d * ((double) ival)) / 60d);
                longitude = val + 0;
                if (splt[5].equals("W")) {
                    longitude = -longitude;
                }
            } catch (NumberFormatException e) {
                longitude = 0;
            }
            try {
                solution_type = Integer.parseInt(splt[6]);
            } catch (NumberFormatException e) {
                solution_type = 0;
            }
            try {
                number_of_sats = Integer.parseInt(splt[7]);
            } catch (NumberFormatException e) {
                number_of_sats = 0;
            }
            try {
                hdop = Double.parseDouble(splt[8]);
            } catch (NumberFormatException e) {
                hdop = 0;
            }
            try {
                altitude = Double.parseDouble(splt[9]);
            } catch (NumberFormatException e) {
                altitude = 0;
            }

            try {
                // Geoid separation is read from field 11, and the unit fields 10 and 12 are not
                // read.
                geoid = Double.parseDouble(splt[11]);
            } catch (NumberFormatException e) {
                geoid = 0d;
            }

            try {
                // A missing or bad age gives -1 rather than 0, so it stays distinct from a real
                // age of zero.
                age = Double.parseDouble(splt[13]);
            } catch (NumberFormatException e) {
                age = -1;
            }
            try {
                // the base id field may be missing
                baseId = splt.length > 14 ? Integer.parseInt(splt[14]) : -1;
            } catch (NumberFormatException e) {
                baseId = -1;
            }
            isOK = true;
        }
    }
}
