/*
 * Writes a DCLocalization as a UTF-8 text file of fixed-width records, one per line; each record
 * starts with a two-character code followed by "TM" and ends in CRLF. doLocalizationExport opens
 * the file and hands the writer to doExport, which emits eleven setup records in a fixed order and
 * then one record per grid point, GPS point and identical point. doubleToString pads or cuts
 * numbers to 16 characters and setLength does the same for names, so each field keeps its width
 * whatever its value. Cancellation is checked before each setup record and after each point
 * record.
 */
package com.eldenia.cslocalization.dcimport;

import com.eldenia.utils.FileFunctions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExportTrimbleDC {

    /**
     * Stored by doLocalizationExport and polled by checkProgress; when it is null, the export
     * cannot be cancelled.
     */
    public ProgressListenerImportExport _prgCB;


    public boolean checkProgress(int newProgress) {
        if (_prgCB != null && _prgCB.isCanceled()) {
            return false;
        }
        return true;
    }

    /**
     * Returns false at the first cancellation, leaving the file partly written. The point writers
     * always return true, so inside the loops only cancellation stops the export.
     */
    public boolean doExport(BufferedWriter file, DCLocalization project) throws IOException {

        if (!checkProgress(1))
            return false;

        //row 0
        writeInstrumentAndDate(file, project.intrument);

        if (!checkProgress(2))
            return false;

        //row 1
        writeJob(file, project.job);

        if (!checkProgress(3))
            return false;

        //row 2
        writeCoGoSettings(file);

        if (!checkProgress(4))
            return false;

        //row 3
        writeLocalSize(file, project);

        if (!checkProgress(5))
            return false;

        //row 4
        writeProjectionShiftFile(file);

        if (!checkProgress(6))
            return false;

        //row 5
        writeProjection(file, project);

        if (!checkProgress(7))
            return false;

        //row 6
        writeEllipsoid(file, project);

        if (!checkProgress(8))
            return false;

        if (!checkProgress(9))
            return false;

        //row 7
        writeHorizontalAdjust(file, project);

        if (!checkProgress(10))
            return false;

        //row 8
        writeVericalAdjust(file, project);
        if (!checkProgress(11))
            return false;

        //row 9
        writeCoordinateSystemName(file, project);
        if (!checkProgress(12))
            return false;

        //row 10
        writeAntenna(file, project.antenna);
        if (!checkProgress(13))
            return false;

        //grid
        for (DCPoint gridPoint : project.gridPoints) {
            if (!writeGridPoint(file, gridPoint))
                return false;
            if (!checkProgress(50))
                return false;
        }

        //gps
        for (DCPoint gpsPoint : project.gpsPoints) {
            if (!writeGPSPoint(file, gpsPoint))
                return false;
            if (!checkProgress(75))
                return false;
        }

        //identical
        for (DCIdenticalPoint ip : project.identicalPoints) {
            if (!writeIdenticalPoint(file, ip))
                return false;
            if (!checkProgress(90))
                return false;
        }

        if (!checkProgress(100))
            return false;

        return true;
    }

    /**
     * An exception from opening or writing becomes a false result carrying the exception's
     * message. A failed close also sets the result to false and replaces the message. If a
     * listener is set, it is told the outcome once, after closing.
     */
    public boolean doLocalizationExport(String filePath, DCLocalization project, ProgressListenerImportExport listener) {

        boolean res;
        _prgCB = listener;
        BufferedWriter file = null;
        String errorMsg = null;
        try {
            file = new BufferedWriter(new OutputStreamWriter(FileFunctions.newFileOutputStream(new File(filePath)), "UTF8"));
            res = doExport(file, project);
            if(!res)
                errorMsg= "Cancelled by user";
        } catch (Exception ex) {
            res = false;
            errorMsg = ex.getMessage();
        }
        // Closing the BufferedWriter also flushes any text still in its buffer, so skipping the
        // close could lose the end of the file.
        if (file != null) {
            try {
                file.close();
            } catch (Exception ex) {
                res = false;
                errorMsg = ex.getMessage();
            }
        }

        if (listener != null)
            listener.onExportFinish(res, errorMsg, new File(filePath));

        return res;

    }

    /**
     * Formats the value with 16 decimals in the default locale, whose decimal separator is used,
     * and then fits it to len. For example, 1.5 gives "1.5000000000000000", cut to
     * "1.50000000000000", and 6378137.0 gives "6378137.00000000". NaN yields len spaces.
     */
    public String doubleToString(double d, int len) {
        String s = "";
        if (!Double.isNaN(d)) {
            s = String.format("%.16f", d);
        }
        return setLength(s, len);
    }

    /**
     * Cuts the text to ln characters or pads it with trailing spaces, treating null as empty, so
     * the result is always exactly ln characters long.
     */
    public String setLength(String str, int ln) {
        if (str == null)
            str = "";
        if (str.length() > ln)
            str = str.substring(0, ln);
        while (str.length() < ln)
            str += " ";
        return str;
    }

    /**
     * Works like setLength but pads with leading zeros: "7" with ln 4 becomes "0007", while
     * "12345" is cut to "1234".
     */
    public String setLengthNumber(String str, int ln) {
        if (str == null)
            str = "";
        if (str.length() > ln)
            str = str.substring(0, ln);
        while (str.length() < ln)
            str = "0" + str;
        return str;
    }


    public boolean writeInstrumentAndDate(BufferedWriter file, String instrument) throws IOException {

        file.write("00TM");

        file.write(setLength("SC V10-70", 16));
        file.write(setLengthNumber(instrument, 4));
        // The pattern gives 14 characters, which are padded with two spaces to 16; the English
        // locale fixes how the date is formatted.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy hh:mm", Locale.ENGLISH);
        Date date = new Date();
        file.write(setLength(formatter.format(date), 16));
        file.write("113111");

        file.write("\r\n");

        return true;
    }

    public boolean writeJob(BufferedWriter file, DCJob job) throws IOException {

        file.write("10TM");

        file.write(setLength(job.name, 16));
        file.write("122212");

        file.write("\r\n");

        return true;
    }

    public boolean writeCoGoSettings(BufferedWriter file) throws IOException {

        file.write("78TM");
        file.write("11");
        file.write("\r\n");

        return true;
    }

    /**
     * Writes projectionParameters 7, 8, 9, 1, 2 and 3 as six 16-character fields, so the line is
     * 100 characters long before the CRLF.
     */
    public boolean writeLocalSize(BufferedWriter file, DCLocalization project) throws IOException {

        file.write("D5TM");

        file.write(doubleToString(project.projectionParameters[7], 16));
        file.write(doubleToString(project.projectionParameters[8], 16));
        file.write(doubleToString(project.projectionParameters[9], 16));
        file.write(doubleToString(project.projectionParameters[1], 16));
        file.write(doubleToString(project.projectionParameters[2], 16));
        file.write(doubleToString(project.projectionParameters[3], 16));

        file.write("\r\n");

        return true;
    }

    public boolean writeProjectionShiftFile(BufferedWriter file) throws IOException {

        file.write("D8TM");
        file.write("\r\n");
        return true;
    }

    /**
     * The "3" follows the code directly, then nine 16-character numbers; the last two are the
     * constants 0.0 and 1.0.
     */
    public boolean writeProjection(BufferedWriter file, DCLocalization project) throws IOException {

        file.write("64TM");

        file.write("3");
        file.write(doubleToString(project.projectionParameters[7], 16));
        file.write(doubleToString(project.projectionParameters[8], 16));
        file.write(doubleToString(project.projectionParameters[9], 16));
        file.write(doubleToString(project.projectionParameters[10], 16));
        file.write(doubleToString(project.projectionParameters[11], 16));
        file.write(doubleToString(project.projectionParameters[12], 16));
        file.write(doubleToString(project.projectionParameters[1], 16));
        file.write(doubleToString(0.0, 16));
        file.write(doubleToString(1.0, 16));

        file.write("\r\n");

        return true;
    }

    public boolean writeEllipsoid(BufferedWriter file, DCLocalization project) throws IOException {

        file.write("65TM");

        file.write(doubleToString(project.ellipsoidParameters[0], 16));
        file.write(doubleToString(project.ellipsoidParameters[1], 16));

        file.write("\r\n");

        return true;
    }

    /**
     * Each name is cut or space-padded to 32 characters, so a null name gives 32 spaces.
     */
    public boolean writeCoordinateSystemName(BufferedWriter file, DCLocalization project) throws IOException {

        file.write("C8TM");

        file.write("4");
        file.write(setLength(project.cs_name, 32));
        file.write(setLength(project.zone_name, 32));
        file.write(setLength(project.datum_name, 32));

        file.write("\r\n");

        return true;
    }

    public boolean writeHorizontalAdjust(BufferedWriter file, DCLocalization project) throws IOException {

        file.write("50TM");

        file.write(doubleToString(project.projectionParameters[10], 16));
        file.write(doubleToString(project.projectionParameters[11], 16));
        file.write(doubleToString(project.projectionParameters[2], 16));
        file.write(doubleToString(project.projectionParameters[3], 16));
        file.write(doubleToString(project.projectionParameters[0], 16));
        file.write(doubleToString(project.projectionParameters[1], 16));
        file.write("\r\n");

        return true;
    }

    /**
     * Reads origin entries 10 and 11 as the horizontal record does, then entries 4 to 6 after the
     * "1".
     */
    public boolean writeVericalAdjust(BufferedWriter file, DCLocalization project) throws IOException {

        file.write("81TM");

        file.write("1");
        file.write(doubleToString(project.projectionParameters[10], 16));
        file.write(doubleToString(project.projectionParameters[11], 16));
        file.write(doubleToString(project.projectionParameters[4], 16));
        file.write(doubleToString(project.projectionParameters[5], 16));
        file.write(doubleToString(project.projectionParameters[6], 16));
        file.write("");

        file.write("\r\n");

        return true;
    }

    /**
     * Grid and GPS records share one layout: a 16-character name, three coordinates, a blank
     * 16-space field, then two "1" flags.
     */
    public boolean writeGridPoint(BufferedWriter file, DCPoint point) throws IOException {

        file.write("69TM");

        file.write(setLength(point.name, 16));
        file.write(doubleToString(point.x, 16));
        file.write(doubleToString(point.y, 16));
        file.write(doubleToString(point.h, 16));
        file.write(setLength("", 16));
        file.write("1");
        file.write("1");

        file.write("\r\n");

        return true;
    }

    public boolean writeGPSPoint(BufferedWriter file, DCPoint point) throws IOException {
        file.write("66TM");

        file.write(setLength(point.name, 16));

        file.write(doubleToString(point.x, 16));
        file.write(doubleToString(point.y, 16));
        file.write(doubleToString(point.h, 16));

        file.write(setLength("", 16));
        file.write("1");
        file.write("1");

        file.write("");
        file.write("");

        file.write("\r\n");

        return true;
    }

    /**
     * Maps the type as follows: check and no-control become 0, vertical 1, horizontal 2, and
     * horizontal-and-vertical 4. Any other value keeps the default "4". A null type throws
     * NullPointerException from the switch, which doLocalizationExport reports as a failure.
     */
    public boolean writeIdenticalPoint(BufferedWriter file, DCIdenticalPoint ip) throws IOException {

        file.write("B1TM");

        file.write(setLength(ip.gpsPointName, 16));
        file.write(setLength(ip.gridPointName, 16));

        String type = "4";
        switch (ip.type) {
            case eCheck:
            case eNoControl:
                type = "0";
                break;
            case eVertical:
                type = "1";
                break;
            case eHorizontal:
                type = "2";

                break;
            case eHorizontalAndVertical:
                type = "4";
                break;
        }


        file.write(type);
        file.write(doubleToString(ip.hrms, 16));
        file.write(doubleToString(ip.vrms, 16));

        file.write("\r\n");

        return true;
    }

    /**
     * heightType is written in its plain string form without padding, so its width depends on the
     * value.
     */
    public boolean writeAntenna(BufferedWriter file, DCAntennaHeight antenna) throws IOException {

        file.write("57TM");

        file.write(doubleToString(antenna.height, 16));
        file.write(antenna.heightType + "");

        file.write("\r\n");

        return true;
    }

}
