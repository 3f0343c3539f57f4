/*
 * FrameLayout that finds the map fragment with id map in its host activity and sets map gestures
 * and controls once the map is ready. It keeps a location marker, a target marker and a polyline
 * between them, all assigned from outside. setCurrentPosition and setStakeOutPosition move the
 * markers and line and return early while any of them they need is null. setRecieverDirection
 * turns each heading sample into a camera bearing and rotates the marker to match.
 */
package com.eldenia.map.google;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.VisibleRegion;
import com.eldenia.map.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class JavadMapLayout extends FrameLayout {
    /**
     * Shows the current position, and setCurrentPosition and setRecieverDirection change nothing
     * on the map while it is null.
     */
    public Marker locMarker;
    /**
     * Last bearing applied to the camera and marker, in degrees. It starts at 0 and is updated
     * only inside the map-ready callback of setRecieverDirection.
     */
    public float m_direction;
    public Polyline directionPoly;
    public Marker targetMarker;
    /**
     * Heading samples stored as Float objects and averaged by getMeanAngle.
     */
    public ArrayList directionValues = new ArrayList();

    public JavadMapLayout(Context context) {
        super(context);
    }

    public JavadMapLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public JavadMapLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Circular mean of the angles in degrees
    public double getMeanAngle(ArrayList arrayList) {
        // Unit vectors are averaged rather than raw values so wrap-around works: 350 and 10 give a
        // cos sum of 2cos10 and a sin sum of 0, so the result is 0, not 180.
        Iterator it = arrayList.iterator();
        double sumCos = 0.0d;
        double sumSin = 0.0d;
        while (it.hasNext()) {
            double radians = Math.toRadians(((Float) it.next()).floatValue());
            sumCos += Math.cos(radians);
            sumSin += Math.sin(radians);
        }
        // The result lies between -180 and 180, and an empty list divides 0 by 0 here, so the
        // method returns NaN.
        double meanCos = sumCos / arrayList.size();
        double meanSin = sumSin / arrayList.size();
        return Math.toDegrees(Math.atan2(meanSin, meanCos));
    }

    @Override
    public void onAttachedToWindow() {
        // Expects the context to be an AppCompatActivity, and applies the map settings only when
        // the fragment with id map is a JavadMapFragment.
        Fragment fragment = ((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.map);
        if (fragment != null && (fragment instanceof JavadMapFragment)) {
            ((JavadMapFragment) fragment).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    Bitmap createBitmap = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(createBitmap);
                    Paint paint = new Paint();
                    paint.setColor(Color.BLUE);
                    canvas.drawText("TEXT", 0.0f, 0.0f, paint);
                    // Rotate and zoom gestures are turned off, so zoom is left to the on-screen
                    // controls and the bearing to setRecieverDirection.
                    googleMap.getUiSettings().setRotateGesturesEnabled(false);
                    googleMap.getUiSettings().setCompassEnabled(false);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                    googleMap.getUiSettings().setZoomGesturesEnabled(false);
                    googleMap.getUiSettings().setMapToolbarEnabled(true);
                }
            });
            super.onAttachedToWindow();
        }
    }

    /**
     * Moves and shows the location marker. The polyline is redrawn from the new position to the
     * target only when the line and target marker exist and the target is already visible.
     */
    public void setCurrentPosition(LatLng latLng) {
        Marker marker = this.locMarker;
        if (marker == null) {
            return;
        }
        marker.setVisible(true);
        this.locMarker.setPosition(latLng);
        Activity activity = (Activity) getContext();
        Polyline polyline = this.directionPoly;
        if (polyline == null) {
            return;
        }
        Marker marker2 = this.targetMarker;
        if (marker2 == null) {
            return;
        }
        if (marker2.isVisible()) {
            this.directionPoly.setVisible(true);
            this.targetMarker.setVisible(true);
            this.directionPoly.setPoints(Arrays.asList(latLng, this.targetMarker.getPosition()));
        }
    }

    public void setRecieverDirection(float direction) {
        this.directionValues.add(Float.valueOf(direction));
        // The mean is taken after the new sample is added and before the oldest is dropped, so the
        // list's size after the call equals its size before.
        final double meanAngle = getMeanAngle(this.directionValues);
        if (this.directionValues.size() > 0) {
            this.directionValues.remove(0);
        }
        if (this.locMarker == null) {
            return;
        }
        // Differences of 0.3 degrees or less from the last applied bearing are ignored, so small
        // jitter does not restart the camera animation.
        if (Math.abs(this.m_direction - meanAngle) <= 0.3d) {
            return;
        }
        Fragment fragment = ((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.map);
        if (fragment == null) {
            return;
        }
        if (fragment instanceof JavadMapFragment) {
            ((JavadMapFragment) fragment).getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    CameraPosition cameraPosition = googleMap.getCameraPosition();
                    Projection projection = googleMap.getProjection();
                    Point screenLocation = projection.toScreenLocation(JavadMapLayout.this.locMarker.getPosition());
                    VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
                    Point screenLocation2 = googleMap.getProjection().toScreenLocation(visibleRegion.farRight);
                    Point screenLocation3 = googleMap.getProjection().toScreenLocation(visibleRegion.nearLeft);
                    // Half the far-right x and half the near-left y give the screen centre in
                    // pixels. dx and dy are its offset from the marker, with y flipped so it
                    // points up.
                    Point point = new Point(screenLocation2.x / 2, screenLocation3.y / 2);
                    float dx = point.x - screenLocation.x;
                    float dy = -point.y + screenLocation.y;
                    // Rotate the offset from the marker to the screen centre by the change in bearing
                    double radians = (JavadMapLayout.this.m_direction - meanAngle) * Math.PI / 180.0d;
                    // Standard 2D rotation: a bearing change of 90 degrees turns an offset of
                    // (100, 0) into offsetX 0 and offsetY 100, which puts the new target 100
                    // pixels above the marker on screen.
                    int offsetX = (int) ((dx * Math.cos(radians)) - (dy * Math.sin(radians)));
                    int offsetY = (int) ((dx * Math.sin(radians)) + (dy * Math.cos(radians)));
                    LatLng fromScreenLocation = projection.fromScreenLocation(new Point(screenLocation.x + offsetX, screenLocation.y - offsetY));
                    WindowManager windowManager = (WindowManager) JavadMapLayout.this.getContext().getSystemService("window");
                    Point point2 = new Point();
                    windowManager.getDefaultDisplay().getSize(point2);
                    // Updated only after the rotation above has used the old value.
                    JavadMapLayout.this.m_direction = (float) meanAngle;
                    // Keeps the zoom and tilt of the current camera and changes only the target
                    // and bearing, and the marker icon is then rotated to the same bearing.
                    CameraPosition.Builder bearing = new CameraPosition.Builder(cameraPosition).target(fromScreenLocation).bearing(JavadMapLayout.this.m_direction);
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(bearing.build()));
                    JavadMapLayout.this.locMarker.setRotation(JavadMapLayout.this.m_direction);
                }
            });
        }
    }

    /**
     * Moves and shows the target marker, and the polyline and location marker are shown only when
     * both exist.
     */
    public void setStakeOutPosition(LatLng latLng) {
        Marker marker = this.targetMarker;
        if (marker == null) {
            return;
        }
        marker.setPosition(latLng);
        this.targetMarker.setVisible(true);
        Polyline polyline = this.directionPoly;
        if (polyline == null) {
            return;
        }
        if (this.locMarker == null) {
            return;
        }
        polyline.setVisible(true);
        this.locMarker.setVisible(true);
        this.directionPoly.setPoints(Arrays.asList(latLng, this.targetMarker.getPosition()));
    }
}
