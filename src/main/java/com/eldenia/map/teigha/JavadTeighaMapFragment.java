/*
 * Hosts a CAD drawing view backed by the native TeighaDWGJni layer and serves as the map component
 * for surveying screens. It opens the DWG or DXF underlay named in preferences and mirrors job
 * points, complex shapes and triangle meshes into the native scene. It also turns touches into
 * panning, pinch zoom, rotation, selection and coordinate picking for the active action.
 * Coordinates pass through ConvertAndFormat into the current working system (CWS) before native
 * calls, and their first two components are swapped into the order the native calls take. Most
 * native work is queued on mView, and UI work that depends on its result is posted back with
 * runOnUiThread. Lifecycle order matters: onCreate initialises the native library and opens the
 * file, mPdHandler finishes loading and installs the touch listener, and onDestroy closes and
 * finalises the native side.
 */
package com.eldenia.map.teigha;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.CogoIntersection;
import com.eldenia.map.GripManager;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationObject;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.MapValues;
import com.eldenia.map.PolyAction;
import com.eldenia.map.R;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.StakePosition;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.TouchReactor;
import com.eldenia.map.TouchableWrapper;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.__;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;
import com.opendesign.android.CadLayer;
import com.opendesign.android.TeighaDWGJni;
import com.opendesign.android.TeighaDwgView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class JavadTeighaMapFragment extends Fragment implements MapComponent, MapLocationServices, StakeoutComponent,
        TouchReactor, View.OnTouchListener, JobDbObserver {
    // Stakeout features
    /**
     * the type of stakeout to be performed.
     */
    public int _stakeoutType = 0;
    /**
     * The stakeout line stake method.
     */
    public int _stakeoutLineMethod = 0;
    /**
     * The coordinate for stakeout.
     */
    public Coordinate _stakeoutPoint;
    /**
     * Optional override of the conversion singleton. getConvertAndFormat returns it when set and
     * ConvertAndFormat.getInstance() otherwise, but several methods below call the singleton
     * directly and ignore this override.
     */
    public ConvertAndFormat _cws;
    /**
     * Only one info popup is shown at a time: showInfoPopup returns early while this one is still
     * showing, so taps during that time open nothing new.
     */
    public PopupWindow infoPopup;
    /**
     * Native drawing view, created in onCreate and returned by onCreateView. onDestroy sets it to
     * null, which is why most methods check it before queueing work on it.
     */
    public TeighaDwgView mView;
    public ProgressDialog mPd;
    /**
     * Toggle set of selected complex items. updateComplex draws members in gray, and the selection
     * methods recreate the list when it has been nulled.
     */
    public ArrayList selectedObjects = new ArrayList();
    /**
     * Point and trajectory items already pushed to the native scene by updateItem; it is also the
     * candidate list for pointSnap. clearMap sets it to null and updateItem recreates it, and
     * setPoints only loads while it is null or empty.
     */
    public List m_points = new ArrayList();
    /**
     * Complex items pushed by updateComplex. selectAtPoint(Coordinate) returns nothing while it is
     * null or empty, even though the items it tests come from the listener.
     */
    public List m_complex = new ArrayList();
    /**
     * Surface mesh handed to setPoints, kept so that setCurrentSurfaceTriangle can look up a
     * single triangle's coordinates later.
     */
    public TriangleMesh m_triangles;
    /**
     * Label flags written only by setDrawTexts; onResume reads the label settings from MapSettings
     * instead of these fields.
     */
    public boolean _drawNames = true;
    public boolean _drawCodes = false;
    public boolean _drawHeights = false;
    public boolean _drawDescriptions = false;
    /**
     * Last WGS84 fix passed to setPositionAndDirection, stored before any conversion.
     */
    public double currentLocLatitude;
    public double currentLocLongitude;
    /**
     * Runs the post-open step: dismisses the progress dialog if there is one, lets the view finish
     * loading, then installs this fragment as the touch listener and turns the location display
     * on. onCreate sends it an empty message right after TeighaDWGJni.open.
     */
    public Handler mPdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // close the progress bar dialog
            if (mPd != null) {
                mPd.dismiss();
            }
            if (mView != null) {
                // onLoad runs before the touch listener is installed, so touches are not handled
                // until loading has been done.
                mView.onLoad();
                if (mView == null) {
                    return;
                }
                mView.setOnTouchListener(JavadTeighaMapFragment.this);
                showCurrentLocation(true);
            }
        }
    };
    /**
     * Underlay file resolved by getSettingsFile in onCreate and returned by getCurrentFile; it may
     * name a file that does not exist.
     */
    public File mFile;
    /**
     * When true, onResume calls onLoad again after resuming the view.
     */
    public boolean fileOpened = false;
    /**
     * The timer is cancelled in onDestroy when the activity is finishing, and by
     * showCurrentLocation(false).
     */
    public Handler _timerEpochHandler;
    public Timer _timer;
    /**
     * Preferred receiver of info-popup clicks; when null, the hosting activity receives them if it
     * implements MapItemClickListener.
     */
    public MapItemClickListener _map_item_click_listener;
    /**
     * Source of job items, complex items and the saved map region. Selection lookups and the
     * region save in onPause and restore in onResume do nothing without it.
     */
    public MapEventListener mListener;

    /**
     * Translates a UI string through the hosting JavadActivity. When the fragment is detached, or
     * the host is another kind of activity, the input is returned unchanged.
     */
    public String __(String in) {
        Activity a = getActivity();
        if (a == null) {
            return in;
        }
        if (a instanceof JavadActivity) {
            return ((JavadActivity) a).__(in);
        } else {
            return in;
        }
    }

    /**
     * Toggles the item in the selection, removing it if present and adding it otherwise, then
     * redraws it so its color shows the new state; null input is ignored.
     */
    public void addToSelection(ComplexMapItem object) {
        if (object == null) {
            return;
        }
        Log.d("123", String.format("Selected %n", object.getVertices().size()));
        if (selectedObjects == null) {
            selectedObjects = new ArrayList();
        }
        if (selectedObjects.contains(object)) {
            selectedObjects.remove(object);
        } else {
            selectedObjects.add(object);
        }
        updateComplex(object);
    }

    /**
     * Drops the cached points, complexes and mesh and clears the native graphics. Leaving m_points
     * null lets a later setPoints repopulate the scene, because setPoints skips its work while
     * m_points holds items.
     */
    public void clearMap() {
        if (m_points != null) {
            m_points = null;
        }
        if (m_complex != null) {
            m_complex = null;
        }
        m_triangles = null;
        TeighaDWGJni.clearGraphics();
    }

    /**
     * Converts a screen pixel to a world Coordinate in the CWS. The native result's first two
     * elements are swapped when the Coordinate is built, and convertToScreen swaps them back. A
     * null point gives null.
     */
    public Coordinate convertToMap(Point point) {
        if (point == null) return null;

        double[] dpoint = TeighaDWGJni.convertPointToWorld(point.x, point.y);
        return new Coordinate(ConvertAndFormat.getInstance().getCWS().csid, dpoint[1], dpoint[0], dpoint[2]);
    }

    /**
     * Accepts a Coordinate or a PointMapItem and returns null for anything else. It works on a
     * clone, converts it to the CWS and hands the swapped pair to the native layer with zero
     * height. The device result is truncated to whole pixels, so 120.9 becomes 120.
     */
    public Point convertToScreen(Object object) {
        Coordinate coord = null;
        if (object instanceof Coordinate) {
            coord = ((Coordinate) object).clone();
        } else if (object instanceof PointMapItem) {
            coord = ((PointMapItem) object).getCoordinateClone();
        }

        if (coord == null) return null;

        ConvertAndFormat.getInstance().toCWS(coord);

        double[] point = TeighaDWGJni.convertPointToDevice(coord.c[1], coord.c[0], 0.0);
        return new Point((int) point[0], (int) point[1]);
    }

    public void createSnapshot(String filepath) {
        if (mView == null) {
            return;
        }
        try {
            FileFunctions.newFileOutputStream(new File(filepath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the native entity by database id and type on the view's queue, while the item leaves
     * m_points at once on the caller's thread. Nothing happens while the view is gone.
     */
    public void deletePoint(final MapItem point) {
        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.removePoint(point.getDbId(), point.getDbType());
                }
            });
            m_points.remove(point);
            mView.invalidate();
        }
    }

    /**
     * Scales dp by the horizontal physical density relative to the default 160 dpi and rounds to
     * the nearest pixel. For example, 3 dp on a 320 xdpi screen gives 6 px. It needs an attached
     * activity.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * The active action is held by the OverlayManager singleton, so it is shared with everything
     * else that uses that manager.
     */
    public BaseAction getActiveAction() {
        return OverlayManager.getInstance().getActiveAction();
    }

    public ConvertAndFormat getConvertAndFormat() {
        if (_cws != null) {
            return _cws;
        } else {
            return ConvertAndFormat.getInstance();
        }
    }

    /**
     * The color lives in the static MapValues, so every instance shares it.
     */
    public int getCurrentColor() {
        return MapValues.currentColor;
    }
    
    public File getCurrentFile() {
        return mFile;
    }
    
    /**
     * Native view scale; the snap and selection tolerances below are multiples of it.
     */
    public float getMapScale() {
        return (float) TeighaDWGJni.getScale();
    }

    public int getPositionTracking() {
        return mPositionTracking;
    }

    public List getSelectedObjects() {
        return selectedObjects;
    }

    /**
     * Reads the underlay path from the General.dwgUnderlay preference and falls back to "123" when
     * it is unset. When FileFunctions reports the Android 11 external-storage case, the file is
     * copied into the CAD DWG folder if the copy differs, and the copy's path is returned instead
     * of the original.
     */
    public File getSettingsFile() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (prefs == null)
            return null;
        String fn = prefs.getString("General.dwgUnderlay", "123");
        File settings = new File(fn);
        if(FileFunctions.isAndroid11ExternalStorageIssue()){
            File caddwgFolder = FileFunctions.getCADDWGFolder();
            File destination = new File(caddwgFolder,settings.getName());
            if(FileFunctions.isFilesDifferent(settings,destination))
                FileFunctions.copyFile(settings, destination);
            settings = new File( destination.getPath());

        }
        return settings;
    }

    /**
     * Twenty view-scale units; for example, a scale of 0.05 gives a snap size of 1.0.
     */
    public double getSnapSize() {
        return (TeighaDWGJni.getScale() * 20);
    }

    /**
     * Scale times 50000; for example, a scale of 0.001 gives a text size of 50.
     */
    public double getTextSize() {
        return (TeighaDWGJni.getScale() * 1000 * 50);
    }

    public void hideSnapPoint() {
    }

    /**
     * Redraws the activity's drawView overlay and forces it visible. It does nothing when the
     * fragment is detached or the layout has no such view.
     */
    public void invalidateDrawView() {
        if (getActivity() == null) {
            return;
        }
        final View drawView = getActivity().findViewById(R.id.drawView);
        if (drawView != null) {
            drawView.invalidate();
            drawView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Average of the first two pointers, written into point. The event must carry at least two
     * pointers, or getX(1) fails.
     */
    public final void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void moveGripToPosition(GripPoint grip, Coordinate position) {
    }

    /**
     * Recenters on the current location synchronously on the caller's thread. The queued runnable
     * is empty and only posts an event to the view.
     */
    public void moveToCurrentLocation() {
        TeighaDWGJni.moveToCurrentLocation();
        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Copies the bundled font and init resources into the CAD folders, only when they are missing,
     * and points the native layer at the root directory. It then creates the view, initialises the
     * native library and, when the preference names an existing .dwg or .dxf file, opens it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File caddwgFolder = FileFunctions.getCADDWGFolder();
        if (caddwgFolder != null) {
            File fontsFolder = FileFunctions.getCadFontsFolder();
            File shxFile = new File(fontsFolder, "txt.shx");
            if (!shxFile.exists()) {
                FileFunctions.copyRawFileToUserFolder(getActivity(), R.raw.txt, shxFile,false);
            }
            File adinitDatFile = new File(caddwgFolder, "adinit.dat");
            if (!adinitDatFile.exists()) {
                FileFunctions.copyRawFileToUserFolder(getActivity(), R.raw.adinit, adinitDatFile,false);
            }

            File arialuniTtfFile = new File(fontsFolder, "arialuni.ttf");
            if (!arialuniTtfFile.exists()) {
                FileFunctions.copyRawFileToUserFolder(getActivity(), R.raw.arialuni, arialuniTtfFile,false);
            }
            // The root directory is only handed to the native layer when the CAD DWG folder
            // exists.
            TeighaDWGJni.setRootDirectory(FileFunctions.getRootDirectory().getAbsolutePath());
        }

        mView = new TeighaDwgView(getActivity());


        // init must come before any other TeighaDWGJni call; onDestroy pairs it with close and
        // finit.
        TeighaDWGJni.init();


        // With a retained instance, onCreate and onDestroy are skipped across configuration
        // changes, so the native init and open, and the close and finit, run once per real
        // lifetime.
        setRetainInstance(true);

        mFile = getSettingsFile();
        String ext = "";
        // The extension is taken after the last dot of the whole path and lowercased; "Site.DWG"
        // gives "dwg". A path with no dot after position 0 leaves it empty, so nothing is opened.
        int dotpos = mFile.getPath().lastIndexOf('.');
        if (dotpos > 0) {
            ext = mFile.getPath().substring(dotpos+1).toLowerCase();
        }

        // Only an existing file with a dwg or dxf extension is opened; anything else leaves the
        // view empty.
        if (mFile.equals("123") || (!mFile.exists()) || (!ext.equals("dwg") && !ext.equals("dxf"))) {
            //Nothing
        } else {
            final Activity act = getActivity();

            // onCreate runs on the UI thread, so runOnUiThread executes this at once. The handler
            // message is queued after open returns and is handled after onCreate has finished.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.open(mFile.getPath());
                    mPdHandler.sendEmptyMessage(0);
                }
            });
        }

    }

    /**
     * Returns the same retained view every time. The listener is attached here only if a progress
     * dialog exists and is hidden; otherwise mPdHandler installs it after loading.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPd != null && !mPd.isShowing() && mView != null) {
            mView.setOnTouchListener(this);
        }
        return mView;
    }

    /**
     * Clears the shared active action, and stops the timer only when the activity is finishing. It
     * then tears down the view before closing and finalising the native library, so later calls
     * that check mView do nothing.
     */
    public void onDestroy() {
        super.onDestroy();

        setActiveAction(null);
        
        if (getActivity().isFinishing()) {
            _timerEpochHandler = null;
            if (_timer != null) {
                _timer.cancel();
                _timer = null;
            }
        }

        if (mView != null) mView.onDestroy();
        mView = null;

        TeighaDWGJni.close();
        TeighaDWGJni.finit();
    }

    public void onDetach() {
        super.onDetach();
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Before pausing the view, saves the visible region to the listener. Pixel (0,0) is the
     * top-left corner and (width,height) the bottom-right. With an unrotated view the first gives
     * north and west and the second south and east, once both are converted from CWS to WGS84. A
     * NaN from the native conversion skips the save.
     */
    public void onPause() {
        super.onPause();
        if (mView != null) {



            if (mView.getVisibility() == View.VISIBLE) {
                double[] bl = TeighaDWGJni.convertPointToWorld(0, 0);
                double[] tr = TeighaDWGJni.convertPointToWorld(mView.getWidth(), mView.getHeight());

                if (!Double.isNaN(bl[0]) && !Double.isNaN(tr[0]) && mListener != null) {
                    ConvertAndFormat cf = getConvertAndFormat();
                    Coordinate bCs = new Coordinate(cf.getCWS().csid, bl[1], bl[0], bl[2]);
                    Coordinate tCs = new Coordinate(cf.getCWS().csid, tr[1], tr[0], tr[2]);
                    cf.toWGS84(bCs);
                    cf.toWGS84(tCs);
                    if (mListener != null) {
                        mListener.setMapRegion(new MapRegion(bCs.lat(), tCs.lon(), tCs.lat(), bCs.lon()));
                    }


                }
            }

            if (mView != null) mView.onPause();
        }
    }

    /**
     * Resumes the view and reloads it if a file was opened. It then restores the region saved in
     * onPause through zoomToBounds and queues a regen at the new extent. Finally it pushes the
     * label settings from MapSettings to the native layer.
     */
    public void onResume() {
        super.onResume();
        if (mView != null) {
            mView.onResume();
            if (fileOpened) mView.onLoad();
            mView.invalidate();
        }
        if (mListener != null) {
            MapRegion mapRegion = mListener.getMapRegion();
            if (mapRegion != null) {
                zoomToBounds(mapRegion.north, mapRegion.east, mapRegion.south, mapRegion.west);
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.viewRegen();
                    }
                });
            }
        }
        if (mView != null) {

            mView.getParent();
        }


        // The native order is names, codes, heights, descriptions: the local named drawHeights2
        // holds the codes setting, and isDrawTextHeights fills the third slot.
        boolean drawNames2 = MapSettings.getInstance().isDrawTextNames();
        boolean drawHeights2 = MapSettings.getInstance().isDrawTextCodes();
        boolean drawDescriptions2 = MapSettings.getInstance().isDrawTextDescriptions();
        TeighaDWGJni.setPointDisplayType(drawNames2, drawHeights2, MapSettings.getInstance().isDrawTextHeights(), drawDescriptions2);
    }

    /**
     * Wires the activity's plus and minus buttons, when present, to zoom by 1.5 and by 0.667. The
     * two factors are near reciprocals, so one tap of each leaves the scale almost unchanged (1.5
     * × 0.667 ≈ 1.0005).
     */
    public void onStart() {
        super.onStart();

        if (getActivity().findViewById(R.id.plusButton) !=null)
            ((ImageView) getActivity().findViewById(R.id.plusButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    zoom(1.5f);
                }
            });

        if (getActivity().findViewById(R.id.minusButton) !=null)
            ((ImageView) getActivity().findViewById(R.id.minusButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    zoom(0.667f);
                }
            });
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, from atan2, so it lies between
     * -180 and 180. For example, dx 10 and dy 10 give 45.
     */
    public final float rotation(MotionEvent event) {
        double dx = (event.getX(0) - event.getX(1));
        double dy = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(dy, dx);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Euclidean distance between the first two pointers; offsets of 30 and 40 give 50.
     */
    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Touch modes: 0 none, 1 drag, 2 pinch zoom, 3 click zoom
    public int mTouchMode = 0;
    /**
     * Raw screen position of the last applied pan step. It advances with each translation, so the
     * next delta is measured from there.
     */
    public PointF mTouchStart = new PointF();
    public PointF mTouchMid = new PointF();
    /**
     * Pointer spacing at the previous scale step; each pinch scale factor is a ratio against it.
     */
    public float mTouchOldDist = 1f;
    public float mTouchOldRot = 0f;
    /**
     * Pointer coordinates captured when the second finger goes down; before rotating, the code
     * only checks that it is non-null.
     */
    public float[] mTouchLastEvent = null;
    /**
     * Time of the previous single-finger down. It is reset to -1 after a double tap, so a third
     * quick tap does not count as another one.
     */
    public long mTouchLastTime = -1;
    /**
     * Set by onTouchMove and cleared by onTouchDown; tap handling on release is skipped while it
     * is true.
     */
    public boolean isMoving = false;
    /**
     * Capture time of the newest snap request whose result was accepted; snap(Coordinate,
     * SelectionRunnable) drops any older result.
     */
    public long sTime = Calendar.getInstance().getTimeInMillis();
    /**
     * Last snap result, handed at once to callers of the asynchronous snap while a newer one is
     * computed.
     */
    public Object snapObj = null;

    /**
     * Gesture handler for the drawing view: one finger pans, two fingers pinch-zoom, and a quick
     * second tap zooms in. A tap release either selects or feeds a snapped coordinate to a
     * StakePosition action. It returns true, consuming the event, in every case except a release
     * after the view is gone.
     */
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("DWG", "onTouch started");
        int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            //first touch on screen
            case MotionEvent.ACTION_DOWN:
                long now = System.currentTimeMillis();
                mTouchStart.set(event.getRawX(), event.getRawY());
                // A down within 250 ms of the previous one, with no gesture active and a rotatable
                // view, counts as a double tap. Downs at 1000 and 1200 ms qualify; downs at 1000
                // and 1300 ms do not.
                if ((now - mTouchLastTime) < 250 && mTouchMode == 0 && TeighaDWGJni.viewCanRotate()) {
                    // Double-tap detected
                    if (event.getPointerCount() == 1 && getActiveAction() == null) {
                        if (mView != null) {
                            mView.queueEvent(new Runnable() {
                                @Override
                                public void run() { //zoom in
                                    TeighaDWGJni.viewScale(2f);
                                }
                            });
                        }
                    }
                    mTouchMode = 3;
                    mView.setDragMode(3);
                    mTouchLastTime = -1;
                } else {
                    // Any other down starts a drag and records its time for double-tap detection.
                    mTouchMode = 1;
                    mView.setDragMode(1);
                    mTouchLastTime = now;
                }
                mTouchLastEvent = null;
                break;

            //second finger touches down
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch mode only starts when the fingers are more than 10 px apart, which keeps
                // the spacing ratios used for scaling from starting at a tiny denominator.
                mTouchOldDist = spacing(event);
                if (mTouchOldDist > 10f) {
                    midPoint(mTouchMid, event);
                    mTouchMode = 2;
                    mView.setDragMode(2);
                }

                // Capture initial position in case there is rotation
                mTouchLastEvent = new float[4];
                mTouchLastEvent[0] = event.getX(0);
                mTouchLastEvent[1] = event.getX(1);
                mTouchLastEvent[2] = event.getY(0);
                mTouchLastEvent[3] = event.getY(1);
                mTouchOldRot = rotation(event);
                break;


            case MotionEvent.ACTION_MOVE:

                // Panning only applies once the finger has moved more than 3 dp on either axis
                // from the last applied point. At 2 px per dp the threshold is 6 px, so a 5 px
                // wobble is ignored, while a 7 px move pans and advances mTouchStart by 7.
                if (mTouchMode == 1) {

                    Log.i("Action", "Translate");
                    float tx = (event.getRawX() - mTouchStart.x);
                    float ty = (event.getRawY() - mTouchStart.y);
                    int threshold = dpToPx(3);

                    if (Math.abs(tx) > threshold || Math.abs(ty) > threshold) {
                        TeighaDWGJni.viewTranslate(tx, ty);
                        mTouchStart.x += tx;
                        mTouchStart.y += ty;
                    }


                } else if (mTouchMode == 2) { // double-finger pinch
                    // Each move scales by the ratio of the current spacing to the previous one,
                    // then stores the new spacing, so the steps compound. Spacing 100 to 120
                    // scales by 1.2, then 120 to 150 by 1.25, for 1.5 in all.
                    float newDist = spacing(event);
                    if (Math.abs(newDist) > 10f) {
                        float scaleBy = newDist / mTouchOldDist;
                        Log.i("Action", "Scale");
                        TeighaDWGJni.viewScale(scaleBy);
                        mTouchOldDist = newDist;
                    }
                    // Rotation is only tried with three pointers down and when the view allows it.
                    // The delta in degrees is converted to radians, so a 90° turn gives about
                    // 1.571.
                    if (mTouchLastEvent != null && event.getPointerCount() == 3) {
                        float newRot = rotation(event);
                        float r = newRot - mTouchOldRot;
                        Log.i("Action", "Rotate");
                        if (TeighaDWGJni.viewCanRotate()) {
                            TeighaDWGJni.viewRotate((float) Math.toRadians(r));
                        }
                        mTouchOldRot = newRot;
                    }
                }

                // The overlay is redrawn after every move so that it follows the view.
                invalidateDrawView();
                break;

            case MotionEvent.ACTION_UP:
                if (mView == null) {
                    return false;
                }
                // On release, any offset the view still reports through getTx and getTy beyond 3
                // dp is committed as a translation; otherwise the release is treated as a tap.
                final float txb = mView.getTx();
                final float tyb = mView.getTy();
                int threshold = dpToPx(3);
                if (Math.abs(txb) > threshold || Math.abs(tyb) > threshold) {
                    TeighaDWGJni.viewTranslate(txb, tyb);
                    mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else if (!isMoving && getActiveAction() == null) {
                    FrameLayout map = (FrameLayout) getActivity().findViewById(R.id.maplayout);
                    if (map != null && !(map instanceof TouchableWrapper)) {
                        int[] locations = {0, 0};
                        mView.getLocationOnScreen(locations);
                        selectAtPoint2(event.getRawX() - locations[0], event.getRawY() - locations[1]);
                    }
                } else if (!isMoving) {
                    final BaseAction currentAction = getActiveAction();
                    if (currentAction != null && currentAction instanceof StakePosition) {
                        int[] locations = {0, 0};
                        mView.getLocationOnScreen(locations);
                        final double[] pos = TeighaDWGJni.convertPointToWorld((int) (event.getRawX() - locations[0]), (int) (event.getRawY() - locations[1]));
                        final double sc = TeighaDWGJni.getScale();
                        mView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                final Object obj = snap(pos[0], pos[1], pos[2], sc);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final ConvertAndFormat cf = getConvertAndFormat();
                                        Point point = null;
                                        if (obj instanceof PointMapItem) {
                                            Coordinate coordinate = ((PointMapItem) obj).getCoordinateClone();
                                            cf.toCWS(coordinate);
                                            ((StakePosition) currentAction).addCoordinate(coordinate);
                                            point = convertToScreen(coordinate);
                                            if (point == null) return;
                                        } else if (obj instanceof Coordinate) {
                                            Coordinate coordinate = ((Coordinate) obj).clone();
                                            cf.toCWS(coordinate);
                                            ((StakePosition) currentAction).addCoordinate(coordinate);
                                            point = convertToScreen((Coordinate) obj);
                                            if (point == null) return;
                                        } else {
                                            Coordinate coordinate = new Coordinate(cf.getCWS().csid, pos[1], pos[0], pos[2]);
                                            cf.toCWS(coordinate);
                                            ((StakePosition) currentAction).addCoordinate(coordinate);
                                            return;
                                        }


                                        showSnapPoint(point.x, point.y);
                                    }
                                });
                            }
                        });
                    }
                }
                // Every release resets the gesture state and queues endDragging for the native
                // side.
                mTouchMode = 0;
                mView.setDragMode(0);
                mTouchLastEvent = null;
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.endDragging();

                    }
                });
                break;

            // Lifting any finger of a multi-touch gesture ends the whole gesture; the remaining
            // finger does not pan again until a new down.
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = 0;
                mView.setDragMode(0);
                mTouchLastEvent = null;
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.endDragging();
                    }
                });
                break;
        }
        return true;
    }


    @Override
    public void onTouchDown(final float x, final float y) {
        Log.i("DWG", "onTouchDown started");
        isMoving = false;


        final BaseAction action = getActiveAction();


        // touch down start measurements
        if (action == null) {
            return;
        }
        final double[] wPoint = TeighaDWGJni.convertPointToWorld(x, y);
        final double scale = TeighaDWGJni.getScale();
        if (wPoint == null) {
            OverlayManager.getInstance().getSnapPoint().visible = false;
            invalidateDrawView();
            return;
        }
        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    final Object obj = snap(wPoint[0], wPoint[1], wPoint[2], scale);
                    final double[] cPoint;
                    // A snapped PointMapItem is converted to the CWS first; a Coordinate from
                    // layoutSnap is already built in the CWS.
                    if (obj != null && obj instanceof PointMapItem) {
                        PointMapItem point = (PointMapItem) obj;
                        ConvertAndFormat cf = getConvertAndFormat();
                        Coordinate coordinate = point.getCoordinateClone();
                        cf.toCWS(coordinate);
                        cPoint = TeighaDWGJni.convertPointToDevice(coordinate.c[1], coordinate.c[0], coordinate.c[2]);
                    } else if (obj != null && obj instanceof Coordinate) {
                        Coordinate coordinate = (Coordinate) obj;
                        cPoint = TeighaDWGJni.convertPointToDevice(coordinate.c[1], coordinate.c[0], coordinate.c[2]);
                    } else {
                        cPoint = null;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("DWG", "onTouchDown jni calls complete");
                            if (cPoint != null) {
                                showSnapPoint((float) cPoint[0], (float) cPoint[1]);
                            }
                            invalidateDrawView();
                        }
                    });
                }
            });
        }
    }

    /**
     * Marks the gesture as a drag so that onTouchUp skips tap handling, and hides the snap marker.
     */
    public void onTouchMove() {
        isMoving = true;
        OverlayManager.getInstance().getSnapPoint().visible = false;
        invalidateDrawView();
    }

    /**
     * Ends a TouchReactor touch. A drag only redraws the overlay. A tap with no action selects at
     * the point on the view's queue and then notifies an activity that implements
     * UpdateMapAfterUserInteraction. A tap with an action is converted to world coordinates and
     * snapped, and a coordinate is added to the action on the UI thread, with alignment for poly
     * actions.
     */
    public void onTouchUp(final float x, final float y) {
        OverlayManager.getInstance().getSnapPoint().visible = false;
        Log.i("DWG", "onTouchUp started");
        if (isMoving) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateDrawView();
                }
            });
            return;
        } else if (getActiveAction() == null) {
            if (!isMoving) {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        selectAtPoint(x, y);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() instanceof UpdateMapAfterUserInteraction)
                                    ((UpdateMapAfterUserInteraction) getActivity()).onUpdateMapAfterUserInteraction();
                            }
                        });
                    }
                });
            }
            return;
        } else {

            // Translate touch to world point
            if (mView != null) {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        final double[] pos = TeighaDWGJni.convertPointToWorld(x, y);
                        final double scale = TeighaDWGJni.getScale();
                        Log.i("DWG", "onTouchUp jni calls complete");
                        final Object obj = snap(pos[0], pos[1], pos[2], scale);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Look for a snap object
                                final ConvertAndFormat cf = getConvertAndFormat();
                                // Snapped branch. A PolyAction with at least two points and a snap
                                // mode other than 1 first realigns its last point through
                                // GripManager.alignBase and shows the alignment line; the snapped
                                // coordinate is then added.
                                if (obj instanceof PointMapItem || obj instanceof Coordinate) {
                                    Coordinate coordinate = null;
                                    if (obj instanceof PointMapItem) {
                                        coordinate = ((PointMapItem) obj).getCoordinateClone();
                                    } else {
                                        coordinate = (Coordinate) obj;
                                    }
                                    cf.toCWS(coordinate);
                                    if ((getActiveAction() instanceof PolyAction) && ((PolyAction) getActiveAction()).coordinateCount() > 1 && ((PolyAction) getActiveAction()).getSnapMode() != 1) {
                                        // Align the next point with the alignment line
                                        PolyAction action = (PolyAction) getActiveAction();

                                        int currentGripCount = action.coordinateCount();
                                        // The last two action points form the base line; they are
                                        // cloned so the CWS conversions do not change the action's
                                        // own coordinates.
                                        Coordinate oldSnapCoordinate = action.getCoordinateAt(currentGripCount - 1).clone();
                                        Coordinate previousSnapCoordinate = action.getCoordinateAt(currentGripCount - 2).clone();

                                        Coordinate cursorCoordinate = coordinate.clone();
                                        ConvertAndFormat.getInstance().toCWS(cursorCoordinate);
                                        // Holder started at -1 and passed to the GripManager
                                        // calls; later code treats a value still at -1 as no grip
                                        // chosen.
                                        __ selectedGripIndex = new __(-1);
                                        // The tolerance passed is 10 dp converted to pixels.
                                        Object snap = GripManager.alignBase(JavadTeighaMapFragment.this, cursorCoordinate, oldSnapCoordinate, Arrays.asList(previousSnapCoordinate), selectedGripIndex, dpToPx(10));
                                        if (snap != null && snap instanceof Coordinate) {
                                            Coordinate newSnapCoordinate = (Coordinate) snap;
                                            // Only the action's last point is replaced by the
                                            // aligned coordinate; the tapped point is still added
                                            // below with mode 1.
                                            action.modifyCoordinateAt(newSnapCoordinate, action.coordinateCount() - 1);

                                            Point newSnapPoint = convertToScreen(snap);
                                            Point oldPoint = convertToScreen(cursorCoordinate);
                                            Point lastPoint = convertToScreen(previousSnapCoordinate);
                                            OverlayManager.getInstance().showAlignmentLine(getActivity(), newSnapPoint.x, newSnapPoint.y, oldPoint.x, oldPoint.y, lastPoint.x, lastPoint.y);
                                        }
                                    }
                                    // A PolyAction receives the snapped point with mode 1; any
                                    // other action takes it through plain addCoordinate.
                                    if (getActiveAction() instanceof PolyAction) {
                                        ((PolyAction) getActiveAction()).addCoordinate(coordinate, 1);
                                    } else {
                                        getActiveAction().addCoordinate(coordinate);
                                    }

                                    invalidateDrawView();
                                } else {
                                    // Unsnapped branch. A PolyAction that already has points
                                    // aligns the raw world position against its last point. It
                                    // also aligns against the point before that when there is one
                                    // and the last segment length is not zero.
                                    if ((getActiveAction() instanceof PolyAction) && ((PolyAction) getActiveAction()).coordinateCount() > 0) {
                                        //Add Alignment
                                        PolyAction action = (PolyAction) getActiveAction();
                                        int count = action.coordinateCount();
                                        Coordinate coord = action.getCoordinateAt(count - 1).clone();
                                        Coordinate c = null;
                                        if (count > 1) {
                                            c = action.getCoordinateAt(count - 2).clone();
                                        }
                                        // Built from the native world position with the first two
                                        // elements swapped, like the other world-to-Coordinate
                                        // conversions.
                                        Coordinate cc = new Coordinate(ConvertAndFormat.getInstance().getCWS().csid, pos[1], pos[0], pos[2]);
                                        ConvertAndFormat.getInstance().toCWS(coord);
                                        ConvertAndFormat.getInstance().toCWS(c);
                                        ConvertAndFormat.getInstance().toCWS(cc);
                                        __ selectedGripIndex = new __(-1);
                                        Object align;
                                        if (action.getLastLength() != 0 && c != null) {
                                            align = GripManager.align(JavadTeighaMapFragment.this, cc, coord, Arrays.asList(c), selectedGripIndex, dpToPx(10));
                                        } else {
                                            align = GripManager.align(JavadTeighaMapFragment.this, cc, coord, null, selectedGripIndex, dpToPx(10));
                                        }
                                        if (align != null && align instanceof Coordinate) {

                                            Coordinate ccc = (Coordinate) align;
                                            Point coordP = convertToScreen(coord);
                                            Point alignP = convertToScreen(align);
                                            // When no grip index was set or there is no previous
                                            // point, the point is added with mode 2 and a line
                                            // from the last point is drawn. Otherwise it is added
                                            // with mode 3, and the line also takes in the previous
                                            // point.
                                            if (((Integer) selectedGripIndex.g()).intValue() == -1 || c == null) {
                                                OverlayManager.getInstance().showAlignmentLine(getActivity(), coordP.x, coordP.y, alignP.x, alignP.y);
                                                action.addCoordinate(ccc, 2);
                                            } else {
                                                Point cP = convertToScreen(c);
                                                OverlayManager.getInstance().showAlignmentLine(getActivity(), coordP.x, coordP.y, alignP.x, alignP.y, cP.x, cP.y);
                                                action.addCoordinate(ccc, 3);
                                            }
                                            if (ccc != null) {
                                                // Direction of the aligned step in radians, reduced
                                                // modulo a right angle. A step at 100° (1.745 rad)
                                                // leaves about 0.175, which is above 0.1, so it is
                                                // stored as GripManager.alignmentAngle; a step at
                                                // 92° leaves about 0.035 and is not stored.
                                                double deltaX = ccc.c[0] - coord.c[0];
                                                double deltaY = ccc.c[1] - coord.c[1];
                                                double angle = Math.atan2(deltaY, deltaX);

                                                double angleMod = (angle % (Math.PI / 2));

                                                if (Math.abs(angleMod) > 0.1) {
                                                    // no snap
                                                    GripManager.alignmentAngle = angleMod;
                                                }
                                                Log.d("Angle", String.valueOf(angle));
                                            }
                                        } else {
                                            // When no alignment is found, the raw position is
                                            // added without a mode.
                                            action.addCoordinate(cc);
                                        }
                                    } else {
                                        // Non-poly actions, and poly actions with no points yet,
                                        // receive the raw world position built in the CWS.
                                        final Coordinate cc = new Coordinate(ConvertAndFormat.getInstance().getCWS().csid, pos[1], pos[0], pos[2]);
                                        getActiveAction().addCoordinate(cc);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
        Log.i("DWG", "onTouchUp ended");
    }

    /**
     * Asks the native layer to snap a world point to drawing geometry and returns a CWS
     * Coordinate. It returns null when a CogoIntersection action is active, and when the native
     * result is null, has fewer than two elements or starts with NaN.
     */
    public final Object snap(final double x, final double y, final double z, final double scale) {
        Object obj = null;

        BaseAction currentAction = getActiveAction();

        if (currentAction != null && getActiveAction() instanceof CogoIntersection) {
            return null;
        }

        double[] dSnap = TeighaDWGJni.layoutSnap(x, y, z);
        if (dSnap != null && dSnap.length > 1 && !Double.isNaN(dSnap[0])) {
            Coordinate coordinate = new Coordinate(getConvertAndFormat().getCWS().csid, dSnap[1], dSnap[0], dSnap[2]);
            obj = coordinate;
            return obj;
        }

        return obj;
    }

    /**
     * Synchronous point snap: converts a clone to the CWS and looks for a cached job point within
     * tolerance. It returns that point's coordinate clone, in the point's own system, or null.
     */
    public Coordinate snap(final Coordinate mapPoint) {
        final Coordinate c = mapPoint.clone();
        ConvertAndFormat.getInstance().toCWS(c);
        final double scale = TeighaDWGJni.getScale();
        Object obj = pointSnap(c.c[0], c.c[1], c.c[2], scale);
        if (obj != null && obj instanceof PointMapItem) {

            PointMapItem snap = (PointMapItem) obj;
            Coordinate coordinate = snap.getCoordinateClone();
            return coordinate;
        }

        return null;
    }

    /**
     * Asynchronous snap that answers at once with the previous result and refreshes it in the
     * background. A cached result more than 20 px away on screen from the new point is discarded
     * first, so a far-off snap is not reported. Only one native snap runs at a time; requests that
     * arrive meanwhile only receive the cached value.
     */
    public void snap(final Coordinate mapPoint, final SelectionRunnable runnable) {
        if (snapObj != null && mapPoint != null) {
            Point snapP = convertToScreen(snapObj);
            Point cP = convertToScreen(mapPoint);
            if (Math.abs(cP.x - snapP.x) > 20 || Math.abs(cP.y - snapP.y) > 20) {
                snapObj = null;
            }
        }
        // Timestamp of this request. The background result replaces snapObj only if this stamp is
        // newer than sTime; a result stamped 5000 ms is dropped when sTime is already 5010.
        final long cTime = Calendar.getInstance().getTimeInMillis();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runnable.run(snapObj);
            }
        });
        if (!isSnapping) {
            isSnapping = true;
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    final double scale = TeighaDWGJni.getScale();
                    // Swaps the first two components into native order before snapping.
                    final Object obj = snap(mapPoint.c[1], mapPoint.c[0], mapPoint.c[2], scale);

                    isSnapping = false;
                    if (cTime > sTime) {
                        sTime = cTime;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                snapObj = obj;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * True while a queued native snap is pending; it is reset inside the queued task, before the
     * result is posted.
     */
    public boolean isSnapping = false;

    /**
     * Linear scan of m_points for the first PointMapItem whose CWS position lies within 20 × scale
     * of (x, y) on both axes, which is a square window rather than a circle. With scale 0.05 the
     * window is ±1.0 units. The first match in list order wins, not the nearest.
     */
    public Object pointSnap(double x, double y, double z, double scale) {


        //Handle CAD Points Snap
        for (int i = 0; i < m_points.size(); i++) {
            if (m_points.get(i) instanceof PointMapItem) {
                PointMapItem point = (PointMapItem) m_points.get(i);
                Coordinate coordinate = point.getCoordinateClone();
                getConvertAndFormat().toCWS(coordinate);
                double dx = Math.abs(coordinate.c[0] - x);
                double dy = Math.abs(coordinate.c[1] - y);
                if (dx < 20 * scale && dy < 20 * scale) {
                    return point;
                }
            }
        }

        return null;
    }

    /**
     * Removes the native entity by id on the view's queue; the item stays in m_complex and in
     * selectedObjects.
     */
    public void removeComplex(final ComplexMapItem cObject) {
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                TeighaDWGJni.removeComplex(cObject.getDbId());
            }
        });
    }

    /**
     * JobDbObserver callbacks route database deletions to the native removal methods above.
     */
    @Override
    public void removeDbComplex(ComplexMapItem object) {
        removeComplex(object);
    }

    @Override
    public void removeDbItem(MapItem item) {
        deletePoint(item);
    }

    /**
     * Synchronous hit test of a map coordinate against the listener's complex items, returning the
     * first hit in list order. Text items (one vertex and a non-empty name) match within 80 ×
     * scale on both axes, and circles match near their rim or centre. Everything else is tested as
     * an open polyline in WGS84 with a tolerance of 50 × scale metres.
     */
    public ComplexMapItem selectAtPoint(final Coordinate c) {
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        Coordinate coordinate = c.clone();
        cf.toCWS(coordinate);

        if(mListener==null) return null;

        if (m_complex == null || m_complex.size() == 0) return null;
        double scale = TeighaDWGJni.getScale();
        List<ComplexMapItem> mapItems = mListener.getComplexItems();
        if (mapItems == null) return null;

        // The tolerance defaults to 1; otherwise it is the smaller of the visible region's
        // latitude and longitude spans in degrees. A view spanning 0.01° by 0.02° gives 0.01, so
        // the circle threshold of 3000 × tolerance becomes 30.
        double tolerance = 1;
        double[] bl = TeighaDWGJni.convertPointToWorld(0, 0);
        double[] tr = {Double.NaN, Double.NaN, Double.NaN};
        if (mView != null) {
            tr = TeighaDWGJni.convertPointToWorld(mView.getWidth(), mView.getHeight());
        }

        if (!Double.isNaN(bl[0]) && !Double.isNaN(tr[0]) && mListener != null) {
            Coordinate bCs = new Coordinate(cf.getCWS().csid, bl[1], bl[0], bl[2]);
            Coordinate tCs = new Coordinate(cf.getCWS().csid, tr[1], tr[0], tr[2]);
            cf.toWGS84(bCs);
            cf.toWGS84(tCs);
            tolerance = Math.min(Math.abs(bCs.lat() - tCs.lat()), Math.abs(bCs.lon() - tCs.lon()));
        }

        for (ComplexMapItem item : mapItems) {
            if (item.getVertices() == null) continue;
            if (item.getVertices().size() == 1 && !item.getName().equals("")) { // text

                PointMapItem point = (PointMapItem) item.getVertices().get(0);
                Coordinate pointCoordinate = point.getCoordinateClone();
                getConvertAndFormat().toCWS(pointCoordinate);

                double dx = Math.abs(pointCoordinate.lat() - coordinate.lat());
                double dy = Math.abs(pointCoordinate.lon() - coordinate.lon());
                if (dx < (80 * scale) && dy < (80 * scale)) {
                    return item;
                }

            } else if (item.getType() == 4 && item.getVertices().size() > 0) { //Circle

                // Circles whose radius, held in the angle field, is below 80 × scale are skipped.
                if (item.getAngle() < (80 * scale)) {
                    continue;
                }
                Coordinate circleCenter = ((PointMapItem) item.getVertices().get(0)).getCoordinateClone();
                ConvertAndFormat.getInstance().toCWS(circleCenter);
                double rad = item.getAngle();

                double p1 = coordinate.c[0] - circleCenter.c[0];
                double p2 = coordinate.c[1] - circleCenter.c[1];
                double dc = Math.sqrt(p1 * p1 + p2 * p2);

                // For a geographic CS, the centre distance is multiplied by 111139 before it is
                // compared with the radius.
                if (ConvertAndFormat.getInstance().isGeographicalCS(circleCenter.csid)) {
                    dc *= 111139;
                }

                // A hit is a rim distance or a centre distance below 3000 × tolerance. With
                // tolerance 0.01, the threshold is 30, so a tap 25 from the rim or 25 from the
                // centre selects the circle.
                double dr = Math.abs(dc - rad);

                if (dr < 3000 * tolerance) {
                    return item;
                } else {

                    if (dc < 3000 * tolerance) {
                        return item;
                    }

                }

            } else {
                // The tap and the vertices go to WGS84 LatLng for PolyUtil, which measures along
                // rhumb segments because geodesic is false.
                Coordinate coord = new Coordinate(cf.getCWS().csid, coordinate.c[0], coordinate.c[1], coordinate.c[2]);
                cf.toWGS84(coord);
                List<PointMapItem> points = item.getVertices();
                ArrayList<LatLng> pts = new ArrayList<>();
                for (PointMapItem p : points) {
                    Coordinate cp;
                    cp = p.getCoordinateClone();
                    cf.toWGS84(cp);
                    pts.add(new LatLng(cp.lat(), cp.lon()));
                }
                if (PolyUtil.isLocationOnPath(new LatLng(coord.lat(), coord.lon()), pts, false, 50 * scale)) {
                    return item;
                }
            }
        }


        if (getActiveAction() != null) {
            if (getActiveAction() instanceof CogoIntersection) {
                //TO DO: Implement intersection select
            }

        }

        return null;
    }

    /**
     * Runs the same hit test as selectAtPoint(Coordinate) but reports the first hit through the
     * runnable instead of returning it. Unlike that method it carries on when m_complex is empty
     * but not null. When nothing matches and a CogoIntersection action is active, it asks the
     * native layer for a line on the view's queue and passes the array to the runnable only when
     * it is non-empty.
     */
    public void selectAtPoint(final Coordinate position, final SelectionRunnable runnable) {

        final ConvertAndFormat cf = ConvertAndFormat.getInstance();
        Coordinate coordinate = position.clone();
        cf.toCWS(coordinate);

        if (mListener == null) return;
        if (runnable == null) return;
        if (m_complex == null) return;

        double scale = TeighaDWGJni.getScale();
        List<ComplexMapItem> mapItems = mListener.getComplexItems();
        if (mapItems == null) return;

        double tolerance = 1;
        double[] bl = TeighaDWGJni.convertPointToWorld(0, 0);
        double[] tr = {Double.NaN, Double.NaN, Double.NaN};
        if (mView != null) {
            tr = TeighaDWGJni.convertPointToWorld(mView.getWidth(), mView.getHeight());
        }

        if (!Double.isNaN(bl[0]) && !Double.isNaN(tr[0]) && mListener != null) {
            Coordinate bCs = new Coordinate(cf.getCWS().csid, bl[1], bl[0], bl[2]);
            Coordinate tCs = new Coordinate(cf.getCWS().csid, tr[1], tr[0], tr[2]);
            cf.toWGS84(bCs);
            cf.toWGS84(tCs);
            tolerance = Math.min(Math.abs(bCs.lat() - tCs.lat()), Math.abs(bCs.lon() - tCs.lon()));
        }

        for (ComplexMapItem item : mapItems) {

            if (item.getVertices() == null) continue;
            if (item.getVertices().size() == 1 && !item.getName().equals("")) { // text
                PointMapItem point = (PointMapItem) item.getVertices().get(0);
                Coordinate pointCoordinate = point.getCoordinateClone();
                getConvertAndFormat().toCWS(pointCoordinate);
                double dx = Math.abs(pointCoordinate.lat() - coordinate.lat());
                double dy = Math.abs(pointCoordinate.lon() - coordinate.lon());
                if (dx < (80 * scale) && dy < (80 * scale)) {
                    runnable.run(item);
                    return;
                }

            } else if (item.getType() == 4 && item.getVertices().size() > 0) { //Circle
                if (item.getAngle() < (80 * scale)) {
                    continue;
                }
                Coordinate circleCenter = ((PointMapItem) item.getVertices().get(0)).getCoordinateClone();
                ConvertAndFormat.getInstance().toCWS(circleCenter);
                double rad = item.getAngle();

                double p1 = coordinate.c[0] - circleCenter.c[0];
                double p2 = coordinate.c[1] - circleCenter.c[1];
                double dc = Math.sqrt(p1 * p1 + p2 * p2);

                if (ConvertAndFormat.getInstance().isGeographicalCS(circleCenter.csid)) {
                    dc *= 111139;
                }

                double dr = Math.abs(dc - rad);

                if (dr < 3000 * tolerance) {
                    runnable.run(item);
                    return;
                } else {

                    if (dc < 3000 * tolerance) {
                        runnable.run(item);
                        return;
                    }

                }

            } else {
                Coordinate coord = new Coordinate(cf.getCWS().csid, coordinate.c[0], coordinate.c[1], coordinate.c[2]);
                cf.toWGS84(coord);
                List<PointMapItem> points = item.getVertices();
                ArrayList<LatLng> pts = new ArrayList<>();
                for (PointMapItem p : points) {
                    Coordinate cp;
                    cp = p.getCoordinateClone();
                    cf.toWGS84(cp);
                    pts.add(new LatLng(cp.lat(), cp.lon()));
                }
                if (PolyUtil.isLocationOnPath(new LatLng(coord.lat(), coord.lon()), pts, false, 50 * scale)) {
                    runnable.run(item);
                    return;
                }
            }
        }


        if (getActiveAction() != null) {
            if (getActiveAction() instanceof CogoIntersection) {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the unconverted position, longitude first, matching the swapped
                        // native argument order.
                        double[] result = TeighaDWGJni.selectLine(position.lon(), position.lat(), position.alt());
                        if (result.length > 0) {
                            runnable.run(result);
                        }
                    }
                });

            }

        }
    }

    /**
     * Screen-space selection through native picking. A result with fewer than two elements, or a
     * negative first element, means nothing was picked, so the complex picker is tried: a hit
     * toggles that complex's selection, and a miss clears the whole selection. A picked entity is
     * looked up by type (element 1) and id (element 0) and shown in an info popup on the UI
     * thread.
     */
    public final void selectAtPoint(final float x, final float y) {
        long[] result = TeighaDWGJni.selectAtPoint(x, y);

        if (result == null || result.length < 2 || (result.length > 0 && result[0] < 0)) {
            ComplexMapItem complex = selectComplexAtPoint(x, y);
            if (complex != null) {

                Log.d("123", String.format("Selected %n", complex.getVertices().size()));
                if (selectedObjects == null) {
                    selectedObjects = new ArrayList();
                }
                if (selectedObjects.contains(complex)) {
                    selectedObjects.remove(complex);
                } else {
                    selectedObjects.add(complex);
                }
                updateComplex(complex);
            } else {
                // The selection is copied before clearing, so updateComplex, which checks
                // membership, redraws each former item in its own color.
                ArrayList removeOld = new ArrayList(selectedObjects);
                selectedObjects.clear();
                for (ComplexMapItem item : (ArrayList<ComplexMapItem>) removeOld) {
                    updateComplex(item);
                }
                removeOld.clear();
            }
            return;
        }

        {
            if (mListener != null) {
                final MapItem item = mListener.getItemByTypeId((int) result[1], (int) result[0]);
                if (item != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showInfoPopup(item, getActivity(), new Point((int) x, (int) y));
                        }
                    });
                }
            }
            return;
        }
    }

    /**
     * Tap selection used by onTouch. A cached job point inside the snap window opens its info
     * popup. Only when no point is hit does it fall back to the complex picker, with the same
     * toggle and clear behaviour as selectAtPoint(float, float). The native calls run on the
     * caller's thread.
     */
    public final void selectAtPoint2(final float x, final float y) {

        double[] pos = TeighaDWGJni.convertPointToWorld(x, y);
        double scale = TeighaDWGJni.getScale();

        final Object obj = pointSnap(pos[0], pos[1], pos[2], scale);
        if (obj != null && obj instanceof PointMapItem) {
            PointMapItem point = (PointMapItem) obj;
            Coordinate coordinate = point.getCoordinateClone();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInfoPopup((PointMapItem) obj, getActivity(), new Point((int) x, (int) y));
                }
            });
        }

        if (obj == null) { // Execute only if no point was selected
            ComplexMapItem complex = selectComplexAtPoint(x, y);
            if (complex != null) {

                Log.d("123", String.format("Selected %n", complex.getVertices().size()));
                if (selectedObjects == null) {
                    selectedObjects = new ArrayList();
                }
                if (selectedObjects.contains(complex)) {
                    selectedObjects.remove(complex);
                } else {
                    selectedObjects.add(complex);
                }
                updateComplex(complex);
            } else {
                ArrayList removeOld = new ArrayList(selectedObjects);
                selectedObjects.clear();
                for (ComplexMapItem item : (ArrayList<ComplexMapItem>) removeOld) {
                    updateComplex(item);
                }
                removeOld.clear();
            }
        }
    }

    /**
     * Native screen-space pick of a complex entity, whose non-negative first element is the id
     * looked up through the listener. It returns null without a listener, on no hit, or when the
     * listener knows no item with that id.
     */
    public ComplexMapItem selectComplexAtPoint(float x, float y) {
        if(mListener==null) return null;
        long[] result;
        result = TeighaDWGJni.selectComplexAtPoint(x, y);
        if (result != null && result[0] >= 0) {
            long[] a = result;
            ComplexMapItem half = mListener.getComplexById((int) a[0]);
            if (half != null) {
                return half;
            }
        }
        return null;
    }

    /**
     * Stored in the OverlayManager singleton, which getActiveAction reads back.
     */
    public void setActiveAction(BaseAction action) {
        OverlayManager.getInstance().setActiveAction(action);
    }

    public void setConvertAndFormat(ConvertAndFormat cws) {
        _cws = cws;
    }

    public void setCurrentColor(int color) {
        MapValues.currentColor = color;
    }

    /**
     * Does nothing unless a mesh was supplied through setPoints.
     */
    public void setCurrentSurfaceTriangle(int triangle) {
        if (m_triangles != null) {
            double[] coords = m_triangles.getCoordinatesForTriangle(triangle);
            OverlayManager.getInstance().setStakeTriangle(coords);
        }
    }

    /**
     * Stores the flags only; no native call is made here.
     */
    public void setDrawTexts(boolean drawNames, boolean drawCodes, boolean drawHeights, boolean drawDescriptions) {
        _drawNames = drawNames;
        _drawCodes = drawCodes;
        _drawHeights = drawHeights;
        _drawDescriptions = drawDescriptions;
    }

    public void setLevels(LevelQ levelQ) {
    }

    public void setLevelsSettings(boolean drawLevels, boolean monitorLevels, boolean autoRanging, boolean autoColoring, double defaultRange) {
    }

    /**
     * Only HIDDEN has an effect, hiding the native marker; setPositionAndDirection shows the
     * marker again on the next fix.
     */
    public void setLocationHidden(LocationVisibility visibility) {
        if (visibility == LocationVisibility.HIDDEN) {
            if (mView != null) {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.setLocationMarker(false, 0.0, 0.0, 0.0, 0.0);
                    }
                });
            }
        }
    }

    public void setMapItemClickListener(MapItemClickListener o) {
        _map_item_click_listener = o;
    }

    public void setMapListener(MapEventListener mapEventListener) {
        mListener = mapEventListener;
    }

    @Override
    public void setNorthDirection(float towardsNorth) {

    }

    public void setPoints(List points) {
        setPoints(points, null, null, null);
    }

    /**
     * Loads job data into the native scene, and all-null input clears the map. Otherwise it runs
     * only while m_points is null or empty, so a loaded scene is not duplicated; call clearMap, or
     * pass all nulls, before reloading. Points and complexes go through updateItem and
     * updateComplex, triangles become closed light-gray polylines, and stats runs last on the
     * caller's thread.
     */
    public void setPoints(List points, List complexes, TriangleMesh triangles, Runnable stats) {


        if (points == null && complexes == null && triangles== null) {
            clearMap();
            return;
        }
        if (m_points != null && m_points.size()!=0) {
            return;
        }


        // The native layer is told whether the current system is geographic before any geometry is
        // sent.
        TeighaDWGJni.setCsType(ConvertAndFormat.getInstance().getCWS().isGeographical());
        m_triangles = triangles;

        final ConvertAndFormat cwf = getConvertAndFormat();

        if (points != null) {
            for (MapItem item : (List<MapItem>) points) {
                updateItem(item);
            }
        }


        if (complexes != null) {
            for (ComplexMapItem item : (List<ComplexMapItem>) complexes) {
                updateComplex(item);
            }
        }
        if (triangles != null) {
            // Light gray split into red, green and blue components, the form the native color
            // arrays take.
            int[] color = {Color.red(Color.LTGRAY), Color.green(Color.LTGRAY), Color.blue(Color.LTGRAY)};
            for (int i = 0; i < triangles.getNumberOfTriangles(); i++) {
                double[] flatCoordinates = null;
                flatCoordinates = triangles.getCoordinatesForTriangle(i);
                // Triangles with fewer than nine numbers, three xyz vertices, are skipped.
                if (flatCoordinates != null && flatCoordinates.length >= 9) {
                    double[] trianglePoints = new double[12]; // each triangle has three points and a repetition of the first point to close it
                    for (int j = 0; j < 3; j++) {
                        for (int k = 0; k < 3; k++) {
                            int index = j * 3 + k;
                            trianglePoints[index] = flatCoordinates[index];
                        }
                    }
                    // close the triangle
                    for (int j = 0; j < 3; j++) {
                        // Vertices A, B, C become A B C A, twelve numbers in all.
                        trianglePoints[j + 9] = trianglePoints[j];
                    }

                    // Native ids are the triangle index plus 10000, so triangle 3 gets id 10003.
                    TeighaDWGJni.addPoly(i + 10000, trianglePoints, color, 0);
                }
            }
        }

        if (stats != null) {
            stats.run();
        }


    }

    /**
     * Updates the static MapLocationObject with the WGS84 fix and heading, redraws the overlay,
     * and places the native marker at the CWS position on the view's queue. A NaN angle is passed
     * through unchanged; otherwise degrees are negated and converted to radians, so 90° becomes
     * about -1.5708. When tracking is 1, the view also recenters on the marker.
     */
    public void setPositionAndDirection(double latitude, double longitude, final double angle) {
        currentLocLatitude = latitude;
        currentLocLongitude = longitude;
        ConvertAndFormat cf = getConvertAndFormat();
        final Coordinate c = Coordinate.WGS84Coordinate(latitude, longitude, 0);
        cf.toCWS(c);
        MapLocationObject.setLocation(latitude, longitude, 0);
        MapLocationObject.direction = angle;
        MapLocationObject.setVisible(true);
        invalidateDrawView();
        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (Double.isNaN(angle)) {
                        TeighaDWGJni.setLocationMarker(true, c.c[1], c.c[0], c.c[2], angle);
                    } else {
                        TeighaDWGJni.setLocationMarker(true, c.c[1], c.c[0], c.c[2], -angle * Math.PI / 180.0f);
                    }

                    if (mPositionTracking == 1) {
                        TeighaDWGJni.moveToCurrentLocation();
                        TeighaDWGJni.endDragging();
                    }

                }
            });


        }
        invalidateDrawView();
    }

    /**
     * Tracking mode; when it is 1, every position update recenters the view.
     */
    public int mPositionTracking = 0;

    /**
     * Setting the mode to 0 recenters once, straight away.
     */
    public void setPositionTracking(int status) {
        mPositionTracking = status;
        if (mPositionTracking == 0) {
            moveToCurrentLocation();
        }
    }

    /**
     * Line types 1 and 2 draw a line and 3 and 4 a circle, both from start and cA; type 5 draws an
     * arc that also uses cB. Any other value leaves the overlay unchanged.
     */
    @Override
    public void setStakeLine(int lineType, final Coordinate start, final Coordinate cA, final Coordinate cB) {
        if (lineType == 1 || lineType == 2) {
            OverlayManager.getInstance().setStakeLine(start, cA);
        } else if (lineType == 3 || lineType == 4) {
            OverlayManager.getInstance().setStakeCircle(start, cA);
        } else if (lineType == 5) {
            OverlayManager.getInstance().setStakeArc(start, cA, cB);
        }
    }

    @Override
    public void setStakePosition(Coordinate coord) {
        Coordinate cws = null;
        if (coord != null) {
            cws = coord.clone();
            ConvertAndFormat.getInstance().toCWS(cws);
        }
        _stakeoutPoint = cws;
        updateStakeoutInfo();
    }

    /**
     * Type 0 also clears the overlay target before the new type is sent.
     */
    public void setStakeTargetType(int type) {
        if (type == 0) {
            OverlayManager.getInstance().clearStakeTarget();
        }

        _stakeoutType = type;
        updateStakeoutInfo();
    }

    /**
     * Disabling sends type -2 with empty parameters; enabling does nothing here.
     */
    public void setStakeoutMode(boolean enabled) {
        if (!enabled) {
            if (mView != null) {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.setStakeoutInfo(-2, 0, new double[]{});
                    }
                });
            }
        }
    }

    /**
     * Both WGS84 fixes are converted to the CWS with zero height and sent on the view's queue with
     * their first two components swapped, together with the visibility flags.
     */
    public void setTsPositionAndDirection(final double lat1, final double lon1, final double alt1, final boolean visible, final double lat2, final double lon2, final boolean targetLineVisibility) {
        ConvertAndFormat cf = getConvertAndFormat();
        final Coordinate cStation = Coordinate.WGS84Coordinate(lat1, lon1, 0.0);
        final Coordinate cCurPos = Coordinate.WGS84Coordinate(lat2, lon2, 0.0);
        cf.toCWS(cStation);
        cf.toCWS(cCurPos);
        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.setTsPositionAndDirection(visible, cStation.c[1], cStation.c[0], cStation.c[2], cCurPos.c[1], cCurPos.c[0], cCurPos.c[2], targetLineVisibility);
                }
            });

        }
    }

    public boolean showCurrentPosition = true;

    /**
     * Stores the flag; hiding also cancels and purges the timer, while showing does not start one.
     */
    public void showCurrentLocation(final boolean show) {
        showCurrentPosition = show;
        if (!show) {
            if (_timer != null) {
                _timer.cancel();
                _timer.purge();
            }
        }
    }

    /**
     * Builds a 200 × 100 dp popup placed 30 px right of and below the tap. It shows the item's
     * name and either coordinate lines or, for trajectories, the vertex count and length. It
     * returns at once while a popup is already showing, and items that are neither points nor
     * areas get a popup with only the title. Clicking it notifies the click listener or the
     * activity, then dismisses it.
     */
    public final void showInfoPopup(final MapItem item, Activity context, Point point) {

        Resources r = getResources();
        if(infoPopup!=null){
            if(infoPopup.isShowing()){
                return;
            }

        }
        int infoPopWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics());
        int infoPopHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());

        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.map_popup, viewGroup);
        infoPopup = new PopupWindow(context);
        infoPopup.setContentView(layout);
        infoPopup.setWidth(infoPopWidth);
        infoPopup.setHeight(infoPopHeight);
        infoPopup.setFocusable(true);
        infoPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        infoPopup.showAtLocation(layout, Gravity.NO_GRAVITY, point.x + 30, point.y + 30);


        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView lat = (TextView) layout.findViewById(R.id.snippetLat);
        TextView lon = (TextView) layout.findViewById(R.id.snippetLon);
        TextView height = (TextView) layout.findViewById(R.id.snippetHeight);

        title.setText(item.getName());

        Coordinate coordinate = null;
        if (item instanceof PointMapItem) {
            coordinate = ((PointMapItem) item).getCoordinateClone();
        } else if (item instanceof AreaMapItem) {
            coordinate = ((AreaMapItem) item).getMeanCoordinate().clone();
        } else {
            return;
        }
        ConvertAndFormat.getInstance().toCWS(coordinate);

        if (item instanceof TrajectoryMapItem) {

            final TrajectoryMapItem tZ = (TrajectoryMapItem) item;

            ConvertAndFormat cf = getConvertAndFormat();
            lat.setText(__("Trajectory"));
            lon.setText(String.format(__("Contains %d points"), tZ.getVertexCount()));

            String length = "";

            // The length sums straight grid distances between consecutive vertices, leaving out
            // segments where either end fails toCWSGrid. Vertices at northing/easting (0,0), (3,4)
            // and (3,10) give 5 + 6 = 11.
            if (tZ.getVertexCount() > 1) {
                double totalDistance = 0;
                for (int i = 0; i < tZ.getVertexCount() - 1; i++) {
                    Coordinate c1 = tZ.getVertexCoordinateClone(i);
                    Coordinate c2 = tZ.getVertexCoordinateClone(i + 1);

                    if (c1 != null && c2 != null) {
                        Coordinate cN = c1.clone();
                        Coordinate cS = c2.clone();

                        if (cf.toCWSGrid(cN) && cf.toCWSGrid(cS)) {
                            double deltaN = cN.n() - cS.n();
                            double deltaE = cN.e() - cS.e();

                            double distance = Math.sqrt(deltaN * deltaN + deltaE * deltaE);

                            totalDistance += distance;
                        }
                    }
                }

                // A formatting failure leaves the length line empty.
                try {
                    length = String.format(__("Length: %s"), cf.heightToStringWithUnits(totalDistance));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            height.setText(length);
        } else {

            ConvertAndFormat cf = getConvertAndFormat();
            cf.toCWS(coordinate);

            String[] cStrings = cf.coordinateToStrings(coordinate);

            // Short coordinate names come from the favorite CS matching the coordinate's id, and
            // fall back to the working system's names.
            CS cs = null;
            if (coordinate.csid != null) {
                cs = CSFavorites.getInstance().findCSFavorite(coordinate.csid);
            }

            String[] coordNames = new String[0];
            if (cs != null) {
                coordNames = cf.getShortCoordinateNamesForType(cs.type);
            } else {
                coordNames = cf.getCWSShortCoordinateNames();
            }


            lat.setText(String.format("%s: %s", coordNames[0], cStrings[0]));
            lon.setText(String.format("%s: %s", coordNames[1], cStrings[1]));
            height.setText(String.format("%s: %s", coordNames[2], cStrings[2]));
        }

        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_map_item_click_listener != null) {
                    _map_item_click_listener.onMapItemWindowClick(item);
                } else if (getActivity() instanceof MapItemClickListener) {
                    ((MapItemClickListener) getActivity()).onMapItemWindowClick(item);
                }
                infoPopup.dismiss();
            }
        });

    }

    public void showLevels(boolean levelsVisible) {
    }

    public void showSnapPoint(float x, float y) {
        OverlayManager.getInstance().showSnapPoint(getActivity(), x, y);
    }

    public boolean supportsArcAction() {
        return true;
    }

    /**
     * Applies a layer's on/off state to the native drawing, addressed by the layer's handle.
     */
    public void updateCadLayer(CadLayer layer) {
        Boolean isOff = layer.isOff();
        TeighaDWGJni.setLayer(layer.getHandle(), isOff);
    }

    /**
     * Redraws with a selection state derived from membership in selectedObjects.
     */
    @Override
    public void updateComplex(ComplexMapItem object) {
        if (selectedObjects == null) {
            selectedObjects = new ArrayList();
        }
        boolean selected = selectedObjects.contains(object);
        updateComplex(object, selected);
    }

    /**
     * Converts the vertices to the CWS and sends them with the object's color, gray when selected,
     * on the view's queue. Types 1 and 2 are sent as plain geometry, 4 as a circle and 5 as an
     * arc; other types are sent only as text, when they have a single vertex and a non-empty name.
     * Invisible objects are skipped and not recorded; every other object is added once to
     * m_complex.
     */
    public void updateComplex(final ComplexMapItem cObject, boolean selected) {

        if (!cObject.isVisible()) {
            return;
        }

        final ConvertAndFormat cwf = getConvertAndFormat();

        int size = cObject.getVertices().size();
        // Packed as consecutive triples in Coordinate order (c[0], c[1], c[2]), unlike points and
        // trajectories, which are sent swapped.
        double[] dpoints = new double[size * 3];
        for (int i = 0; i < size; i++) {
            Coordinate crd = ((PointMapItem) cObject.getVertices().get(i)).getCoordinateClone();
            cwf.toCWS(crd);
            int dindex = i * 3;
            dpoints[dindex + 1] = crd.c[1];
            dpoints[dindex + 0] = crd.c[0];
            dpoints[dindex + 2] = crd.c[2];

        }
        final double[] indices = dpoints;

        int color = cObject.getColor();

        if (selected) color = Color.GRAY;

        final int[] colComponents = {Color.red(color), Color.green(color), Color.blue(color)};

        if (cObject.getType() == 1 || cObject.getType() == 2) {
            if (mView != null) {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.updateComplex((int) cObject.getDbId(), indices, colComponents, 0.0, cObject.getLineType(), "");
                    }
                });
            }
        } else if (cObject.getType() == 4) {
            // A circle needs a vertex and a positive radius, held in the angle field.
            if (cObject.getVertices() != null && cObject.getVertices().size() > 0 && cObject.getAngle() > 0) {
                PointMapItem item = (PointMapItem) cObject.getVertices().get(0);
                final double radius = cObject.getAngle();
                Coordinate c = item.getCoordinateClone();
                // In a geographic CS the radius is divided by 100000 before it is sent, so 50
                // becomes 0.0005; in a projected CS it is sent as is.
                if (ConvertAndFormat.getInstance().isGeographicalCS(c.csid)) {
                    Coordinate c1 = c.clone();
                    Coordinate c2 = c.clone();
                    ConvertAndFormat.getInstance().toCWSGrid(c1);
                    ConvertAndFormat.getInstance().toCWSGrid(c2);
                    c1.c[0] += radius;
                    ConvertAndFormat.getInstance().toCWS(c1);
                    ConvertAndFormat.getInstance().toCWS(c2);
                    double dx = (c1.c[0] - c2.c[0]);
                    double dy = (c1.c[1] - c2.c[1]);
                    Math.sqrt(dx * dx + dy * dy);
                    if (mView != null) {
                        mView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                TeighaDWGJni.updateComplex((int) cObject.getDbId(), indices, colComponents, radius / 100000, cObject.getLineType(), "circle");
                            }
                        });

                    }
                } else if (mView != null) {
                    mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            TeighaDWGJni.updateComplex((int) cObject.getDbId(), indices, colComponents, radius, cObject.getLineType(), "circle");
                        }
                    });
                }


            }
        } else if (cObject.getType() == 5) {
            if (mView != null) {
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.updateComplex((int) cObject.getDbId(), indices, colComponents, 0.0, cObject.getLineType(), "arc");
                    }
                });
            }
        } else {
            if (cObject.getVertices().size() == 1 && !cObject.getName().equals("")) { // text
                if (mView != null) {
                    final double lineWidth = cObject.getLineWidth();
                    // Draw text, its height derived from the line width
                    Coordinate c = ((PointMapItem) cObject.getVertices().get(0)).getCoordinateClone();
                    c.setAlt(c.alt() + lineWidth);
                    cwf.toWGS84(c);
                    c.c[0] += lineWidth;
                    cwf.toCWS(c);
                    // The text height is the absolute difference between indices[1] and the offset
                    // point's northing, divided by 1000; a difference of 2.5 gives 0.0025.
                    final double height = Math.abs((indices[1] - c.n())) / 1000;
                    mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            TeighaDWGJni.updateComplex((int) cObject.getDbId(), indices, colComponents, height, cObject.getLineType(), cObject.getName());
                        }
                    });
                }

            }
        }

        // Recorded even when there was no view to draw into, so membership and selection checks
        // still see the item.
        if (m_complex == null) m_complex = new ArrayList();
        if (!m_complex.contains(cObject))
            m_complex.add(cObject);
    }


    /**
     * Database updates go through the same path as direct item updates.
     */
    @Override
    public void updateDbItem(MapItem point) {
        updateItem(point);
    }

    /**
     * Sends a point, typed by getDbType, or a trajectory, typed 6, to the native scene as swapped
     * CWS triples, then records it once in m_points; other item kinds are ignored. The native
     * update is queued even for items already recorded, so calling this again redraws an edited
     * item.
     */
    @Override
    public void updateItem(MapItem point) {

        ConvertAndFormat cwf = getConvertAndFormat();

        if (point instanceof PointMapItem) {

            PointMapItem measured = (PointMapItem) point;


            double[] three = new double[3];

            Coordinate crd = ((PointMapItem) point).getCoordinateClone();
            cwf.toCWS(crd);

            three[0] = crd.c[1];
            three[1] = crd.c[0];
            three[2] = crd.c[2];
            final double[] indices = three;


            if (mView != null) {

                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.updateItem(measured.getDbId(), measured.getName(), measured.getCode(), measured.getComment(), indices, measured.getDbType());
                    }
                });

            }
            if (m_points == null) {
                m_points = new ArrayList();
            }

            if (m_points.contains(point)) {
                return;
            }
        } else if (point instanceof TrajectoryMapItem) {

            TrajectoryMapItem tZ = (TrajectoryMapItem) point;

            // Empty trajectories are not drawn but are still recorded.
            if (tZ.getVertexCount() > 0) {
                double[] indices = new double[tZ.getVertexCount() * 3];

                for (int i = 0; i < tZ.getVertexCount(); i++) {
                    Coordinate c = tZ.getVertexCoordinateClone(i);
                    cwf.toCWS(c);
                    int ii = i * 3;
                    indices[ii] = c.c[1];
                    indices[ii + 1] = c.c[0];
                    indices[ii + 2] = c.c[2];
                }
                if (mView != null) {
                    mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            TeighaDWGJni.updateItem(point.getDbId(), point.getName(), point.getCode(), point.getComment(), indices, 6);
                        }
                    });
                }
            }

            if (m_points == null) {
                m_points = new ArrayList();
            }

            if (m_points.contains(point)) {
                return;
            }

        } else {
            return;
        }


        m_points.add(point);
    }

    /**
     * Packs the stakeout target into a 12-element array, with the point's three components first
     * (NaN when there is no target) and zeros after. It sends the array with the type and line
     * method on the view's queue. The coordinates are read now, while the type and method are read
     * when the queued task runs.
     */
    public void updateStakeoutInfo() {
        double xPos = _stakeoutPoint != null ? _stakeoutPoint.lat() : Double.NaN;
        double yPos = _stakeoutPoint != null ? _stakeoutPoint.lon() : Double.NaN;
        double zPos = _stakeoutPoint != null ? _stakeoutPoint.alt() : Double.NaN;
        final double[] params = {xPos, yPos, zPos, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d};
        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.setStakeoutInfo(_stakeoutType, _stakeoutLineMethod, params);
                }
            });
        }
    }

    /**
     * Scales the view on its queue and switches the drag mode to 2 and back to 0, as a pinch
     * release does. It then queues a separate endDragging and posts an overlay redraw. Factors
     * above 1 zoom in, such as 1.5 from zoomIn.
     */
    public void zoom(final float zoomFactor) {
        if (mView == null) {
            return;
        }
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                TeighaDWGJni.viewScale(zoomFactor);
                mView.setDragMode(2);
                mView.setDragMode(0);
                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.endDragging();
                    }
                });
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidateDrawView();
                    }
                });
            }
        });
    }

    /**
     * Fits the view with the native zoomAll and redraws on the UI thread; zoomMenu labels this
     * choice "Zoom All With Location".
     */
    public void zoomAll() {

        if (mView == null) {
            return;
        }

        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                TeighaDWGJni.zoomAll();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            mView.invalidate();
                        }
                    }
                });
            }
        });
    }

    public void zoomAllPoints() {
        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.zoomToPoints();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mView != null) {
                                mView.invalidate();
                            }
                        }
                    });
                }
            });
        }
    }

    public void zoomIn() {
        zoom(1.5f);
    }

    /**
     * Offers four zoom choices, and the list index picks the native call. Index 0 goes through
     * zoomAllPoints, while 1 to 3 are queued directly; the regen choice does not request a redraw
     * afterwards.
     */
    public void zoomMenu() {
        if (mView == null || getActivity() == null) {
            return;
        }

        CharSequence options[] = {__("Zoom All Points"), __("Zoom All CAD"), __("Zoom All With Location"), __("Regen All")};

        // set the dialog title
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(__("Select Zoom"))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        if (mView == null) {
                            return;
                        }
                        if (which == 0) {
                            zoomAllPoints();
                        } else {
                            Runnable r = null;
                            if (which == 1) {
                                r = new Runnable() {
                                    @Override
                                    public void run() {
                                        TeighaDWGJni.zoomDrawing();
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mView != null) {
                                                    mView.invalidate();
                                                }
                                            }
                                        });
                                    }
                                };
                            } else if (which == 2) {

                                r = new Runnable() {
                                    @Override
                                    public void run() {
                                        TeighaDWGJni.zoomAll();
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mView != null) {
                                                    mView.invalidate();
                                                }
                                            }
                                        });
                                    }
                                };
                            } else if (which == 3) {

                                r = new Runnable() {
                                    @Override
                                    public void run() {
                                        TeighaDWGJni.viewRegen();
                                    }
                                };
                            }
                            if (r != null) {
                                mView.queueEvent(r);
                            }
                        }
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = builder.create();

        // show it
        alertDialog.show();
    }

    public void zoomOut() {
        zoom(0.667f);
    }

    public void zoomTarget() {
        if (mView != null) {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    TeighaDWGJni.zoomToTarget();
                }
            });
        }
    }

    @Override
    public void zoomTo(MapItem item, int maxZoom) {
    }

    /**
     * Only points are handled: the view moves to the CWS position synchronously, and a regen is
     * queued afterwards.
     */
    public void zoomTo(final MapItem item) {
        if (item instanceof PointMapItem) {
            Coordinate c = ((PointMapItem) item).getCoordinateClone();
            ConvertAndFormat.getInstance().toCWS(c);
            TeighaDWGJni.moveToLocation(c.c[1], c.c[0], c.c[2]);
            if (mView != null) {

                mView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        TeighaDWGJni.viewRegen();
                    }
                });

            }
        }
    }

    /**
     * Computes the WGS84 bounding box of the list, whose items must all be PointMapItem, and zooms
     * to it; a null or empty list does nothing. Points at (10,20) and (12,18) give north 12, south
     * 10, east 20 and west 18.
     */
    public void zoomTo(List points) {

        if (points == null || points.size() == 0) {
            return;
        }

        Coordinate c = ((PointMapItem) points.get(0)).getCoordinateClone();
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        cf.toWGS84(c);

        double north = c.lat();
        double south = c.lat();
        double east = c.lon();
        double west = c.lon();

        for (int i = 1; i < points.size(); i++) {
            c = ((PointMapItem) points.get(i)).getCoordinateClone();
            ConvertAndFormat.getInstance().toWGS84(c);
            if (south > c.lat()) {
                south = c.lat();
            }
            if (north < c.lat()) {
                north = c.lat();
            }
            if (west > c.lon()) {
                west = c.lon();
            }
            if (east < c.lon()) {
                east = c.lon();
            }
        }
        zoomToBounds(north, west, south, east);

    }

    /**
     * Zooms in to the requested bounds
     *
     * @param north The most northern latitude
     * @param east  The most eastern longitude
     * @param south The most southern latitude
     * @param west  The most western longitude
     */
    public final void zoomToBounds(double north, double east, double south, double west) {

        // Converts the north-east and south-west corners to the CWS. The native call takes c1[0],
        // c2[1], c2[0] and c1[1], one component from each corner in turn.
        ConvertAndFormat cf = getConvertAndFormat();
        Coordinate c1 = Coordinate.WGS84Coordinate(north, east, 0);
        cf.toCWS(c1);
        Coordinate c2 = Coordinate.WGS84Coordinate(south, west, 0);
        cf.toCWS(c2);

        TeighaDWGJni.zoomToBounds(c1.c[0], c2.c[1], c2.c[0], c1.c[1]);

    }
}
