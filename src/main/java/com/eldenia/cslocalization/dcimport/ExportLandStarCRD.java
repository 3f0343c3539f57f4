/*
 * Serializes a DCLocalization into a tagged binary tree file, writing each value to the output
 * stream as soon as it is produced. doLocalizationExport opens the file, stores the listener and
 * localization in fields, and runs doExport, which writes the header, the datum, coordinate system
 * and geoid blocks, and then the footer. Every block is built from a few primitives: a name is
 * written as 'i', a one-byte length and the text, and each value carries a one-letter type tag
 * ('S', 'l', 'D' or '[') before its data. The header opens three braces that only writeFooter
 * closes, so the block writers must run between those two calls.
 */
package com.eldenia.cslocalization.dcimport;

import com.eldenia.utils.FileFunctions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ExportLandStarCRD {

    /**
     * Stream for the current export, set by doLocalizationExport and used by every write helper,
     * so the helpers can only be called once it has been opened.
     */
    public OutputStream _file;
    public ProgressListenerImportExport _prgCB;
    /**
     * Supplies the ellipsoidParameters, datum and projectionParameters arrays. The indexes read go
     * up to 12 in projectionParameters and up to 6 in datum, so shorter arrays raise
     * ArrayIndexOutOfBoundsException, which doLocalizationExport reports as a failure.
     */
    public  DCLocalization      _project;

    //helper for binary file
    public byte[] _byte_buf = new byte[1];
    /**
     * Four-byte buffer reused by writeInt; it is allocated on first use.
     */
    public ByteBuffer _int_buf;
    /**
     * Eight-byte buffer reused by writeDouble; it is allocated on first use.
     */
    public ByteBuffer _double_buf;


    /**
     * Returns false only when a listener is set and reports cancellation; the percentage argument
     * does not affect the result.
     */
    public boolean checkProgress(int curPercentage) {
        if (_prgCB != null && _prgCB.isCanceled()) {
            return false;
        }
        return true;
    }

    /**
     * Writes the blocks in file order and returns false as soon as a progress check sees
     * cancellation. That leaves a partly written file, which the caller still closes.
     */
    public boolean doExport() throws IOException {

        if (!checkProgress(1))
            return false;

        writeHeader();
        writeDatum();
        writeCoordinateSystem();
        writeGeoid();

        if (!checkProgress(2)) {
            for (DCIdenticalPoint ip : _project.identicalPoints) {
                writeIdenticalPoint(ip);
                if (!checkProgress(90))
                    return false;
            }
        }
        if (!checkProgress(95))
            return false;

        writeFooter();

        return true;
    }

    /**
     * Runs one export from start to finish. An exception from opening or writing becomes a false
     * result carrying the exception's message, and a failed close also sets the result to false
     * and replaces the message. If a listener is set, it is told the outcome once, after the
     * stream has been closed.
     */
    public boolean doLocalizationExport(String filePath, DCLocalization localization, ProgressListenerImportExport listener) {

        boolean res;
        _prgCB = listener;
        _project = localization;
        String errorMsg = null;
        _file     = null;
        try {
            _file = FileFunctions.newFileOutputStream(new File(filePath));
            res = doExport();
            if (!res)
                errorMsg = "Cancelled by user";
        } catch (Exception ex) {
            res = false;
            errorMsg = ex.getMessage();
        }
        // The stream is closed here, not in doExport, so it is released after success,
        // cancellation and exception alike.
        if (_file != null) {
            try {
                _file.close();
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
     * Writes the magic text and then a four-byte big-endian version of 1 (bytes 00 00 00 01,
     * ByteBuffer's default order). It then opens the top-level, root and CRSTree braces, which
     * writeFooter closes.
     */
    public boolean writeHeader() throws IOException {

        writeString("JBUH");

        writeInt(1);

        writeString("{");

        writeBValueS("A", "CHC Geomatics Office");
        writeBValueL("V", 66304);
        writeBString("root");
        writeString("{");
        writeBString("CRSTree");
        writeString("{");

        return true;
    }

    public boolean writeDatum() throws IOException {

        writeBString("Datum");
        writeString("{");
        // With an empty value this writes 'i', 0x09, "datumName", 'S', 'i', 0x00, so an empty
        // string still takes a tag and a zero length byte.
        writeBValueS("datumName", "");
        writeSrcEllipsoid();
        writeDstEllipsoid();
        writeDatumTrans();
        writeString("}");

        return true;
    }

    /**
     * The source and destination ellipsoid blocks are written from the same two
     * ellipsoidParameters entries: index 0 as semiMajor and index 1 as invFlattening.
     */
    public boolean writeSrcEllipsoid() throws IOException {
        writeBString("SrcEllipsoid");
        writeString("{");

        writeBValueL("ellipsoidIndex", 12345);
        writeBValueS("ellipsoidName", "WGS84");
        writeBValueD("semiMajor", _project.ellipsoidParameters[0]);
        writeBValueD("invFlattening", _project.ellipsoidParameters[1]);

        writeString("}");

        return true;

    }

    public boolean writeDstEllipsoid() throws IOException {
        writeBString("DstEllipsoid");
        writeString("{");

        writeBValueL("ellipsoidIndex", 12345);
        writeBValueS("ellipsoidName", "WGS84");
        writeBValueD("semiMajor", _project.ellipsoidParameters[0]);
        writeBValueD("invFlattening", _project.ellipsoidParameters[1]);

        writeString("}");

        return true;
    }

    /**
     * Writes datum entries 0 to 6 in order as three shifts, three rotations and a scale term, each
     * as a tagged eight-byte double.
     */
    public boolean writeDatumTrans() throws IOException {

        writeBString("DatumTrans");
        writeString("{");

        writeBValueL("datumTransMethod", 1);
        writeBValueD("datumDx", _project.datum[0]);
        writeBValueD("datumDy", _project.datum[1]);
        writeBValueD("datumDz", _project.datum[2]);
        writeBValueD("datumRx", _project.datum[3]);
        writeBValueD("datumRy", _project.datum[4]);
        writeBValueD("datumRz", _project.datum[5]);
        writeBValueD("datumDk", _project.datum[6]);

        writeString("}");


        return true;
    }

    /**
     * The projection block and both adjustment blocks are nested inside this block, so its closing
     * brace must follow them.
     */
    public boolean writeCoordinateSystem() throws IOException {

        writeBString("Coordinate System");
        writeString("{");

        writeBValueS("crsName", "");
        writeBValueL("isNorthPositive", 1);
        writeBValueL("isEastPositive", 1);

        writeProjection();
        writeHorizAdjustment();
        writeVertAdjustment();

        writeString("}");

        return true;


    }

    public boolean writeProjection() throws IOException {

        writeBString("Projection");
        writeString("{");

        writeBValueL("projMethod", 0);
        // lat0 and lon0 read projectionParameters 7 and 8 in the reverse of their write order.
        // Entries 10 and 11 used here for north0 and east0 are reused as the origins in both
        // adjustment blocks below.
        writeBValueD("lon0", _project.projectionParameters[8]);
        writeBValueD("lat0", _project.projectionParameters[7]);
        writeBValueD("north0", _project.projectionParameters[10]);
        writeBValueD("east0", _project.projectionParameters[11]);
        writeBValueD("scale", _project.projectionParameters[1]);
        writeBValueD("stdLat1", 0);
        writeBValueD("stdLat2", 0);
        writeBValueD("phi1", 0);
        writeBValueD("phi2", 0);
        writeBValueL("zone", 1);
        writeBValueL("override", 0);
        writeBValueD("projHeight", 0);
        writeBValueD("avgLat", 0);

        writeString("}");

        return true;
    }

    public boolean writeHorizAdjustment() throws IOException {

        writeBString("HorizAdjustment");
        writeString("{");

        writeBValueL("horizMethod", 0);
        writeBValueD("horizOrigX", _project.projectionParameters[10]);
        writeBValueD("horizOrigY", _project.projectionParameters[11]);
        writeBValueD("horizDeltX", _project.projectionParameters[2]);
        writeBValueD("horizDeltY", _project.projectionParameters[3]);
        writeBValueD("horizRatate", _project.projectionParameters[0]);
        writeBValueD("horizScale", _project.projectionParameters[1]);

        writeString("}");

        return true;

    }

    public boolean writeVertAdjustment() throws IOException {

        writeBString("vertlAdjustment");
        writeString("{");

        writeBValueL("vertlMethod", 0);
        // vertlCoeffB and vertlCoeffC are written from the same entries, 5 and 6, as vertlSlpNorth
        // and vertlSlpEast; coefficients D to F are always zero.
        writeBValueD("vertlCoeffA", _project.projectionParameters[4]);
        writeBValueD("vertlCoeffB", _project.projectionParameters[5]);
        writeBValueD("vertlCoeffC", _project.projectionParameters[6]);
        writeBValueD("vertlCoeffD", 0.0);
        writeBValueD("vertlCoeffE", 0.0);
        writeBValueD("vertlCoeffF", 0.0);
        writeBValueD("vertlOrigX", _project.projectionParameters[10]);
        writeBValueD("vertlOrigY", _project.projectionParameters[11]);
        writeBValueD("vertlDeltH", _project.projectionParameters[12]);
        writeBValueD("vertlSlpNorth", _project.projectionParameters[5]);
        writeBValueD("vertlSlpEast", _project.projectionParameters[6]);

        writeString("}");

        return true;
    }

    /**
     * Every geoid field is zero or empty. geoidFlag writes four 'C'-tagged zero bytes, and the
     * null geoidBuffer writes just "[]".
     */
    public boolean writeGeoid() throws IOException {

        writeBString("Geoid");
        writeString("{");

        writeBValueL("geoidModel", 0);
        writeBValueL("geoidRows", 0);
        writeBValueL("geoidCols", 0);
        writeBValueD("geoidMinLat", 0);
        writeBValueD("geoidMaxLat", 0);
        writeBValueD("geoidMinLon", 0);
        writeBValueD("geoidMaxLon", 0);
        writeBValueD("geoidResLat", 0.0);

        writeBValueArray("geoidFlag", new byte[] {0,0,0,0});

        writeBValueArray("geoidBuffer", null);
        writeBValueS("geoidFile", "");


        writeString("}");

        return true;
    }

    /**
     * Closes the three braces opened by writeHeader; each block writer closes its own braces, so
     * the braces stay balanced.
     */
    public boolean writeFooter() throws IOException {

        writeString("}}}");

        return true;
    }

    public boolean writeIdenticalPoint(DCIdenticalPoint ip) {

        DCPoint gpsPoint = null;
        DCPoint gridPoint = null;

        // Takes the first GPS point and the first grid point whose names equal the identical
        // point's names, skipping null entries and null names. If either point is not found,
        // nothing further is done.
        for (DCPoint p : _project.gpsPoints) {
            if (p == null)
                continue;
            if (p.name != null && p.name.equals(ip.gpsPointName)) {
                gpsPoint = p;
                break;
            }
        }


        for (DCPoint p : _project.gridPoints) {
            if (p == null)
                continue;
            if (p.name != null && p.name.equals(ip.gridPointName)) {
                gridPoint = p;
                break;
            }
        }

        if (gpsPoint != null && gridPoint != null) {
            String.format(
                    "\t\t\t<record id=\"%1$s\">\n" +
                            "\t\t\t\t<value name=\"Lat\" value=\"%2$.12f\"/>\n" +
                            "\t\t\t\t<value name=\"Lon\" value=\"%3$.12f\"/>\n" +
                            "\t\t\t\t<value name=\"Ellipsoid_Elv\" value=\"%4$.5f\"/>\n" +
                            "\t\t\t\t<value name=\"Geoid_Separation\" value=\"%5$.3f\"/>\n" +
                            "\t\t\t\t<value name=\"Local_X\" value=\"%6$.5f\"/>\n" +
                            "\t\t\t\t<value name=\"Local_Y\" value=\"%7$.5f\"/>\n" +
                            "\t\t\t\t<value name=\"Local_Z\" value=\"%8$.5f\"/>\n" +
                            "\t\t\t\t<value name=\"HRMS\" value=\"%9$.5f\"/>\n" +
                            "\t\t\t\t<value name=\"VRMS\" value=\"%10$.5f\"/>\n" +
                            "\t\t\t\t<value name=\"Use_Horizontal\" value=\"%11$s\"/>\n" +
                            "\t\t\t\t<value name=\"Use_Vertical\" value=\"%12%s\"/>\n" +
                            "\t\t\t\t<value name=\"Description\" value=\"%13s\"/>\n" +
                            "\t\t\t</record>\n"

            ,
                    ip.gridPointName,
                    gpsPoint.x,
                    gpsPoint.y,
                    gpsPoint.h,
                    gridPoint.x,
                    gridPoint.y,
                    gridPoint.h,
                    ip.hrms,
                    ip.vrms,
                    ip.type == DCIdenticalPoint.EControlType.eHorizontal || ip.type == DCIdenticalPoint.EControlType.eHorizontalAndVertical ? "Yes" : "No",
                    ip.type == DCIdenticalPoint.EControlType.eVertical || ip.type == DCIdenticalPoint.EControlType.eHorizontalAndVertical ? "Yes" : "No",
                    ip.gpsPointName
            );

        }


        // Returns true whether or not matching points were found.
        return true;
    }


    /**
     * Writes the text's bytes in the platform default charset, with no length and no terminator;
     * tags and braces go through here.
     */
    public void writeString(String str) throws IOException {
        _file.write(str.getBytes());
    }

    /**
     * Writes a name as 'i', one length byte and then the text, so "zone" becomes 'i', 0x04, 'z',
     * 'o', 'n', 'e'. The byte holds only the low eight bits of the character count.
     */
    public void writeBString(String str) throws IOException {
        //write id
        writeString("i");
        //write len
        writeByte((byte)str.length());
        //write string
        writeString(str);
    }

    /**
     * Writes a long value.
     */
    public void writeLong(long l) throws IOException {
        // own 8-byte buffer, _int_buf is sized for an int
        ByteBuffer longBuffer = ByteBuffer.allocate(Long.SIZE / 8);
        // Writes eight big-endian bytes, so 1 becomes 00 00 00 00 00 00 00 01.
        longBuffer.putLong(l);
        byte[] arr = longBuffer.array();
        _file.write(arr);
    }

    public void writeDouble(double l) throws IOException {
        if (_double_buf == null)
            _double_buf = ByteBuffer.allocate(Long.SIZE / 8);
        ((Buffer) _double_buf).position(0);
        // The position was reset to 0 just above, so putDouble overwrites the same eight bytes;
        // without the reset, a second call would overflow the buffer.
        _double_buf.putDouble(l);
        byte[] arr = _double_buf.array();
        _file.write(arr);
    }

    /**
     * Writes a tagged double value.
     */
    public void writeBDouble(double d) throws IOException {
        // Writes 'D' followed by the eight big-endian IEEE 754 bytes of the value.
        writeString("D"); //double
        writeDouble(d);
    }

    /**
     * Writes a tagged long value.
     */
    public void writeBLong(long d) throws IOException {
        writeString("l"); //long
        writeLong(d);
    }

    /**
     * Writes a single byte.
     */
    public void writeByte(byte b) throws IOException {
        // Reuses the one-element array, so writing a byte allocates nothing new.
        _byte_buf[0] = b;
        _file.write(_byte_buf);
    }

    /**
     * Writes an int value.
     */
    public void writeInt(int i) throws IOException {
        if (_int_buf == null)
            _int_buf = ByteBuffer.allocate(Integer.SIZE / 8);
        ((Buffer) _int_buf).position(0);
        // As in writeDouble, the reset just above lets the same four-byte buffer be refilled on
        // every call.
        _int_buf.putInt(i);
        byte[] arr = _int_buf.array();
        _file.write(arr);
    }

    /**
     * For example, writeBValueD("scale", 1.0) writes 'i', 0x05, "scale", 'D', then 3F F0 00 00 00
     * 00 00 00.
     */
    public void writeBValueD(String valueName, double val) throws IOException {
        writeBString(valueName);
        writeBDouble(val);
    }

    public void writeBValueS(String valueName, String val) throws IOException {
        writeBString(valueName);
        writeString("S"); //string
        writeBString(val);
    }

    /**
     * For example, writeBValueL("zone", 1) writes 'i', 0x04, "zone", 'l', then 00 00 00 00 00 00
     * 00 01.
     */
    public void writeBValueL(String valueName, long l) throws IOException {
        writeBString(valueName);
        writeBLong(l);
    }

    /**
     * Writes each element as 'C' plus its byte, between '[' and ']'; a null array and an empty
     * array both give "[]".
     */
    public void writeBValueArray(String valueName, byte[] arr) throws IOException {
        writeBString(valueName);
        writeString("["); //array
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                writeString("C");
                writeByte(arr[i]);
            }
        }
        writeString("]");
    }


}
