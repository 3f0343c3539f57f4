/*
 * Android view that draws text labels over the map at 3D coordinates given through setTextOnMap,
 * and during a pan or pinch shows a stored screenshot shifted or scaled instead. Labels are placed
 * on a grid of 7-pixel cells over the view bounds: each drawn label marks its cells, and a later
 * label touching a marked cell is left out, so the order of the strings decides which one wins.
 * Screen projection, bounds and scale come from a shared DrawWindowParams, which must be set
 * before drawing labels, zooming or changing position. Position changes go through it and then ask
 * the IWindowDrawUpdater to repaint every window.
 */
package com.eldenia.map.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.map.BaseAction;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.TriangleMesh;

import java.util.List;

public class DrawMapTexts extends View {

    /**
     * Shared projection and bounds state; must be set through setDrawWindowParams before labels
     * are drawn or position and zoom methods are used.
     */
    public DrawWindowParams _drawWindowParams;
    public MapEventListener _component;
    public MapComponent _mapComponent;
    public double _scale0;
    public float _x0;
    public float _y0;
    public float _x20;
    public float _y20;
    public Paint _paint = new Paint();  //pioro do rysowania 2D obiektow mapy
    public Rect _rcTextBounds = new Rect(); //prostokat na rozmiar linii tekstu
    public IWindowDrawUpdater _invalidator; //okno invalidated
    public int
            _backgroundColor = Color.WHITE,
            _textColor = Color.BLACK; //kolory
    public BaseAction _activeAction = null; //aktywna akcja

    // wlasne teksty do mapy
    public byte _textBits[]; //bufor na informacje o miejscu zajetym przez juz wydrukowane teksty
    /**
     * _textBits holds one byte per 7x7-pixel cell, row by row with _textBits_DX cells per row; a
     * nonzero byte means a label already covers that cell.
     */
    public int _textBits_DX = 0; //szerokosc w bytach
    public int _textBits_DY = 0; //wysokosc w bytach

    public String _texts[] = new String[3];
    public boolean _drawNames = true, _drawCodes = false, _drawHeights = false, _drawDescriptions = false;
    public boolean _isStakeout = false;
    public int _stakeoutType = 0;
    /**
     * Built with new String so it is a distinct object rather than an interned literal shared with
     * other code, which matters when it is used as a lock.
     */
    public String _textOnMapMutex = new String("TOM"); //mutex czyszczenia i rysowania tekstow na mapie
    /**
     * Three doubles per label (x, y, z), so label j reads indices 3j to 3j+2; it must hold three
     * values for every entry in _textsOnMapStrings.
     */
    public double[] _textsOnMapCoordinates; //wspolrzedne napisow podawane metoda setTextOnMap
    public String[] _textsOnMapStrings; //napisy do wyrysowania na mapie podawane metoda setTextOnMap

    //for zoom & move
    public Rect rcBounds1 = new Rect();

    /**
     * Either flag makes onDraw show _screenshot instead of labels; the zoom methods and updateItem
     * clear them.
     */
    public boolean _isInMove = false;
    public boolean _isInZoom = false;
    public boolean _hasX2Y2 = false;
    public float mScaleFactor = 1.f;
    public Bitmap _screenshot;
    /**
     * Pixel offset at which the screenshot is drawn while moving.
     */
    public float _screenshot_dx, _screenshot_dy;

    //values for zoom
    public Rect _scaleBmpSrc = new Rect(), _scaleBmpDst = new Rect();
    /**
     * Negative values crop the screenshot's centre to preview zooming in; zero or positive values
     * shrink it inside the bounds to preview zooming out.
     */
    public double _zoomPercent = 1;

    public DrawMapTexts(Context context) {
        super(context);
        initMap(context);
    }

    public DrawMapTexts(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMap(context);
    }

    public DrawMapTexts(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMap(context);
    }

    public void initMap(Context context) {
        _context = context;
    }

    public void setMapComponent(MapComponent component)
    {
        this._mapComponent = component;
    }

    public Context _context;

    public void setCurrentSurfaceTriangle(int currentSurfaceTriangle) {

    }

