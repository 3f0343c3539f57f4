/*
 * Imports a fixed-column text localization file into a DCLocalization. Each line's first two
 * characters select a record type, and a matching load method cuts fields by 1-based column and
 * width. Records build identical-point pairs, GPS positions and vectors, grid positions, antenna
 * height, instrument and date, and job name. GetString, GetDouble and GetInteger do the column
 * slicing, and parse failures become 0. Each loader returns null when the line is too short for
 * its last field.
 */
package com.eldenia.cslocalization.dcimport;

import com.eldenia.cs.BLH2XYZ;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ImportTrimbleDC {
    // <start position> and <length> are 1-based

    public double GetDouble(String line, int start, int len) {
        // Commas become dots so "12,5" parses as 12.5; text that still fails to parse yields 0.
        String s = GetString(line, start, len).replace(",", ".");
        double res = 0;
        try {
            res = Double.parseDouble(s);
        } catch (NumberFormatException e) {

        }

        return res;
    }

    /**
     * Returns 0 for blank or non-numeric fields.
     */
    public int GetInteger(String line, int start, int len) {
        String s = GetString(line, start, len);
        int res = 0;
        try {
            res = Integer.parseInt(s);
        } catch (NumberFormatException e) {

        }
        return res;
    }

    /**
     * Start 5 with length 16 takes substring(4, 20), characters 5 to 20, trimmed. The line must
     * reach the end column or substring throws, so callers check length first.
     */
    public String GetString(String line, int start, int len) {
        if (start < 1)
            return "";
        int end = start + len - 1;
        String res = line.substring(start - 1, end);
        return res.trim();
    }

    /**
     * Returns true only if the whole file was read without an exception or cancellation.
     */
    public boolean doLocalizationImport(String path,
                                           ProgressListenerImportExport listener) {
        boolean result = false;
        DCLocalization loc = new DCLocalization();
        String errorText = null;

        BufferedReader reader = null;
        String startword;
        try {

            InputStream fIn = FileFunctions.newFileInputStream(new File(path));
            reader = new BufferedReader(new InputStreamReader(fIn));
            String line;

            // Set only after the file opens, so a missing file leaves the result false.
            result = true;

            while ((line = reader.readLine()) != null) {

                if (listener != null && listener.isCanceled()) {
                    result = false;
                    errorText = "Cancelled by user";
                    break;
                }

                // Lines too short for a record code are skipped.
                if (line.length() < 2)
                    continue;
                startword = line.substring(0, 2);

                if (startword.equals("B1")) {
                    // identical points
                    DCIdenticalPoint point = loadIdenticalPoint(line);
                    loc.addIdenticalPoint(point);

                } else if (startword.equals("66")) {
                    // gps position
                    DCPoint point = loadGPSPosition(line);
                    loc.addGpsPoint(point);

                } else if (startword.equals("67")) {
                    // gps vector

                    DCPoint point = loadGPSVector(line);
                    loc.addGpsPoint(point);

                } else if (startword.equals("69")) {
                    // local grid position
                    DCPoint point = loadGridPosition(line);
                    loc.addGridPoint(point);

                } else if (startword.equals("57")) {
                    // antenna height
                    DCAntennaHeight ant = loadGPSAntennaHeight(line);
                    // A later 57 record overwrites an earlier antenna height; a later 10 record
                    // does the same for the job.
                    if (ant != null)
                        loc.antenna = ant;

                } else if (startword.equals("00")) {
                    // receiver and date
                    DCJob job = loadInstrumentAndDate(line);
                    if (job != null) {
                        loc.intrument = job.instrument;
                        loc.date = job.date;
                    }
                } else if (startword.equals("10")) {
                    DCJob job = loadJob(line);
                    if (job != null)
                        loc.job = job;
                }
            }

        } catch (Exception e) {
            result = false;
            errorText = e.getMessage();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (Exception e) {

                    result = false;
                    errorText = e.getMessage();
                }
        }

        if (listener != null)
            listener.onImportFinish(result, errorText, loc);

        return result;
    }

    public DCAntennaHeight loadGPSAntennaHeight(String line) {

        // Height is columns 5 to 20 and the height type is the single column 21, so 21 characters
        // are needed.
        if (line.length() < 21)
            return null;

        DCAntennaHeight antenna = new DCAntennaHeight();
        antenna.height = GetDouble(line, 5, 16);
        antenna.heightType = GetInteger(line, 21, 1);

        return antenna;
    }

    public DCPoint loadGPSPosition(String line) {

        // Name is columns 5 to 20 and x, y, h take 16 columns each from 21, ending at column 68.
        if (line.length() < 68)
            return null;

        DCPoint point = new DCPoint();
        point.name = GetString(line, 5, 16);
        point.x = GetDouble(line, 21, 16);
        point.y = GetDouble(line, 37, 16);
        point.h = GetDouble(line, 53, 16);

        return point;
    }

    public DCPoint loadGPSVector(String line) {
        if (line.length() < 68)
            return null;

        DCPoint point = new DCPoint();
        point.name = GetString(line, 5, 16);

        // The conversion result serves only as a check; the stored x, y and h are the parsed
        // values from the line.
        double[] blh = BLH2XYZ.XYZ_To_BLH(GetDouble(line, 21, 16),
                GetDouble(line, 37, 16), GetDouble(line, 53, 16));

        if (blh != null && blh.length >= 3) {
            point.x = GetDouble(line, 21, 16);
            point.y = GetDouble(line, 37, 16);
            point.h = GetDouble(line, 53, 16);
            return point;
        }
        return null;
    }

    public DCPoint loadGridPosition(String line) {
        if (line.length() < 68)
            return null;

        DCPoint point = new DCPoint();
        point.name = GetString(line, 5, 16);
        point.x = GetDouble(line, 21, 16);
        point.y = GetDouble(line, 37, 16);
        point.h = GetDouble(line, 53, 16);
        return point;
    }

    public DCIdenticalPoint loadIdenticalPoint(String line) {

        // The type digit sits in column 37; values outside 1 to 4 make the record rejected with
        // null.
        if (line.length() < 38)
            return null;

        DCIdenticalPoint point = new DCIdenticalPoint();
        point.gpsPointName = GetString(line, 5, 16);
        point.gridPointName = GetString(line, 21, 16);
        int type = GetInteger(line, 37, 1);

        if (type >= 1 && type <= 4) {
            point.type = DCIdenticalPoint.DC2ControlType(type);
        } else
            return null;

        return point;
    }

    public DCJob loadInstrumentAndDate(String line) {
        if (line.length() < 40)
            return null;

        DCJob job = new DCJob();
        // Instrument is columns 3 to 26 and date columns 25 to 39.
        job.instrument = GetString(line, 3, 24);
        job.date = GetString(line, 25, 15);

        return job;
    }

    public DCJob loadJob(String line) {
        // The job name spans columns 5 to 20, which needs at least 21 characters.
        if (line.length() < 21)
            return null;
        DCJob job = new DCJob();
        job.name = GetString(line, 5, 16);

        return job;
    }

}
