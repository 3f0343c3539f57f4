/*
 * Drives the tool strip next to the map. It inflates the tool layout, opens the drop-down popups
 * (view, draw, COGO, tools, colors, location and actions), and turns each choice into the active
 * map action held by the OverlayManager singleton. Each action gets a Runnable that writes
 * vertices or design points to the JobDB singleton and refills the StatusView with buttons and
 * editable fields. updateInterface reads the active action and the selection to swap the poly
 * button icon, show or hide buttons and slide them into place, then redraws and recolors. onTouch
 * handles grip dragging, snapping the grip and reporting length, bearing and area; the map
 * fragment is looked up again on each use.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.eldenia.catalog.Catalogs;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.CircleAction;
import com.eldenia.map.CogoCircles;
import com.eldenia.map.CogoIntersection;
import com.eldenia.map.CogoOffset;
import com.eldenia.map.CogoTraverse;
import com.eldenia.map.GripManager;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.ObjectIndexPair;
import com.eldenia.map.PolyAction;
import com.eldenia.map.PosGripInterface;
import com.eldenia.map.ScrArea;
import com.eldenia.map.ScrGrip;
import com.eldenia.map.ScrLine;
import com.eldenia.map.ScrPoint;
import com.eldenia.map.ScrPos;
import com.eldenia.map.SelectionRunnable;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.map.TextAction;
import com.eldenia.map.google.ColorButton;
import com.eldenia.map.google.ColorView;
import com.eldenia.map.google.ColorsPopup;
import com.eldenia.map.google.InputPopup;
import com.eldenia.map.google.LineInfoActivity;
import com.eldenia.map.google.LineInfoPreferenceFragment;
import com.eldenia.map.google.StatusView;
import com.eldenia.map.overlays.OverlayManager;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.maplist.map.MapProviderDialog;
import com.eldenia.selectpoint.SelectionListActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.Layer;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSPointReference;
import com.eldenia.storage.VSVertex;
import com.eldenia.storage.gui.ComplexObjectArcActivity;
import com.eldenia.storage.gui.ComplexObjectCircleActivity;
import com.eldenia.storage.gui.ComplexObjectPolygonActivity;
import com.eldenia.storage.gui.ComplexObjectTextActivity;
import com.eldenia.storage.gui.DesignPointActivity;
import com.eldenia.storage.gui.LayerManagerActivity;
import com.eldenia.storage.gui.PointsFragment;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.dialogs.ListMultiChooserDialog;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapCurrentPositionProvider;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MapToolsFragment extends FromActivityFragment implements UpdateMapAfterUserInteraction, View.OnTouchListener {

    /**
     * Request code used when showLayerDialog starts the layer manager. The activity starts it, so
     * the result is delivered to the activity and not to this fragment.
     */
    static public int LAYER_MANAGER_CODE = 27;
    /**
     * The shared MapLayers flags from the MapSettings singleton, taken once when the fragment is
     * constructed. resetPoints reads them to choose which point sets to send to the map, and
     * showObjectTypeDialog toggles them.
     */
    public MapLayers maplayers = MapSettings.getInstance().getMapLayers();
    public MapSettings mapSettings = MapSettings.getInstance();

    /**
     * When true at inflation time, onCreateView hides layoutTopPeter and shows layoutPeterMenu. It
     * must be set before the view is created, because it is not read again later.
     */
    public boolean _menuButtons = false;
    public MapToolsFragment() {
        // Required empty public constructor
    }

    /**
     * Receives the stakeout target built in positionAction when the user presses Stake. While it
     * is null, that press only clears the active action.
     */
    public SetTargetInterface _setTargetInterface;
    public void setSetTargetInterface(SetTargetInterface sti){
        _setTargetInterface  = sti;
    }

    /**
     * Told to hide or show the status bar and the survey and stakeout controls as map tools start
     * and end. Every call site checks it for null first, so the fragment also works without it.
     */
    public UpdateSurveyStakeoutControlsToDraw _surveyStakeoutHider;
    public void setHideSurveyStakeoutToDraw(UpdateSurveyStakeoutControlsToDraw surveyStakeoutHider) {
        _surveyStakeoutHider = surveyStakeoutHider;
    }

    /**
     * Whether the zoom tools are shown. switchMapToolsVisibility flips it, and the zoom buttons
     * read it before the flip to pick their label and arrow rotation.
     */
    public Boolean zoomVisible = false;
    /**
     * Set by the location popup: 0 for the position button, 1 for the location button and 2 for
     * the track button. The map gets the same numbers separately through setPositionTracking.
     */
    public int locTrackType = 0;
    /**
     * True while showColorsPopup is building and presetting its controls, and false once the popup
     * is fully wired.
     */
    public Boolean initState = true;

    /**
     * Chooses the status readout onTouch shows while a grip is dragged. MOVE_GRIP_POLAR (the
     * default) shows move length, bearing and area. MOVE_LINE_POLAR shows the length and bearing
     * of the line, but only for a single-line grip.
     */
    public GripManager.DragGripStatusMode gripStatus = GripManager.DragGripStatusMode.MOVE_GRIP_POLAR;
    /**
     * Looks up whatever fragment sits in the R.id.map container. It returns null when the fragment
     * is detached or when that fragment is not a MapComponent, so callers must check the result
     * before using it.
     */
    public MapComponent getMapFragment() {
        if (getActivity() == null) return null;
        Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
        if (frag instanceof MapComponent)
            return (MapComponent) frag;
        return null;
    }

    /**
     * Sets the stakeout orientation back to NORTH_UP each time the fragment is created, before any
     * location-popup choice can change it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init map with defualt values
        SurveySettings.getInstance().setStakeoutOrientation(SurveySettings.NorthType.NORTH_UP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        SurveySettings ss = SurveySettings.getInstance();
        // The survey-control orientation setting picks between the top and bottom tool layouts.
        // The two layouts hold different button sets, so each button below is wired only if it
        // exists in the inflated view.
        boolean buttonsTop = ss._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP;

        int tabletLayout = buttonsTop ? R.layout.layout_map_tools_top : R.layout.layout_map_tools_bottom;
        final View root = inflater.inflate(tabletLayout, container, false);

        // Zoom toggle for one layout variant. It looks up the map_tools fragment through the
        // activity and reads its visibility before switching. So when the tools are visible and
        // about to hide, the button shows zoom_button and the arrow turns to 180.
        if (root.findViewById(R.id.buttonZoom) != null) {
            root.findViewById(R.id.buttonZoom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapToolsFragment mapToolsFragment = (MapToolsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map_tools);
                    boolean visible = mapToolsFragment.isMapToolsVisible();
                    Button button = (Button) root.findViewById(R.id.buttonZoom);
                    button.setText(visible ? R.string.zoom_button : R.string.zoom_button2);
                    root.findViewById(R.id.zoomCollapse).setRotation(visible ? 180 : 0);
                    mapToolsFragment.switchMapToolsVisibility();
                }
            });
        }
        // Same toggle as buttonZoom for the other layout variant, which uses btnZoom and the
        // collapse1 arrow.
        if (root.findViewById(R.id.btnZoom) != null) {
            root.findViewById(R.id.btnZoom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapToolsFragment mapToolsFragment = (MapToolsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map_tools);
                    boolean visible = mapToolsFragment.isMapToolsVisible();
                    Button button = (Button) root.findViewById(R.id.btnZoom);
                    button.setText(visible ? R.string.zoom_button : R.string.zoom_button2);
                    root.findViewById(R.id.collapse1).setRotation(visible ? 180 : 0);
                    mapToolsFragment.switchMapToolsVisibility();
                }
            });
        }
        // The menu buttons open their popups anchored just below the pressed button; a row picked
        // in a popup is passed to peterMenuButtonClick.
        if (root.findViewById(R.id.btnView) != null) {
            root.findViewById(R.id.btnView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showViewPopup(v, getActivity());
                }
            });
        }
        if (root.findViewById(R.id.btnDraw) != null) {
            root.findViewById(R.id.btnDraw).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDrawingPopup(v, getActivity());
                }
            });
        }
        if (root.findViewById(R.id.btnCogo) != null) {
            root.findViewById(R.id.btnCogo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCogoPopup(v, getActivity());
                }
            });
        }
        if (root.findViewById(R.id.btnTools) != null) {
            root.findViewById(R.id.btnTools).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToolsPopup(v, getActivity());
                }
            });
        }

        // Menu-button mode swaps the top strip for the menu strip. INVISIBLE keeps the top strip's
        // space in the layout, while GONE would collapse it.
        if (_menuButtons){
            if (root.findViewById(R.id.layoutTopPeter) != null) {
                root.findViewById(R.id.layoutTopPeter).setVisibility(View.INVISIBLE);
            }
            if (root.findViewById(R.id.layoutPeterMenu) != null) {
                root.findViewById(R.id.layoutPeterMenu).setVisibility(View.VISIBLE);
            }
        }

        return root;
    }

    /**
     * Each field holds the most recently shown popup of its kind, so that popup's row listener can
     * dismiss it. Opening the popup again replaces the reference.
     */
    public PopupWindow drawingPopup;
    public PopupWindow viewPopup;
    public PopupWindow cogoPopup;
    public PopupWindow toolsPopup;

    /**
     * Opens the drawing menu below the button. The width is at least 160 dp or the button width
     * converted by px2Dp, and the height is fixed at 240 dp. Each row starts a drawing tool
     * through peterMenuButtonClick.
     */
    public final void showDrawingPopup(final View button, final Activity activity) {
        Resources r = getResources();

        // px2Dp turns the button's pixel width into dp, and applyDimension turns the result back
        // into pixels. For example, a 600 px button at xdpi 480 and density 3 gives 600/3/1.15 ≈
        // 173.9 dp, which is about 521 px.
        int px_x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.max(160, px2Dp(button.getWidth())), r.getDisplayMetrics());
        int px_y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, r.getDisplayMetrics());

        LinearLayout calckeys = (LinearLayout) activity.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater  = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View  drawingPopupView  = layoutInflater.inflate(R.layout.draw_popup, calckeys);

        drawingPopup  = new ColorsPopup(activity);
        drawingPopup.setContentView(drawingPopupView);
        drawingPopup.setWidth(px_x);
        drawingPopup.setHeight(px_y);
        drawingPopup.setFocusable(true);

        // A negative vertical offset: the popup's top edge sits 6 px above the bottom of the
        // button, so the two overlap slightly.
        final int oy = -6;

        int[] location = new int[]{0,0};
        button.getLocationOnScreen(location);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);

        int dy = button.getHeight() + oy;
        // When the button's right edge is past the screen width, the popup moves right by the
        // button width minus 200. For example, a 300 px button at x 900 on a 1080 px screen gives
        // 1200 > 1080, so the popup opens at 900 + 100 = 1000.
        int dx_l = location[0] + button.getWidth() > point.x ? button.getWidth() - 200: 0;

        drawingPopup.showAtLocation(drawingPopupView, Gravity.NO_GRAVITY, location[0] + dx_l, location[1] + dy);

        // The collapse4 arrow turns to 0 while the popup is open, and the dismiss listener turns
        // it back to 180 however the popup closes.
        button.getRootView().findViewById(R.id.collapse4).setRotation(0);
        drawingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                button.getRootView().findViewById(R.id.collapse4).setRotation(180);
            }
        });

        // The shared row listener dismisses first and then dispatches on the row's view id. Redraw
        // and updateInterface(true) follow, so the icons and survey controls match whatever action
        // the row started.
        OnClickListener l = new OnClickListener() {
            public void onClick(View v) {
                drawingPopup. dismiss();
                peterMenuButtonClick(v.getId());
                invalidateDrawView();
                updateInterface(true);
            }
        };

        drawingPopupView.findViewById(R.id.pntButtonRow).setOnClickListener(l);
        drawingPopupView.findViewById(R.id.polyButtonRow).setOnClickListener(l);
        drawingPopupView.findViewById(R.id.textButtonRow).setOnClickListener(l);
        drawingPopupView.findViewById(R.id.arcButtonRow).setOnClickListener(l);
        drawingPopupView.findViewById(R.id.circleButtonRow).setOnClickListener(l);
        drawingPopupView.findViewById(R.id.circle3pButtonRow).setOnClickListener(l);
    }

    /**
     * Converts pixels to dp using the physical horizontal dpi (xdpi) rather than the density
     * bucket, then shrinks the result by an extra factor at densities 2 and 3. For example, 480 px
     * at xdpi 320 and density 2 gives 480/2 = 240, divided by 1.05 ≈ 228.6.
     */
    public float px2Dp(float px){
        DisplayMetrics m = getActivity().getResources().getDisplayMetrics();
        float scale2 = 1;
        if (m.density == 3) scale2 = 1.15f;
        if (m.density == 2) scale2 = 1.05f;

        return (px / (m.xdpi/DisplayMetrics.DENSITY_DEFAULT)) / scale2;
    }

    /**
     * Converts a dp value to pixels using the system display density.
     */
    public float dp2Px (float dp){
        // Uses the system display metrics, not the activity's. For example, 55 dp at densityDpi
        // 440 gives 55 × 2.75 = 151.25 px.
        final float dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        return  dp * (dpi / 160f);
    }

    /**
     * Opens the view menu, built the same way as the drawing menu, at a height of 170 dp. Its rows
     * lead to the layer manager, point-label style, map type and object-type dialogs.
     */
    public final void showViewPopup(final View button, final Activity activity) {
        Resources r = getResources();

        int px_x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.max(160, px2Dp(button.getWidth())), r.getDisplayMetrics());
        int px_y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, r.getDisplayMetrics());

        LinearLayout calckeys = (LinearLayout) activity.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater
                = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View viewPopupView = layoutInflater.inflate(R.layout.view_popup, calckeys);
        if (mapSettings.getMapProvider() == MapSettings.MapProvider.GOOGLE){
            // point view row is not applicable for GOOGLE
            viewPopupView.findViewById(R.id.pointViewButtonRow).setVisibility(View.GONE);
            // Hiding the point-view row takes 40 dp from the popup, so the height drops to 130 dp
            // for the Google provider.
            px_y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, r.getDisplayMetrics());
        }
        viewPopup  = new ColorsPopup(activity);
        viewPopup.setContentView(viewPopupView);
        viewPopup.setWidth(px_x);
        viewPopup.setHeight(px_y);
        viewPopup.setFocusable(true);

        int[] location = new int[]{0,0};
        button.getLocationOnScreen(location);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);

        int oy = -6;
        int dy = button.getHeight() + oy;
        // Uses the same edge shift as the other popups: when the button passes the screen's right
        // edge, the popup moves by the button width minus 200.
        int dx_l = location[0] + button.getWidth() > point.x ? button.getWidth() - 200 : 0;
        viewPopup.showAtLocation(viewPopupView, Gravity.NO_GRAVITY, location[0] + dx_l, location[1] + dy);

        // The collapse3 arrow shows whether the view menu is open; the dismiss listener resets it.
        button.getRootView().findViewById(R.id.collapse3).setRotation(0);
        viewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                button.getRootView().findViewById(R.id.collapse3).setRotation(180);
            }
        });

        // The view rows open dialogs through peterMenuButtonClick. That call first clears any
        // running map action.
        OnClickListener l = new OnClickListener() {
            public void onClick(View v) {
                viewPopup. dismiss();
                peterMenuButtonClick(v.getId());
                invalidateDrawView();
                updateInterface(true);
            }
        };

        viewPopupView.findViewById(R.id.layerButtonRow).setOnClickListener(l);
        viewPopupView.findViewById(R.id.pointViewButtonRow).setOnClickListener(l);
        viewPopupView.findViewById(R.id.mapTypeButtonRow).setOnClickListener(l);
        viewPopupView.findViewById(R.id.entTypeButtonRow).setOnClickListener(l);

    }

    /**
     * Opens the COGO menu as a plain PopupWindow, unlike the ColorsPopup used for the drawing and
     * view menus. Its four rows start the traverse, offset, two-distance and intersection tools.
     */
    public final void showCogoPopup(final View button, final Activity activity) {
        Resources r = getResources();

        int px_x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.max(160, px2Dp(button.getWidth())), r.getDisplayMetrics());
        int px_y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, r.getDisplayMetrics());

        LinearLayout calckeys = (LinearLayout) activity.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater
                = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View cogoPopupView = layoutInflater.inflate(R.layout.cogo_popup, calckeys);

        cogoPopup  = new PopupWindow(activity);
        cogoPopup.setContentView(cogoPopupView);
        cogoPopup.setWidth(px_x);
        cogoPopup.setHeight(px_y);
        cogoPopup.setFocusable(true);

        final int oy = -6;

        int[] location = new int[]{0,0};
        button.getLocationOnScreen(location);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);

        int dy = button.getHeight() + oy;
        int dx_l = location[0] + button.getWidth() > point.x ? button.getWidth() - 200: 0;

        cogoPopup.showAtLocation(cogoPopupView, Gravity.NO_GRAVITY, location[0] + dx_l, location[1] + dy);

        // The collapse5 arrow tracks whether the COGO menu is open.
        button.getRootView().findViewById(R.id.collapse5).setRotation(0);
        cogoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                button.getRootView().findViewById(R.id.collapse5).setRotation(180);
            }
        });

        OnClickListener l = new OnClickListener() {
            public void onClick(View v) {
                cogoPopup. dismiss();
                peterMenuButtonClick(v.getId());
                invalidateDrawView();
                updateInterface(true);
            }
        };

        cogoPopupView.findViewById(R.id.traverseButtonRow).setOnClickListener(l);
        cogoPopupView.findViewById(R.id.offsetButtonRow).setOnClickListener(l);
        cogoPopupView.findViewById(R.id.distanceButtonRow).setOnClickListener(l);
        cogoPopupView.findViewById(R.id.intersectionButtonRow).setOnClickListener(l);
    }

    /**
     * Opens the measuring-tools menu at 140 dp tall. Its three rows start the position, distance
     * and area tools.
     */
    public void showToolsPopup(final View button, final Activity activity) {
        Resources r = getResources();

        int px_x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.max(160, px2Dp(button.getWidth())), r.getDisplayMetrics());
        int px_y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, r.getDisplayMetrics());

        LinearLayout calckeys = (LinearLayout) activity.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater
                = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View toolsPopupView = layoutInflater.inflate(R.layout.tools_popup, calckeys);

        toolsPopup  = new PopupWindow(activity);
        toolsPopup.setContentView(toolsPopupView);
        toolsPopup.setWidth(px_x);
        toolsPopup.setHeight(px_y);
        toolsPopup.setFocusable(true);

        final int oy = -6;

        int[] location = new int[]{0,0};
        button.getLocationOnScreen(location);
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);

        int dy = button.getHeight() + oy;
        int dx_l = location[0] + button.getWidth() > point.x ? button.getWidth() - 200: 0;

        toolsPopup.showAtLocation(toolsPopupView, Gravity.NO_GRAVITY, location[0] + dx_l, location[1] + dy);

        // The collapse6 arrow tracks whether the tools menu is open.
        button.getRootView().findViewById(R.id.collapse6).setRotation(0);
        toolsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                button.getRootView().findViewById(R.id.collapse6).setRotation(180);
            }
        });

        OnClickListener l = new OnClickListener() {
            public void onClick(View v) {
                toolsPopup. dismiss();
                peterMenuButtonClick(v.getId());
                invalidateDrawView();
                updateInterface(true);
            }
        };

        toolsPopupView.findViewById(R.id.posButtonRow).setOnClickListener(l);
        toolsPopupView.findViewById(R.id.distButtonRow).setOnClickListener(l);
        toolsPopupView.findViewById(R.id.areaButtonRow).setOnClickListener(l);
    }

    /**
     * The buttons wired here live in the activity layout and are found through getActivity(), so
     * their handlers are attached again on each resume. The interface refresh and the levels
     * update come last, after every handler is in place.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The location button is shown only when a current GPS epoch exists at resume time.
        updatePositionButton();

        // The color button opens the color, line-type and layer popup. showColorsPopup places it
        // next to the tapped button.
        getActivity().findViewById(R.id.colorButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point p = new Point();
                display.getSize(p);

                showColorsPopup(v, getActivity(),  new Point(p.x - 800, 200));

            }
        });


        // The poly button both opens the action popup and cancels a running action.
        getActivity().findViewById(R.id.polyButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // a click during an active action cancels it; otherwise the action popup is shown
                MapComponent mapFragment = getMapFragment();
                if (OverlayManager.getInstance().getActiveAction() != null) {
                    OverlayManager.getInstance().setActiveAction(null);
                    updateInterface(true);
                    invalidateDrawView();

                    return;
                }

                // The action popup's anchor is 800 px left of the right screen edge and 300 px
                // down, and showActionPopup adds 30 to both. On a 1920 px wide screen it opens at
                // (1150, 330).
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point p = new Point();
                display.getSize(p);
                showActionPopup(v, getActivity(),  new Point(p.x - 800, 300));
            }
        });

        // A long press on the location button opens the location-mode popup. Returning true marks
        // the press as handled.
        getActivity().findViewById(R.id.locButton).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MapComponent mapFragment = getMapFragment();
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point p = new Point();
                display.getSize(p);

                showLocationPopup(v, getActivity(),  new Point(p.x - 500, 400));


                return true;
            }
        });

        // Undo removes the last vertex of a polyline in progress or the last point of an area
        // measurement. With any other action, or with no action, it does nothing.
        getActivity().findViewById(R.id.undoButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                MapComponent mapFragment = getMapFragment();
                if (mapFragment == null) return;

                if (OverlayManager.getInstance().getActiveAction() != null) {
                    if (OverlayManager.getInstance().getActiveAction()  instanceof PolyAction) {
                        PolyAction pa = (PolyAction) OverlayManager.getInstance().getActiveAction();

                        // With no stored vertices, undo returns early and nothing is redrawn.
                        if (pa.mapObject.getVertices().size() > 0) {
                            // The vertex is removed from the database before the map is updated
                            // and before the action drops its own coordinate. This keeps the
                            // database, the map and the action at the same vertex count.
                            JobDB.getInstance().removeComplexObjectVertex(pa.mapObject, pa.mapObject.getVertices().size() - 1);

                            mapFragment.updateComplex(pa.mapObject);

                            pa.removeCoordinate();

                            // After an undo, the status bar shows only a Close button plus a note.
                            // Any press on it ends the polyline tool.
                            StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);
                            status.setStatusStringsWithButtons(
                                    Arrays.asList("Close", __("Segment Removed")),
                                    Arrays.asList(0),
                                    new StatusView.ParamRunnable() {
                                        @Override
                                        public void run(int i, String text) {

                                            OverlayManager.getInstance().setActiveAction(null);
                                            updateInterface(true);
                                            invalidateDrawView();
                                        }
                                    });

                        } else
                            return;
                    } else if (OverlayManager.getInstance().getActiveAction()  instanceof ScrArea) {
                        ScrArea  sa = (ScrArea) OverlayManager.getInstance().getActiveAction();
                        sa.removeLastCoordinate();
                    } else
                        return;
                    invalidateDrawView();
                }
            }
        });

        // The zoom buttons exist only in some layouts, and their clicks do nothing while no map
        // fragment is found.
        if (getActivity().findViewById(R.id.plusButton) != null)
            getActivity().findViewById(R.id.plusButton).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MapComponent mapFragment = getMapFragment();
                    if (mapFragment != null)
                        mapFragment.zoomIn();
                }
            });

        if (getActivity().findViewById(R.id.minusButton) != null)
            getActivity().findViewById(R.id.minusButton).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MapComponent mapFragment = getMapFragment();
                    if (mapFragment != null)
                        mapFragment.zoomOut();
                }
            });

        // Opens the entity dialog for the current selection, or returns when nothing is selected.
        // The title comes from the first selected item's type: 1 Polyline, 2 Polygon, 3 Text, 4
        // Circle, 5 Arc. Any other type leaves the dialog untitled.
        getActivity().findViewById(R.id.delButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> entDialogArr = new ArrayList<String>();
                entDialogArr.add(__("View/Edit"));
                entDialogArr.add(__("Delete"));
                entDialogArr.add(__("Cancel"));

                AlertDialog.Builder entDialogbuild = new AlertDialog.Builder(getActivity());
                MapComponent mapFragment = getMapFragment();
                if (mapFragment == null || mapFragment.getSelectedObjects().size() == 0) return;

                ComplexMapItem cmi = (ComplexMapItem) mapFragment.getSelectedObjects().get(0);
                String title = null;
                switch (cmi.getType()) {
                    case 1:
                        title = "Polyline";
                        break;
                    case 2:
                        title = "Polygon";
                        break;
                    case 3:
                        title = "Text";
                        break;
                    case 4:
                        title = "Circle";
                        break;
                    case 5:
                        title = "Arc";
                        break;

                }

                if (title != null)
                    entDialogbuild.setTitle(title);
                entDialogbuild.setView(R.layout.dialog_entity);

                // The dialog's custom view is inflated when the dialog is shown, so the lookups of
                // button1 to button3 and the text views must come after show().
                final AlertDialog dialog = entDialogbuild.show();

                // With exactly one item selected, the dialog offers View/Edit and shows that
                // item's measurements. With several, it hides View/Edit and shows only the count.
                if (mapFragment.getSelectedObjects().size() == 1) {

                    dialog.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the selection again at click time and chooses the editor by
                            // type. Polylines and polygons share ComplexObjectPolygonActivity, and
                            // unknown types open nothing. The editor receives the item's database
                            // id and is told the object is not new.
                            ComplexMapItem cmi = (ComplexMapItem) getMapFragment().getSelectedObjects().get(0);
                            int type = cmi.getType();
                            Intent intent = null;
                            switch (type) {
                                case 1:
                                case 2:
                                    intent = new Intent(getActivity(), ComplexObjectPolygonActivity.class);
                                    break;
                                case 3:
                                    intent = new Intent(getActivity(), ComplexObjectTextActivity.class);
                                    break;
                                case 4:
                                    intent = new Intent(getActivity(), ComplexObjectCircleActivity.class);
                                    break;
                                case 5:
                                    intent = new Intent(getActivity(), ComplexObjectArcActivity.class);
                                    break;
                            }
                            if (intent != null) {
                                intent.putExtra("ComplexObjectDbId", cmi.getDbId());
                                intent.putExtra("PointType", "rtkbase");
                                intent.putExtra("IsNewPoint", false);
                            }


                            if (intent != null)
                                getActivity().startActivity(intent);
                            dialog.dismiss();
                        }
                    });

                    TextView tv1 = (TextView)dialog.findViewById(R.id.textView1);
                    TextView tv2 = (TextView)dialog.findViewById(R.id.textView2);
                    // For polylines and polygons, ScrArea.getArea returns the area at index 0 and
                    // the perimeter at index 1, formatted with the current units.
                    if (cmi.getType() == 1 || cmi.getType() == 2){
                        double[] areaperimeter = ScrArea.getArea(( (VSComplexObject)cmi).getVertices());
                        tv1.setText(
                                String.format("Perimeter: %s",
                                        ConvertAndFormat.getInstance().heightToStringWithUnits(areaperimeter[1])));
                        tv2.setText(
                                String.format("Area: %s",
                                        ConvertAndFormat.getInstance().areaToStringWithUnits(areaperimeter[0])));
                    } else if (cmi.getType() == 3){
                        // Text items show their name and a height taken from getLineWidth. Circles
                        // and arcs both show getAngle, under the Radius or Angle caption, with one
                        // decimal place.
                        tv1.setText(cmi.getName());
                        tv2.setText(String.format("Height: %.1f", cmi.getLineWidth()));
                    } else if (cmi.getType() == 4){
                        tv1.setText(String.format("Radius: %.1f", cmi.getAngle()));
                        tv2.setVisibility(View.GONE);
                    }else if (cmi.getType() == 5){
                        tv1.setText(String.format("Angle: %.1f", cmi.getAngle()));
                        tv2.setVisibility(View.GONE);
                    }

                } else if (mapFragment.getSelectedObjects().size() > 1) {
                    // A multi-selection shows only "Selected n objects" and retitles the dialog
                    // Entities.
                    TextView tv1 = (TextView)dialog.findViewById(R.id.textView1);
                    TextView tv2 = (TextView)dialog.findViewById(R.id.textView2);
                    tv2.setVisibility(View.GONE);
                    tv1.setText(String.format("Selected %d objects", mapFragment.getSelectedObjects().size()));
                    dialog.findViewById(R.id.button1).setVisibility(View.GONE);
                    dialog.setTitle("Entities");
                }
                // Delete removes each selected item from the database and from the map, then
                // empties the selection. updateInterface then hides the delete and color buttons
                // and runs updateColorButton again with the empty selection.
                dialog.findViewById(R.id.button2).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MapComponent mapFragment = getMapFragment();
                        if (mapFragment == null || mapFragment.getSelectedObjects() == null) {
                            return;
                        }

                        for (Object object : mapFragment.getSelectedObjects()) {
                            JobDB.getInstance().removeComplexObject((ComplexMapItem) object);
                            mapFragment.removeComplex((ComplexMapItem) object);
                            GripManager.getGripPoints(null, getActivity());
                        }
                        updateColorButton();

                        mapFragment.getSelectedObjects().clear();

                        updateInterface(true);
                        dialog.dismiss();
                    }
                });

                // The third button only closes the dialog; the selection is left unchanged.
                dialog.findViewById(R.id.button3).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


            }
        });

        // false leaves the survey and stakeout controls as they were while the buttons are laid
        // out.
        updateInterface(false);

        setLevelsForMapFragment(getMapFragment());
    }
    /**
     * Redraws the overlay drawView and makes it visible. It then shows the point grips and side
     * grips again for the current map, which may be null.
     */
    public void invalidateDrawView() {

        MapComponent mapFragment = getMapFragment();

        View drawView = getActivity().findViewById(R.id.drawView);
        if (drawView != null) {
            drawView.invalidate();
            drawView.setVisibility(View.VISIBLE);
        }
        GripManager.showPointGrips(mapFragment);
        GripManager.showSideGrips(mapFragment);
    }
    /**
     * Returns the flag the zoom buttons read before they call switchMapToolsVisibility.
     */
    public boolean isMapToolsVisible(){
        return zoomVisible;
    }
    /**
     * Flips zoomVisible and refreshes the layout without touching the survey controls.
     */
    public void switchMapToolsVisibility() {
        zoomVisible = !zoomVisible;
        updateInterface(false);
    }
    /**
     * Rebuilds the tool strip for the current state. One branch per active action type sets the
     * poly button icon, toast and button visibility, and slides buttons to multiples of a step.
     * With no action, the selection decides instead. The location icon, the fixed button
     * visibilities, a redraw and the color button follow. Most of the work happens only when both
     * the map and the activity exist.
     */
    public void updateInterface(boolean updateSurveyControls) {

        MapComponent mapFragment = getMapFragment();

        if (mapFragment != null && getActivity() != null) {

            ScreenSizeUtils.isScreenLandscape(getActivity());

            // The spacing between stacked buttons, in dp: 55 normally and 47 on middle-sized
            // screens.
            float step = 55.0f;
            if (ScreenSizeUtils.isMiddleScreen(getActivity())) step = 47;
            getActivity().findViewById(R.id.polyButton).getY();

            SurveySettings ss = SurveySettings.getInstance();

            boolean buttonsTop = ss._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP;

            int bottomShift = 40;
            int topShift = 250;
            // Base offset for animate in portrait: 250 dp when the survey controls are on top, 40
            // dp otherwise. With densityDpi 440, 40 dp becomes 110 px.
            int shift = buttonsTop ? topShift : bottomShift;

            _y = dp2Px(shift);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            _x = displayMetrics.widthPixels - dp2Px(50) - 100;
            dp2Px(210);
            // Base x position for animate in landscape, proportional to the screen width. A 1080
            // px wide display gives 1080 × 540 / 2183 ≈ 267.1.
            _x = (float) (displayMetrics.widthPixels * (1080/2f) / 2183f);

            if (findViewById(R.id.layoutTopPeter) != null){
                findViewById(R.id.layoutTopPeter).setVisibility(View.GONE);
            }

            float es = step * 2;
            dp2Px(es);

            // Each action branch sets a selected icon and stores the plain icon's resource id as
            // the tag. The default branch restores the plain icon from that tag, so a branch that
            // changes the image must also set the tag. In this distance branch, location, plus and
            // minus sit at 1, 2 and 3 steps.
            if (OverlayManager.getInstance().getActiveAction()  instanceof ScrLine) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_measline);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_measline);
                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}
                showToast(__("Pick points on map to measure distance"));
                animate(getActivity().findViewById(R.id.locButton), dp2Px(step));
                animate(getActivity().findViewById(R.id.plusButton), dp2Px(es));
                dp2Px(es);
                animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 3));

                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);
            } else if (OverlayManager.getInstance().getActiveAction() instanceof ScrArea) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_measarea);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_measarea);
                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}
                showToast(__("Pick points on map to measure area"));
                animate(getActivity().findViewById(R.id.locButton), dp2Px(step));
                // The area tool keeps undo visible at two steps, because the undo handler can
                // remove the last area point. Plus and minus shift to 3 and 4 steps.
                animate(getActivity().findViewById(R.id.undoButton), dp2Px(es));
                animate(getActivity().findViewById(R.id.plusButton), dp2Px(step * 3));
                dp2Px(step * 3);
                animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 4));

                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);

                getActivity().findViewById(R.id.undoButton).setVisibility(View.VISIBLE);

            } else if (OverlayManager.getInstance().getActiveAction() instanceof ScrPos) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_pos);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_pos);
                // The position, traverse, two-distance, intersection and offset tools all use the
                // same layout as the distance tool: location, plus and minus at 1, 2 and 3 steps,
                // with color, delete and undo hidden.
                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}
                showToast(__("Pick point on map.."));
                animate(getActivity().findViewById(R.id.locButton), dp2Px(step));
                animate(getActivity().findViewById(R.id.plusButton), dp2Px(es));
                dp2Px(es);
                animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 3));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (OverlayManager.getInstance().getActiveAction() instanceof ScrPoint) {

                // The point tool only hides the status bar and leaves the icon and the button
                // positions as they were.
                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}
            } else if (OverlayManager.getInstance().getActiveAction() instanceof CogoTraverse) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_trav);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_trav);
                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}
                showToast(__("Traverse Cogo task.."));
                animate(getActivity().findViewById(R.id.locButton), dp2Px(step));
                animate(getActivity().findViewById(R.id.plusButton), dp2Px(es));
                dp2Px(es);
                animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 3));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (OverlayManager.getInstance().getActiveAction() instanceof CogoCircles) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_cint);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_cint);
                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}
                showToast(__("Cogo 2-Distance task.."));
                animate(getActivity().findViewById(R.id.locButton), dp2Px(step));
                animate(getActivity().findViewById(R.id.plusButton), dp2Px(es));
                dp2Px(es);
                animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 3));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (OverlayManager.getInstance().getActiveAction() instanceof CogoIntersection) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_intersec);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_intersec);
                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}
                showToast(__("Intersection task.."));
                animate(getActivity().findViewById(R.id.locButton), dp2Px(step));
                animate(getActivity().findViewById(R.id.plusButton), dp2Px(es));
                dp2Px(es);
                animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 3));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (OverlayManager.getInstance().getActiveAction() instanceof CogoOffset) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_perp);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_perp);
                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}
                showToast(__("Cogo Offset Task.."));
                animate(getActivity().findViewById(R.id.locButton), dp2Px(step));
                animate(getActivity().findViewById(R.id.plusButton), dp2Px(es));
                dp2Px(es);
                animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 3));
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (OverlayManager.getInstance().getActiveAction()  instanceof CircleAction) {

                // Circle mode 0 is the two-point circle and any other mode is the three-point
                // circle; each mode has its own icon.
                if (((CircleAction)OverlayManager.getInstance().getActiveAction() ).circleActionMode() == 0){
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_circle);
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_circle);
                } else {
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_circle_3p);
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_circle_3p);
                }

                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.VISIBLE);

                animate(getActivity().findViewById(R.id.colorBtnView), dp2Px(step));
                animate(getActivity().findViewById(R.id.locButton), dp2Px(step + step));
                animate(getActivity().findViewById(R.id.plusButton), dp2Px(step * 3));
                dp2Px(step * 3);
                animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 4));

                getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);

            } else if (OverlayManager.getInstance().getActiveAction()  instanceof PolyAction) {

                // Type 5 is the arc object created by drawPoly(true); other poly objects get the
                // polyline icon. The color and undo buttons come first, at 1 and 2 steps.
                if (((PolyAction) OverlayManager.getInstance().getActiveAction()).mapObject.getType() == 5){
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_arc);
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_arc);
                }else {
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_poly);
                    ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_poly);
                }

                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.VISIBLE);
                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}
                showToast(__("Pick points on map to add line"));

                animate(getActivity().findViewById(R.id.colorBtnView), dp2Px(step));
                animate(getActivity().findViewById(R.id.undoButton), dp2Px(step + step));
                animate(getActivity().findViewById(R.id.locButton), dp2Px(step * 3));
                animate(getActivity().findViewById(R.id.plusButton), dp2Px(step * 4));

                dp2Px(step * 4);
                animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 5));

            } else if (OverlayManager.getInstance().getActiveAction()  instanceof TextAction) {
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setImageResource(R.drawable.selbtn_text);
                ((ImageView) getActivity().findViewById(R.id.polyButton)).setTag(R.drawable.btn_text);

                // Text drawing keeps the color button but hides undo, because the undo handler has
                // no case for text actions.
                getActivity().findViewById(R.id.colorBtnView).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);
                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}
                showToast(__("Pick points on map to add text"));

                animate(getActivity().findViewById(R.id.colorBtnView), dp2Px(step));
                animate(getActivity().findViewById(R.id.locButton), dp2Px(step * 2));
                animate(getActivity().findViewById(R.id.plusButton), dp2Px(step * 3));
                dp2Px(step * 3);
                animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 4));

            } else {
                // No active action. A nonzero tag means an action icon is still shown, so the
                // stored plain icon is restored and the tag is set to 0, which makes a second pass
                // a no-op.
                ImageView poy = ((ImageView) getActivity().findViewById(R.id.polyButton));
                if (poy != null) {
                    if (poy.getTag() != null && (((Integer) poy.getTag()) != 0)) {
                        poy.setImageResource((Integer) poy.getTag());
                        poy.setTag(0);
                    }
                }
                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.showStatusBarOnly();}
                View status = getActivity().findViewById(R.id.statusView);
                if (status != null) {
                    status.setVisibility(View.INVISIBLE);
                }

                // With a selection, delete and color are offered and the other buttons move down
                // by two steps. Without one, only location, plus and minus remain, at 1, 2 and 3
                // steps.
                List selObj = mapFragment.getSelectedObjects();
                if (selObj != null && selObj.size() > 0) {
                    getActivity().findViewById(R.id.delButton).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.colorBtnView).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);
                    // Offset 0 puts the poly button exactly at the base position _x or _y.
                    animate(getActivity().findViewById(R.id.polyButton), 0);

                    animate(getActivity().findViewById(R.id.colorBtnView), dp2Px(step));
                    animate(getActivity().findViewById(R.id.delButton), dp2Px(step + step));
                    animate(getActivity().findViewById(R.id.locButton), dp2Px(step * 3));
                    animate(getActivity().findViewById(R.id.plusButton), dp2Px(step * 4));
                    dp2Px(step * 4);
                    animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 5));

                } else {
                    getActivity().findViewById(R.id.delButton).setVisibility(View.INVISIBLE);
                    getActivity().findViewById(R.id.colorBtnView).setVisibility(View.INVISIBLE);
                    getActivity().findViewById(R.id.undoButton).setVisibility(View.INVISIBLE);
                    animate(getActivity().findViewById(R.id.polyButton), 0);

                    animate(getActivity().findViewById(R.id.locButton), dp2Px(step));
                    animate(getActivity().findViewById(R.id.plusButton), dp2Px(step * 2));

                    dp2Px(step * 2);
                    animate(getActivity().findViewById(R.id.minusButton), dp2Px(step * 3));
                }

            }

            // The survey controls are hidden whenever any action is active, but only when the
            // caller asks for it. This is why onResume and the zoom toggle pass false.
            BaseAction activeAction = OverlayManager.getInstance().getActiveAction();
            if (_surveyStakeoutHider != null && updateSurveyControls) {
                _surveyStakeoutHider.hideSurveyStakeoutControlsToDraw(activeAction != null);
            }
        }

        // Runs even when the map lookup above failed; it then does nothing because the instanceof
        // check fails. Tracking mode 2 shows the highlighted icon upright, mode 1 shows it turned
        // 30 degrees, and any other mode shows the plain icon turned 30 degrees.
        MapLocationServices gmf = getMapFragment() instanceof MapLocationServices  ? (MapLocationServices) getMapFragment() : null;
        if (gmf != null){
            int type = gmf.getPositionTracking();
            if (type == 2){
                getActivity().findViewById(R.id.locButton).animate().rotation(0);
                ((ImageView)getActivity().findViewById(R.id.locButton)).setImageResource(R.drawable.selbtn_azimuth);
            } else if (type == 1){
                getActivity().findViewById(R.id.locButton).animate().rotation(30);
                ((ImageView)getActivity().findViewById(R.id.locButton)).setImageResource(R.drawable.selbtn_azimuth);
            } else {
                getActivity().findViewById(R.id.locButton).animate().rotation(30);
                ((ImageView)getActivity().findViewById(R.id.locButton)).setImageResource(R.drawable.btn_azimuth);
            }
        }
        // These buttons are looked up through the fragment's findViewById, so each is set only
        // when present: text, info, color, poly and line are shown and area is removed.
        View textButtonView = findViewById(R.id.textButton);
        if (textButtonView != null){
            textButtonView.setVisibility(View.VISIBLE);
        }

        View infoButtonView = findViewById(R.id.infoButton);
        if (infoButtonView != null){
            infoButtonView.setVisibility(View.VISIBLE);
        }

        View colorButtonView = findViewById(R.id.colorButton);
        if (colorButtonView != null){
            colorButtonView.setVisibility(View.VISIBLE);
        }

        View polyButtonView = findViewById(R.id.polyButton);
        if (polyButtonView != null){
            polyButtonView.setVisibility(View.VISIBLE);
        }

        View lineButtonView = findViewById(R.id.lineButton);
        if (lineButtonView != null){
            lineButtonView.setVisibility(View.VISIBLE);
        }
        View areaButtonView = findViewById(R.id.areaButton);
        if (areaButtonView != null){
            areaButtonView.setVisibility(View.GONE);
        }


        // Redraw and the color refresh run on every call, including when the map is missing.
        invalidateDrawView();
        updateColorButton();
    }

    /**
     * Chooses the color for the color button, in priority order: the selection's shared color, the
     * color of the polyline being drawn, the current layer's line color, or black. For example,
     * selected items colored red, red and blue give 0, which matches no swatch in the color popup.
     */
    public final void updateColorButton() {
        MapComponent mapFragment = getMapFragment();
        if (mapFragment == null)
            return;

        int color;
        List selectedObjects = mapFragment.getSelectedObjects();
        if (selectedObjects != null && selectedObjects.size() > 0) {
            color = ((ComplexMapItem) selectedObjects.get(0)).getColor();
            // a selection with mixed colors shows no color
            for (int i = 1; i < selectedObjects.size(); i++) {
                if (((ComplexMapItem) selectedObjects.get(i)).getColor() != color) {
                    color = 0;
                    break;
                }
            }
        } else if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction) {
            color = ((PolyAction) OverlayManager.getInstance().getActiveAction()).mapObject.getColor();
        } else {
            // Used when nothing is selected and no polyline is in progress. It falls back to black
            // when the current layer id matches no layer.
            Layer layer = JobDB.getInstance().findLayerById(JobDB.getInstance().getCurrentLayerId());
            if (layer != null)
                color = layer.linecolor;
            else
                color = Color.BLACK;
        }

        ColorButton button = (ColorButton) getActivity().findViewById(R.id.colorButton);
        if (button != null)
            button.setColor(color);
    }

    /**
     * Only maps that implement MapLocationServices get level settings; any other object passed in
     * is ignored.
     */
    public void setLevelsForMapFragment(Object mapFragment){
        if (mapFragment instanceof MapLocationServices) {
            MapLocationServices gmf = (MapLocationServices) mapFragment;

            ReceiverModel rc = ReceiverModel.getInstance();
            SurveySettings sc = SurveySettings.getInstance();
            SurveyModel surveyModel = SurveyModel.getInstance();
            // Levels need a source that is both available and chosen, from either the receiver or
            // the controller, and the display setting must also be on.
            boolean showLevels1 = (sc.isCompassAndLevelsAvailableInReceiver() && sc.isUseCompassAndLevelsFromReceiver()) ||
                    (sc.isCompassAndLevelsAvailableInController() && sc.isUseCompassAndLevelsFromController());
            boolean showLevels2 = sc.isShowCompassAndLevels();

            if (showLevels1 && showLevels2) {
                // The last argument is the tilt limit: the corrected limit when position
                // correction by levels is on, otherwise the uncorrected one.
                gmf.setLevelsSettings(
                        rc.isLevelsCalibrated(),
                        sc._isDoPositionCorrectionByLevels,

                        sc.isRejectEpochsByLevel(),
                        surveyModel.isLiftAndTiltActivated(),
                        sc._isDoPositionCorrectionByLevels ? sc.getMaximumCorrectedTiltAngle() :
                                sc.getMaximumUncorrectedTiltAngle()
                );
                gmf.showLevels(true);
            } else {
                gmf.showLevels(false);
            }
        }
    }
    /**
     * Rebuilds everything the map draws from the job database and the catalogs, according to the
     * maplayers flags. Callers use it after layer toggles, label changes and new design points.
     */
    public void resetPoints() {
        MapComponent mapFragment = getMapFragment();
        // The instanceof test also returns early when no map fragment is found.
        if (!(mapFragment instanceof MapComponent))
            return;

        ArrayList<MapItem> points = new ArrayList<MapItem>();

        // Point sets are added in a fixed order: survey, design, TS, RTK bases, catalog and
        // localization points. Hidden sets are skipped.
        if (maplayers.showSurveyPoints)
            points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getSurveyPoints()));
        if (maplayers.showDesignPoints)
            points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getDesignPoints()));
        if (maplayers.showTSPoints)
            points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getTSPoints()));
        if (maplayers.showRTKBasesPoints)
            points.addAll(ListConverter.convertToMapItemArrayList(JobDB.getInstance().getRTKBases()));
        if (maplayers.showCatalogPoints)
            points.addAll(ListConverter.convertToMapItemArrayList(Catalogs.getInstance().getCatalogPoints()));
        if (maplayers.showLocalizationPoints)
            points.addAll(ListConverter.convertToMapItemArrayList(MapHandler.getLocalizationPoints()));
        // Hidden drawings are passed as null rather than as an empty list. The triangle mesh is
        // sent only in surface stakeout with showSurfaceTriangles on.
        JobDB jobDB = JobDB.getInstance();
        List complexObjects = maplayers.showComplexObjects ?
                jobDB.getComplexItems() : null;

        TriangleMesh  triangleMesh = SurveySettings.getInstance().isSurfaceStakeout() && maplayers.showSurfaceTriangles   ?
                jobDB.getSurfaceTriangleMesh() : null;
        mapFragment.setMapListener(jobDB);
        // The point list is set to null first, then the full set of points, objects and mesh is
        // handed over.
        mapFragment.setPoints(null);
        mapFragment.setPoints(points, complexObjects, triangleMesh, null);

        // Point labels follow the four MapSettings flags that showPointStyleDialog edits.
        MapSettings ms = MapSettings.getInstance();
        mapFragment.setDrawTexts(
                ms.isDrawTextNames(),
                ms.isDrawTextCodes(),
                ms.isDrawTextHeights(),
                ms.isDrawTextDescriptions()
        );
        mapFragment.setNorthDirection((float)0);
        setLevelsForMapFragment(mapFragment);
    }

    /**
     * Opens the grid of map action buttons (305 × 185 dp) 30 px right of and below the given
     * point. A tap toggles that button's selected state, closes the popup and starts the tool
     * through actionButtonClick.
     */
    public final void showActionPopup(final View contentView, final Activity activity, Point point) {

        Resources r = this.getResources();
        int px_x = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 305, r.getDisplayMetrics());
        int px_y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185, r.getDisplayMetrics());

        LinearLayout calckeys = (LinearLayout)activity.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionPopupView = layoutInflater.inflate(R.layout.map_actions, calckeys);

        actionPopup  = new ColorsPopup(activity);
        actionPopup.setContentView(actionPopupView);
        actionPopup.setWidth(px_x);
        actionPopup.setHeight(px_y);
        actionPopup.setFocusable(true);
        actionPopup.showAtLocation(actionPopupView, Gravity.NO_GRAVITY, point.x + 30, point.y + 30);

        OnClickListener l = new OnClickListener() {
            public void onClick(View v) {
                ImageView image = (ImageView)v;
                image.setSelected(!image.isSelected());
                actionPopup.dismiss();
                actionButtonClick(image.getId());
                invalidateDrawView();
                updateInterface(true);
            }
        };

        actionPopupView.findViewById(R.id.lineButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.areaButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.posButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.polyButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.traverseButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.circleButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.textButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.offsetButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.circleEntButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.arcButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.circle3EntButton).setOnClickListener(l);

        actionPopupView.findViewById(R.id.intersectionButton).setOnClickListener(l);

    }

    /**
     * Opens the location-mode popup, which starts at 250 × 65 dp and loses 60 dp of width for each
     * button it hides. The zoom-to-target button is hidden outside point and line stakeout, and
     * tracking is hidden on the Teigha map. With both hidden, the width is 130 dp.
     */
    public final void showLocationPopup(final View contentView, final Activity activity, Point point) {

        MapComponent mapFragment = getMapFragment();

        LinearLayout calckeys = (LinearLayout)activity.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionPopupView = layoutInflater.inflate(R.layout.map_loc_type, calckeys);

        float v_x = 250;
        float v_y = 65;

        if (!SurveySettings.getInstance().isPointStakeout() && !SurveySettings.getInstance().isLineStakeout()){
            actionPopupView.findViewById(R.id.zoomTargetButton).setVisibility(View.GONE);
            v_x -= 60;
        }
        if (mapFragment instanceof JavadTeighaMapFragment){
            actionPopupView.findViewById(R.id.trackLocButton).setVisibility(View.GONE);
            v_x -= 60;
        }
        Resources r = this.getResources();
        int px_x = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v_x, r.getDisplayMetrics());
        int px_y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v_y, r.getDisplayMetrics());

        // Reuses actionPopup, so only the most recently opened action or location popup can be
        // dismissed through that field.
        actionPopup = new PopupWindow(activity);
        actionPopup.setContentView(actionPopupView);
        actionPopup.setWidth(px_x);
        actionPopup.setHeight(px_y);
        actionPopup.setFocusable(true);

        actionPopup.showAtLocation(actionPopupView, Gravity.NO_GRAVITY, point.x + 30, point.y + 30);

        // The listener first records the mode or runs a zoom, then closes the popup and applies
        // tracking. Position sets tracking 0, centers on the current location and uses north-up.
        // Track sets tracking 2 with course-up, and location sets tracking 1 with north-up. The
        // zoom buttons leave tracking as it was.
        final OnClickListener l = new OnClickListener() {
            public void onClick(View v) {
                ImageView image = (ImageView)v;
                image.setSelected(!image.isSelected());

                if (image.getId() == R.id.posButton) {
                    locTrackType = 0;
                }
                else if (image.getId() == R.id.locButton) {
                    locTrackType = 1;
                }
                else if (image.getId() == R.id.trackLocButton) {
                    locTrackType = 2;
                }
                else if (image.getId() == R.id.zoomAllButton) {
                    getMapFragment().zoomAll();
                }
                else if (image.getId() == R.id.zoomTargetButton) {
                    // The zoom-to-target button is visible only in point or line stakeout, and the
                    // map is treated here as a StakeoutComponent.
                    StakeoutComponent stakeoutComponent = (StakeoutComponent) getMapFragment();
                    SurveySettings.getInstance();
                    stakeoutComponent.zoomTarget();
                }

                actionPopup.dismiss();
                MapLocationServices gpf = (MapLocationServices) getMapFragment();
                SurveySettings ss = SurveySettings.getInstance();
                if (image.getId() == R.id.posButton) {
                    gpf.setPositionTracking(0);
                    gpf.moveToCurrentLocation();
                    ss.setStakeoutOrientation(SurveySettings.NorthType.NORTH_UP);

                } else if (image.getId() == R.id.trackLocButton) {
                    gpf.setPositionTracking(2);
                    ss.setStakeoutOrientation(SurveySettings.NorthType.COURSE_UP);
                } else if (image.getId() == R.id.locButton) {
                    gpf.setPositionTracking(1);
                    ss.setStakeoutOrientation(SurveySettings.NorthType.NORTH_UP);
                }
                updateInterface(true);
            }
        };

        actionPopupView.findViewById(R.id.locButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.posButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.trackLocButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.zoomAllButton).setOnClickListener(l);
        actionPopupView.findViewById(R.id.zoomTargetButton).setOnClickListener(l);
    }

    /**
     * Opens the popup for color, line type and layer. Choices apply to the polyline being drawn,
     * else to the selected objects; a color choice can also go to a circle in progress or become
     * the color for new drawings.
     */
    public final void showColorsPopup(final View contentView, final Activity activity, Point point) {

        initState = true;

        Resources r = this.getResources();
        // The popup is 250 × 250 dp. Next to a button within 100 px of the left screen edge it
        // opens to the right and 30 px higher; otherwise it opens to the left and 30 px lower.
        int px_x = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, r.getDisplayMetrics());
        int px_y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, r.getDisplayMetrics());

        LinearLayout calckeys = (LinearLayout)activity.findViewById(R.id.calckeys);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mapColorsView = layoutInflater.inflate(R.layout.map_colors, calckeys);

        popup  = new ColorsPopup(activity);
        popup.setContentView(mapColorsView);
        popup.setBackgroundDrawable(ContextCompat.getDrawable(activity, com.eldenia.utils.R.drawable.rounded_corners));
        popup.setWidth(px_x);
        popup.setHeight(px_y);
        popup.setFocusable(true);

        int[] l =  new int[] {0, 0};
        contentView.getLocationOnScreen(l);
        if(l[0]<100) {
            popup.showAtLocation(mapColorsView, Gravity.NO_GRAVITY, l[0]+contentView.getWidth()+30, l[1]-30);
        } else {
            popup.showAtLocation(mapColorsView, Gravity.NO_GRAVITY, l[0]-px_x-30, l[1]+30);
        }

        // Line-type spinner: the position is stored as the line type index on the polyline in
        // progress, or on every selected VSComplexObject. Each change is saved, redrawn, and the
        // spinner text is set to white.
        final AdapterView.OnItemSelectedListener lisltype = new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
                MapComponent mapFragment = getMapFragment();
                ((TextView)arg0.getChildAt(0)).setTextColor(Color.WHITE);
                // An object being drawn takes priority over the selection, so a selection left
                // over from before the drawing tool started is not changed.
                if(OverlayManager.getInstance().getActiveAction()  instanceof PolyAction){
                    PolyAction pa = (PolyAction) OverlayManager.getInstance().getActiveAction();
                    if (pa.mapObject instanceof VSComplexObject){
                        ((VSComplexObject)pa.mapObject).setLineType(arg2);
                        JobDB.getInstance().modifyComplexObjectRepresentation((VSComplexObject)pa.mapObject);
                    }
                    getMapFragment().updateComplex(pa.mapObject);
                }
                else if(mapFragment.getSelectedObjects()!=null && mapFragment.getSelectedObjects().size()>0)
                    for (Object item : mapFragment.getSelectedObjects()){
                        if (item instanceof VSComplexObject){
                            ((VSComplexObject)item).setLineType(arg2);
                            JobDB.getInstance().modifyComplexObjectRepresentation((VSComplexObject)item);
                        }
                        getMapFragment().updateComplex((ComplexMapItem) item);
                    }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        // Layer spinner: position 0 is the "--" entry and is ignored. Other positions index the
        // layer list minus one; for example, picking position 2 assigns getLayers().get(1).
        final AdapterView.OnItemSelectedListener lislayer = new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // This early return also covers the preset to position 0 that happens when no
                // layer can be matched.
                if (arg2 == 0) return;
                MapComponent mapFragment = getMapFragment();
                if (OverlayManager.getInstance().getActiveAction() instanceof PolyAction) {
                    PolyAction pa = (PolyAction) OverlayManager.getInstance().getActiveAction();
                    List<Layer> layerList = JobDB.getInstance().getLayers();
                    if (pa.mapObject instanceof VSComplexObject) {
                        Layer layer = layerList.get(arg2-1);// first spinner entry is not a layer
                        ((VSComplexObject) pa.mapObject).setLayer(layer);
                        if (layer != null)
                            JobDB.getInstance().modifyComplexObject((VSComplexObject) pa.mapObject, layer.dbid);
                    }
                    getMapFragment().updateComplex(pa.mapObject);
                } else if (mapFragment.getSelectedObjects() != null && mapFragment.getSelectedObjects().size() > 0)
                    for (Object item : mapFragment.getSelectedObjects()) {
                        List<Layer> layerList = JobDB.getInstance().getLayers();
                        if (item instanceof VSComplexObject) {
                            Layer layer = layerList.get(arg2-1);// first spinner entry is not a layer
                            ((VSComplexObject) item).setLayer(layer);
                            if (layer!= null)
                                JobDB.getInstance().modifyComplexObject((VSComplexObject) item, layer.dbid);
                        }
                        getMapFragment().updateComplex((ComplexMapItem) item);

                    }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        // Color swatch listener. A polyline in progress gets the color on its object, the action
        // and the map's current color. A circle in progress gets it on its object only. Otherwise
        // the selected objects are recolored, or, with no selection, the color becomes the current
        // color for new drawings.
        OnClickListener lis = new OnClickListener() {
            public void onClick(View v) {
                ColorView img = (ColorView) v;
                img.setSelected(!img.isSelected());
                MapComponent mapFragment = getMapFragment();
                if(OverlayManager.getInstance().getActiveAction()  instanceof PolyAction){
                    PolyAction pa = (PolyAction) OverlayManager.getInstance().getActiveAction();
                    if (pa.mapObject != null && pa.mapObject instanceof VSComplexObject) {
                        ((VSComplexObject)pa.mapObject).setLineColor(img.getColor());
                        JobDB.getInstance().modifyComplexObjectRepresentation((VSComplexObject)pa.mapObject);
                        mapFragment.updateComplex(pa.mapObject);
                    }
                    pa.setColor(img.getColor());
                    mapFragment.setCurrentColor(img.getColor());
                }else if(OverlayManager.getInstance().getActiveAction()  instanceof CircleAction){
                    CircleAction ca = (CircleAction) OverlayManager.getInstance().getActiveAction();
                    if (ca.mapObject != null && ca.mapObject instanceof VSComplexObject) {
                        ((VSComplexObject)ca.mapObject).setLineColor(img.getColor());
                        JobDB.getInstance().modifyComplexObjectRepresentation((VSComplexObject)ca.mapObject);
                        mapFragment.updateComplex(ca.mapObject);
                    }
                }
                else if(mapFragment.getSelectedObjects() != null && mapFragment.getSelectedObjects().size() > 0){
                    // Selected objects are recolored and saved here without an updateComplex call
                    // for each item.
                    for (Object object : mapFragment.getSelectedObjects()) {
                        if (object != null && object instanceof VSComplexObject) {
                            ((VSComplexObject)object).setLineColor(img.getColor());
                            JobDB.getInstance().modifyComplexObjectRepresentation((VSComplexObject)object);
                        }
                    }
                }else
                    mapFragment.setCurrentColor(img.getColor());
                // The button is refreshed before the popup closes, so it shows the color that was
                // just applied.
                updateColorButton();
                popup.dismiss();
            }
        };

        // The eight swatches each get a fixed Android color constant, which the switch below
        // compares against the color button.
        int cv_redId = R.id.redButton;
        ColorView cv_red = (ColorView)mapColorsView.findViewById(cv_redId);
        cv_red.setColor(Color.RED);

        int cv_blueId = R.id.blueButton;
        ColorView cv_blue = (ColorView)mapColorsView.findViewById(cv_blueId);
        cv_blue.setColor(Color.BLUE);

        int cv_greenId = R.id.greenButton;
        ColorView cv_green = (ColorView)mapColorsView.findViewById(cv_greenId);
        cv_green.setColor(Color.GREEN);

        int cv_magentaId = R.id.magentaButton;
        ColorView cv_magenta = (ColorView)mapColorsView.findViewById(cv_magentaId);
        cv_magenta.setColor(Color.MAGENTA);

        int cv_cyanId = R.id.cyanButton;
        ColorView cv_cyan = (ColorView)mapColorsView.findViewById(cv_cyanId);
        cv_cyan.setColor(Color.CYAN);

        int cv_yellowId = R.id.yellowButton;
        ColorView cv_yellow = (ColorView)mapColorsView.findViewById(cv_yellowId);
        cv_yellow.setColor(Color.YELLOW);

        int cv_whiteId = R.id.whiteButton;
        ColorView cv_white = (ColorView)mapColorsView.findViewById(cv_whiteId);
        cv_white.setColor(Color.WHITE);

        int cv_blackId = R.id.blackButton;
        ColorView cv_black = (ColorView)mapColorsView.findViewById(cv_blackId);
        cv_black.setColor(Color.BLACK);

        mapColorsView.findViewById(cv_redId).setOnClickListener(lis);
        mapColorsView.findViewById(cv_blueId).setOnClickListener(lis);
        mapColorsView.findViewById(cv_greenId).setOnClickListener(lis);
        mapColorsView.findViewById(cv_magentaId).setOnClickListener(lis);
        mapColorsView.findViewById(cv_cyanId).setOnClickListener(lis);
        mapColorsView.findViewById(cv_yellowId).setOnClickListener(lis);
        mapColorsView.findViewById(cv_whiteId).setOnClickListener(lis);
        mapColorsView.findViewById(cv_blackId).setOnClickListener(lis);

        // Marks the swatch that matches the color button as selected. A mixed-selection value of
        // 0, or any color outside the eight, leaves no swatch marked.
        ColorButton cb = (ColorButton)getActivity().findViewById(R.id.colorButton);
        int color = cb.getColor();
        ColorView currentimg = null;
        switch (color){
            case Color.RED:
                currentimg = (ColorView)mapColorsView.findViewById(cv_redId);
                break;
            case Color.BLUE:
                currentimg = (ColorView)mapColorsView.findViewById(cv_blueId);
                break;
            case Color.GREEN:
                currentimg = (ColorView)mapColorsView.findViewById(cv_greenId);
                break;
            case Color.MAGENTA:
                currentimg = (ColorView)mapColorsView.findViewById(cv_magentaId);
                break;
            case Color.CYAN:
                currentimg = (ColorView)mapColorsView.findViewById(cv_cyanId);
                break;
            case Color.YELLOW:
                currentimg = (ColorView)mapColorsView.findViewById(cv_yellowId);
                break;
            case Color.WHITE:
                currentimg = (ColorView)mapColorsView.findViewById(cv_whiteId);
                break;
            case Color.BLACK:
                currentimg = (ColorView)mapColorsView.findViewById(cv_blackId);
                break;
            default:break;
        }
        if (currentimg != null)
            currentimg.setSelected(true);

        // The line-type spinner starts at the current layer's line type, not at the type of the
        // selected object.
        Spinner sp = (Spinner) mapColorsView.findViewById(R.id.lineTypeSpinner);
        long layeridcurrent = JobDB.getInstance().getCurrentLayerId();
        Layer layer = JobDB.getInstance().findLayerById(layeridcurrent);
        if (layer != null)
            sp.setSelection(layer.linetype, false);
        sp.setOnItemSelectedListener(lisltype);


        Spinner spLayer = (Spinner) mapColorsView.findViewById(R.id.layerSpinner);
        List<Layer> layerList = JobDB.getInstance().getLayers();

        // "--" occupies position 0, so every layer sits at its list index plus one.
        ArrayList<String> layerNames = new ArrayList<>();
        layerNames.add("--");
        for (Layer layern :
                layerList) {
            layerNames.add(layern.name);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_dropdown_item, layerNames);
        spLayer.setAdapter(adapter);
        if(OverlayManager.getInstance().getActiveAction() instanceof PolyAction){
            PolyAction pa = (PolyAction) OverlayManager.getInstance().getActiveAction();
            if (pa.mapObject instanceof VSComplexObject)
            {
                long layerId = ((VSComplexObject)pa.mapObject).getLayerId();
                // indexOf returns -1 for an unknown layer, which becomes position 0, the ignored
                // "--" entry.
                spLayer.setSelection(layerList.indexOf(JobDB.getInstance().findLayerById(layerId))+1,false);
            }
        }
        else if(getMapFragment().getSelectedObjects()!=null && getMapFragment().getSelectedObjects().size()>0){
            // Presets the layer spinner from the selection. The first object's layer index is
            // kept; a later object whose layer is found in the list sets the index back to -1 and
            // ends the loop. For example, one selected object on the layer at index 2 presets
            // position 3.
            int selectedLine=-1;
            for(int k=0;k<getMapFragment().getSelectedObjects().size();k++)
            {
                VSComplexObject vsComplexObject = (VSComplexObject) getMapFragment().getSelectedObjects().get(k);
                Layer selectedObjectLayer = JobDB.getInstance().findLayerById(vsComplexObject.getLayerId());
                for (int j = 0; j < layerList.size(); j++) {
                    if (selectedObjectLayer.dbid == layerList.get(j).dbid && selectedLine == -1) {
                        selectedLine = j;
                        break;
                    }
                    if (selectedObjectLayer.dbid == layerList.get(j).dbid && selectedLine != -1) {
                        selectedLine =-1;
                        break;
                    }
                }
                if(selectedLine==-1) break;
            }
            if(selectedLine!=-1)
                spLayer.setSelection(selectedLine+1,true);

        }
        // The layer listener is attached only after the adapter and the preset are in place.
        spLayer.setOnItemSelectedListener(lislayer);

        initState = false;
    }

    /**
     * Starts the tool for a button in the action popup. Ids that match no button do nothing.
     */
    public void actionButtonClick(int id) {

        MapComponent mapFragment = getMapFragment();

        if (id == R.id.textButton) {
            drawText();

        } else if (id == R.id.polyButton) {
            drawPoly(false);

        } else if (id == R.id.circleEntButton || id == R.id.circle3EntButton) {
            // The argument is true only for circle3EntButton, which selects the three-point
            // circle.
            drawCircle((id != R.id.circleEntButton));

        } else if (id == R.id.arcButton) {
            // The arc tool uses the polyline flow with an arc object and replaces the status text
            // with an arc prompt.
            drawPoly(true);
            StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);
            status.setStatusString(__("Pick points on map to draw arc"));

        } else if (id == R.id.areaButton) {
            areaAction();

        } else if (id == R.id.posButton) {
            positionAction();

        } else if (id == R.id.lineButton) {

            distanceAction();

        } else if (id == R.id.traverseButton) {
            cogoTraverse();

        } else if (id == R.id.circleButton) {

            cogoDistance();
        } else if (id == R.id.offsetButton) {

            cogoOffset();
        } else if (id == R.id.intersectionButton) {

            cogoIntersection();
        }


    }

    /**
     * Starts the tool or dialog for a row in the drawing, view, COGO or tools popups. Any running
     * action is cleared first, so the new tool starts from a clean state and its icon change is
     * not mixed with the old one.
     */
    public void peterMenuButtonClick(int id) {

        getMapFragment();
        if (OverlayManager.getInstance().getActiveAction() != null) {
            OverlayManager.getInstance().setActiveAction(null);
            updateInterface(true);
            invalidateDrawView();
        }

        // This is a separate if and not part of the else-if chain. Row ids differ, so at most one
        // branch runs for a given id.
        if (id == R.id.pntButtonRow) {
            pointAction();
        }
        if (id == R.id.polyButtonRow) {
            drawPoly(false);
        } else if (id == R.id.textButtonRow) {
            drawText();
        } else if (id == R.id.arcButtonRow) {
            drawPoly(true);
        } else if (id == R.id.circleButtonRow) {
            drawCircle(false);
        } else if (id == R.id.circle3pButtonRow) {
            drawCircle(true);
        } else if (id == R.id.offsetButtonRow) {
            cogoOffset();
        } else if (id == R.id.traverseButtonRow) {
            cogoTraverse();
        } else if (id == R.id.distanceButtonRow) {
            cogoDistance();
        } else if (id == R.id.intersectionButtonRow) {
            cogoIntersection();
        } else if (id == R.id.posButtonRow) {
            positionAction();
        } else if (id == R.id.distButtonRow) {
            distanceAction();
        } else if (id == R.id.areaButtonRow) {
            areaAction();
        } else if (id == R.id.layerButtonRow) {
            showLayerDialog();
        } else if (id == R.id.pointViewButtonRow) {
            showPointStyleDialog();
        } else if (id == R.id.mapTypeButtonRow) {
            showMapTypeDialog();
        } else if (id == R.id.entTypeButtonRow) {
            showObjectTypeDialog();
        }
    }

    /**
     * Starts text placement. When the TextAction calls back after a tap, an input dialog is opened
     * on the UI thread; on OK with non-empty text, a text object is stored at the tapped point and
     * the tool ends.
     */
    public void drawText() {

        MapComponent mapFragment = getMapFragment();

        OverlayManager.getInstance().setActiveAction(
                new TextAction(
                        new Runnable() {
                            @Override
                            public void run() {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInputPopup(new InputPopup.InputRunnable() {

                                            @Override
                                            public void run(String input) {
                                                MapComponent mapFragment = getMapFragment();
                                                // The dialog may be answered after the tool was
                                                // cancelled, so a missing active action ends the
                                                // callback.
                                                TextAction ta = (TextAction) OverlayManager.getInstance().getActiveAction();
                                                if (ta == null)
                                                    return;
                                                double size = mapFragment.getTextSize();
                                                Coordinate coordinate = ta.getLastCoordinate();
                                                ComplexMapItem po;
                                                // For a coordinate not in WGS84, the text height is
                                                // turned into a WGS84 longitude span. The point and
                                                // a copy shifted by the text size on the second axis
                                                // are both converted, and the absolute longitude
                                                // difference is stored as the size.
                                                if (coordinate.csid != null && !coordinate.csid.equals(Coordinate.WGS84GUID())){
                                                    Coordinate coordinate2 = coordinate.clone();
                                                    coordinate2.setLon(coordinate2.lon()+size);
                                                    ConvertAndFormat.getInstance().toWGS84(coordinate2);
                                                    coordinate=coordinate.clone();
                                                    ConvertAndFormat.getInstance().toWGS84(coordinate);

                                                    po = (ComplexMapItem) JobDB.getInstance().addTextComplexObject(input, (float) Math.abs(coordinate2.lon()-coordinate.lon()), mapFragment.getCurrentColor());
                                                }
                                                else
                                                    po =(ComplexMapItem) JobDB.getInstance().addTextComplexObject(input,(float)size,mapFragment.getCurrentColor());
                                                // The vertex uses the coordinate after the
                                                // conversion above, which for a non-WGS84 tap is a
                                                // WGS84 clone.
                                                JobDB.getInstance().addComplexObjectVertex(po, coordinate.csid.guid, coordinate.lat(), coordinate.lon(), coordinate.alt());
                                                OverlayManager.getInstance().setActiveAction(null);
                                                mapFragment.updateComplex(po);
                                                updateInterface(true);
                                            }
                                        });
                                    }
                                }) ;


                            }
                        }
                )
        );
        updateInterface(true);
    }
    /**
     * Starts polyline or arc drawing. The database object is created first, as type 1 for
     * polylines or type 5 for arcs, on the current layer, and PolyAction adds to it. The callback
     * stores each new vertex and refreshes the map and the status bar.
     */
    public void drawPoly(final boolean isArc) {

        MapComponent mapFragment = getMapFragment();


        // The third string is "arc" only for arcs. The object exists in the job as soon as the
        // tool starts, even before any vertex is picked.
        ComplexMapItem polylineobject = JobDB.getInstance().addComplexObject(
                "",
                "",
                isArc?"arc":"",
                JobDB.getInstance().getCurrentLayerId(),
                isArc ? 5 : 1
        );

        OverlayManager.getInstance().setActiveAction(new PolyAction(mapFragment, polylineobject, mapFragment.getCurrentColor(), new Runnable() {
            @Override
            public void run() {
                // Stores the vertex just added to the active PolyAction. Does nothing once the map,
                // the active action or the activity is gone.
                if (getMapFragment() == null || getActivity() == null || !(OverlayManager.getInstance().getActiveAction() instanceof PolyAction))
                    return;
                final PolyAction action = (PolyAction) OverlayManager.getInstance().getActiveAction();
                Coordinate cCoord = action.getLastCoordinate();
                MapItem item = action.getLastMapItem();
                // A vertex snapped to an existing map item is stored as a reference to that item's
                // database type and id. A free tap stores raw coordinates.
                if (item != null) {
                    JobDB.getInstance().addComplexObjectVertex(action.mapObject, item.getDbType(), item.getDbId());
                } else {
                    JobDB.getInstance().addComplexObjectVertex(action.mapObject, cCoord.csid.guid, cCoord.lat(), cCoord.lon(), cCoord.alt());
                    // The second-to-last vertex is saved again from the action's coordinate list,
                    // so the database copy matches what the action now holds for it.
                    if (action.coordinateCount() > 1) {
                        Coordinate coord_ = action.getCoordinateAt(action.coordinateCount() - 2);
                        JobDB.getInstance().modifyComplexObjectVertex(action.mapObject, action.coordinateCount() - 2, coord_.csid.guid, coord_.lat(), coord_.lon(), coord_.alt());
                    }
                }
                // The map refresh and the status bar update run on the UI thread, and they check
                // again for the map and the activity because either may be gone by then.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MapComponent mapFragment = getMapFragment();
                        if (mapFragment == null || getActivity() == null)
                            return;
                        mapFragment.updateComplex(action.mapObject);
                        invalidateDrawView();
                        showPolySegmentStatus(action, isArc);
                    }
                });
            }
        }));
        updateInterface(true);

    }

    /**
     * Fills the status bar with the last segment's length and angle once two vertices exist, with
     * buttons to close the tool, type the length or the angle, or store the last vertex as a
     * design point. For an arc it shows the chord to the third point, or asks for that point.
     */
    public void showPolySegmentStatus(final PolyAction action, boolean isArc) {
        // Needs at least two stored vertices, since every readout describes the segment between
        // the last two.
        final StatusView statusView = (StatusView) getActivity().findViewById(R.id.statusView);
        if (statusView == null || action.mapObject == null || action.mapObject.getVertices() == null || action.mapObject.getVertices().size() < 2)
            return;
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        int size = action.mapObject.getVertices().size();
        // Both ends are converted by polyVertexInCWS, so lengths and bearings are computed in grid
        // units.
        final Coordinate cCoord = polyVertexInCWS(action, size - 1);
        Coordinate coord_pre = polyVertexInCWS(action, size - 2);
        // Shared handler that ends the tool when Close (button 0) is pressed; the arc and polyline
        // handlers both defer to it.
        final StatusView.ParamRunnable closeRunnable = new StatusView.ParamRunnable() {
            @Override
            public void run(int buttonIndex, String value) {
                if (buttonIndex == 0) {
                    OverlayManager.getInstance().setActiveAction(null);
                    updateInterface(true);
                    invalidateDrawView();
                }
            }
        };
        if (isArc) {
            // An odd vertex count (3, 5, ...) means the third point of the arc was just picked.
            // With an even count, it still waits for one.
            if (size % 2 == 0) {
                statusView.setStatusStringsWithButtons(Arrays.asList("Close", "Pick third point of arc"), Arrays.asList(0), closeRunnable);
                return;
            }
            // The chord runs from the newly picked third point back to the arc's start, two
            // vertices earlier. With five vertices, that is from vertex 4 to vertex 2.
            double dist = CoGoMath.InverseTaskDistance(cCoord, polyVertexInCWS(action, size - 3));
            // 3 is the position of "Store" in the strings.
            statusView.setStatusStringsWithButtons(
                    Arrays.asList("Close", __("H.Length:"), caf.heightToString(dist), "Store"),
                    Arrays.asList(0, 3),
                    new StatusView.ParamRunnable() {
                        @Override
                        public void run(int buttonIndex, String value) {
                            if (buttonIndex == 3)
                                storeDesignPoint(cCoord, statusView);
                            else
                                closeRunnable.run(buttonIndex, value);
                        }
                    });
            return;
        }
        // The bearing is in radians; the caption shows it in degrees, so 0.7854 shows as "45.000°".
        double ang = CoGoMath.InverseTaskBearing(coord_pre, cCoord);
        String angleLabel = __(" ∠ ");
        // In snap mode 3 with three or more vertices, the angle is relative to the previous
        // segment and marked " @ ". A typed angle gets the same offset added back.
        double offset = 0.0;
        // Example of snap mode 3: previous leg bearing 90°, current leg 135°, so the caption shows
        // 45.000° after " @ ".
        if (action.getSnapMode() == 3 && size > 2) {
            angleLabel = __(" @ ");
            offset = CoGoMath.InverseTaskBearing(polyVertexInCWS(action, size - 3), coord_pre);
            ang -= offset;
        }
        final double angleOffset = offset;
        // Locale.US keeps a dot as the decimal separator in the angle caption on any device
        // locale.
        String caption = String.format(Locale.US, "%.3f\u00b0", ang * 180.0 / Math.PI);
        // The button indices match positions in the strings: 0 "Close", 2 the length, 4 the angle
        // and 5 "Store".
        statusView.setStatusStringsWithButtons(
                Arrays.asList("Close", __("H.Length:"), caf.heightToString(CoGoMath.InverseTaskDistance(coord_pre, cCoord)), angleLabel, caption, "Store"),
                Arrays.asList(0, 2, 4, 5),
                new StatusView.ParamRunnable() {
                    @Override
                    public void run(int buttonIndex, String value) {
                        if (buttonIndex == 0) {
                            closeRunnable.run(buttonIndex, value);
                            return;
                        }
                        // The vertex count is read again at click time, because more vertices may
                        // have been added since this status was built.
                        int count = action.mapObject != null ? action.mapObject.getVertices().size() : 0;
                        // The last segment runs from the second-to-last vertex to the last one.
                        if (count < 2)
                            return;
                        ConvertAndFormat caf = ConvertAndFormat.getInstance();
                        Coordinate from = polyVertexInCWS(action, count - 2);
                        Coordinate to = polyVertexInCWS(action, count - 1);
                        Coordinate moved;
                        if (buttonIndex == 4) {
                            if (value.equals(""))
                                return;
                            // A typed angle in degrees becomes radians, with the snap-mode offset
                            // added back. For example, 30° typed after a leg at 90° gives an
                            // absolute bearing of 120°. The last vertex moves onto that bearing at
                            // the unchanged segment length.
                            double angle = DEG2RAD.Deg2Rad(caf.stringToAngle(value)) + angleOffset;
                            moved = CoGoMath.DirectTask(from, angle, 0.0, CoGoMath.InverseTaskDistance(from, to), 0.0);
                            // Angles larger than 0.01 rad become GripManager.alignmentAngle, which
                            // later drawing can align to.
                            if (Math.abs(angle) > 0.01)
                                GripManager.alignmentAngle = angle;
                        } else if (buttonIndex == 2) {
                            if (value.equals(""))
                                return;
                            // The segment keeps its bearing and only its length changes; the moved
                            // vertex keeps the height of the old last vertex.
                            moved = CoGoMath.DirectTask(from, CoGoMath.InverseTaskBearing(from, to), 0.0, caf.stringToHeight(value), 0.0);
                            moved.c[2] = to.c[2];
                        } else if (buttonIndex == 5) {
                            storeDesignPoint(to, statusView);
                            return;
                        } else
                            return;
                        // The moved point is in grid or CWS form and is converted to CWS before
                        // saving. The database is updated first, then the action's own copy of the
                        // last coordinate.
                        caf.toCWS(moved);
                        JobDB.getInstance().modifyComplexObjectVertex(action.mapObject, count - 1, moved.csid.guid, moved.lat(), moved.lon(), moved.alt());
                        action.modifyCoordinateAt(moved, action.coordinateCount() - 1);
                        MapComponent map = getMapFragment();
                        if (map != null)
                            map.updateComplex(action.mapObject);
                    }
                });
    }

    /**
     * A copy of vertex i of the action's object, in CWS grid when the CWS is geographical and
     * in the CWS otherwise.
     */
    public Coordinate polyVertexInCWS(PolyAction action, int i) {
        Coordinate c = ((PointMapItem) action.mapObject.getVertices().get(i)).getCoordinateClone();
        if (ConvertAndFormat.getInstance().getCWS().isGeographical())
            ConvertAndFormat.getInstance().toCWSGrid(c);
        else
            ConvertAndFormat.getInstance().toCWS(c);
        return c;
    }

    /**
     * Stores a copy of the coordinate as a design point under the job's next design point name.
     */
    public void storeDesignPoint(Coordinate coordinate, StatusView statusView) {
        String name = JobDB.getInstance().generateNextDesignPointNameForAdd("");
        // The caller's coordinate is cloned, so the status field's vertex is not changed by the
        // conversion to CWS.
        Coordinate c = coordinate.clone();
        ConvertAndFormat.getInstance().toCWS(c);
        JobDB.getInstance().addToJob(name, "", "", c);
        statusView.setStatusString(String.format("Design Point %s created!", name));
    }

    /**
     * Starts circle drawing from two or three picks. The CircleAction callback appends each pick
     * as a vertex. Once the action reports a radius and a center, vertex 0 is replaced by the
     * center, the radius is stored as the parameter, and the object is saved.
     */
    public void drawCircle(final boolean is3p) {

        MapComponent mapFragment = getMapFragment();

        // The circle object is created in the job (type 4) before any point is picked; the fourth
        // argument is the map's current color.
        final ComplexMapItem complexMapItem = JobDB.getInstance().addComplexObject(
                "",
                "",
                "",
                mapFragment.getCurrentColor(),
                4
        );

        StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);

        status.setStatusStringsWithButtons(
                Arrays.asList(
                        "Close",
                        __(is3p ? "Pick 3 points to define circle" : "Pick 2 points to define circle")),
                Arrays.asList(0),
                new StatusView.ParamRunnable() {
                    @Override
                    public void run(int i, String text) {
                        OverlayManager.getInstance().setActiveAction(null);
                        updateInterface(true);
                        invalidateDrawView();
                    }
                });

        // The callback returns early when the map, the action, the activity or the CircleAction
        // itself is gone.
        OverlayManager.getInstance().setActiveAction(new CircleAction(mapFragment, complexMapItem, mapFragment.getCurrentColor(), new Runnable() {
            @Override
            public void run() {

                if (getMapFragment() == null)
                    return;

                if (OverlayManager.getInstance().getActiveAction() == null) return;

                if (getActivity() == null) return;

                if (!(OverlayManager.getInstance().getActiveAction()  instanceof CircleAction))
                    return;
                final CircleAction  circleAction = (CircleAction) OverlayManager.getInstance().getActiveAction();
                // Three-point mode is set again on every callback, matching the setting made right
                // after the action is installed below.
                if (is3p)
                    circleAction.setCircleActionMode(1);

                Coordinate coordinate = circleAction.getLastCoordinate();
                MapItem mapItem = circleAction.getLastMapItem();

                VSComplexObject vSComplexObject = (VSComplexObject) circleAction.mapObject;

                VSVertex vrtx = new VSVertex(coordinate);
                // A pick snapped to a map item also records a reference to that item by database
                // type and id.
                if (mapItem != null) {
                    vrtx.point = new VSPointReference(mapItem.getDbType() , mapItem.getDbId());
                }
                if (vSComplexObject.vertices != null)
                    vSComplexObject.vertices.add(vrtx);

                double radius = circleAction.getRadius();
                Coordinate center = circleAction.getCenter();

                // Once a radius and a center exist, the first vertex is replaced by the center.
                // For example, after picks A and B the list goes from [A, B] to [center, B], with
                // parameter set to the radius.
                if (radius > 0 && center != null){
                    vSComplexObject.parameter = radius;
                    if (vSComplexObject.vertices.size() > 0)
                        vSComplexObject.vertices.remove(0);
                    vSComplexObject.vertices.add(0, new VSVertex(center));

                    JobDB.getInstance().updateComplexObject(vSComplexObject.dbid,vSComplexObject, true);
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MapComponent mapFragment = getMapFragment();
                        final StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);
                        // The status bar offers Close and a Radius field at index 2, prefilled
                        // with the action's radius to three decimals.
                        status.setStatusStringsWithButtons(
                                Arrays.asList(
                                        "Close",
                                        __("Radius:"),
                                        String.format("%.3f", circleAction.getRadius()),
                                        ""
                                ),
                                Arrays.asList(0,2),
                                new StatusView.ParamRunnable() {
                                    @Override
                                    public void run(int i, String text) {

                                        MapComponent mapFragment2 = getMapFragment();

                                        if (i == 0) {
                                            OverlayManager.getInstance().setActiveAction(null);
                                            updateInterface(true);
                                            invalidateDrawView();
                                            return;
                                        } else if (i == 2 && text != null && text.trim().length() > 0 && circleAction.getCenter() != null) {
                                            VSComplexObject vsComplexObject = (VSComplexObject) circleAction.mapObject;
                                            Coordinate center = circleAction.getCenter();

                                            ConvertAndFormat cf = ConvertAndFormat.getInstance();
                                            // A typed radius that does not parse as a number (NaN)
                                            // is ignored, and the circle keeps its current radius.
                                            double h = cf.stringToHeight(text);
                                            if(Double.isNaN(h))return;
                                            circleAction.setRadius(h);
                                            vsComplexObject.parameter = h;

                                            if (vsComplexObject.vertices.size() > 0)
                                                vsComplexObject.vertices.remove(0);
                                            vsComplexObject.vertices.add(0, new VSVertex(center));

                                            // When only the center remains, a second vertex is
                                            // added east of it by the radius, so the object still
                                            // holds a point on the circle. For example, a center
                                            // at E 1000 with radius 5 gives a point at E 1005.
                                            if (vsComplexObject.vertices.size() == 1) {
                                                Coordinate c = center.clone();
                                                c.setE(c.e() + h);
                                                VSVertex vs = new VSVertex(c);
                                                vsComplexObject.vertices.add(vs);
                                            }

                                            JobDB.getInstance().updateComplexObject(vsComplexObject.dbid,vsComplexObject, true);
                                        } else if (i == 3) {

                                            status.setStatusString("Tap 3 Point For Circle");

                                            circleAction.setCircleActionMode(1);

                                            if (!(circleAction.getRadius() > 0) || circleAction.getCenter() == null)
                                                return;

                                            VSComplexObject vsComplexObject = (VSComplexObject) circleAction.mapObject;
                                            vsComplexObject.parameter = circleAction.getRadius();

                                            JobDB.getInstance().updateComplexObject(vsComplexObject.dbid, vsComplexObject, true);
                                        } else {
                                            return;
                                        }

                                        mapFragment2.updateComplex(circleAction.mapObject);

                                    }
                                });


                        // The first status build also redraws the circle, using the vertices just
                        // updated.
                        mapFragment.updateComplex(circleAction.mapObject);

                    }
                });
            }

        }));
        // Installed right after the action so that the very first pick is already handled in
        // three-point mode.
        final CircleAction  circleAction = (CircleAction) OverlayManager.getInstance().getActiveAction();
        if (is3p)
            circleAction.setCircleActionMode(1);
    }

    /**
     * Creates a design point at a tapped map position, then offers Close, or Info (Stake in point
     * stakeout with a GPS fix). Either button ends the tool; Info/Stake first opens the point
     * editor.
     */
    public void pointAction() {

        MapComponent mapFragment = getMapFragment();
        if (mapFragment == null)
            return;

        StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);
        status.setStatusStringsWithButtons(
                Arrays.asList("Close", __("Tap on Map To Create Point")),
                Arrays.asList(0),
                new StatusView.ParamRunnable() {
                    @Override
                    public void run(int i, String text) {
                        OverlayManager.getInstance().setActiveAction(null);
                        updateInterface(true);
                        invalidateDrawView();
                    }
                });

        OverlayManager.getInstance().setActiveAction(new ScrPoint(mapFragment, getActivity(), new Runnable() {
            @Override
            public void run() {
                if (getMapFragment() == null)
                    return;

                StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);

                ScrPoint scrPoint = (ScrPoint) OverlayManager.getInstance().getActiveAction();

                Coordinate c = scrPoint.getPosition().clone();

                // The tapped position is cloned and converted to CWS before it is stored, so the
                // action's own position is left unchanged.
                ConvertAndFormat.getInstance().toCWS(c);

                String pointName = "p1";
                // Names start at "p1" and are advanced with NameGenerator until no design point
                // has that name.
                while (JobDB.getInstance().findDesignPoint(pointName) != null) {
                    pointName = NameGenerator.generateNextName(pointName);
                }
                final DesignPoint designPoint = new DesignPoint();
                designPoint.name = pointName;
                designPoint.setCoordinates(c);
                JobDB.getInstance().storeDesignPoint(designPoint);

                String strS = __("Info");
                List<String> strings;
                MapCurrentPositionListener positionlistener = MapCurrentPositionProvider.getCurrentPositionListener();
                boolean isGPS = positionlistener != null && positionlistener.hasCurrentEpoch();

                if (SurveySettings.getInstance().isPointStakeout() && isGPS) {
                    strS = __("Stake");
                }

                // The zero test uses the height of the original tapped position. At exactly 0 the
                // readout shows two numbers, otherwise three.
                if (scrPoint.getPosition().c[2] == 0)
                    strings = Arrays.asList("Close",
                            String.format(__("%1$.3f : %2$.3f"), c.lat(), c.lon()),
                            strS);
                else
                    strings = Arrays.asList("Close",
                            String.format(__("%1$.3f : %2$.3f : %3$.3f"), c.lat(), c.lon(), c.alt()),
                            strS);

                status.setStatusStringsWithButtons(
                        strings,
                        Arrays.asList(0, 2),
                        new StatusView.ParamRunnable() {
                            @Override
                            public void run(int i, String text) {

                                SurveySettings.getInstance();
                                getMapFragment();

                                MapCurrentPositionListener positionlistener = MapCurrentPositionProvider.getCurrentPositionListener();
                                if (positionlistener != null)
                                    positionlistener.hasCurrentEpoch();

                                // Button 2 opens the point editor; Close and button 2 then both
                                // clear the tool. Other indices return and leave the tool running.
                                if (i == 2) {
                                    PointsFragment.editPoint(getActivity(), designPoint);
                                } else if (i != 0) {
                                    return;
                                }
                                OverlayManager.getInstance().setActiveAction(null);
                                updateInterface(true);
                                invalidateDrawView();
                            }
                        });

                updateInterface(true);
                invalidateDrawView();
            }
        }));
    }

    /**
     * Reads the coordinate at a tapped map position. In point stakeout with a GPS fix, Stake turns
     * it into the stakeout target; otherwise Store opens a new design point prefilled with it.
     */
    public void positionAction() {

        MapComponent mapFragment = getMapFragment();
        if (mapFragment == null)
            return;

        StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);
        status.setStatusStringsWithButtons(
                Arrays.asList("Close", __("Tap on Map To Get Position")),
                Arrays.asList(0),
                new StatusView.ParamRunnable() {
                    @Override
                    public void run(int i, String text) {
                        OverlayManager.getInstance().setActiveAction(null);
                        updateInterface(true);
                        invalidateDrawView();
                    }
                });

        OverlayManager.getInstance().setActiveAction(new ScrPos(getMapFragment(), getActivity(), new Runnable() {
            @Override
            public void run() {
                if (getMapFragment() == null)
                    return;

                StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);

                final ScrPos scrPos = (ScrPos) OverlayManager.getInstance().getActiveAction();

                // The clone is converted to CWS once and then shared by the readout, the target
                // and the editor extras.
                final Coordinate c = scrPos.getPosition().clone();

                ConvertAndFormat.getInstance().toCWS(c);

                String strS = __("Store");
                List<String> strings;
                MapCurrentPositionListener positionlistener = MapCurrentPositionProvider.getCurrentPositionListener();
                boolean isGPS = positionlistener != null && positionlistener.hasCurrentEpoch();

                if (SurveySettings.getInstance().isPointStakeout() && isGPS) {
                    strS = __("Stake");
                }

                if (scrPos.getPosition().c[2] == 0)
                    strings = Arrays.asList("Close",
                            String.format(__("%1$.3f : %2$.3f"), c.lat(), c.lon()),
                            strS);
                else
                    strings = Arrays.asList("Close",
                            String.format(__("%1$.3f : %2$.3f : %3$.3f"), c.lat(), c.lon(), c.alt()),
                            strS);

                invalidateDrawView();

                status.setStatusStringsWithButtons(
                        strings,
                        Arrays.asList(0, 2),
                        new StatusView.ParamRunnable() {
                            @Override
                            public void run(int i, String text) {

                                SurveySettings ss = SurveySettings.getInstance();
                                MapComponent mapFragment = getMapFragment();

                                MapCurrentPositionListener positionlistener = MapCurrentPositionProvider.getCurrentPositionListener();
                                boolean isGPS = positionlistener != null && positionlistener.hasCurrentEpoch();

                                // Stake requires point stakeout and a current epoch at press time;
                                // these are checked again because the fix may have changed since
                                // the readout was built.
                                if (i == 2 && ss != null && ss.isPointStakeout() && isGPS) {
                                    String[] values = ConvertAndFormat.getInstance().coordinateToStrings(c.clone());

                                    SelectedPoint sp = new SelectedPoint();
                                    sp.setCooordinate(c);
                                    // The target is named from the formatted coordinate values as
                                    // "N:<first>E:<second>" and tagged as a DESIGN source.
                                    sp.name = "N:" + values[0] + "E:" + values[1];
                                    sp.code = "";
                                    sp.description = "";
                                    sp.dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);
                                    if (_setTargetInterface != null) _setTargetInterface.setTargetFromMap(sp);


                                    OverlayManager.getInstance().setActiveAction(null);
                                    updateInterface(true);

                                } else if (i == 2) {
                                    // Without stakeout, the design-point editor opens as a new
                                    // point prefilled with X, Y and Z; its result returns to this
                                    // fragment with request code 45.
                                    Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                    intent.putExtra("PointType", "design");
                                    intent.putExtra("IsNewPoint", true);
                                    intent.putExtra("InitX", c.lat());
                                    intent.putExtra("InitY", c.lon());
                                    intent.putExtra("InitZ", c.alt());
                                    startActivityForResult(intent, 45);
                                } else if (i == 0) {
                                    OverlayManager.getInstance().setActiveAction(null);
                                    updateInterface(true);
                                    invalidateDrawView();
                                }
                            }
                        });
            }
        }));
    }
    /**
     * Measures the horizontal distance between picked points. More opens LineInfoActivity for the
     * ScrLine; Close ends the tool.
     */
    public void distanceAction() {

        MapComponent mapFragment = getMapFragment();
        if (mapFragment == null)
            return;

        StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);
        status.setStatusStringsWithButtons(
                Arrays.asList("Close", __("Tap on Map To Get Distance")),
                Arrays.asList(0),
                new StatusView.ParamRunnable() {
                    @Override
                    public void run(int i, String text) {
                        OverlayManager.getInstance().setActiveAction(null);
                        updateInterface(true);
                        invalidateDrawView();
                    }
                });

        OverlayManager.getInstance().setActiveAction(new ScrLine(getMapFragment(), getActivity(), new Runnable() {
            @Override
            public void run() {
                if (getMapFragment() == null)
                    return;
                // Returns when this fragment's view has no status view, before the activity's
                // status view is used.
                if (findViewById(R.id.statusView) == null)
                    return;
                StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);

                final ScrLine line = (ScrLine) OverlayManager.getInstance().getActiveAction();

                invalidateDrawView();
                List<String> strings = Arrays.asList("Close", String.format(__("Horizontal Length: %s"),
                        line.textString), __("More"));
                if (status != null) {
                    status.setStatusStringsWithButtons(
                            strings,
                            Arrays.asList(0, 2),
                            new StatusView.ParamRunnable() {
                                @Override
                                public void run(int i, String text) {

                                    if (i == 2) {
                                        Intent intent = new Intent(getActivity(), LineInfoActivity.class);
                                        // LineInfoActivity gets the line through a static field on
                                        // LineInfoPreferenceFragment, which is set just before the
                                        // activity starts.
                                        LineInfoPreferenceFragment.lineObject = line;
                                        startActivity(intent);
                                    }else if (i == 0) {
                                        OverlayManager.getInstance().setActiveAction(null);
                                        updateInterface(true);
                                        invalidateDrawView();
                                    }
                                }
                            });
                }
            }
        }));
    }
    /**
     * Measures area and perimeter of picked points. More offers editing the points in a selection
     * list, or storing every node as a design point.
     */
    public void areaAction() {

        final MapComponent mapFragment = getMapFragment();
        if (mapFragment == null)
            return;

        StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);
        status.setStatusStringsWithButtons(
                Arrays.asList("Close", __("Tap on Map To Get Area")),
                Arrays.asList(0),
                new StatusView.ParamRunnable() {
                    @Override
                    public void run(int i, String text) {
                        OverlayManager.getInstance().setActiveAction(null);
                        updateInterface(true);
                        invalidateDrawView();
                    }
                });

        OverlayManager.getInstance().setActiveAction(new ScrArea(mapFragment, getActivity(), new Runnable() {
            @Override
            public void run() {
                if (getMapFragment() == null)
                    return;

                StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);

                final ScrArea act = (ScrArea) OverlayManager.getInstance().getActiveAction();

                // Fewer than two points asks for two more, exactly two asks for one more, and
                // three or more show area and perimeter.
                if (act.getCoordinates().size() < 2) {
                    status.setStatusString("Click 2 points to get Area");
                    return;
                }
                if (act.getCoordinates().size() < 3) {
                    status.setStatusString("Click 1 point to get Area");
                    return;
                }

                List<String> strings = Arrays.asList(
                        "Close",
                        String.format(__("S: %s P: %s"), act.getAreaString(), act.getPerimeterString()),
                        __("More"));
                status.setStatusStringsWithButtons(
                        strings,
                        Arrays.asList(0, 2),
                        new StatusView.ParamRunnable() {
                            @Override
                            public void run(int i, String text) {

                                // Close ends the tool; button 2, More, opens the choice dialog.
                                // The dialog's third entry closes only the dialog.
                                if (i == 0) {
                                    OverlayManager.getInstance().setActiveAction(null);
                                    updateInterface(true);
                                    invalidateDrawView();
                                    return;
                                }
                                AlertDialog.Builder entDialogbuild = new AlertDialog.Builder(getActivity());
                                entDialogbuild.setTitle(String.format((__("What to do with selected area?"))));
                                List<String> entDialogArr = new ArrayList<String>(Arrays.asList(
                                        __("Edit"),
                                        __("Create Node Points"),
                                        "Close"
                                ));

                                entDialogbuild.setItems(entDialogArr.toArray(new CharSequence[entDialogArr.size()]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (which == 0) {
                                            // edit
                                            Intent intent = new Intent(getActivity(), SelectionListActivity.class);
                                            // The points go to SelectionListActivity through its
                                            // static resultArray, and the result returns with
                                            // request code 49.
                                            SelectionListActivity.resultArray = castToObjectArrayList(((ScrArea) act).getCoordinates());
                                            startActivityForResult(intent, 49);
                                        }

                                        if (which == 1) {
                                            // ask for the first point name and store the area nodes as design points
                                            showInputNamePopup( new InputPopup.InputRunnable() {

                                                @Override
                                                public void run(String input) {
                                                    ArrayList<Coordinate> coordinates = ((ScrArea) act).getCoordinates();

                                                    // The typed text names the first node. Each later
                                                    // node starts from the previous name and is advanced
                                                    // with NameGenerator until it is free.
                                                    String pointName = input;
                                                    for (int i = 0; i < coordinates.size(); i++) {

                                                        while (JobDB.getInstance().findDesignPoint(pointName) != null) {
                                                            pointName = NameGenerator.generateNextName(pointName);
                                                        }
                                                        DesignPoint dp = new DesignPoint();
                                                        dp.name = pointName;

                                                        Coordinate c = coordinates.get(i).clone();
                                                        ConvertAndFormat.getInstance().toWGS84(c);
                                                        dp.setCoordinates(coordinates.get(i));

                                                        JobDB.getInstance().storeDesignPoint(dp);

                                                        // resetPoints runs after each node is stored, so the
                                                        // map shows every new design point.
                                                        resetPoints();
                                                    }
                                                }
                                            });

                                        }
                                    }
                                });

                                AlertDialog dialog = entDialogbuild.create();
                                dialog.show();
                            }
                        });
            }
        }));
        // The interface refresh moves the buttons into the area-tool layout with undo visible.
        updateInterface(true);
        invalidateDrawView();
    }

    /**
     * COGO traverse. After two picked points, the user types a distance and an angle, and a new
     * point is computed from the last point. The angle is measured from the direction of the last
     * leg. Store opens a new design point at the computed position.
     */
    public void cogoTraverse() {

        final MapComponent mapFragment = getMapFragment();
        if (mapFragment == null)
            return;

        OverlayManager.getInstance().setActiveAction(new CogoTraverse(getMapFragment(), getActivity(), new Runnable() {
            @Override
            public void run() {
                if (getMapFragment() == null)
                    return;

                final CogoTraverse act = (CogoTraverse) OverlayManager.getInstance().getActiveAction();

                final StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);

                // Until the action holds two line points, only Close is offered and the pick
                // prompt stays.
                if (act.getLineCoordinates() != null && act.getLineCoordinates().length > 1) {
                    Coordinate[] a = act.getLineCoordinates();
                    final Coordinate p1 = a[a.length - 1];
                    final Coordinate p2 = a[a.length - 2];

                    List<String> strings = Arrays.asList(String.format(__("Pick Point:")));
                    strings =
                            Arrays.asList("Close",
                                    __("Traverse:"),
                                    ConvertAndFormat.getInstance().heightToStringWithUnits(0.0, 1),
                                    __("Angle:"),
                                    "0.0\u00b0",
                                    __("Store")
                            );
                    // Editable fields sit at indices 2 (distance) and 4 (angle), and Store at 5.
                    status.setStatusStringsWithButtons(
                            strings,
                            Arrays.asList(0, 2, 4, 5),
                            new StatusView.ParamRunnable() {
                                @Override
                                public void run(int i, String text) {
                                    if (i == 5) {
                                        Coordinate coordinate = null;
                                        if (act != null && act.getTraverseCoord() != null)
                                        {
                                            coordinate = act.getTraverseCoord();
                                            coordinate  = coordinate.clone();
                                        }

                                        if (coordinate != null) {
                                            ConvertAndFormat.getInstance().toCWS(coordinate);
                                            Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                            intent.putExtra("PointType", "design");
                                            intent.putExtra("IsNewPoint", true);
                                            intent.putExtra("InitX", coordinate.lat());
                                            intent.putExtra("InitY", coordinate.lon());
                                            intent.putExtra("InitZ", coordinate.alt());
                                            startActivityForResult(intent, 45);

                                        }
                                    } else if (i == 0) {
                                        OverlayManager.getInstance().setActiveAction(null);
                                        updateInterface(true);
                                        invalidateDrawView();
                                    }
                                    // Store and Close fall through to here; an empty text ends the
                                    // handler before any new computation.
                                    if (text.equals("")) return;

                                    if (i == 2 || i == 4) {

                                        // The distance is read from entry 1 and the angle from
                                        // entry 3 of getStatusStrings, so either field's edit
                                        // recomputes with both values.
                                        List<String> items = status.getStatusStrings();

                                        if (items.size() > 3) {

                                            ConvertAndFormat cf = ConvertAndFormat.getInstance();

                                            double dist = 0;
                                            if (!items.get(1).equals(""))
                                                dist = cf.stringToHeight(items.get(1));
                                            double angle = 0;
                                            if (!items.get(3).equals(""))
                                                angle = cf.stringToAngle(items.get(3))/180*Math.PI;

                                            // A value that does not parse as a number (NaN) leaves
                                            // the traverse point unchanged.
                                            if (Double.isNaN(dist) ||
                                                    Double.isNaN(angle))
                                                return;

                                            Coordinate[] a = act.getLineCoordinates();
                                            Coordinate p1 = a[a.length - 1].clone();
                                            Coordinate p2 = a[a.length - 2].clone();
                                            cf.toCWSGrid(p1);
                                            cf.toCWSGrid(p2);
                                            // Bearing p2→p1 plus the typed angle: 0° continues
                                            // straight along the last leg. For example, a leg at
                                            // 90° with 90° typed heads at 180° for the typed
                                            // distance, in CWS grid.
                                            Coordinate a2 = CoGoMath.DirectTask(p1, CoGoMath.InverseTaskBearing(p2,p1) + angle, 0,dist,0);
                                            act.setTarverseCoord(a2);
                                            invalidateDrawView();
                                        }
                                    }
                                }
                            });
                } else {
                    status.setStatusStringsWithButtons(
                            Arrays.asList("Close", __("Pick 2 Points On Map")),
                            Arrays.asList(0),
                            new StatusView.ParamRunnable() {
                                @Override
                                public void run(int i, String text) {
                                    if (i == 0) {
                                        OverlayManager.getInstance().setActiveAction(null);
                                        updateInterface(true);
                                        invalidateDrawView();
                                    }
                                }
                            });
                }
            }
        }));

        // The pick prompt is set after the action is installed and shows until the first callback
        // replaces it.
        StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);
        status.setStatusStringsWithButtons(
                Arrays.asList("Close", __("Pick 2 Points On Map")),
                Arrays.asList(0),
                new StatusView.ParamRunnable() {
                    @Override
                    public void run(int i, String text) {
                        if (i == 0) {
                            OverlayManager.getInstance().setActiveAction(null);
                            updateInterface(true);
                            invalidateDrawView();
                        }
                    }
                });
    }
    /**
     * Two-distance intersection. After two center points, the user types two radii; when the
     * action reports intersections, the status switches to Select nearest and Store, and Store
     * opens a new design point at the first intersection.
     */
    public void cogoDistance() {

        final MapComponent mapFragment = getMapFragment();
        if (mapFragment == null)
            return;

        StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);
        status.setStatusStringsWithButtons(
                Arrays.asList("Close", __("Pick 2 Points of circle centers")),
                Arrays.asList(0),
                new StatusView.ParamRunnable() {
                    @Override
                    public void run(int i, String text) {
                        if (i == 1) {
                            OverlayManager.getInstance().setActiveAction(null);
                            updateInterface(true);
                            invalidateDrawView();
                        }
                    }
                });

        OverlayManager.getInstance().setActiveAction(new CogoCircles(getMapFragment(), getActivity(), new Runnable() {
            @Override
            public void run() {

                if (getMapFragment() == null)
                    return;

                final CogoCircles act = (CogoCircles) OverlayManager.getInstance().getActiveAction();

                final StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);

                // Once exactly one intersection exists, a later callback returns early and leaves
                // the current status in place.
                if (act.getIntersectionCoord() != null &&
                        act.getIntersectionCoord().length == 1)
                    return;

                if (act.getBaseCoordinates() != null && act.getBaseCoordinates().length > 1) {

                    status.setStatusStringsWithButtons(
                            // first string is Cancel button
                            Arrays.asList("Close",
                                    __("Radius 1:"),
                                    "0.0",
                                    __("Radius 2:"),
                                    "0.0"),
                            Arrays.asList(0, 2, 4),
                            new StatusView.ParamRunnable() {
                                @Override
                                public void run(int i, String text) {


                                    if (i == 0) {
                                        OverlayManager.getInstance().setActiveAction(null);
                                        updateInterface(true);
                                        invalidateDrawView();
                                    }


                                    // An empty text ends the handler, after a Close press has been
                                    // handled.
                                    if (text.equals("")) return;

                                    if ( i == 2 || i == 4) {

                                        List<String> items = status.getStatusStrings();

                                        ConvertAndFormat cf = ConvertAndFormat.getInstance();
                                        // Each radius is read from its own entry and applied only
                                        // when it is non-empty and parses as a number, so typing
                                        // one radius keeps the other.
                                        if (!items.get(1).equals("")) {
                                            double dist = cf.stringToHeight(items.get(1));
                                            if(!Double.isNaN(dist)){
                                                act.setRadius1(dist);
                                            }
                                        }

                                        if (!items.get(3).equals("")) {
                                            double dist = cf.stringToHeight(items.get(3));
                                            if(!Double.isNaN(dist)){
                                                act.setRadius2(dist);
                                            }
                                        }


                                        if (act.getIntersectionCoord() != null &&
                                                act.getIntersectionCoord().length > 0) {

                                            status.setStatusStringsWithButtons(
                                                    // first string is Cancel button
                                                    Arrays.asList("Close",
                                                            __("Select nearest"),
                                                            __("Store")
                                                    ),
                                                    Arrays.asList(0, 2),
                                                    new StatusView.ParamRunnable() {
                                                        @Override
                                                        public void run(int i, String text) {

                                                            if (i == 0) {
                                                                OverlayManager.getInstance().setActiveAction(null);
                                                                updateInterface(true);
                                                                invalidateDrawView();

                                                            }
                                                            if (i == 2 && act.getIntersectionCoord() != null && act.getIntersectionCoord().length > 0) {


                                                                // Store uses the first intersection, cloned and
                                                                // converted to CWS, and starts the editor with
                                                                // request code 0.
                                                                Coordinate coordinate = act.getIntersectionCoord()[0].clone();
                                                                if (coordinate != null) {

                                                                    ConvertAndFormat.getInstance().toCWS(coordinate);

                                                                    Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                                                    intent.putExtra("PointType", "design");
                                                                    intent.putExtra("IsNewPoint", true);
                                                                    intent.putExtra("InitX", coordinate.lat());
                                                                    intent.putExtra("InitY", coordinate.lon());
                                                                    intent.putExtra("InitZ", coordinate.alt());
                                                                    startActivityForResult(intent, 0);
                                                                }
                                                            }
                                                        }

                                                    });
                                        }

                                        invalidateDrawView();
                                    }
                                }
                            });
                }
            }
        }));
    }
    /**
     * Intersection of two selected lines. Taps first add objects under the tap to the selection;
     * once lines are selected, a tap picks one of the intersections the action finds, and Store
     * opens a new design point there. The Teigha map selects asynchronously and takes its own
     * branch.
     */
    public void cogoIntersection() {

        final MapComponent mFragment  = getMapFragment();
        if (mFragment == null)
            return;

        StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);
        status.setStatusStringsWithButtons(
                Arrays.asList("Close",
                        __("Select 2 lines to compute intersections")),
                Arrays.asList(0),
                new StatusView.ParamRunnable() {
                    @Override
                    public void run(int i, String text) {
                        if (i == 0) {
                            OverlayManager.getInstance().setActiveAction(null);
                            // Close also calls addToSelection(null) on the map, alongside clearing
                            // the action.
                            mFragment.addToSelection(null);
                            updateInterface(true);
                            invalidateDrawView();
                        }
                    }
                });

        OverlayManager.getInstance().setActiveAction(new CogoIntersection(mFragment, getActivity(), new Runnable() {
            @Override
            public void run() {

                final MapComponent mapFragment2  = getMapFragment();
                if (mapFragment2 == null)
                    return;

                final CogoIntersection act = (CogoIntersection) OverlayManager.getInstance().getActiveAction();

                final StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);

                // The Teigha map reports a hit through a SelectionRunnable. The result is either a
                // map item or a flat array of coordinates, and intersections are recomputed inside
                // that callback.
                if (mapFragment2 instanceof JavadTeighaMapFragment) {
                    status.setStatusStringsWithButtons(
                            Arrays.asList("Close",
                                    __("Select 2 lines to compute intersections")),
                            Arrays.asList(0),
                            new StatusView.ParamRunnable() {
                                @Override
                                public void run(int i, String text) {

                                    OverlayManager.getInstance().setActiveAction(null);
                                    mapFragment2.addToSelection(null);
                                    updateInterface(true);
                                    invalidateDrawView();
                                }
                            });
                    if (mapFragment2.getSelectedObjects() == null || mapFragment2.getSelectedObjects().size() < 2)
                        mapFragment2.selectAtPoint(act.getLastPosition(), new SelectionRunnable() {
                            @Override
                            public void run(Object obj) {
                                if (obj != null && obj instanceof double[]) {
                                    // flat array of (y, x, z) triples
                                    double[] pnts = (double[]) obj;
                                    CSGUID cs_guid =   ConvertAndFormat.getInstance().getCWS().csid ;

                                    VSComplexObject vSComplexObject = new VSComplexObject();
                                    for (int i = 0; i < pnts.length / 3; i++) {
                                        // Each triple is stored with its first two values swapped,
                                        // in the current CWS. For example, {10, 20, 5} becomes
                                        // Coordinate(cs, 20, 10, 5).
                                        Coordinate c =   new Coordinate(cs_guid, pnts[3*i + 1], pnts[3*i], pnts[3*i + 2]) ;
                                        VSVertex vs= new VSVertex(c);
                                        vSComplexObject.addVertex(vs);
                                    }
                                    // The array becomes a temporary VSComplexObject that is only
                                    // added to the selection and is not stored in the job.
                                    mapFragment2.addToSelection(vSComplexObject);
                                }
                                else
                                    if (obj != null)
                                        mapFragment2.addToSelection((ComplexMapItem) obj);

                                if (mapFragment2.getSelectedObjects() != null && mapFragment2.getSelectedObjects().size() > 0) {
                                    act.findIntersections(
                                            (ComplexMapItem[]) mapFragment2.getSelectedObjects().toArray(new ComplexMapItem[mapFragment2.getSelectedObjects().size()]));
                                }
                            }
                        });
                    return;
                }

                ComplexMapItem complexMapItem = null;
                // With two or more objects already selected, no selection is made, so the tap is
                // treated as picking an intersection.
                if (mapFragment2.getSelectedObjects() != null && mapFragment2.getSelectedObjects().size() >= 2) {
                    // two lines already selected

                } else
                {
                    status.setStatusStringsWithButtons(
                            Arrays.asList("Close",
                                    __("Select 2 lines to compute intersections")),
                            Arrays.asList(0),
                            new StatusView.ParamRunnable() {
                                @Override
                                public void run(int i, String text) {

                                    OverlayManager.getInstance().setActiveAction(null);
                                    mapFragment2.addToSelection(null);
                                    updateInterface(true);
                                    invalidateDrawView();
                                }
                            });

                    complexMapItem = mapFragment2.selectAtPoint(act.getLastPosition());
                }


                // A hit object joins the selection. A miss, or an already complete selection, uses
                // the tap to choose among the computed intersections.
                if (complexMapItem != null)
                    mapFragment2.addToSelection(complexMapItem);
                else
                {
                    if (act.getLastPosition() != null)
                        act.selectIntersectionPoint(act.getLastPosition());

                    if (act.getSelectedIntersection() != null) {

                        status.setStatusStringsWithButtons(
                                // first string is Cancel button
                                Arrays.asList("Close",
                                        __("Pick To select intersection"),
                                        __("Store")
                                ),
                                Arrays.asList(0, 2),
                                new StatusView.ParamRunnable() {
                                    @Override
                                    public void run(int i, String text) {

                                        if (i == 0) {
                                            OverlayManager.getInstance().setActiveAction(null);
                                            mapFragment2.addToSelection(null);
                                            updateInterface(true);
                                            invalidateDrawView();
                                            return;
                                        }else
                                        if (act.getSelectedIntersection() != null) {


                                            // The chosen intersection is cloned, converted to CWS
                                            // and opened in the editor with request code 0.
                                            Coordinate coordinate = act.getSelectedIntersection().clone();
                                            if (coordinate != null) {

                                                ConvertAndFormat.getInstance().toCWS(coordinate);

                                                Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                                intent.putExtra("PointType", "design");
                                                intent.putExtra("IsNewPoint", true);
                                                intent.putExtra("InitX", coordinate.lat());
                                                intent.putExtra("InitY", coordinate.lon());
                                                intent.putExtra("InitZ", coordinate.alt());
                                                startActivityForResult(intent, 0);
                                            }
                                        }
                                    }

                                });
                    } else {
                        status.setStatusStringsWithButtons(
                                // first string is Cancel button
                                Arrays.asList("Close",
                                        __("Pick to intersection point")
                                ),
                                Arrays.asList(0
                                ),
                                new StatusView.ParamRunnable() {
                                    @Override
                                    public void run(int i, String text) {

                                        OverlayManager.getInstance().setActiveAction(null);
                                        mapFragment2.addToSelection(null);
                                        updateInterface(true);
                                        invalidateDrawView();
                                    }

                                });
                    }

                }


                // Intersections are recomputed from the whole selection after each tap on the
                // non-Teigha path.
                if (mapFragment2.getSelectedObjects() != null && mapFragment2.getSelectedObjects().size() > 0) {
                    act.findIntersections(
                            (ComplexMapItem[]) mapFragment2.getSelectedObjects().toArray(new ComplexMapItem[mapFragment2.getSelectedObjects().size()]));
                }
            }
        }));
    }
    /**
     * Offset from a baseline. After two baseline points, the user types a distance along the line
     * and an offset across it. With one result, Store opens a new design point; with two, the
     * status switches to Select side and Add design.
     */
    public void cogoOffset() {

        final MapComponent mapFragment = getMapFragment();
        if (mapFragment == null)
            return;

        StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);
        status.setStatusStringsWithButtons(
                Arrays.asList("Close", __("Pick 2 points of baseline")),
                Arrays.asList(0, 2),
                new StatusView.ParamRunnable() {
                    @Override
                    public void run(int i, String text) {
                        if (i == 0) {
                            OverlayManager.getInstance().setActiveAction(null);
                            updateInterface(true);
                            invalidateDrawView();
                        }

                    }
                });

        OverlayManager.getInstance().setActiveAction(new CogoOffset(getMapFragment(), getActivity(), new Runnable() {
            @Override
            public void run() {

                if (getMapFragment() == null)
                    return;

                final CogoOffset act = (CogoOffset) OverlayManager.getInstance().getActiveAction();

                final StatusView status = (StatusView) getActivity().findViewById(R.id.statusView);

                // Once exactly one offset point exists, a later callback returns early, which
                // keeps the editable status in place.
                if (act.getOffsetCoord() != null &&
                        act.getOffsetCoord().length == 1)
                    return;

                if (act.getLineCoordinates() != null && act.getLineCoordinates().length > 1) {

                    Coordinate point1 = act.getLineCoordinates()[0].clone();
                    Coordinate point2 = act.getLineCoordinates()[1].clone();
                    ConvertAndFormat.getInstance().toCWSGrid(point1);
                    ConvertAndFormat.getInstance().toCWSGrid(point2);
                    // The default Along value is the baseline length in CWS grid. For example,
                    // points at (N 0, E 0) and (N 30, E 40) give 50.
                    double dist = CoGoMath.distanceBetween(point1.lat(), point1.lon(), point2.lat(), point2.lon());
                    String where = ConvertAndFormat.getInstance().heightToStringShort(dist);

                    status.setStatusStringsWithButtons(
                            // first string is Cancel button
                            Arrays.asList(
                                    "Close",
                                    __("Along:"),
                                    where,
                                    __("Offset:"),
                                    "0.0",
                                    __("Store")
                            ),
                            Arrays.asList(0, 2, 4, 5),
                            new StatusView.ParamRunnable() {
                                @Override
                                public void run(int i, String text) {

                                    // Store works only when exactly one offset point exists; the
                                    // point is converted to CWS and opened with request code 0.
                                    if (i == 5 && act.getOffsetCoord() != null && act.getOffsetCoord().length == 1) {
                                        if (act.getOffsetCoord() != null &&
                                                act.getOffsetCoord().length > 0) {


                                            Coordinate coordinate = act.getOffsetCoord()[0].clone();
                                            if (coordinate != null) {


                                                ConvertAndFormat.getInstance().toCWS(coordinate);

                                                Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                                intent.putExtra("PointType", "design");
                                                intent.putExtra("IsNewPoint", true);
                                                intent.putExtra("InitX", coordinate.lat());
                                                intent.putExtra("InitY", coordinate.lon());
                                                intent.putExtra("InitZ", coordinate.alt());
                                                startActivityForResult(intent, 0);
                                            }
                                        }

                                    } else if (i == 0) {
                                        OverlayManager.getInstance().setActiveAction(null);
                                        updateInterface(true);
                                        invalidateDrawView();
                                    }


                                    if (text.equals(""))
                                        return;

                                    if ( i == 2|| i == 4) {

                                        status.getStatusStrings();

                                        ConvertAndFormat cf = ConvertAndFormat.getInstance();
                                        // Each field changes one value and keeps the other from
                                        // the action; text that does not parse as a number (NaN)
                                        // is ignored.
                                        if (i==2) {
                                            double dist = cf.stringToHeight(text);
                                            if(!Double.isNaN(dist))act.setCogoValues(dist, act.getOffset());
                                        }else {
                                            double dist = cf.stringToHeight(text);
                                            if(!Double.isNaN(dist))act.setCogoValues(act.getAlong(), dist);
                                        }



                                        // Two results means two sides. The status becomes Select
                                        // side / Add design, and Add design opens the first result
                                        // with startActivity, without a result code.
                                        if (act.getOffsetCoord() != null &&
                                                act.getOffsetCoord().length > 1) {

                                            status.setStatusStringsWithButtons(
                                                    // first string is Cancel button
                                                    Arrays.asList("Close",
                                                            __("Select side"),
                                                            __("Add design")
                                                    ),
                                                    Arrays.asList(0, 2),
                                                    new StatusView.ParamRunnable() {
                                                        @Override
                                                        public void run(int i, String text) {

                                                            if (i == 0) {
                                                                OverlayManager.getInstance().setActiveAction(null);
                                                                updateInterface(true);
                                                                invalidateDrawView();
                                                            } else {

                                                                if (act.getOffsetCoord() != null &&
                                                                        act.getOffsetCoord().length > 0) {


                                                                    Coordinate coordinate = act.getOffsetCoord()[0].clone();
                                                                    if (coordinate != null) {

                                                                        ConvertAndFormat.getInstance().toCWS(coordinate);

                                                                        Intent intent = new Intent(getActivity(), DesignPointActivity.class);
                                                                        intent.putExtra("PointType", "design");
                                                                        intent.putExtra("IsNewPoint", true);
                                                                        intent.putExtra("InitX", coordinate.lat());
                                                                        intent.putExtra("InitY", coordinate.lon());
                                                                        intent.putExtra("InitZ", coordinate.alt());
                                                                        startActivity(intent);
                                                                    }
                                                                }
                                                            }

                                                        }
                                                    });
                                        }

                                        invalidateDrawView();
                                    }
                                }
                            });
                }

            }
        }));
    }

    /**
     * Touch handler for grip views on the map. A grip's position comes from its FrameLayout
     * margins, and dragging moves it with snapping. For point grips, the status bar shows editable
     * move, bearing and area or line length and bearing; lifting the finger saves the new
     * position.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                view.getLayoutParams();
        // Margin plus the touch offset inside the view gives the touch point in the parent's
        // coordinates.
        int y = (int) (layoutParams.topMargin + event.getY());
        int x = (int) (layoutParams.leftMargin + event.getX());

        final MapComponent map = (MapComponent)getMapFragment();
        if (map == null)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Setting the unchanged layout params requests a new layout pass for the grip view
                // at the start of a drag.
                view.setLayoutParams(layoutParams);
                sx = event.getX();
                sy = event.getY();
                // Touching anything but a side grip hides the side grips for the rest of the drag.
                if (!(view instanceof SideGripPoint))
                    GripManager.hideSideGrips();
                break;
            case MotionEvent.ACTION_MOVE: {
                // Screen-action grips (ScrGrip) feed the active ScrPos or PosGripInterface action
                // and end the MOVE case right after redrawing.
                if  (view instanceof  ScrGrip)
                {
                    final ScrGrip g = (ScrGrip) view;

                    if (OverlayManager.getInstance().getActiveAction() instanceof ScrPos) {
                        final ScrPos pos = (ScrPos) OverlayManager.getInstance().getActiveAction();

                        if (pos == null)
                            return false;

                        Point offset = g.getOffset();


                        // The grip offset is subtracted with its components swapped. For example,
                        // offset (5, 8) at touch (100, 200) gives (92, 195).
                        Point p = new Point(x - offset.y, y - offset.x);

                        float rx = event.getRawX();
                        float ry = event.getRawY();
                        Log.d("Grip", String.format("Move:%.3f, %.3f", rx, ry));

                        Coordinate mPoint = map.convertToMap(p);

                        final Coordinate mPoint2 = mPoint;

                        // Snapping is asynchronous. A snapped Coordinate is used and marked on the
                        // map; otherwise the raw map point is used and the marker is hidden.
                        map.snap(mPoint, new SelectionRunnable() {

                            @Override
                            public void run(Object result) {
                                if (result instanceof Coordinate) {
                                    pos.addCoordinate((Coordinate) result);
                                    Point p2 = map.convertToScreen((Coordinate) result);
                                    map.showSnapPoint(p2.x, p2.y);
                                }else if (mPoint2 != null){
                                    pos.addCoordinate(mPoint2);
                                    map.hideSnapPoint();
                                }
                            }
                        });
                    } else if (OverlayManager.getInstance().getActiveAction() instanceof PosGripInterface) {

                        final PosGripInterface gripObj = (PosGripInterface)  OverlayManager.getInstance().getActiveAction();

                        if (gripObj == null)
                            return false;

                        Point offset = g.getOffset();


                        Point p = new Point(x - offset.y, y - offset.x);

                        float rx = event.getRawX();
                        float ry = event.getRawY();

                        Coordinate mPoint = map.convertToMap(p);

                        final Coordinate mPoint2 = mPoint;
                        map.snap(mPoint, new SelectionRunnable() {

                            @Override
                            public void run(Object result) {
                                if (result instanceof Coordinate) {
                                    // The grip's index tells the action which of its coordinates
                                    // to replace.
                                    gripObj.setCoordinate((Coordinate) result, g.getIndex());
                                    Point p2 = map.convertToScreen((Coordinate) result);
                                    map.showSnapPoint(p2.x, p2.y);
                                } else if (mPoint2 != null){
                                    gripObj.setCoordinate(mPoint2, g.getIndex());
                                    map.hideSnapPoint();
                                }
                            }
                        });
                    }

                    invalidateDrawView();
                    break;
                }

                // dragging a grip point: snap to points, extension lines or intersections
                Coordinate gripTarget = map.convertToMap(new Point(x + view.getWidth() / 2, y + view.getHeight() / 2));
                // Snap chain for grip points: first a point snap, then alignment with extension
                // lines, then an intersection with objects under the grip. Each later step runs
                // only if the earlier ones found nothing.
                Coordinate snapCoordinate = map.snap(gripTarget);
                Point snapPoint = snapCoordinate != null ? map.convertToScreen(snapCoordinate) : null;
                if (snapPoint != null) {
                    map.showSnapPoint(snapPoint.x, snapPoint.y);
                } else {
                    map.hideSnapPoint();
                    GripPoint alignGrip = (GripPoint) view;
                    ArrayList extensionPoints = GripManager.getExtensionPoints(alignGrip);
                    // The target is the map position of the grip view's center. A non-negative
                    // result from alignPoint accepts gripTarget as the snapped position.
                    if (GripManager.alignPoint(map, alignGrip.getCoordinate(), gripTarget, extensionPoints, map.getSnapSize()) > -1)
                        snapCoordinate = gripTarget;
                }
                final GripPoint gp = (GripPoint) view;
                if (snapPoint == null) {
                    // Intersection snapping runs only when no point snap was found, using the
                    // objects under the target within the map's snap size.
                    Coordinate intersection = GripManager.snapToIntersection(gp, map.selectAtPoint(gripTarget), gripTarget, map.getSnapSize());
                    if (intersection != null) {
                        Point p2 = map.convertToScreen(intersection);
                        map.showSnapPoint(p2.x, p2.y);
                        snapCoordinate = intersection;
                    }
                }
                if (snapCoordinate != null)
                    gripTarget = snapCoordinate;
                // The grip moves on screen here; it is saved to the database only on ACTION_UP.
                map.moveGripToPosition(gp, gripTarget);

                if (_surveyStakeoutHider != null) {_surveyStakeoutHider.hideStatusBarOnly();}

                StatusView statusView = (StatusView) getActivity().findViewById(com.eldenia.map.R.id.statusView);
                ConvertAndFormat cf = ConvertAndFormat.getInstance();

                // Line mode reports the line the grip belongs to: from the previous vertex to this
                // one, or for vertex 0 from vertex 0 to vertex 1.
                if (gripStatus == GripManager.DragGripStatusMode.MOVE_LINE_POLAR && gp.isSingleLineGrip()) {
                    ObjectIndexPair pair = (ObjectIndexPair) gp.objectIndexPairs.get(0);
                    int index = pair.index;
                    ArrayList vertices = ((ComplexMapItem) pair.object).getVertices();
                    Coordinate lineStart;
                    Coordinate lineEnd;
                    if (index > 0) {
                        lineStart = ((PointMapItem) vertices.get(index - 1)).getCoordinateClone();
                        lineEnd = ((PointMapItem) vertices.get(index)).getCoordinateClone().clone();
                    } else {
                        lineStart = ((PointMapItem) vertices.get(index)).getCoordinateClone();
                        lineEnd = ((PointMapItem) vertices.get(index + 1)).getCoordinateClone();
                    }
                    String[] ss = new String[5];
                    String length = cf.heightToStringWithUnits(CoGoMath.distanceBetween(lineStart.n(), lineStart.e(), lineEnd.n(), lineEnd.e()));
                    // The bearing is in radians and shown in degrees with three decimals; for
                    // example, 1.5708 shows as 90.000.
                    double bearing = CoGoMath.InverseTaskBearing(lineStart, lineEnd);
                    String angle = String.format(Locale.US, "%.3f", bearing * 180.0 / Math.PI);
                    ss[0] = __("Line:");
                    ss[1] = length;
                    ss[2] = __("Angle:");
                    ss[3] = angle;
                    ss[4] = "";
                    // Fields 1 and 3 are marked as buttons, but edits to them in line mode have no
                    // effect, and the drag ends here with true.
                    statusView.setStatusStringsWithButtons(Arrays.asList(ss), Arrays.asList(1, 3),
                            new StatusView.ParamRunnable() {
                                @Override
                                public void run(int i, String text) {
                                    text.equals("");
                                }
                            });
                    return true;
                }

                if (gripStatus == GripManager.DragGripStatusMode.MOVE_GRIP_POLAR) {
                    ArrayList<Coordinate> areaCoordinates = new ArrayList<>();
                    // A grip with no object pairs ends the drag handling with false.
                    if (gp.objectIndexPairs == null)
                        return false;
                    ObjectIndexPair pair = (ObjectIndexPair) gp.objectIndexPairs.get(0);
                    ArrayList vertices = ((ComplexMapItem) pair.object).getVertices();
                    // Builds the polygon with the dragged vertex at its new target, all in CWS
                    // grid. Other vertices that are null or fail conversion are skipped, so the
                    // area uses only the convertible vertices.
                    for (int i = 0; i < vertices.size(); i++) {
                        PointMapItem item = (PointMapItem) vertices.get(i);
                        Coordinate vertexCoordinate;
                        if (i == pair.index) {
                            vertexCoordinate = gripTarget.clone();
                            cf.toCWSGrid(vertexCoordinate);
                        } else {
                            vertexCoordinate = item.getCoordinateClone();
                            if (vertexCoordinate == null || !cf.toCWSGrid(vertexCoordinate))
                                continue;
                        }
                        areaCoordinates.add(vertexCoordinate);
                    }
                    String[] ss = new String[6];
                    // Move length and bearing are measured from the grip's original coordinate to
                    // the current target, both in CWS grid.
                    final Coordinate first = gp.getCoordinate().clone();
                    cf.toCWSGrid(first);
                    Coordinate current = gripTarget.clone();
                    cf.toCWSGrid(current);
                    String area = cf.areaToStringWithUnits(CoGoMath.getArea(areaCoordinates));
                    String move = cf.heightToStringWithUnits(CoGoMath.distanceBetween(first.n(), first.e(), current.n(), current.e()));
                    double bearing = CoGoMath.InverseTaskBearing(first, current);
                    String angle = String.format(Locale.US, "%.3f", bearing * 180.0 / Math.PI);
                    ss[0] = __("Move:");
                    ss[1] = move;
                    ss[2] = __("Angle:");
                    ss[3] = angle;
                    ss[4] = __("Area:");
                    ss[5] = area;
                    statusView.setStatusStringsWithButtons(Arrays.asList(ss), Arrays.asList(1, 3),
                            new StatusView.ParamRunnable() {
                                @Override
                                public void run(int i, String text) {
                                    // Editing field 1 or field 3 places the grip exactly instead
                                    // of by dragging: field 1 sets the distance and field 3 the
                                    // bearing.
                                    if (text.equals(""))
                                        return;
                                    Coordinate start = first.clone();
                                    ConvertAndFormat cf1 = ConvertAndFormat.getInstance();
                                    Coordinate gripCoordinate = gp.coordinate.getCoordinateClone();
                                    cf1.toCWSGrid(first);
                                    cf1.toCWS(start);
                                    cf1.toCWS(gripCoordinate);
                                    // The current bearing and distance from the start point to the
                                    // grip are read first, so each edit changes only one of them.
                                    double gripBearing = CoGoMath.InverseTaskBearing(start, gripCoordinate);
                                    double gripDistance = CoGoMath.InverseTaskDistance(start, gripCoordinate);
                                    Coordinate target;
                                    if (i == 1) {
                                        double h = cf1.stringToHeight(text);
                                        if (Double.isNaN(h))
                                            return;
                                        // A typed length keeps the current bearing, and the height
                                        // is copied from the grip's coordinate.
                                        target = CoGoMath.DirectTask(start, gripBearing, 0, h, 0);
                                        target.c[2] = gripCoordinate.c[2];
                                    } else {
                                        if (i != 3)
                                            return;
                                        // A typed angle in degrees is converted to radians and
                                        // keeps the current distance. For example, 90 becomes π/2.
                                        double a = Math.PI * (cf1.stringToAngle(text) / 180.0);
                                        if (Double.isNaN(a))
                                            return;
                                        target = CoGoMath.DirectTask(start, a, 0, gripDistance, 0);
                                    }
                                    map.moveGripToPosition(gp, target);
                                    // Unlike a drag, a typed value is saved to the database at
                                    // once.
                                    GripManager.setGripPosition(gp, map, JobDB.getInstance());
                                }
                            });
                }
                return true;
            }
            // Lifting the finger saves the position. A side grip saves both of its end grips and
            // shows all grips again; a point grip saves itself, hides the snap marker and shows
            // the side grips again.
            case MotionEvent.ACTION_UP:
                if (view instanceof  SideGripPoint){
                    final SideGripPoint sGrp = (SideGripPoint)  view;

                    GripManager.setGripPosition(sGrp.firstGrip, map, JobDB.getInstance());
                    GripManager.setGripPosition(sGrp.secondGrip, map, JobDB.getInstance());

                    GripManager.showSideGrips(map);
                    GripManager.showPointGrips(map);
                } else{

                    GripManager.setGripPosition((GripPoint)view, map, JobDB.getInstance());

                    map.hideSnapPoint();

                    GripManager.showSideGrips(map);
                }

                invalidateDrawView();
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Text prompt that cannot be dismissed by tapping outside. OK calls the completion only for
     * non-empty input, so an empty OK closes the dialog with no effect, the same as Cancel.
     */
    public final void showInputPopup(final InputPopup.InputRunnable completion){
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(R.layout.text_input, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setView(promptView);

        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(__("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                if (completion != null) {

                                    if (userInput != null && !userInput.getText().toString().equals("") )
                                        completion.run(userInput.getText().toString());
                                }
                            }
                        })
                .setNegativeButton(__("Cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Same prompt as showInputPopup, with the label changed to ask for the prefix of the first
     * point name; areaAction uses it for node names.
     */
    public final void showInputNamePopup(final InputPopup.InputRunnable completion){
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View promptView = layoutInflater.inflate(R.layout.text_input, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setView(promptView);

        ((TextView)promptView.findViewById(R.id.textView1)).setText(__("Input prefix for first point:"));

        final EditText userInput = (EditText) promptView.findViewById(R.id.editTextDialogUserInput);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(__("OK"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                if (completion != null) {

                                    if (userInput != null && !userInput.getText().toString().equals("") )
                                        completion.run(userInput.getText().toString());
                                }
                            }
                        })
                .setNegativeButton(__("Cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shared by the action popup and the location popup; each opening replaces the reference used
     * to dismiss it.
     */
    public PopupWindow actionPopup;
    /**
     * The color popup, which its swatch listener dismisses after applying a color.
     */
    public ColorsPopup popup;

    /**
     * Base positions for animate, set in updateInterface: _x is used in landscape, _y in portrait.
     */
    public float _x;
    public float _y;

    @Override
    public void onStartUserMoveAction() {

    }

    /**
     * The touch position inside the grip view, recorded on ACTION_DOWN.
     */
    public float sx = 0;
    public float sy = 0;


    /**
     * Any map interaction refreshes the interface, including the survey controls.
     */
    @Override
    public void onUpdateMapAfterUserInteraction() {
        updateInterface(true);
    }

    /**
     * Started through the activity, so the result comes back to the activity with
     * LAYER_MANAGER_CODE.
     */
    public final void showLayerDialog() {

        Intent intent = new Intent(getActivity(), LayerManagerActivity.class);

        getActivity().startActivityForResult(intent, LAYER_MANAGER_CODE);
    }

    public final void showPointStyleDialog() {

        // Positions 0 to 3 are name, code, height and description. Each one is pre-checked from
        // the current MapSettings flag.
        ArrayList<Integer> activePos = new ArrayList<Integer>();

        if (mapSettings.isDrawTextNames())activePos.add(0);
        if (mapSettings.isDrawTextCodes())activePos.add(1);
        if (mapSettings.isDrawTextHeights())activePos.add(2);
        if (mapSettings.isDrawTextDescriptions())activePos.add(3);

        new ListMultiChooserDialog(
                "Point Title",

                Arrays.asList(__("Name"), __("Code"), __("Height"), __("Description")),

                activePos,
                new ListMultiChooserDialog.ParamRunnable() {
                    @Override
                    public void run(int i, boolean is_selected) {
                        // Each toggle rewrites all four label flags, passing the current values
                        // for the other three. resetPoints then sends them to the map.
                        if (i == 0) {

                            mapSettings.setDrawText(
                                    is_selected,
                                    mapSettings.isDrawTextCodes(),
                                    mapSettings.isDrawTextHeights(),
                                    mapSettings.isDrawTextDescriptions()

                            );

                        } else if (i == 1) {
                            mapSettings.setDrawText(
                                    mapSettings.isDrawTextNames(),
                                    is_selected,
                                    mapSettings.isDrawTextHeights(),
                                    mapSettings.isDrawTextDescriptions()

                            );
                        } else if (i == 2) {
                            mapSettings.setDrawText(
                                    mapSettings.isDrawTextNames(),
                                    mapSettings.isDrawTextCodes(),
                                    is_selected,
                                    mapSettings.isDrawTextDescriptions()

                            );
                        } else if (i == 3) {
                            mapSettings.setDrawText(
                                    mapSettings.isDrawTextNames(),
                                    mapSettings.isDrawTextCodes(),
                                    mapSettings.isDrawTextHeights(),
                                    is_selected
                            );
                        }

                        resetPoints();
                    }
                }).show(getActivity().getSupportFragmentManager(), "");
    }

    public final void showObjectTypeDialog() {

        // Positions 0 to 7 follow the order of the list below, from Survey Points to Localization,
        // and each is pre-checked from its maplayers flag.
        ArrayList<Integer> activePos = new ArrayList<Integer>();
        if (maplayers.showSurveyPoints) activePos.add(0);
        if (maplayers.showDesignPoints) activePos.add(1);
        if (maplayers.showTSPoints) activePos.add(2);
        if (maplayers.showRTKBasesPoints) activePos.add(3);
        if (maplayers.showCatalogPoints) activePos.add(4);
        if (maplayers.showComplexObjects) activePos.add(5);
        if (maplayers.showSurfaceTriangles) activePos.add(6);
        if (maplayers.showLocalizationPoints) activePos.add(7);

        new ListMultiChooserDialog(
                __("Map Objects"),

                Arrays.asList(__("Survey Points"),
                        __("Design Points"),
                        __("TS Points"),
                        __("RTK Bases"),
                        __("Catalog Points"),
                        __("Drawings"),
                        __("Surface"),
                        __("Localization")
                        ),

                activePos,
                new ListMultiChooserDialog.ParamRunnable() {
                    @Override
                    public void run(int i, boolean is_selected) {
                        if (i == 0) {

                            maplayers.showSurveyPoints = is_selected;
                        } else if (i == 1) {

                            maplayers.showDesignPoints = is_selected;
                        } else if (i == 2) {

                            maplayers.showTSPoints = is_selected;
                        } else if (i == 3) {

                            maplayers.showRTKBasesPoints = is_selected;
                        } else if (i == 4) {

                            maplayers.showCatalogPoints = is_selected;
                        } else if (i == 5) {

                            maplayers.showComplexObjects = is_selected;
                        } else if (i == 6) {

                            maplayers.showSurfaceTriangles = is_selected;
                        } else if (i == 7) {

                            maplayers.showLocalizationPoints = is_selected;
                        }
                        // Any toggle rebuilds the map contents at once through resetPoints.
                        resetPoints();
                    }
                }).show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Opens the map provider chooser as its own activity.
     */
    public final void showMapTypeDialog(){
        Intent intent = new Intent(getActivity(), MapProviderDialog.class);
        getActivity().startActivity(intent);
    }


    /**
     * Slides a button along the tool strip. In landscape it sets x to _x minus the offset, so
     * buttons stack leftwards; otherwise it sets y to _y plus the offset, so they stack downwards.
     * For example, with _y 110 px and an offset of 151.25 px, y becomes 261.25. A null view is
     * ignored.
     */
    public void animate(View view, float x) {
        if (view == null)
            return;

        boolean isMaxi = ScreenSizeUtils.isScreenLandscape(getActivity());
        ViewPropertyAnimator animator = view.animate();
        if (isMaxi) animator.x(_x-x);
        else animator.y(_y+x);
    }

    /**
     * Returns the same list object without copying, as a raw ArrayList.
     */
    static public ArrayList castToObjectArrayList(ArrayList obj) {
        return obj;
    }

    /**
     * Shows the location button only when a current GPS epoch exists; this is checked once on each
     * resume.
     */
    public void updatePositionButton(){
        final View view = getActivity().findViewById(R.id.locButton);
        if (view != null){
            MapCurrentPositionListener positionlistener =MapCurrentPositionProvider.getCurrentPositionListener();
            boolean isGPS =  positionlistener != null && positionlistener.hasCurrentEpoch();
            if (isGPS) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment frg = getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
                        if (frg instanceof MapLocationServices){
                            MapLocationServices mc = (MapLocationServices) frg;
                            // A click with tracking on turns tracking off and refreshes the icons.
                            // A click with tracking off centers the map on the current location.
                            if (mc.getPositionTracking()>0){
                                mc.setPositionTracking(0);
                                updateInterface(false);
                            }else
                                mc.moveToCurrentLocation();
                        }
                    }
                });
            } else
                view.setVisibility(View.GONE);
        }
    }
}