    /**
     * Scales by the screen's horizontal physical dpi over 160, not by the logical density, and
     * rounds to a whole pixel; 14 dp at 320 xdpi gives 28 px.
     */
    public float dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Replaces both arrays together under the mutex; this view is not invalidated here.
     */
    public void setTextOnMap(double[] coordinates, String[] strings) {
        synchronized(_textOnMapMutex)
        {
            _textsOnMapCoordinates = coordinates;
            _textsOnMapStrings = strings;
        }
    }

    public void setStakeLine(Coordinate beginPoint, Coordinate endPoint, boolean visible) {

    }

    public void setStakePosition(Coordinate stakePosition) {

    }

    @Override
    public void onDraw(Canvas canvas) {

        if(ThemeUtils.isBlackTheme())
        {
            _backgroundColor = Color.BLACK;
            _textColor = Color.WHITE;
        }

        // The clip bounds are handed to DrawWindowParams every frame, so its _rcBounds tracks the
        // visible area used by the zoom preview and the text grid.
        canvas.getClipBounds(rcBounds1);

        if(_drawWindowParams != null)
            _drawWindowParams.setBounds(rcBounds1);

        canvas.drawColor(0);

        if(_isInMove || _isInZoom)
        {
            if(_screenshot != null)
            {

                if(_isInMove)
                {
                    canvas.drawBitmap(_screenshot, _screenshot_dx, _screenshot_dy, _paint);
                }
                else {

                    Rect rcBounds = _drawWindowParams._rcBounds;

                    // With _zoomPercent -0.5, zoomPart is 0.25, so on a 1000x800 screenshot the
                    // source (250,200)-(750,600) is stretched over the whole bounds, a 2x
                    // enlargement; with 0.5, zoomPart is 0.125 and the full screenshot is drawn
                    // into bounds inset by 12.5% on each side.
                    if(_zoomPercent < 0)
                    {

                        double zoomPart = (_zoomPercent + 1) / 2;

                        _scaleBmpSrc.left = (int)(_screenshot.getWidth() * zoomPart);
                        _scaleBmpSrc.top = (int)(_screenshot.getHeight() * zoomPart);

                        _scaleBmpSrc.right = _screenshot.getWidth() - (int)(_screenshot.getWidth() * zoomPart);
                        _scaleBmpSrc.bottom = _screenshot.getHeight() - (int)(_screenshot.getHeight() * zoomPart);

                        _scaleBmpDst.left = rcBounds.left;
                        _scaleBmpDst.top = rcBounds.top;

                        _scaleBmpDst.right = rcBounds.right;
                        _scaleBmpDst.bottom = rcBounds.bottom;

                    }
                    else {
                        double zoomPart = _zoomPercent / 4;
                        _scaleBmpSrc.left = 0;
                        _scaleBmpSrc.top = 0;

                        _scaleBmpSrc.right = _screenshot.getWidth();
                        _scaleBmpSrc.bottom = _screenshot.getHeight();

                        _scaleBmpDst.left = rcBounds.left + (int)(rcBounds.width() * zoomPart);
                        _scaleBmpDst.right = rcBounds.right - (int)(rcBounds.width() * zoomPart);

                        _scaleBmpDst.top = rcBounds.top + (int)(rcBounds.height() * zoomPart);
                        _scaleBmpDst.bottom = rcBounds.bottom - (int)(rcBounds.height() * zoomPart);

                    }

                    canvas.drawBitmap(_screenshot, _scaleBmpSrc, _scaleBmpDst, _paint);

                }
            }

            // While moving or zooming labels are never drawn; without a screenshot the frame draws
            // nothing.
            return;
        }

        drawTextsOnMap(canvas);
    }

    public void setInvalidateWindow(IWindowDrawUpdater invalidator) {
        _invalidator = invalidator;
    }

    public void setDrawWindowParams(DrawWindowParams drawWindowParams) {
        _drawWindowParams = drawWindowParams;
    }

    public void setPoints(List<MapItem> points){
        setPoints(points,null,null,null);
    }

    public void setPoints(List<MapItem> points, List<ComplexMapItem> complexItems, TriangleMesh triangles, Runnable completion) {

    }

    //setting current position and current direction(azimuth)
    public void setPositionAndDirection(double x, double y, double dir) {
        // Needs both setDrawWindowParams and setInvalidateWindow to have been called first.
        _drawWindowParams.setPositionAndDirection(x, y, dir);
        _invalidator.invalidateAll();
    }

