/*
 * Draws the map overlays on a layer that sits over whichever map fragment is registered under
 * R.id.map. On each draw it checks that fragment's class and paints the overlays that branch
 * handles, in order: the active action, snap point, snap line, ruler, stake object, stakeout line
 * and location marker. Each branch reads these either from the OverlayManager singleton or from
 * the fragment itself. The layer hides itself while a drag is in progress and comes back and
 * redraws when the drag ends. Redrawing it also redraws any ScrGrip children, and after drawing it
 * stores the ruler value in its tag.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.eldenia.map.canvas.JavadCanvasMapFragment;
import com.eldenia.map.google.JavadCMapFragment;
import com.eldenia.map.mapbox.MapBoxFragment;
import com.eldenia.map.opengl.JavadOpenGLMapFragment;
import com.eldenia.map.osm.JavadOsmMapFragment;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.map.overlays.OverlayObject;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.map.yandexv3.JavadY3MapFragment;

public class DrawView extends FrameLayout {
    /**
     * Its settings are reapplied at the end of every onDraw, so changes made to it from outside
     * last only until the next draw.
     */
    public Paint paint = new Paint();

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The drag listener is installed only by this two-argument constructor, the one layout
        // inflation calls. A DrawView built with another constructor stays visible during drags.
        setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                if (action == DragEvent.ACTION_DRAG_STARTED) {
                    // GONE takes the layer out of both layout and drawing for the whole drag, not
                    // just out of sight.
                    DrawView.this.setVisibility(View.GONE);
                }
                if (action == DragEvent.ACTION_DRAG_ENDED) {
                    DrawView.this.setVisibility(View.VISIBLE);
                    DrawView.this.invalidate();
                }

                // Returning false means this view never accepts the drop. The listener only
                // switches visibility.
                return false;
            }
        });

    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // Invalidating this layer does not by itself rerun a child's onDraw, so each ScrGrip child
        // is invalidated explicitly.
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);

            if (c instanceof ScrGrip) {
                ((ScrGrip) c).invalidate();
            }

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This cast requires the view's context to be an AppCompatActivity, or it throws
        // ClassCastException. If no fragment is found, no branch matches and only the tag and
        // paint steps run.
        final Fragment fragment = ((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.map);


        if (fragment instanceof JavadCMapFragment) {
            final MapComponent map = (MapComponent) fragment;
            if (map != null) {
                // This is pixels per dp, for example 2.0 at density 2. It scales the snap point
                // and snap line patterns.
                float patternScaleToPixel = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1,
                        getResources().getDisplayMetrics());

                // The Google branch takes the active action from OverlayManager but the snap point
                // and snap line from the fragment. Items are painted in call order, so later ones
                // such as the location marker land on top.
                BaseAction group = OverlayManager.getInstance().getActiveAction();
                if (group != null)
                    group.Draw(canvas);

                SnapPoint snapPoint = ((JavadCMapFragment) map).getSnapPoint();

                if (snapPoint != null)
                    snapPoint.Draw(canvas, patternScaleToPixel);

                // Only this branch passes the fragment's isMoving flag to the ruler.
                Ruler.Draw(map, canvas, getContext(), ((JavadCMapFragment) map).isMoving());
                SnapLine snapLine = ((JavadCMapFragment) map).getSnapLine();
                if (snapLine != null)
                    snapLine.Draw(canvas, patternScaleToPixel);

                final OverlayObject vo = OverlayManager.getInstance().getStakeObject();
                if (vo != null)
                    vo.Draw((MapComponent) map, canvas);

                MapStakeoutObject.Draw((MapComponent) map, canvas, getContext());
                MapLocationObject.Draw((MapComponent) map, canvas, getContext());
            }
        } else if (fragment instanceof JavadY3MapFragment) {
            JavadY3MapFragment map = (JavadY3MapFragment) fragment;
            if (map != null) {
                // The Yandex branch draws the active action and nothing else.
                BaseAction group = OverlayManager.getInstance().getActiveAction();
                if (group != null)
                    group.Draw(canvas);
            }

        } else if (fragment instanceof JavadOpenGLMapFragment) {
            JavadOpenGLMapFragment map = (JavadOpenGLMapFragment) fragment;
            if (map != null) {
                float patternScaleToPixel = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1,
                        getResources().getDisplayMetrics());

                // The OpenGL branch takes the active action from the fragment and the snap point
                // from OverlayManager. It draws no snap line, stake object, stakeout or location.
                BaseAction group = map.getActiveAction();
                if (group != null)
                    group.Draw(canvas);

                SnapPoint snapPoint = OverlayManager.getInstance().getSnapPoint();
                if (snapPoint != null)
                    snapPoint.Draw(canvas, patternScaleToPixel);

                Ruler.Draw(map, canvas, getContext());

            }
        } else if (fragment instanceof JavadTeighaMapFragment) {
            JavadTeighaMapFragment map = (JavadTeighaMapFragment) fragment;
            if (map != null) {
                float patternScaleToPixel = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1,
                        getResources().getDisplayMetrics());

                // The Teigha branch draws no ruler and no stakeout line, but it does draw the
                // location marker.
                BaseAction group = map.getActiveAction();
                if (group != null)
                    group.Draw(canvas);

                SnapPoint snapPoint = OverlayManager.getInstance().getSnapPoint();
                if (snapPoint != null)
                    snapPoint.Draw(canvas, patternScaleToPixel);

                SnapLine snapLine = OverlayManager.getInstance().getSnapLine();
                if (snapLine != null)
                    snapLine.Draw(canvas, patternScaleToPixel);

                final OverlayObject vo = OverlayManager.getInstance().getStakeObject();
                if (vo != null)
                    vo.Draw((MapComponent) map, canvas);

                MapLocationObject.Draw((MapComponent) map, canvas, getContext());
            }
        } else if (fragment instanceof JavadOsmMapFragment) {
            JavadOsmMapFragment map = (JavadOsmMapFragment) fragment;
            if (map != null) {
                float patternScaleToPixel = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1,
                        getResources().getDisplayMetrics());


                // The OSM branch reads everything from OverlayManager and draws every overlay
                // type.
                BaseAction group = OverlayManager.getInstance().getActiveAction();
                if (group != null)
                    group.Draw(canvas);

                SnapPoint snapPoint = OverlayManager.getInstance().getSnapPoint();
                if (snapPoint != null)
                    snapPoint.Draw(canvas, patternScaleToPixel);

                SnapLine snapLine = OverlayManager.getInstance().getSnapLine();
                if (snapLine != null)
                    snapLine.Draw(canvas, patternScaleToPixel);

                final OverlayObject vo = OverlayManager.getInstance().getStakeObject();
                if (vo != null)
                    vo.Draw(map, canvas);

                Ruler.Draw(map, canvas, getContext());
                MapStakeoutObject.Draw(map, canvas, getContext());
                MapLocationObject.Draw(map, canvas, getContext());
            }
        } else if (fragment instanceof JavadCanvasMapFragment) {
            JavadCanvasMapFragment map = (JavadCanvasMapFragment) fragment;
            if (map != null) {
                float patternScaleToPixel = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1,
                        getResources().getDisplayMetrics());


                BaseAction group = OverlayManager.getInstance().getActiveAction();
                if (group != null)
                    group.Draw(canvas);

                // The canvas branch takes the snap point and snap line from the fragment. It draws
                // no stakeout line or location marker.
                SnapPoint snapPoint = map.getSnapPoint();
                if (snapPoint != null)
                    snapPoint.Draw(canvas, patternScaleToPixel);

                SnapLine snapLine = map.getSnapLine();
                if (snapLine != null)
                    snapLine.Draw(canvas, patternScaleToPixel);

                final OverlayObject vo = OverlayManager.getInstance().getStakeObject();
                if (vo != null)
                    vo.Draw(map, canvas);

                Ruler.Draw(map, canvas, getContext());
            }
        } else if (fragment instanceof MapBoxFragment) {
            MapBoxFragment map = (MapBoxFragment) fragment;
            if (map != null) {
                float patternScaleToPixel = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1,
                        getResources().getDisplayMetrics());

                // The Mapbox branch takes the active action from the fragment. Here the ruler is
                // painted before the snap line, so the snap line lands on top of it.
                BaseAction group = map.getActiveAction();
                if (group != null)
                    group.Draw(canvas);

                SnapPoint snapPoint = OverlayManager.getInstance().getSnapPoint();
                if (snapPoint != null)
                    snapPoint.Draw(canvas, patternScaleToPixel);

                Ruler.Draw(map, canvas, getContext());

                SnapLine snapLine = OverlayManager.getInstance().getSnapLine();
                if (snapLine != null)
                    snapLine.Draw(canvas, patternScaleToPixel);

                final OverlayObject vo = OverlayManager.getInstance().getStakeObject();
                if (vo != null)
                    vo.Draw((MapComponent) map, canvas);

                MapStakeoutObject.Draw(map, canvas, getContext());
                MapLocationObject.Draw(map, canvas, getContext());
            }

        }


        // This runs on every frame, whatever the fragment type, so getTag on this view returns the
        // latest Ruler.rulerValue. Any exception here is swallowed and does not stop the draw.
        try {
            this.setTag(Ruler.rulerValue);
        } catch (Exception e) {

        }

        // set up Pen with values
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        paint.setColor(Color.RED);
        // 4 * 4 gives a 16-pixel stroke. An alpha of 100 out of 255 is about 39% opacity.
        paint.setStrokeWidth(4 * 4);
        paint.setAlpha(100);
    }
}
