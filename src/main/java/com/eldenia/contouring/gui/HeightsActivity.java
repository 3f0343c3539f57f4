/*
 * Lets the user choose contour elevations for a point set handed over in static fields, then
 * triangulates the points and traces contour lines at those elevations. Depending on three
 * checkboxes, it passes triangles, raw contours and smoothed contours to the static IIsolines
 * sink. A caller must fill _coordinates and _isoliner before the activity starts. onResume
 * proposes rounded levels from the height range and wires the buttons. Apply parses the edited
 * levels and runs doContouring, delete clears the sink, and cancel finishes with RESULT_CANCELED.
 */
package com.eldenia.contouring.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.contouring.R;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import jps.gis.geometry.Contour;
import jps.gis.geometry.IMesh;
import jps.gis.geometry.IPosition;
import jps.gis.geometry.contouring.Contourer;
import jps.gis.geometry.smoothing.UniversalSmoother;
import jps.gis.geometry.triangle;
import jps.gis.geometry.triangulation.DC;
import jps.gis.geometry.triangulation.point;

public class HeightsActivity extends JavadActivity
{
    /**
     * Flat x, y, height triples; the length is read as a multiple of three, and leftover values
     * are ignored.
     */
    public static double [] _coordinates;
    public static IIsolines _isoliner;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_contouring_heights);
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkStoreSmoothedContours);
        checkBox.setChecked(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(_coordinates != null)
        {
            double maxheight = 0;
            double minheight = 0;
            // The first point seeds both extremes, so negative heights are handled; with fewer
            // than three values both stay 0.
            int N = _coordinates.length / 3;
            for(int i = 0; i<N; i++)
            {
                double h = _coordinates[3*i + 2];
                if(i == 0 || h < minheight)
                    minheight = h;
                if(i == 0 || h > maxheight)
                    maxheight = h;
            }
            TextView text = (TextView) findViewById(R.id.textHeights);
            String textFormat = __("Heights (from %1$f to %2$f");
            String s = String.format(textFormat, minheight, maxheight);
            text.setText(s);

            // Proposes levels at 1/5 to 4/5 of the range, rounds each, and keeps it only if it
            // differs from the last kept level by more than 1E-6. For heights 100 to 150 this
            // gives 110, 120, 130, 140, which round to 100, 100, 130, 140, so the field reads
            // 100.000 130.000 140.000.
            double dhh = (maxheight - minheight) / 5.0d;
            EditText edit = (EditText) findViewById(R.id.editHeights);
            String str = "";
            double h1 = Double.NaN;
            for(int i = 1; i<=4; i++)
            {
                double h = minheight + i * dhh;
                h = round(h);

                double dh = Math.abs(h - h1);
                if(dh > 1E-6 || i == 1)
                {
                    h1 = h;
                    // Locale.US writes a dot decimal separator, the only one parseHeights accepts.
                    String ss = String.format(Locale.US, "%.3f", h);
                    if(str.length() > 0)
                        str += " ";
                    str += ss;
                }
            }
            edit.setText(str);
        }


        Button okButton = (Button) findViewById(R.id.buttonApply);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null result means no number was found, and the click then does nothing.
                double [] heights = parseHeights();
                if(heights != null)
                {
                    CheckBox checkBox = (CheckBox) findViewById(R.id.checkStoreTriangles);
                    boolean stroreTriangles = checkBox.isChecked();
                    checkBox = (CheckBox) findViewById(R.id.checkStoreContours);
                    boolean storeContours = checkBox.isChecked();
                    checkBox = (CheckBox) findViewById(R.id.checkStoreSmoothedContours);
                    boolean storeSmoothedContours = checkBox.isChecked();

                    final String outMessage;
                    // The dialog button finishes with RESULT_OK whether contouring succeeded or
                    // not; only the message differs.
                    if(doContouring(heights, stroreTriangles, storeContours, storeSmoothedContours))
                        outMessage = __("Contouring has succesfully done");
                    else
                        outMessage = __("Contorining is over with an error");

                    AlertDialog.Builder builder = new AlertDialog.Builder(HeightsActivity.this);
                    builder.setTitle(__("Contouring is over"));
                    builder.setMessage(outMessage);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            // do something when the button is clicked
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                }
            }
        });
        Button button = (Button) findViewById(R.id.buttonDeleteContours);
        // Null-checked because findViewById returns null when the layout has no such view.
        if(button != null)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(_isoliner != null)
                        _isoliner.deleteAllIsolinesAndTriangles();
                    AlertDialog.Builder builder = new AlertDialog.Builder(HeightsActivity.this);
                    builder.setTitle(__("Contouring deleted"));
                    builder.setMessage(__("All contouring triangles and isolines have removed"));
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        // do something when the button is clicked
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                }
            });
        }
        button = (Button) findViewById(R.id.buttonCancel);
        if(button != null)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
        }
    }


    /**
     * Splits the text at every character that is not a digit, dot, minus or plus, and parses each
     * piece. Pieces that fail to parse, such as empty ones between two separators or 1.2.3, are
     * dropped silently. For "10, 20.5" the comma ends 10, the space gives an empty piece, and the
     * last character closes 20.5.
     */
    public double [] parseHeights()
    {
        ArrayList<Double> arrayList = new ArrayList<Double>();
        EditText edit = (EditText) findViewById(R.id.editHeights);
        String str = edit.getText().toString();
        int ifrom = 0;
        for(int i = 0; i<str.length(); i++)
        {
            char c = str.charAt(i);
            // Exponent letters also split the text, so 1e3 yields the two values 1 and 3.
            boolean ok = c == '.' || c == '-' || c == '+' || (c>='0' && c<='9');
            if(!ok || i == str.length()-1)
            {
                // a number character at the very end belongs to the last value
                int iend = ok ? i + 1 : i;
                String ss = str.substring(ifrom, iend).trim();
                ifrom = i+1;
                try
                {
                    double h = Double.parseDouble(ss);
                    arrayList.add(h);
                }
                catch(NumberFormatException exc)
                {
                }
            }
        }
        if(arrayList.size() < 1)
            return null;
        double [] heights = new double[arrayList.size()];
        for(int i = 0; i<arrayList.size(); i++)
            heights[i] = arrayList.get(i);
        return heights;
    }

    /**
     * Returns false when there are no coordinates, fewer than three values, or no sink. Otherwise
     * it clears the sink before triangulating.
     */
    public boolean doContouring(double [] levels, boolean storeTriangles, boolean storeContours, boolean storeSmoothedContours)
    {
        if(_coordinates == null)
            return false;
        int N = _coordinates.length / 3;
        if(N < 1)
            return false;

        // Each point keeps its index within _coordinates as its last constructor argument.
        point [] points = new point[N];
        for(int i = 0; i< N; i++)
            points[i] = new point(_coordinates[3*i+0], _coordinates[3*i+1], _coordinates[3*i+2], i);

        if(_isoliner == null)
            return false;
        _isoliner.deleteAllIsolinesAndTriangles();

        DC dc = new DC(points);
        IMesh mesh = dc.getMesh();

        if(storeTriangles)
        {
            // Each triangle adds nine values: x, y and height for each of its three corners, in
            // mesh order.
            Enumeration<triangle> enum1 = mesh.getTriangles();
            ArrayList<Double> arrayList = new ArrayList<Double>();
            while(enum1.hasMoreElements())
            {
                triangle tri = enum1.nextElement();
                IPosition [] ips = mesh.getTrianglePoints(tri);
                double [] x1 = ips[0].getCoordinates();
                double [] x2 = ips[1].getCoordinates();
                double [] x3 = ips[2].getCoordinates();
                arrayList.add(x1[0]);
                arrayList.add(x1[1]);
                arrayList.add(x1[2]);
                arrayList.add(x2[0]);
                arrayList.add(x2[1]);
                arrayList.add(x2[2]);
                arrayList.add(x3[0]);
                arrayList.add(x3[1]);
                arrayList.add(x3[2]);
            }
            Double [] tris = arrayList.toArray(new Double[]{});
            _isoliner.addTriangles(tris);
        }

        if(storeContours || storeSmoothedContours)
        {
            // Contour lines are traced across the mesh at every requested level and read from the
            // contourer's m_contours collection.
            Contourer contourer = new Contourer(mesh);
            contourer.isolining(levels);
            Enumeration<Contour> contoursEnum = contourer.m_contours.elements();

            if(storeContours)
                _isoliner.addContours(contoursEnum);

            if(storeSmoothedContours)
            {
                Enumeration<Contour> contoursEnumSmoothed = smoothing(contoursEnum);
                _isoliner.addContours(contoursEnumSmoothed);
            }
        }
        return true;
    }
    /**
     * Picks the coarsest power of ten, from 0.01 up, whose rounding stays within 20 percent of the
     * value, and stops at the first power that moves it further. For 130, rounding to 100 moves it
     * by 30, more than 26, so 130 stays; 110 becomes 100 because 10 is under 22.
     */
    public double round(double a)
    {
        double sign = a > 0 ? 1 : -1;
        a = Math.abs(a);
        // Magnitudes of 0.1 or less are returned unchanged, with their sign.
        if(a > 0.1)
        {
            double ret = a;
            for(int i = -2; i<10; i++)
            {
                double b = roundToPower(a, i);
                if(Math.abs(a-b) < 0.2*a)
                    ret = b;
                else
                    break;
            }
            return ret*sign;
        }
        else
        {
            return a*sign;
        }
    }
    /**
     * Rounds half up by adding half a step and truncating to an int count of steps; e.g. 137 with
     * power 1 gives 142 / 10 = 14, so 140.
     */
    public double roundToPower(double a, int power)
    {
        double factor = Math.pow(10, power);
        double a2 = a + factor/2;
        int n = (int)(a2 / factor);
        return n * factor;
    }

    /**
     * Builds a new collection: contours with fewer than four points are kept as they are, and
     * longer ones are replaced by a smoothed copy at the same elevation. One smoother, built with
     * 2 and 5, is reused for every contour.
     */
    public Enumeration<Contour> smoothing(Enumeration<Contour> contoursEnum)
    {
        int nSmoothingPointCount = 2;
        int nParameter = 5;
        Vector<Contour> vec = new Vector<Contour>();
        UniversalSmoother smoother = new UniversalSmoother(nSmoothingPointCount, nParameter);
        while(contoursEnum.hasMoreElements())
        {
            Contour contour = contoursEnum.nextElement();
            double [][] xys = contour.getPoints();
            if(xys.length < 4)
            {
                vec.addElement(contour);
            }
            else
            {
                double elevation = contour.getElevation();
                double [][] xys2 = smoother.smooth(xys);
                Contour contour2 = new Contour(elevation, xys2);
                vec.addElement(contour2);
            }
        }
        return vec.elements();
    }
}