    public double getMapScale() {
        return _drawWindowParams._scale;
    }

    public double getTextSize() {
        // Inversely proportional to the map scale: scale 1000 gives 40, scale 40000 gives 1.
        return 40000.0 / _drawWindowParams._scale;
    }

    public int getPositionTracking() {
        return _drawWindowParams.getPositionTracking();
    }

    public void setPositionTracking(int tracking) {
        _drawWindowParams.setPositionTracking(tracking);
    }

    public void setLocationHidden(MapLocationServices.LocationVisibility visibility) {
        // Only HIDDEN turns the position marker off; every other visibility turns it on.
        if (visibility == MapLocationServices.LocationVisibility.HIDDEN)
            _drawWindowParams._isShowCurrentPosition = false;
        else
            _drawWindowParams._isShowCurrentPosition = true;
    }

    public void zoomAll() {
        _isInMove = false;
        _isInZoom = false;
    }

    public void zoomAllPoints() {
        _isInMove = false;
        _isInZoom = false;
    }

    public void deletePoint(MapItem mapItemToDelete) {
        this.invalidate(); //odrysowac mape
    }

    public List toMapItems(List complexMapItems) {
        return complexMapItems;
    }

    /**
     * Converts the measured text box at (x, y) to grid cells by dividing by 7, so x 100 with width
     * 50 covers horizontal cells 14 to 21. Text lying wholly outside the grid on either axis is
     * dropped, and text lying partly outside is clamped to the edge cells.
     */
    public void drawPointText(String text, float x, float y, Canvas canvas) {

        if (text == null) return;

        _paint.getTextBounds(text, 0, text.length(), _rcTextBounds); //wielkosc napisu
        //pamietac liniowy indeks
        int textPosLineFrom = (int) ((x) / 7);
        int textPosLineTo = (int) ((x + _rcTextBounds.width()) / 7);
        int textPosColFrom = (int) ((y) / 7);
        int textPosColTo = (int) ((y + _rcTextBounds.height()) / 7);

        //small correction in case text is out of bits area, to prevent IndexOutOfBounds
        if (textPosLineFrom < 0 && textPosLineTo < 0) return;
        if (textPosLineFrom >= _textBits_DX && textPosLineTo >= _textBits_DX) return;
        if (textPosColFrom < 0 && textPosColTo < 0) return;
        if (textPosColFrom >= _textBits_DY && textPosColTo >= _textBits_DY) return;
        if (textPosLineFrom < 0) textPosLineFrom = 0;
        if (textPosLineTo < 0) textPosLineTo = 0;
        if (textPosLineFrom >= _textBits_DX) textPosLineFrom = _textBits_DX - 1;
        if (textPosLineTo >= _textBits_DX) textPosLineTo = _textBits_DX - 1;
        if (textPosColFrom < 0) textPosColFrom = 0;
        if (textPosColTo < 0) textPosColTo = 0;
        if (textPosColFrom >= _textBits_DY) textPosColFrom = _textBits_DY - 1;
        if (textPosColTo >= _textBits_DY) textPosColTo = _textBits_DY - 1;

        // The scan stops at the first marked cell.
        boolean bIsFreeSpace = true;
        for (int j = textPosColFrom; j <= textPosColTo; j++) {
            for (int i = textPosLineFrom; i <= textPosLineTo; i++) {
                if (j < 0 || j >= _textBits_DY) continue;
                if (i < 0) continue;
                if (i >= _textBits_DX) continue;
                // Row-major index: row j times the cells per row, plus column i.
                int offset = j * _textBits_DX + i;
                if (_textBits[offset] != 0) {
                    bIsFreeSpace = false; //pozycja zajeta
                    break;
                }
            }
            if (!bIsFreeSpace) {
                break;
            }
        }
        // When every cell is free the text is drawn with its baseline one text height above y, and
        // the same cells are marked so later labels avoid them.
        if (bIsFreeSpace) {
            //wydruk napisu na ekranie
            canvas.drawText(text, x, y - _rcTextBounds.height(), _paint);
            //potem zaznaczyc zajeta przestrzen na mapie bitow
            for (int j = textPosColFrom; j <= textPosColTo; j++) {
                for (int i = textPosLineFrom; i <= textPosLineTo; i++) {
                    if (j < 0 || j >= _textBits_DY) continue;
                    if (i < 0) continue;
                    if (i >= _textBits_DX) continue;
                    int offset = j * _textBits_DX + i;
                    _textBits[offset] = 1;
                }
            }
        }

    }

