package com.eldenia.stringparcer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.fortmats.LatLonFormat;
import com.eldenia.utils.importexport.IAdditionalInfo;
import com.velbevel.android.simplefilechooser.MoveAfterExport;
import com.velbevel.android.simplefilechooser.ui.JavadFileSelector;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExportPointsActivity extends JavadActivity {
    /**
     * Ordered list of reflected methods. The first is invoked on the exported object and returns a
     * Coordinate or a Pair. getTextForField never invokes the later entries; it only reads the
     * name of the second to choose which component or measure to output.
     */
    public class ChainMethod {
        /**
         * Return type of the first method, which getTextForField compares with Coordinate and
         * Pair; null when the chain is empty.
         */
        public Class getFirstChainType() {
            if (chain.size() > 0)
                return ((java.lang.reflect.Method) chain.get(0)).getReturnType();
            else
                return null;
        }


        /**
         * Parameter types of the first method. A length of one means getTextForField passes it the
         * entry index.
         */
        public Class[] getFirstParamTypes() {
            if (chain.size() > 0)
                return ((java.lang.reflect.Method) chain.get(0)).getParameterTypes();
            else
                return null;
        }

        /**
         * Names in chain order; index 1 is the second method's name, such as "lat" or "course",
         * which getTextForField switches on.
         */
        public java.util.ArrayList getMethodNames() {
            java.util.ArrayList ret = new java.util.ArrayList();
            for (Method method : (java.util.ArrayList<Method>) chain)
                ret.add(method.getName());
            return ret;
        }

        /**
         * Return type of the last method, for example double for a lat, lon or alt chain;
         * getTextForField checks it before producing any value.
         */
        public Class getReturnType() {
            if (chain.size() > 0)
                return ((java.lang.reflect.Method) chain.get(chain.size() - 1)).getReturnType();
            else
                return null;
        }


        /**
         * Raw list; every element the constructor adds is a non-null Method.
         */
        public java.util.ArrayList chain = new java.util.ArrayList(); // ArrayList<Method>

        /**
         * Invokes only the first method. A call with no extra arguments passes an empty array, not
         * null, so it takes the first branch, which Method.invoke treats the same as no arguments;
         * the null branch runs only when null is passed explicitly. An empty chain throws
         * IndexOutOfBoundsException from get(0).
         */
        public Object invokeFirst(Object object, Object... args) throws IllegalAccessException, InvocationTargetException {
            Method first = (java.lang.reflect.Method) chain.get(0);
            Object res = null;
            if (args != null) {
                res = first.invoke(object, args);
            } else {
                res = first.invoke(object);

            }
            return res;
        }

        /**
         * Null arguments are skipped, so a chain can be shorter than the argument list and every
         * stored element is a usable Method.
         */
        public ChainMethod(java.lang.reflect.Method... methods) {

            for (java.lang.reflect.Method method : methods) {
                if (method != null) {
                    chain.add(method);
                }
            }
        }
    }

    /**
     * Settings for one export run, filled in onActivityResult and read by exportTable and
     * objectToText on the worker thread.
     */
    public class ExportData {
        /**
         * Appended after every value, including the last one in a row.
         */
        public String delimSymbol;
        /**
         * Column names, each used as a key into reflectionMap; an empty name, or one that is not a
         * key, produces a single space in its cell.
         */
        public String[] names;
        /**
         * When true, objectToText asks the object for getNumberOfEntries and writes one line per
         * entry.
         */
        public boolean querryMultistring;
        /**
         * Comma-joined names with a trailing comma, written as they are as the header line.
         */
        public String namesString;
        /**
         * Set from the headers checkbox; when false, exportTable writes data rows only.
         */
        public boolean shouldWriteHeader;
    }
    /**
     * Request code passed to the export file dialog and matched in onActivityResult.
     */
    final int FILE_CHOOSER = 1;

    /**
     * Class scanned by reflectClass; objectToText also looks up getNumberOfEntries on it.
     */
    Class<?> reflectionClass;
    /**
     * Lock for reflectionClass and reflectionMap, which the export thread reads while the UI
     * thread may rebuild them. new String gives an object distinct from the interned "" literal.
     */
    String reflectionClassMutex = new String("");
    /**
     * Class name from the "ReflectionClass" intent extra, kept so reflectClass can run again when
     * the CS changes.
     */
    String reflectionClassName = "";
    /**
     * Keys are the display names shown in the column spinners and saved in profiles; reflectClass
     * replaces the whole map on each run.
     */
    Map<String, Object> reflectionMap = new HashMap<String, Object>(); // values: ChainMethod or Method
    /**
     * Class names from the "InheritanceClasses" extra; their getters add entries but never replace
     * existing ones.
     */
    ArrayList<String> additionalClasses;
    /**
     * Folder the file dialog opens in; falls back to the job folder.
     */
    String _initialFolder;
    /**
     * Set only when the file dialog returns a content Uri instead of a path; null otherwise.
     */
    MoveAfterExport _moveAfterExport;
    /**
     * File name suggested in the file dialog; falls back to the job folder's name.
     */
    String _preferredFileName;
    /**
     * Current profile: index 0 is the regex line and index 1 the comma-joined column names. Every
     * place that loads it pads it to at least two lines.
     */
    ArrayList<String> parserLines=new ArrayList<String>();
    /**
     * Long coordinate names of the converter, used in onActivityResult to spot coordinate columns.
     */
    String[] cwsNames;
    Method nestedMethod = null;
    /**
     * Objects to export, held in a static field so the caller can set them before starting the
     * activity; clearObjectsForExport sets it to null.
     */
    static  java.util.List<?> _objectArray=new ArrayList<Object>();
    /**
     * Source of the correction-source text that is looked up by the id a getter returns.
     */
    static IAdditionalInfo _additionalInfo;
    /**
     * Target CS for coordinate columns whose name lacks WGS84; set from saved state, from the CS
     * picker or by name in onResume.
     */
    com.eldenia.cs.CSGUID _selectedCS = null;
    /**
     * Lat/lon format passed to coordinateToStrings when cells are filled or exported.
     */
    LatLonFormat _selectedLatLonFormat = new LatLonFormat();
    /**
     * The converter's own format at start, used as the initial selection.
     */
    LatLonFormat _originalCWSLatLonFormat;
    /**
     * Converter used throughout; where it is null, methods fall back to
     * ConvertAndFormat.getInstance().
     */
    static ConvertAndFormat _cws;

    /**
     * Sets the list and the info source to null and leaves _cws as it is; setObjectsForExport must
     * run again before the next use.
     */
    public static void  clearObjectsForExport(){
        _objectArray=null;
        _additionalInfo=null;
    }

    @Override
    public void closeActivity() {
        clearObjectsForExport();
        super.closeActivity();
    }

    /**
     * Returns the text between the first occurrence of keyname and the next two-character sequence
     * backslash-n, which is not a newline character. For a string Name=Base\nProtocol=X with a
     * literal backslash-n, keyname "Name=" gives "Base". Returns "" when the string is null or
     * empty, when the key is absent, or when no backslash-n follows it, so a value at the very end
     * of the string is not found. indexOf matches the key anywhere, including as the tail of a
     * longer key.
     */
    public String extractIniPattern(String iniString,String keyname){
        if (iniString==null || iniString.length()==0)
            return "";
        int pos= iniString.indexOf(keyname);
        if (pos==-1)
            return "";

        // Moves past the key so the value starts right after it.
        pos+=keyname.length();
        int endpos= iniString.indexOf("\\n",pos);
        if (endpos==-1)
            return "";
        String ret= iniString.substring(pos,endpos);
        return ret;
    }
    /**
     * Must be called before the activity starts, because onCreate, updateTableView and exportTable
     * read these static fields.
     */
    public static void  setObjectsForExport(java.util.List<?> objectArray,ConvertAndFormat cws, IAdditionalInfo additionalInfo){
        _objectArray=objectArray;
        _additionalInfo=additionalInfo;
        _cws = cws;
    }


    /**
     * Horizontal distance between two points in the converter's grid. Both points are cloned
     * because toCWSGrid changes its argument and its n and e values are read afterwards; a null
     * point or a failed conversion gives 0.0. Example: N,E of (100,200) and (103,204) give dN=3,
     * dE=4 and a distance of 5. reflectClass finds this method by name with two Coordinate
     * parameters, so renaming it or changing the signature makes that lookup fail.
     */
    public double  distance(Coordinate p1,Coordinate p2){
        if (p1==null || p2==null)
            return 0.0;
        ConvertAndFormat cws=_cws;
        if(cws==null) cws=ConvertAndFormat.getInstance();
        p1=p1.clone();
        p2=p2.clone();
        if (!cws.toCWSGrid(p1) || !cws.toCWSGrid(p2))
            return 0.0;
        double dN = p2.n()-p1.n(), dE = p2.e()-p1.e();
        return  Math.sqrt(dN*dN + dE*dE);
    }
    /**
     * Like distance but adds the height difference; with dN=3, dE=4 and dH=12 the result is
     * sqrt(9+16+144)=13.
     */
    public double  distance3d(Coordinate p1,Coordinate p2){
        if (p1==null || p2==null)
            return 0.0;
        ConvertAndFormat cws=_cws;
        if(cws==null) cws=ConvertAndFormat.getInstance();
        p1=p1.clone();
        p2=p2.clone();
        if (!cws.toCWSGrid(p1) || !cws.toCWSGrid(p2))
            return 0.0;
        double dN = p2.n()-p1.n(), dE = p2.e()-p1.e(), dH = p2.h()-p1.h();
        return  Math.sqrt(dN*dN + dE*dE + dH*dH);
    }
    /**
     * Northing of p2 minus northing of p1 in the grid, so a p2 south of p1 gives a negative value.
     */
    public double  dn(Coordinate p1,Coordinate p2){
        if (p1==null || p2==null)
            return 0.0;
        ConvertAndFormat cws=_cws;
        if(cws==null) cws=ConvertAndFormat.getInstance();
        p1=p1.clone();
        p2=p2.clone();
        if (!cws.toCWSGrid(p1) || !cws.toCWSGrid(p2))
            return 0.0;
        return  p2.n()-p1.n();
    }

    /**
     * Easting of p2 minus easting of p1, with the same null and failure handling as dn.
     */
    public double  de(Coordinate p1,Coordinate p2){
        if (p1==null || p2==null)
            return 0.0;
        ConvertAndFormat cws=_cws;
        if(cws==null) cws=ConvertAndFormat.getInstance();
        p1=p1.clone();
        p2=p2.clone();
        if (!cws.toCWSGrid(p1) || !cws.toCWSGrid(p2))
            return 0.0;
        return  p2.e()-p1.e();
    }

    /**
     * Height of p2 minus height of p1. Unlike the methods above there is no null check, so a null
     * argument throws NullPointerException from clone.
     */
    public double  dh(Coordinate p1,Coordinate p2){
        ConvertAndFormat cws=_cws;
        if(cws==null) cws=ConvertAndFormat.getInstance();
        p1=p1.clone();
        p2=p2.clone();
        if (!cws.toCWSGrid(p1) || !cws.toCWSGrid(p2))
        return 0.0;
        return  p2.h()-p1.h();
    }

    /**
     * Grid direction from p1 to p2. atan2(dE, dN) measures from the north axis toward east in
     * radians within (-π, π], and the result is passed to Rad2Deg. dN=0, dE=5 gives π/2; dN=0,
     * dE=-5 gives -π/2, so westward directions come out negative. There is no null check, as in
     * dh.
     */
    public double  course(Coordinate p1,Coordinate p2){
        ConvertAndFormat cws=_cws;
        if(cws==null) cws=ConvertAndFormat.getInstance();
        p1=p1.clone();
        p2=p2.clone();
        if (!cws.toCWSGrid(p1) || !cws.toCWSGrid(p2))
            return 0.0;

        double dN = p2.n()-p1.n(), dE = p2.e()-p1.e();
        return DEG2RAD.Rad2Deg (Math.atan2(dE, dN));
    }

    /**
     * Builds a profile as a two-element list, the regex line and then the names, without writing a
     * file; onSaveInstanceState stores it. For delim "," and num 3 the regex is
     * ([^,]*)[,]*([^,]*)[,]*([^,]*), and num 0 or less gives an empty regex. delim goes into the
     * character classes unescaped, so a delimiter of several characters becomes a class of all of
     * them.
     */
    public ArrayList<String> createSymbolParcer(String delim,int num,String names) {
        String parcer = "";
        if (num > 0) {
            String ch = "["+delim+"]*";
            String word = "([^"+delim+"]*)";
            // Writes num-1 groups, each followed by a run of delimiters, then one final group
            // without a delimiter. Each group ends in "*)", which is how doDataForeground counts
            // the columns.
            for (int i = 0; i < num-1; i++) {
                parcer += word + ch;
            }
            parcer += word;
        }
        java.util.ArrayList<String> lines = new java.util.ArrayList<>();
        lines.add(parcer);
        lines.add(names);
        return lines;
    }



        /**
         * Produces the text of one column for one object. The map value for the name decides the
         * path: read a field, invoke a getter and possibly format its result, or use a chain to
         * get a coordinate component or a measure between two coordinates. A name missing from the
         * map, such as "< none >" or an empty name, gives a single space, and reflection failures
         * give an empty string. entriesIndex is passed to getters that take one parameter, so one
         * object can give a value per entry.
         */
        public String getTextForField(Object object, String method, boolean querryMultistring, int entriesIndex) {
        Object mapValue = reflectionMap.get(method);
        // The single space is what a name absent from reflectionMap returns; a null coordinate or
        // an incomplete Pair below also leaves it in place.
        String val = " ";
        if (mapValue != null) {
            try {
                // A Field value is read directly; a null value or a read failure gives an empty
                // string.
                if (mapValue instanceof Field) {
                    Field field = (Field) mapValue;
                    try {
                        Object ov = field.get(object);
                        if (ov != null) {
                            val = ov.toString();
                        } else {
                            val = "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        val = "";
                    }
                }
                else if (mapValue instanceof Method) {
                    Method m = ((java.lang.reflect.Method) mapValue);
                    Object ov;
                    // One-parameter getters receive entriesIndex; the getName case with
                    // iterateTrajNames off passes 0 instead.
                    if (m.getParameterTypes().length == 1) {
                        if (m.getName() == "getName" && iterateTrajNames == false) {
                            ov = m.invoke(object, 0);
                        } else {
                            ov = m.invoke(object, entriesIndex);
                        }
                    } else {
                        // Zero-parameter getters; a primitive double result arrives boxed as a
                        // Double.
                        ov = m.invoke(object);
                        // Correction-source columns are recognised by comparing the name with the
                        // __ form of each label; they return early and skip the AttrExport
                        // formatting below. Each one looks up the source text by the value
                        // truncated to int, so 3.9 becomes 3.
                        if (ov != null && ov instanceof Double && _additionalInfo != null) {
                            double dval = (Double) ov;
                            // The id itself is printed with no decimals in the default locale, so
                            // 3.0 gives "3".
                            if (method.equals(__("Correction Source Id")))
                                return String.format("%.0f", dval);
                            if (method.equals(__("Correction Source Mount Point"))) {

                                // Values in the source text end with a backslash-n pair, which
                                // extractIniPattern uses as the terminator.
                                String iniString = _additionalInfo.getCorrectionSource((int) dval);
                                String mountPointKey = "Ntrip_MP=";
                                String mountPoint = extractIniPattern(iniString, mountPointKey);

                                return mountPoint;
                            }
                            if (method.equals(__("Correction Source Name"))) {

                                String iniString = _additionalInfo.getCorrectionSource((int) dval);
                                String nameKey = "Name=";
                                String name = extractIniPattern(iniString, nameKey);

                                return name;
                            }
                            if (method.equals(__("Correction Source Protocol"))) {

                                String iniString = _additionalInfo.getCorrectionSource((int) dval);
                                String protocolKey = "Protocol=";
                                String protocol = extractIniPattern(iniString, protocolKey);

                                return protocol;
                            }
                            if (method.equals(__("Correction Source Corrections"))) {

                                String iniString = _additionalInfo.getCorrectionSource((int) dval);
                                String correctionsKey = "CorrectionType=";
                                String corrections = extractIniPattern(iniString, correctionsKey);

                                return corrections;
                            }

                        }
                    }
                    // Double results of annotated getters may be scaled to measure units and are
                    // then fixed to 1 to 7 decimals with Locale.US, so the decimal point stays a
                    // dot even when the delimiter is a comma. For points=3, 12.34567 becomes
                    // "12.346"; any other points value leaves the Double to Double.toString, which
                    // gives "12.34567".
                    if (ov instanceof Double && m.isAnnotationPresent(AttrExport.class)) {
                        AttrExport annotation = m.getAnnotation(AttrExport.class);
                        if (annotation.scalable()) {
                            ConvertAndFormat caf = _cws;
                            if (caf==null) caf
                                    = ConvertAndFormat.getInstance();
                            // The conversion runs before rounding, so the decimals apply to the
                            // converted value.
                            ov=caf.ToMeasureUnits((Double) ov);
                        }
                        switch (annotation.points()){
                            case 1:
                                ov=String.format(Locale.US,"%.1f",(Double)ov);
                                break;
                            case 2:
                                ov=String.format(Locale.US,"%.2f",(Double)ov);
                                break;
                            case 3:
                                ov=String.format(Locale.US,"%.3f",(Double)ov);
                                break;
                            case 4:
                                ov=String.format(Locale.US,"%.4f",(Double)ov);
                                break;
                            case 5:
                                ov=String.format(Locale.US,"%.5f",(Double)ov);
                                break;
                            case 6:
                                ov=String.format(Locale.US,"%.6f",(Double)ov);
                                break;
                            case 7:
                                ov=String.format(Locale.US,"%.7f",(Double)ov);
                                break;

                        }
                    }
                    // A null result exports as an empty cell, not as the text null.
                    if (ov == null) {
                        val = "";
                    } else {
                        val = ov.toString();
                    }
                } else if (mapValue instanceof ChainMethod) {
                    ChainMethod chain = (ChainMethod) mapValue;
                    // Only chains ending in double or String produce output; any other chain gives
                    // an empty string.
                    if (chain.getReturnType().equals(double.class)
                            || chain.getReturnType().equals(String.class)) {
                        if (chain.getFirstChainType().equals(Coordinate.class)) {
                            Coordinate c = null;
                            // An indexed getter receives entriesIndex; otherwise it is called with
                            // no arguments.
                            if (chain.getFirstParamTypes().length == 1) {
                                c = (Coordinate) chain.invokeFirst(object, entriesIndex);
                            } else {
                                c = (Coordinate) chain.invokeFirst(object);
                            }

                            if (c != null) {
                                ConvertAndFormat cws = _cws;
                                if(cws==null) cws=ConvertAndFormat.getInstance();
                                // Cloned so the conversion below does not change the object's own
                                // coordinate.
                                c = c.clone();
                                // Names containing WGS84 skip the conversion and print the
                                // coordinate as returned. For names containing the "Original
                                // RTCM3" label, the coordinate's csid is first replaced with the
                                // RTCM3 one, so the conversion starts from that system.
                                if (method.indexOf("WGS84") == -1) {
                                    if(method.indexOf(__("Original RTCM3")) != -1){
                                        c.csid=cws.getRTCM3CSID();
                                    }
                                    cws.convertTo(c, _selectedCS);
                                }
                                // coordinateToStrings yields three components; the second method's
                                // name picks index 0, 1 or 2 for lat, lon or alt.
                                String[] coords=cws.coordinateToStrings(c,_selectedLatLonFormat);
                                String methodName = (String) chain.getMethodNames().get(1);
                                if (methodName.equals("lat")) {
                                    val = coords[0];
                                } else if (methodName.equals("lon")) {
                                    val = coords[1];
                                } else if (methodName.equals("alt")) {
                                    val = coords[2];
                                }
                            }
                        } else if (chain.getFirstChainType().equals(Pair.class)) {
                            Pair c;
                            if (chain.getFirstParamTypes().length == 1) {
                                c = (Pair) chain.invokeFirst(object, entriesIndex);
                            }else {
                                c = (Pair) chain.invokeFirst(object);
                            }
                            // Both members must be present; otherwise the value stays a single
                            // space.
                            if (c != null && c.first != null && c.second != null) {
                                Coordinate first = ((Coordinate) c.first).clone(), second = ((Coordinate) c.second).clone();
                                ConvertAndFormat cws = _cws;
                                if(cws==null) cws=ConvertAndFormat.getInstance();
                                cws.toCWSGrid(first);
                                cws.toCWSGrid(second);
                                // Both points are converted to the grid and the differences are
                                // taken first minus second, the reverse order of dn, de and dh.
                                // With first at N=103, E=204 and second at N=100, E=200, dN=3,
                                // dE=4 and the distance is 5.
                                double dN=first.n()-second.n(), dE=first.e()-second.e(), dH=first.h()-second.h(), distance=Math.sqrt(dN*dN + dE*dE),distance3D=Math.sqrt(dN*dN + dE*dE + dH*dH);
                                String methodName = (String) chain.getMethodNames().get(1);
                                if (methodName.equals("distance")) {
                                    val = cws.coordinateToString(distance);
                                }
                                if (methodName.equals("distance3d")) {
                                    val = cws.coordinateToString(distance3D);
                                }
                                if (methodName.equals("dn")) {
                                    val = cws.coordinateToString(dN);
                                }
                                if (methodName.equals("de")) {
                                    val = cws.coordinateToString(dE);
                                }
                                if (methodName.equals("dh")) {
                                    val = cws.coordinateToString(dH);
                                }
                                // Uses the same atan2(dE, dN) formula as course, but on the
                                // first-minus-second differences; dE=4, dN=3 gives about 0.927
                                // radians before Rad2Deg.
                                if (methodName.equals("course")) {
                                    double course = DEG2RAD.Rad2Deg (Math.atan2(dE, dN));
                                    val = cws.angleToString(course);
                                }
                            }
                        }
                    } else {
                        val = "";
                    }

                } else {
                    val = "";
                }
            } catch (IllegalAccessException|IllegalArgumentException|InvocationTargetException e) {
                e.printStackTrace();
                val = "";
            }
        }
        return val;
    }


    /**
     * Stores a chain under formatedMethod. When the key already exists, the new chain replaces it
     * only if its first method takes more parameters. An indexed getter therefore wins over a
     * no-argument getter with the same name, whichever of the two getMethods lists first. Any
     * existing value under the key is cast to ChainMethod.
     */
    public void addCoordinateMethodToMap(String formatedMethod, Method method,java.lang.reflect.Method coordinatemethod) {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug(String.format("addCoordinateMethodToMap=%s", formatedMethod));
        if (reflectionMap.containsKey(formatedMethod) == false) {
            reflectionMap.put(formatedMethod, new ChainMethod(method, coordinatemethod));
        } else {
            ChainMethod existingMethod = (ChainMethod) reflectionMap.get(formatedMethod);
            if (method.getParameterTypes().length > existingMethod.getFirstParamTypes().length) {
                reflectionMap.remove(formatedMethod);
                reflectionMap.put(formatedMethod, new ChainMethod(method, coordinatemethod));
            }
        }
    }
    /**
     * Applies the same rule to plain getters: a key already in the map keeps its method unless the
     * new one takes more parameters. If the key holds a ChainMethod, it is left in place.
     */
    public void addMethodToMap(String formatedMethod, java.lang.reflect.Method method)  {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug(String.format("%s:%s","addMethodToMap", formatedMethod));
        if (reflectionMap.containsKey(formatedMethod) == false) {
            reflectionMap.put(formatedMethod, method);
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug(formatedMethod);
        } else {
            Object valObj = reflectionMap.get(formatedMethod);
            if (valObj instanceof java.lang.reflect.Method) {
                java.lang.reflect.Method existingMethod = (java.lang.reflect.Method) valObj;
                if (method.getParameterTypes().length > existingMethod.getParameterTypes().length) {
                    reflectionMap.remove(formatedMethod);
                    reflectionMap.put(formatedMethod, method);
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug(formatedMethod);
                }
            }
        }
    }

    /**
     * Writes a profile file into the formats folder: the regex line built as in the other
     * overload, a newline, then the names. It is used for named profiles and for
     * lastExportFormat.txt, which doDataBackground loads on the next start.
     */
    public void createSymbolParcer(String fname,String delim,int num,String names) {
        String parcer = "";
        if (num > 0) {
            String ch = "["+delim+"]*";
            String word = "([^"+delim+"]*)";
            for (int i = 0; i < num-1; i++) {
                parcer += word + ch;
            }
            parcer += word;
        }
        File foutFmt = new File(FileFunctions.getTSFormatsFolder(), fname);
        FileFunctions.saveTextToFile(foutFmt, String.format("%1$s\n%2$s",parcer,names));
    }


    /**
     * Export progress dialog, created in onActivityResult and dismissed by the handler.
     */
    ProgressDialog _progressDialog;
    /**
     * Main-thread handler fed by the export thread: what=1 carries an Integer percent and what=2
     * marks completion. It is created once and reused if already set.
     */
    Handler _progressHandler = null;


    /**
     * Writes every object in _objectArray as text to fileName, deleting any existing file first.
     * Returns false if the writer cannot be opened or a row cannot be written. An optional header
     * holds the name of the selected CS, when one is found, followed by namesString. Runs on the
     * worker thread and posts progress to _progressHandler.
     */
    private boolean exportTable(String fileName,ExportData ed) {
        File fout = new File(fileName);
        boolean result=true;
        // Degree signs are replaced with spaces only for names ending in .csv or .CSV, and only
        // when the delimiter is exactly a comma; a file named data.Csv, or a semicolon delimiter,
        // keeps them.
        boolean shouldReplaceDegrees=fileName.endsWith(".CSV") | fileName.endsWith(".csv");
        if (shouldReplaceDegrees){
            if (ed.delimSymbol!=null && ed.delimSymbol.equals(","))
            {

            }else {
                shouldReplaceDegrees=false;
            }
        }

        if (fout.exists()) FileFunctions.deleteFile(fout);
        OutputStreamWriter br=null;
        try {
            // UTF-8 output, so the degree sign and other non-ASCII text are written unchanged.
            br= new OutputStreamWriter(FileFunctions.newFileOutputStream(fout), "UTF8");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Errors while writing the header are only printed and do not change the result.
        if (ed.shouldWriteHeader){
            try {
                CS cs = CSFavorites.getInstance().findOrAddCSFavorite(_selectedCS);
                if (cs!=null){
                    br.write(cs.name);
                    br.write("\n");
                }
                br.write(ed.namesString);
                br.write("\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Starting at -1 means the first message goes out once the percentage is above 0; after
        // that, one goes out each time it rises by more than one point. With 1000 objects the
        // messages carry 0 at i=1, 1 at i=11 and 2 at i=21; with 50 objects every row after the
        // first sends one, carrying 2, 4, 6 and so on. 100 is never sent, because completion is
        // the separate what=2 message.
        int prevProgress=-1;
        for (int i = 0; i < _objectArray.size(); i++) {
            if (_progressHandler!=null){
                double percents=i*100.0/_objectArray.size();
                if (percents-prevProgress>1.0){
                    prevProgress=(int)percents;
                    java.lang.Object obj = Message.obtain(_progressHandler,1,prevProgress );
                    if (obj != null) {
                        ((Message) obj).sendToTarget();
                    }
                }
            }
            Object object = _objectArray.get(i);
            String objectToText = objectToText(object, ed);
            // The replacement runs on each finished row, so it also hits degree signs in names or
            // any other text.
            if (shouldReplaceDegrees){
                objectToText= objectToText.replace("°"," ");
            }
            try {

                // Each object's text is followed by a newline; a multi-entry object already
                // contains newlines between its entries.
                br.write(objectToText);
                br.write("\n");
            } catch (IOException e) {
                result=false;
                e.printStackTrace();
                // A failed write stops the loop; the writer is still closed below.
                break;
            }
        }
        try {
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            result=false;
        }
        return result;
    }
    /**
     * Builds the text of one object: one line per entry, each value followed by the delimiter,
     * lines separated by newlines with no final newline. Returns "" when ed, its names or its
     * delimiter is null. Example: names [N, E], delimiter "," and two entries give
     * "n0,e0,\nn1,e1,".
     */
    public String objectToText(Object object, ExportData ed) {
        if (ed==null)
            return "";
        String[] names=ed.names;
        if (names==null)
            return "";

        String delimSymbol=ed.delimSymbol;
        if (delimSymbol==null)
            return "";
        StringBuffer res = new StringBuffer();
        // The lock is held while the reflection state is read, because the UI thread may rebuild
        // it during an export.
        synchronized(reflectionClassMutex) {
            int querryRes = -1;
            // The entry count comes from a no-argument getNumberOfEntries on the reflected class.
            // When that method is absent, its call fails, or the flag is off, querryRes stays -1
            // and one line is written with entry index 0.
            if (ed.querryMultistring) {
                java.lang.reflect.Method m = null;
                try {
                    m = reflectionClass.getMethod("getNumberOfEntries", null);
                } catch (NoSuchMethodException|SecurityException e) {
                }
                if (m != null) {
                    try {
                        querryRes = (java.lang.Integer) m.invoke(object);
                    } catch (IllegalAccessException|IllegalArgumentException|InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A count of 0 writes no lines, so the object gives an empty string, which exportTable
            // still ends with a newline.
            int res_querryRes = querryRes >= 0 ? querryRes : 1;
            boolean querryMultistring=querryRes>=0;
            for (int j = 0; j < res_querryRes; j++) {
                // Lines after the first are preceded by a newline; otherwise both branches fill
                // the values the same way.
                if (j == 0) {
                    for (int i = 0; i < names.length; i++) {
                        reflectionMap.get(names[i]);
                        res.append(getTextForField(object, names[i],querryMultistring,j));
                        res.append(delimSymbol);
                    }
                } else {
                    res.append("\n");
                    for (int i = 0; i < names.length; i++) {
                        res.append(getTextForField(object, names[i],querryMultistring,j));
                        res.append(delimSymbol);
                    }
                }
            }
        }
    return res.toString();
}

    /**
     * Read from the checkbox before each export; when false, getName getters receive index 0 for
     * every entry.
     */
    public boolean iterateTrajNames = true;

    /**
     * Loads the reflection map and the current profile. The profile comes from saved state under
     * "ExportFormat" when present, and otherwise from lastExportFormat.txt in the formats folder.
     * It is padded to two lines so later get(0) and get(1) calls are safe. Must run before
     * doDataForeground, which reads parserLines and builds the spinners from the map.
     */
    public void doDataBackground(Bundle savedInstanceState) {
        synchronized(reflectionClassMutex) {
            reflectionClassName = getIntent().getStringExtra("ReflectionClass");
            additionalClasses = getIntent().getStringArrayListExtra("InheritanceClasses");
            // With no class name the map is not rebuilt here.
            if (reflectionClassName != null && reflectionClassName.equals("") == false) {
                reflectClass(reflectionClassName);
            }
        }
        if(savedInstanceState!=null && savedInstanceState.containsKey("ExportFormat")){
            ArrayList<String> tempformat = savedInstanceState.getStringArrayList("ExportFormat");
            parserLines.clear();
            parserLines.addAll(tempformat);
        }else {
            parserLines = FileFunctions.readLines100(new File(FileFunctions.getTSFormatsFolder(), "lastExportFormat.txt"));
        }


        if (parserLines.size()<1)
            parserLines.add("");
        if (parserLines.size()<2)
            parserLines.add("");

    }

    /**
     * Reads the delimiter and column count back from the regex line, then rebuilds the table. The
     * delimiter is the middle character of the three that follow the first "*)": in
     * ([^,]*)[,]*([^,]*) they are "[,]", giving ",". The count is the number of "*)" pairs, one
     * per column group. With no match, the views keep their current text.
     */
    public void doDataForeground() {
        Pattern ptfunc = Pattern.compile("[*][)](.{3})");
        Matcher mfunc = ptfunc.matcher(parserLines.get(0));
        mfunc.groupCount();
        String delim="";
        boolean isfuncTokenexist=mfunc.find();
        // With a single column nothing follows the only "*)", so no delimiter is found.
        if(isfuncTokenexist){
            delim=(mfunc.group(1)).charAt(1)+"";
        }

        if (delim.equals("")==false){
            // A tab would be invisible, so it is shown as backslash-t, which the save and export
            // paths turn back into a tab.
            if(delim.equals("\t")) delim="\\t";
            TextView delimSymbolView = (TextView) findViewById(R.id.tvDelimSymbol);
            delimSymbolView.setText(delim);
        }
        Pattern pt = Pattern.compile("[*][)]");
        Matcher m = pt.matcher(parserLines.get(0));
        int cnt=0;
        while (m.find()) {
            cnt++;
        }
        if(cnt>0){
            TextView numColumnsView = (TextView) findViewById(R.id.tvNumColumns);
            numColumnsView.setText(String.valueOf(cnt));
        }

        updateTableView();
    }

    public String getOriginName(String nam){
        return __(nam)+__("(origin)");
    }

    /**
     * Labels by position: 0 degrees-minutes-seconds, 1 degrees-minutes, 2 decimal degrees. The
     * lat/lon picker and onResume map these positions to LatLonFormat values in this order.
     */
    public String[] getLatLonFormats(){
        final String[] strArr=new String[]{
                "DD°MM'SS.SSSSS\"",
                "DD°MM.MMMMMM'",
                "DD.DDDDD°"
        };
        return strArr;
    }
    /**
     * Rebuilds reflectionMap from scratch for className and the converter's current coordinate
     * names, so it runs again whenever the CS changes. Public getters annotated with AttrExport
     * fall into three groups by return type. Coordinate getters add three lat/lon/alt chains, Pair
     * getters add six measure chains, and getters with zero or one parameter returning String or
     * double add plain entries. Classes in additionalClasses then add zero-parameter String or
     * double getters under names not already taken.
     */
    public void reflectClass(String className) {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("reflectClass started");
        synchronized(reflectionClassMutex) {
            reflectionClass = null;
            try {
                reflectionClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug(String.format("%s:%s","Error while instantiating class", className));
            }


            reflectionMap = new HashMap<String, Object>();
            ConvertAndFormat cws=_cws;
            if (cws==null) cws=ConvertAndFormat.getInstance();

            // Stored for the coordinate-column check in onActivityResult; these names follow the
            // converter's current CS.
            cwsNames=cws.getCWSLongCoordinateNames();
            // getMethods returns public methods, inherited ones included, in no fixed order, so
            // duplicate names are settled by parameter count in the add methods.
            java.lang.reflect.Method[] methods = reflectionClass.getMethods();
            for (java.lang.reflect.Method method : methods) {
                Class returnType = method.getReturnType();
                if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug(String.format("method=%1$s rt=%2$s",method.getName(), returnType.toString()));
                if (returnType.equals(Coordinate.class) && method.isAnnotationPresent(AttrExport.class)) {
                    AttrExport annotation = method.getAnnotation(AttrExport.class);
                    if (annotation.name() != null && annotation.enabled()) {
                        String methodName = annotation.name();
                        String formatedMethod = __(methodName);
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug(String.format("AttrExport.name()=%s", methodName));
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug(String.format("TranslatedMethod=%s", formatedMethod));

                        try {
                            // Passing null as the parameter array looks up the no-argument lat,
                            // lon and alt.
                            java.lang.reflect.Method latCoordinateMethod = Coordinate.class.getMethod("lat", null),
                                lonCoordinateMethod = Coordinate.class.getMethod("lon", null),
                                    altCoordinateMethod = Coordinate.class.getMethod("alt", null);
                            String[] longCoordinateNames=cws.getCWSLongCoordinateNames();
                            // Keys are the __ form of the annotation name, a space and a long
                            // coordinate name; an empty annotation name gives just the coordinate
                            // name.
                            if (formatedMethod.length() > 0) {
                                formatedMethod += " ";
                            }
                            String latMethod=formatedMethod+ longCoordinateNames[0];
                            String lonMethod=formatedMethod+ longCoordinateNames[1];
                            String altMethod=formatedMethod+ longCoordinateNames[2];
                            // Names containing WGS84 get geographic labels instead of grid ones.
                            // If the long names equal the __ forms of Northing, Easting and Up, an
                            // annotation name of WGS84 gives the keys WGS84 Latitude, WGS84
                            // Longitude and WGS84 Altitude (each label in its __ form).
                            if (latMethod.indexOf("WGS84 "+__("Northing"))>=0){
                                latMethod=latMethod.replace("WGS84 "+__("Northing"),"WGS84 "+__("Latitude"));
                            }
                            if (lonMethod.indexOf("WGS84 "+__("Easting"))>=0){
                                lonMethod=lonMethod.replace("WGS84 "+__("Easting"),"WGS84 "+__("Longitude"));
                            }
                            if (altMethod.indexOf("WGS84 "+__("Up"))>=0){
                                altMethod=altMethod.replace("WGS84 "+__("Up"),"WGS84 "+__("Altitude"));
                            }

                            addCoordinateMethodToMap(latMethod, method, latCoordinateMethod);
                            addCoordinateMethodToMap(lonMethod, method, lonCoordinateMethod);
                            addCoordinateMethodToMap(altMethod, method, altCoordinateMethod);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (returnType.equals(Pair.class) && method.isAnnotationPresent(AttrExport.class)) {
                    AttrExport annotation = method.getAnnotation(AttrExport.class);
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("annotation="+ annotation);
                    if (annotation.name() != null && annotation.enabled()) {
                        String nameVar = __(annotation.name());
                        try {

                            // The measure methods are looked up on this activity with two
                            // Coordinate parameters; if any one is missing, none of the six
                            // entries is added.
                            Class cArg[] = new Class[2];
                            cArg[0] = Coordinate.class;
                            cArg[1] = Coordinate.class;
                            if (SurveyDebug.shouldWriteSurveyDebug())
                                SurveyDebug.writeSurveyDebug("cArg="+cArg);
                            java.lang.reflect.Method distanceMethod = ExportPointsActivity.class.getMethod("distance",cArg),
                                    distance3DMethod = ExportPointsActivity.class.getMethod("distance3d",cArg),
                                    dnMethod = ExportPointsActivity.class.getMethod("dn",cArg),
                                    deMethod = ExportPointsActivity.class.getMethod("de",cArg),
                                    dhMethod = ExportPointsActivity.class.getMethod("dh",cArg),
                                    courseMethod = ExportPointsActivity.class.getMethod("course",cArg);
                                if (SurveyDebug.shouldWriteSurveyDebug()){
                                    SurveyDebug.writeSurveyDebug("distanceMethod="+distanceMethod);
                                    SurveyDebug.writeSurveyDebug("distance3DMethod="+distance3DMethod);
                                    SurveyDebug.writeSurveyDebug("dnMethod="+dnMethod);
                                    SurveyDebug.writeSurveyDebug("deMethod="+deMethod);
                                    SurveyDebug.writeSurveyDebug("dhMethod="+dhMethod);
                                    SurveyDebug.writeSurveyDebug("courseMethod="+courseMethod);
                                }
                            // Keys are the name, a space and the measure label, such as "<name>
                            // Distance", or the bare label when the annotation name is empty.
                            String formatmethod = (nameVar.length() > 0 ? nameVar+ " " : "");
                            addCoordinateMethodToMap(formatmethod + __("Distance"), method, distanceMethod);
                            addCoordinateMethodToMap(formatmethod + __("Distance3D"), method, distance3DMethod);
                            addCoordinateMethodToMap(formatmethod + __("dN"), method, dnMethod);
                            addCoordinateMethodToMap(formatmethod + __("dE"), method, deMethod);
                            addCoordinateMethodToMap(formatmethod + __("dH"),method, dhMethod);
                            addCoordinateMethodToMap(formatmethod + __("Course"),method, courseMethod);

                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            if (SurveyDebug.shouldWriteSurveyDebug())
                                SurveyDebug.writeSurveyDebug("exception="+ e.getLocalizedMessage()+"\n"+e.toString());
                        }
                    }
                } else if ((method.getParameterTypes().length == 0 || method.getParameterTypes().length == 1)
                        && method.getName().contains("get")
                        && method.isAnnotationPresent(AttrExport.class)) {
                    // Plain getters need "get" anywhere in their name. Without an annotation name,
                    // the key is the method name with every "get" removed: getHeight becomes
                    // Height, and getTarget becomes Tar because "get" also occurs inside Target.
                    if (method.getReturnType().equals(String.class) || method.getReturnType().equals(double.class)) {
                        AttrExport annotation = method.getAnnotation(AttrExport.class);
                        String formatedMethod = (annotation.name()==null || annotation.name().length()==0)?method.getName().replace("get", ""):__(annotation.name());
                        addMethodToMap(formatedMethod, method);
                    } else if (method.getReturnType().equals(java.util.ArrayList.class)) {
                        AttrExport annotation = method.getAnnotation(AttrExport.class);
                        if (annotation.nestedArray()) {
                            nestedMethod = method;
                        }
                    }
                }
            }

            // Without additional classes the scan ends here.
            if (this.additionalClasses == null || this.additionalClasses.size() == 0) {
                return;
            }
            for (Object subclass : this.additionalClasses) {
                Class clsNested = null;
                try {
                    clsNested = Class.forName((String) subclass);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    // An unknown class name ends the scan, so later names in the list are not
                    // processed.
                    return;
                }
                java.lang.reflect.Method[] subMethods = clsNested.getMethods();
                for (java.lang.reflect.Method method : subMethods) {
                    method.getReturnType();
                    if (method.getName().contains("get") && method.isAnnotationPresent(AttrExport.class)) {
                        // Only no-parameter getters are taken from these classes, and existing
                        // keys are kept, so entries from the main class win.
                        if (method.getParameterTypes().length == 0
                                &&
                                (method.getReturnType().equals(String.class) || method.getReturnType().equals(double.class))) {
                            AttrExport annotation = method.getAnnotation(AttrExport.class);
                            String formatedMethod=(annotation.name()==null || annotation.name().length()==0)?method.getName().replace("get", ""):__(annotation.name());
                            if (reflectionMap.containsKey(formatedMethod) == false) {
                                reflectionMap.put(formatedMethod, method);
                                if (SurveyDebug.shouldWriteSurveyDebug())
                                    SurveyDebug.writeSurveyDebug(formatedMethod);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_export);

        if (savedInstanceState!=null) {
            // onSaveInstanceState saves the CS as its guid string.
            String csid = savedInstanceState.getString("CS","");
            if (csid!="")
                _selectedCS=new CSGUID(csid);
        }
        if(getIntent().hasExtra("InitialFolder")){
            _initialFolder = getIntent().getStringExtra("InitialFolder");
        }
        if (_initialFolder ==null || _initialFolder.length()==0)
            _initialFolder = FileFunctions.getJobFolder().toString();

        if(getIntent().hasExtra("PreferredFileName")){
            _preferredFileName = getIntent().getStringExtra("PreferredFileName");
        }
        if (_preferredFileName ==null || _preferredFileName.length()==0)
            _preferredFileName = FileFunctions.getJobFolder().getName();

        // Sets the shared static converter when the caller gave none.
        if (_cws == null)
            _cws = ConvertAndFormat.getInstance();

        CSFavorites csFavorites = CSFavorites.getInstance();
        // _cses and csnames are kept parallel, because the CS picker uses one index into both.
        final java.util.ArrayList _cses_final = csFavorites.getUserCSIDs();
        final java.util.ArrayList _cses= _cses_final;
        final java.util.ArrayList csnames_final=new java.util.ArrayList();
        final java.util.ArrayList csnames=csnames_final;

        // CS ids that cannot be resolved are removed, and i steps back so the element shifted into
        // slot i is not skipped; each remaining id keeps the same index as its name.
        for(int i=0;i<_cses.size();i++){
            CS cs = csFavorites.findOrAddCSFavorite((CSGUID) _cses.get(i));
            if (cs!=null){
                csnames.add(cs.name);
            }else{
                _cses.remove(i);
                i--;
            }
        }
        // The format starts as the converter's own; getFormatAsInt must return 0 to 2 to index the
        // labels.
        _originalCWSLatLonFormat= _cws.getLatLonFormat();
        _selectedLatLonFormat=_originalCWSLatLonFormat;

        final String[] llFormatNames=getLatLonFormats();

        String llString=llFormatNames[_selectedLatLonFormat.getFormatAsInt()];
        TextView llFormatView = (TextView) findViewById(R.id.tvLatLonFormat);
        llFormatView.setText(llString);
        findViewById(R.id.tvLatLonFormat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExportPointsActivity.this);
                builder.setTitle(__("Choose Lat/Lon format"))
                        .setItems(llFormatNames, new DialogInterface.OnClickListener() {
                            // which follows the order of getLatLonFormats; only the cell values
                            // are refreshed, because the columns do not change.
                            public void onClick(DialogInterface dialog, int which) {
                                TextView selectedCSView = (TextView) findViewById(R.id.tvLatLonFormat);
                                selectedCSView.setText(llFormatNames[which]);
                                _selectedLatLonFormat=new LatLonFormat();
                                _selectedLatLonFormat.format=which==0?LatLonFormat.LLFormat.DD_MM_SS_SSSS:
                                        (which==1?LatLonFormat.LLFormat.DDMM_MMMMMM:LatLonFormat.LLFormat.DD_DDDDD);
                                updateTableValues();
                            }
                        });
                builder.show();

            }
        });

        if (_selectedCS!=null)
        {
            CS cs = csFavorites.findOrAddCSFavorite(_selectedCS);

            TextView selectedCSView = (TextView) findViewById(R.id.tvCSPicker);
            selectedCSView.setText(cs.name);
        }
        else {
            TextView selectedCSView = (TextView) findViewById(R.id.tvCSPicker);
            selectedCSView.setText(_cws.getCWS().name);
        }

        findViewById(R.id.tvCSPicker).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExportPointsActivity.this);
                String[] csnamesarray=new String[csnames.size()];
                csnames.toArray(csnamesarray);
                builder.setTitle(__("Choose export CS"))
                        .setItems(csnamesarray, new DialogInterface.OnClickListener() {
                            // Coordinate column names depend on the CS, so the map is rebuilt and
                            // the table recreated. The synchronized block nests with the same lock
                            // taken inside reflectClass, which Java's reentrant monitors allow.
                            public void onClick(DialogInterface dialog, int which) {
                                TextView selectedCSView = (TextView) findViewById(R.id.tvCSPicker);
                                selectedCSView.setText((CharSequence) csnames.get(which));
                                _selectedCS=(com.eldenia.cs.CSGUID)_cses.get(which);

                                synchronized(reflectionClassMutex) {
                                    reflectClass(reflectionClassName);
                                }
                                updateLatLonFormatVisibility();

                                updateTableView();
                            }

                        });
                builder.show();
            }
        });

        // Column count dialog; updateTableView checks and clamps the value, not this dialog.
        findViewById(R.id.tvNumColumns).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExportPointsActivity.this);

                // Set up the input
                builder.setTitle(__("Enter Number Of Symbol"));
                final EditText input = new EditText(ExportPointsActivity.this);
                input.setHint(__("Columns Count"));
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setView(input);
                input.requestFocus();
                builder.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextView selectedCSView = (TextView) findViewById(R.id.tvNumColumns);
                        selectedCSView.setText(input.getText().toString());
                        updateTableView();
                        // Hides the keyboard that SOFT_INPUT_STATE_VISIBLE opened.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });
                builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });

                Dialog dlg=builder.create();
                dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                dlg.show();
            }
        });

        // Delimiter dialog. The text is stored wrapped in angle brackets so a space stays visible,
        // and readers strip the brackets with replaceAll("[<>]","").
        findViewById(R.id.tvDelimSymbol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExportPointsActivity.this);

                // Set up the input
                builder.setTitle(__("Enter Delimiter Symbol"));
                LinearLayout popUpView = new LinearLayout(ExportPointsActivity.this);
                popUpView.setOrientation(LinearLayout.VERTICAL);
                TextView lblInfo = new TextView(ExportPointsActivity.this);
                // The hint refers to typing backslash-t; "tab", "\t" and "/t" all become a tab
                // when saving or exporting.
                lblInfo.setText(__("\\t - tab"));
                lblInfo.setPadding(10, 5, 5, 5); //(L, T, R, B)
                final EditText input = new EditText(ExportPointsActivity.this);
                input.setHint(__("Delimiter Symbol"));
                input.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);
                popUpView.addView(lblInfo);
                popUpView.addView(input);
                builder.setView(popUpView);
                input.requestFocus();
                builder.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextView textView = (TextView) findViewById(R.id.tvDelimSymbol);
                        textView.setText("<" + input.getText().toString() + ">");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });
                builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                });
                Dialog dlg=builder.create();
                dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dlg.show();
            }
        });
        doDataBackground(savedInstanceState);
        doDataForeground();
    }
    /**
     * Adds Export (button1, always shown, with a gray title), Profile (button2, loads a saved
     * profile) and new Profile (button3, saves the current one); onOptionsItemSelected handles all
     * three.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuItem exportProfile = menu.add(Menu.NONE, android.R.id.button1, 1, __("Export"));

        String text_export = __("Export");
        SpannableString sExport = new SpannableString(text_export);
        int color = Color.GRAY;
        sExport.setSpan(new ForegroundColorSpan(color), 0, sExport.length(), 0);
        exportProfile.setTitle(sExport);
        exportProfile.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        MenuItem profile = menu.add(Menu.NONE, android.R.id.button2, 1, __("Profile"));
        profile.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        MenuItem saveasprofile=menu.add(Menu.NONE, android.R.id.button3, 1, __("new Profile"));
        saveasprofile.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Refills every preview column from its spinner's current choice, after a lat/lon format
     * change.
     */
    public void updateTableValues(){
        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        TableRow headerRow = (TableRow) table.getChildAt(0);
        for (int column=0;column<headerRow.getChildCount();column++){
            Spinner dropdown = (Spinner)headerRow.getChildAt(column);
            TextView selectedView = (TextView)dropdown.getSelectedView();
            String selectedItem = selectedView.getText().toString();
            fillColumn(selectedItem,column);
        }
    }
    /**
     * Shows the lat/lon format row when the selected CS is geographic or when any column's choice
     * contains WGS84; with no selected CS only the WGS84 check counts.
     */
    public void updateLatLonFormatVisibility(){
        ConvertAndFormat cws=_cws;
        if (cws==null) cws=ConvertAndFormat.getInstance();
        boolean isGeographicalCS=false;
        if (_selectedCS!=null) {
             isGeographicalCS = cws.isGeographicalCS(_selectedCS);
        }

        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        boolean containsWGS84=false;
        if (table!=null)
        {
            TableRow headerRow = (TableRow) table.getChildAt(0);
            if (headerRow!=null) {
                for (int column = 0; column < headerRow.getChildCount(); column++) {
                    Spinner dropdown = (Spinner) headerRow.getChildAt(column);
                    TextView selectedView = (TextView) (dropdown!=null?dropdown.getSelectedView():null);
                    String selectedItem = "";
                    if (selectedView!=null)
                        selectedItem=selectedView.getText().toString();
                    if (selectedItem!=null && selectedItem.indexOf("WGS84")!=-1){
                        containsWGS84=true;
                        break;
                    }
                }
            }
        }
        View latLonFormat = findViewById(R.id.tableRow6);

        if (latLonFormat!=null){
            boolean shouldShowLatLonFormat=isGeographicalCS||containsWGS84;
            latLonFormat.setVisibility(shouldShowLatLonFormat?View.VISIBLE:View.GONE);
        }


    }
    /**
     * Fills one preview column. Data row i is table child i+1, after the header row, and shows
     * object i at entry index 0, so multi-entry objects preview only their first entry.
     */
    public void fillColumn(String selection,int column){
        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        for (int i=0;i<table.getChildCount()-1;i++){
            TableRow trow=(TableRow)table.getChildAt(i+1);
            TextView textView = null;
            if (trow!=null){
                textView=(TextView)trow.getChildAt(column);
            }
            if (textView!=null){
                textView.setText(getTextForField(_objectArray.get(i), selection, false, 0));
            }
        }
    }


    /**
     * Recreates the table: a header row of column spinners, whose choices are "< none >" followed
     * by the sorted map keys, and up to 100 data rows of empty cells. Each spinner's choice is
     * preselected from the saved names in parserLines[1], and fillColumn fills the cells when a
     * spinner reports a selection.
     */
    public void updateTableView() {
        String[] lineFormat=null;
        lineFormat=new String[0];

        if(parserLines.size()>1){
            // split drops trailing empty strings: "N,,E," gives [N, "", E], so column 2 and every
            // column past the third stay on "< none >".
            lineFormat=parserLines.get(1).split("[,]");
        }
        TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayout);
        // Views are removed before the count is parsed, so a non-numeric count leaves the table
        // empty and Export then reports no data.
        tableLayout.removeAllViews();

        if (ThemeUtils.isBlackTheme()) {
            tableLayout.setBackgroundColor(Color.DKGRAY);
        } else {
            tableLayout.setBackgroundColor(Color.LTGRAY);
        }

        TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 2, 2, 2);

        TableLayout.LayoutParams tableLayoutParams=new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        TableRow tableRow=null;

        int heightOption;
        try {
            // Range is 1 to 100: above 100 becomes 100 and below 0 becomes 1, each with a message,
            // while 0 becomes 1 silently.
            heightOption = Integer.parseInt(((TextView) findViewById(R.id.tvNumColumns)).getText().toString());
            if (heightOption > 100) {
                heightOption = 100;
                showToastLong(__("Value must be in range from 1 to 100"));
            }
            if (heightOption < 0) {
                heightOption = 1;
                showToastLong(__("Value must be in range from 1 to 100"));
            }
        }catch (NumberFormatException ex) {
            return;
        }
        if (heightOption==0){
            heightOption++;
        }
        tableRow=new TableRow(ExportPointsActivity.this);

        synchronized(reflectionClassMutex) {
            String[] spinnerArray = new String[reflectionMap.keySet().size() + 1];
            String[] keys = reflectionMap.keySet().toArray(new String[reflectionMap.size()]);
            java.util.Arrays.sort(keys);
            // Keys are sorted and copied after slot 0, which holds "< none >", so index 0 always
            // means no value.
            System.arraycopy(keys, 0, spinnerArray, 1, reflectionMap.size());
            int spinnerlength=spinnerArray.length;
            spinnerArray[0] = "< none >";

            for (int i = 0; i < heightOption; i++) {
                final Spinner spinner = new Spinner(ExportPointsActivity.this);
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ExportPointsActivity.this, android.R.layout.simple_spinner_item, spinnerArray);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerArrayAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
                        TableRow headerRow = (TableRow) table.getChildAt(0);
                        String selectedComboboxName = parent.getItemAtPosition(position).toString();
                        int column = headerRow.indexOfChild(parent);
                        fillColumn(selectedComboboxName,column);
                        updateLatLonFormatVisibility();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

                // A saved name matches an option either in full or by the text after the option's
                // last dot, so a saved "Height" would select an option "Point.Height". Index 0
                // keeps the spinner's default choice.
                int dropDownSelectedIndex=0;
                 if (lineFormat.length>i && lineFormat[i].equals("")==false) {
                     for (int iOption = 0; iOption < spinnerlength; iOption++) {
                         String optionName= spinnerArray[iOption];
                         if (spinnerArray[iOption].contains("."))
                             optionName = spinnerArray[iOption].substring(spinnerArray[iOption].lastIndexOf(".") + 1);
                         if (lineFormat[i].equals(optionName)) {

                             dropDownSelectedIndex = iOption;
                             break;
                         }
                     }
                 }
                if (dropDownSelectedIndex!=0)
                    spinner.setSelection(dropDownSelectedIndex);
                spinner.setMinimumWidth(30);
                tableRow.addView(spinner,params);
            }
        }
        tableLayout.addView(tableRow,tableLayoutParams);

        // The preview is capped at 100 rows; the export itself still covers every object.
        int amountOfVisibleItems=_objectArray!=null?_objectArray.size():0;
        if (amountOfVisibleItems>100){
            amountOfVisibleItems=100;
            showToastLong(__("Table could show only first 100 strings"));
        }
        // Each cell starts empty, on a single line, in a monospaced font.
        for (int i = 0; i < amountOfVisibleItems; i++) {
            TableRow trow = new TableRow(ExportPointsActivity.this);
            for (int j = 0; j < heightOption; j++) {
                TextView textView=new TextView(ExportPointsActivity.this);
                textView.setSingleLine(true);
                textView.setText("");
                if (ThemeUtils.isBlackTheme()){
                    textView.setBackgroundColor(Color.DKGRAY);
                }else {
                    textView.setBackgroundColor(Color.WHITE);
                }

                textView.setTypeface(Typeface.MONOSPACE);
                trow.addView(textView,params);
            }
            tableLayout.addView(trow, tableLayoutParams);
        }

    }

    /**
     * Handles the three menu items. Export only checks preconditions and opens the file dialog;
     * the export itself starts in onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.button1) {
            TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
            // Fewer than two children means there are no data rows, or no table at all after a bad
            // column count.
            if (table.getChildCount() < 2) {
                String message = __("No data to Export");
                showToastLong(message);
                return true;
            }
            TextView delimSymbolTV = (TextView) findViewById(R.id.tvDelimSymbol);
            // The placeholder text, in its __ form, means no delimiter has been entered yet.
            if (delimSymbolTV.getText().equals(__("Tap To Input Delimiter Symbol..."))) {
                String message = __("Select a Delimiter Symbol");
                showToastLong(message);
                return true;
            }

            // Read here and again in onActivityResult before the export runs.
            CheckBox chIterateTrajectories = (CheckBox) findViewById(R.id.chIterateTrajectories);
            iterateTrajNames = chIterateTrajectories.isChecked();
            JavadFileSelector.showExportFileDialog(ExportPointsActivity.this, _initialFolder,_preferredFileName, Arrays.asList(new String[]{".txt", ".sdr", ".asc", ".gsi"}),FILE_CHOOSER);
            return true;
        } else if (item.getItemId() == android.R.id.button2) {
            // Lists profile files in the formats folder by a .txt suffix in any letter case.
            String[] list = FileFunctions.list( FileFunctions.getTSFormatsFolder(), new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".txt");
                }
            });
            __("ASCII file *.txt");
            __("AutoCad Drawing *.dxf");

            final String[] finalList = list;

            AlertDialog.Builder builder = new AlertDialog.Builder(ExportPointsActivity.this);
            builder.setTitle(__("Select Export Type"));
            builder.setItems(finalList, new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
// The 'which' argument contains the index position
// of the selected item
                    File expFmt = new File(FileFunctions.getTSFormatsFolder(), finalList[which]);

                    // Loads the chosen profile, pads it to two lines and parses it as
                    // doDataForeground does, except that a tab delimiter is put into the view
                    // unchanged.
                    parserLines =    FileFunctions.readLines(expFmt);
                    if (parserLines.size()<1)
                        parserLines.add("");
                    if (parserLines.size()<2)
                        parserLines.add("");
                    Pattern ptfunc = Pattern.compile("[*][)](.{3})");
                    Matcher mfunc = ptfunc.matcher(parserLines.get(0));
                    mfunc.groupCount();
                    String delim="";
                    boolean isfuncTokenexist=mfunc.find();
                    if(isfuncTokenexist){
                        delim=(mfunc.group(1)).charAt(1)+"";
                    }

                    if (delim.equals("")==false){
                        TextView delimSymbolView = (TextView) findViewById(R.id.tvDelimSymbol);
                        delimSymbolView.setText(delim);
                    }
                    Pattern pt = Pattern.compile("[*][)]");
                    Matcher m = pt.matcher(parserLines.get(0));
                    int cnt=0;
                    while (m.find()) {
                        cnt++;
                    }
                    if(cnt>0){
                        TextView numColumnsView = (TextView) findViewById(R.id.tvNumColumns);
                        numColumnsView.setText(String.valueOf(cnt));
                    }

                    updateTableView();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else if (item.getItemId() == android.R.id.button3) {
            AlertDialog.Builder builderSingleFormat = new AlertDialog.Builder(ExportPointsActivity.this);
            builderSingleFormat.setTitle(__("Save This Export Profile As"));

// Set up the input
            final EditText input = new EditText(ExportPointsActivity.this);

            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builderSingleFormat.setView(input);

// Set up the buttons
            builderSingleFormat.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String inputText = input.getText().toString();
                    // Adds .txt unless the name already contains it anywhere, in any case, so
                    // "survey" becomes "survey.txt".
                    if(inputText.toLowerCase().contains(".txt")==false){
                        inputText+=".txt";
                    }
                    String delim = ((TextView) findViewById(R.id.tvDelimSymbol)).getText().toString();
                    // Strips the brackets added by the delimiter dialog and turns the tab
                    // spellings into a real tab.
                    delim = delim.replaceAll("[<>]","");
                    if (delim.equals("tab")||delim.equals("\\t")||delim.equals("/t")){
                        delim="\t";
                    }
                    String names="";
                    TableLayout table = (TableLayout)findViewById(R.id.tableLayout);
                    if (table.getChildCount() <2){
                        return;
                    }
                    TableRow headerRow = (TableRow)table.getChildAt(0);
                    // Each column adds its choice and a comma, and "< none >" adds only the comma,
                    // so the choices N, none and E give "N,,E,".
                    for (int column=0;column<headerRow.getChildCount();column++){
                        Spinner dropdown = (Spinner)headerRow.getChildAt(column);
                        TextView selectedView = (TextView)dropdown.getSelectedView();
                        String selectedItem = selectedView.getText().toString();
                        if (selectedItem.equals("< none >")){
                            names+=",";
                        }else{
                            names+=selectedItem+",";
                        }

                    }

                    // The regex gets one group per header spinner.
                    TableRow row = (TableRow)table.getChildAt(0);
                    createSymbolParcer(inputText, delim,row.getChildCount(),names);
                }
            });
            builderSingleFormat.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builderSingleFormat.show();



        }
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Derives the selected CS and the lat/lon format again from the texts on screen, before the
     * superclass call. The CS is matched by name against the user CS list; with duplicate names
     * the last match wins, and with no match _selectedCS keeps its value.
     */
    @Override
    public void onResume() {
        TextView textView=(TextView)findViewById(R.id.tvCSPicker);
        if (textView.getText().equals("")==false ) {
            java.util.ArrayList csArr = CSFavorites.getInstance().getUserCSList();
            for(Object objCS:csArr) {
                CS cs = (CS) objCS;
                if (cs.name.equals(textView.getText())) {
                    _selectedCS = cs.csid;
                }
            }
        }

        textView=(TextView)findViewById(R.id.tvLatLonFormat);
        // A label that matches none of the three leaves the new LatLonFormat without a format set
        // by this code.
        if (textView.getText().equals("")==false ) {
            _selectedLatLonFormat=new LatLonFormat();
            String[] llFormatNames=getLatLonFormats();
            if (textView.getText().equals(llFormatNames[0])){
                _selectedLatLonFormat.format= LatLonFormat.LLFormat.DD_MM_SS_SSSS;
            }else
            if (textView.getText().equals(llFormatNames[1])){
                _selectedLatLonFormat.format= LatLonFormat.LLFormat.DDMM_MMMMMM;
            }else
            if (textView.getText().equals(llFormatNames[2])){
                _selectedLatLonFormat.format= LatLonFormat.LLFormat.DD_DDDDD;
            }
        }
        super.onResume();
    }
    /**
     * Saves the CS guid and a fresh profile built from the current columns under "ExportFormat",
     * which doDataBackground prefers over the last-export file. The delimiter is read from the
     * view with its brackets stripped.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (_selectedCS != null)
            outState.putString("CS",_selectedCS.guid);
        TableLayout table = (TableLayout)findViewById(R.id.tableLayout);
        TableRow headerRow = (TableRow)table.getChildAt(0);
        String names = "";
        for (int column=0;column<headerRow.getChildCount();column++){
            Spinner dropdown = (Spinner)headerRow.getChildAt(column);
            TextView selectedView = (TextView)dropdown.getSelectedView();
            String selectedItem = selectedView.getText().toString();
            if (selectedItem.equals("< none >")){
                names+=",";
            }else{
                names+=selectedItem+",";
            }

        }
        // Keeps parserLines in step with the column choices on screen.
        if(parserLines.size()>1){
            parserLines.remove(1);
            parserLines.add(names);
        }
        ArrayList<String> tempFrmt=createSymbolParcer(((TextView) findViewById(R.id.tvDelimSymbol)).getText().toString().replaceAll("[<>]",""),
                ((TableRow) table.getChildAt(0)).getChildCount(), names);
        outState.putStringArrayList("ExportFormat", tempFrmt);
        super.onSaveInstanceState(outState);
    }
    /**
     * Runs the export after the file dialog returns. It resolves the target path, saves the
     * settings as lastExportFormat.txt, builds ExportData, shows a progress dialog and writes the
     * file on a worker thread. The handler then moves or shares the file and closes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent file) {
        super.onActivityResult(requestCode, resultCode, file);
        switch(requestCode) {
            case FILE_CHOOSER:
                if (resultCode == RESULT_OK) {
                    // Obtain the file's absolute path from the returned Intent
                    String fileName = file.getStringExtra("FILE_SELECTED");
                    // Without a path the dialog returned a content Uri. MoveAfterExport supplies a
                    // temporary path and moves the file to the Uri after writing; a null path from
                    // it stops the export with a message.
                    if (fileName==null){

                        Uri uri = file.getData();
                        _moveAfterExport=new MoveAfterExport();
                        fileName=_moveAfterExport.setUriForMoveAfterExport(this, uri);
                        if (fileName==null){
                            String message = __("Can not create temporary folder!");
                            showToastLong(message);
                            return;
                        }
                    }
                    else
                    {
                        _moveAfterExport=null;
                    }
                    // Read now because the completion handler uses it after the worker thread
                    // ends.
                    final boolean sharedOnExport=JavadFileSelector.shouldShare();

                    new java.util.ArrayList();

                    String delimSymbol = ((TextView) findViewById(R.id.tvDelimSymbol)).getText().toString();
                    delimSymbol = delimSymbol.replaceAll("[<>]","");
                    if (delimSymbol.equals("tab")||delimSymbol.equals("\\t")||delimSymbol.equals("/t")){
                        delimSymbol="\t";
                    }
                    String[] names=new String[0];
                    TableLayout table = (TableLayout)findViewById(R.id.tableLayout);
                    if (table.getChildCount() <2){
                        String message = __("Too small columns!");
                        showToastLong(message);
                        return;
                    }
                    TableRow headerRow = (TableRow)table.getChildAt(0);
                    String nameString="";
                    for (int column=0;column<headerRow.getChildCount();column++){
                        Spinner dropdown = (Spinner)headerRow.getChildAt(column);
                        TextView selectedView = (TextView)dropdown.getSelectedView();
                        String selectedItem = selectedView.getText().toString();
                        if (selectedItem.equals("< none >")){
                            nameString+=",";
                        }else{
                            nameString+=selectedItem+",";
                        }
                    }

                    // parserLines always has two lines after padding, so names is filled here.
                    // split drops trailing empty names, while inner empty ones stay and each
                    // exports as a single space.
                    if (parserLines.size()>1){
                        parserLines.remove(1);
                        parserLines.add(nameString);
                        names = nameString.split("[,]");
                    }

                   createSymbolParcer("lastExportFormat.txt", delimSymbol,headerRow.getChildCount(),nameString);
                    // Multi-entry output is requested when any column is one of the long
                    // coordinate names, in their __ forms.
                    boolean querryMultistring=false;
                    for (int i=0;i<names.length;i++){
                        if (names[i].equals(__(cwsNames[0])) ||
                                names[i].equals(__(cwsNames[1]))||
                                names[i].equals(__(cwsNames[2])))
                            querryMultistring=true;
                    }

                    // The flag is also set when the map holds any chain at all, even if no chain
                    // column is chosen.
                    synchronized(reflectionClassMutex) {
                        Object[] values = reflectionMap.values().toArray();
                        for (int i = 0; i < values.length; i++) {
                            if (values[i] instanceof ChainMethod)
                                querryMultistring = true;
                        }
                    }

                    final CheckBox chHeadersExport = (CheckBox) findViewById(R.id.chHeadersExport);
                    final boolean shouldWriteHeader=chHeadersExport.isChecked();
                    CheckBox chIterateTrajNames = (CheckBox) findViewById(R.id.chIterateTrajectories);
                    iterateTrajNames = chIterateTrajNames.isChecked();

                    // Built on the main thread and only read by the worker afterwards.
                    final ExportData ed=new ExportData();
                    ed.delimSymbol=delimSymbol;
                    ed.names=names;
                    ed.shouldWriteHeader=shouldWriteHeader;
                    ed.querryMultistring=querryMultistring;
                    ed.namesString=nameString;

                    // Not cancelable, so the user waits for the completion message.
                    _progressDialog = new ProgressDialog(ExportPointsActivity.this);
                    _progressDialog.setMessage(__("Export..."));
                    _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    _progressDialog.setIndeterminate(true);
                    _progressDialog.setCancelable(false);

                    _progressDialog.show();

                    final String selectedFileName=fileName;
                    // The no-argument Handler binds to the looper of the thread that creates it,
                    // here the main thread, so its callbacks can touch views; it captures
                    // sharedOnExport and selectedFileName from the call that creates it.
                    if (_progressHandler==null)
                        _progressHandler = new Handler() {
                            public void handleMessage(android.os.Message msg) {
                                String textMessage;
                                switch(msg.what) {
                                    case 1:
                                        Integer prog=(Integer)msg.obj;
                                        if (_progressDialog!=null)
                                            _progressDialog.setProgress(prog);
                                        break;
                                    // Completion: dismisses the dialog, moves a Uri-based export
                                    // into place, shares the file or shows a confirmation, then
                                    // finishes the activity.
                                    case 2:
                                        if (_progressDialog!=null)
                                            _progressDialog.dismiss();
                                        if (_moveAfterExport!=null){
                                            _moveAfterExport.moveAfterExport(ExportPointsActivity.this, sharedOnExport);
                                        }
                                        if (sharedOnExport){
                                            ShareFile.share(ExportPointsActivity.this,new File(selectedFileName));
                                        }else{
                                            textMessage = __("Export completed!");
                                            showToastLong(textMessage);
                                        }
                                        ExportPointsActivity.this.finish();
                                        break;
                                }
                            }
                        };

                    // Worker thread: exportTable does all the file work off the main thread, then
                    // what=2 is posted whether or not the writing succeeded.
                    new Thread() {
                        @Override
                        public void run() {
                            exportTable(selectedFileName,ed);
                            if (_progressHandler!=null){
                                java.lang.Object obj = Message.obtain(_progressHandler,2 );
                                if (obj != null) {
                                    ((Message) obj).sendToTarget();
                                }
                            }

                        }
                    }.start();

                }
                break;
        }
    }



}