    /**
     * Labels are only placed here, never by setTextOnMap; an empty or null string array skips the
     * frame.
     */
    public void drawTextsOnMap(Canvas canvas)
    {
        if (_textsOnMapStrings == null || _textsOnMapStrings.length == 0)
            return; //nie ma co robic

        if (_textBits == null) {
                // The grid is sized from the bounds on first use at 7 pixels per cell, so
                // 1080x1920 bounds give 154x274 cells.
                _textBits_DX = _drawWindowParams._rcBounds.width() / 7;
                _textBits_DY = _drawWindowParams._rcBounds.height() / 7;
                _textBits = new byte[_textBits_DX * _textBits_DY];
        }

        // Cleared on every frame, so labels are placed afresh each time and the same strings in
        // the same order claim the same space.
        for (int i = 0; i < _textBits.length; i++)
            _textBits[i] = 0; //wyzerowac bufor

        // The text style is set before any measuring, because drawPointText measures and draws
        // with this same paint.
        _paint.setTextSize(dpToPx(14)); //wielkosc czcionki
        _paint.setStrokeWidth(1);
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _paint.setColor(_textColor);
        //rysowanie stringow
        for(int j = 0;j < _textsOnMapStrings.length;j++)
        {
            String str = _textsOnMapStrings[j];
            double x0 = _textsOnMapCoordinates[j*3 + 0];
            double y0 = _textsOnMapCoordinates[j*3 + 1];
            double z0 = _textsOnMapCoordinates[j*3 + 2];

            // Labels whose point does not project onto the screen, or whose string is null or
            // empty, are skipped without claiming any cells.
            Point3f pt = _drawWindowParams.convertCoordinateToScreenWithOGL(x0, y0, z0);


            if (pt == null) continue; //wspolrzedne poza rysowanym obszarem
            if (str == null) continue; //string nieistotny
            if (str.length() <= 0) continue; //string nieistotny
            //rysowanie
            drawPointText(str, pt.x, pt.y, canvas);
        }


    }

    public void setDrawTexts(boolean drawNames, boolean drawCodes, boolean drawHeights, boolean drawDescriptions)
    {
        _drawNames = drawNames;
        _drawCodes = drawCodes;
        _drawHeights = drawHeights;
        _drawDescriptions = drawDescriptions;
    }

    public void setStakeoutMode(boolean isStakeout)
    {
        _isStakeout = isStakeout;
    }

    public void setStakeTargetType(int type) {
        _stakeoutType = type;
    }

    /**
     * With a tracker the position is updated and all windows are repainted; without one the
     * position marker is hidden and only this view is invalidated.
     */
    public void setTsPositionAndDirection(double x, double y, double dir, boolean trackerPresent, double hz, double v, boolean prismLock) {
        if(trackerPresent)
        setPositionAndDirection(x, y, dir);
        else {
            _drawWindowParams._isShowCurrentPosition = false;
            this.invalidate();
        }
    }

    public void updateItem(MapItem mapItem) {
        _isInMove = false;
        this.invalidate(); //odrysowac mape
    }

    /**
     * Repaints only when DrawWindowParams reports that it did zoom to the list.
     */
    public void zoomTo(List objectList) {

        //try to zoom to region
        if(!_drawWindowParams.zoomTo(objectList))
            return;

        _invalidator.invalidateAll();
    }

    /**
     * toMapItems returns its argument unchanged, so this is the same as zoomTo on the list.
     */
    public void zoomToPoints(List mapItemList) {
        zoomTo(toMapItems(mapItemList));
    }

    public void zoomTo(Coordinate point) {
        _isInMove = false;
        _isInZoom = false;
    }

    public void zoomIn() {
        _isInMove = false;
        _isInZoom = false;
    }

    public void zoomOut() {

        _isInMove = false;
        _isInZoom = false;
    }

    public void setActiveAction(BaseAction _activeAction) {
        this._activeAction = _activeAction;
    }

    public BaseAction getActiveAction() {
        return _activeAction;
    }

    public void setMapListener(MapEventListener listener) {
        _component = listener;
    }

}
