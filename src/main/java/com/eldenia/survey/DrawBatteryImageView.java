/*
 * Custom image view that draws a battery indicator. It fills its clip area with a background
 * color, then draws one of several preloaded battery drawables chosen by a level and a charging
 * flag. In percentage mode the icon takes the left third and the rounded percentage is drawn as
 * text beside it; otherwise one image from a five-level set is centred with a fixed aspect ratio.
 * setPercentage writes the level, percentage and charging flag under _voltage_mutex and
 * invalidates, and onDraw reads the level and flag under the same lock. loadImages, run by both
 * constructors, resolves every drawable and resets that state.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;

import java.util.Locale;

public class DrawBatteryImageView extends AppCompatImageView
{

    // Draw rectangles and other shapes
    public Paint _paint = null;
    /**
     * Scratch rectangles reused on every onDraw instead of being created per draw: the clip area,
     * the measured text bounds and the battery image bounds.
     */
    public Rect _rectAll = new Rect();
    public Rect _textBounds = new Rect();
    public Rect _rcBattery = new Rect();
    public Context _context = null;
    public Drawable _imageBattery = null;
    public Drawable _imageBatteryRedInt = null;
    public Drawable _imageBatteryRedExt = null;
    public Drawable _imageBatteryYellowInt = null;
    public Drawable _imageBatteryYellowExt = null;
    public Drawable _imageBatteryGreenInt = null;
    public Drawable _imageBatteryGreenExt = null;
    public Drawable _imageBatteryGreyInt = null;
    public Drawable _imageBatteryGreyExt = null;
    /**
     * Lock object that setPercentage holds while writing _batteryColor, _batteryPercentage and
     * _isCharging together.
     */
    public String _voltage_mutex = new String("WM");
    public boolean _isShowPercentage = false;
    public boolean _isCharging = false;
    public String _strCharging;
    public double _batteryPercentage = 0.0;
    public BatteryColor _batteryColor;
    public boolean _isSmallScreen = false;

    public Drawable _imageBattery2Red1Int = null;
    public Drawable _imageBattery2Red1Ext = null;
    public Drawable _imageBattery2Yellow2Int = null;
    public Drawable _imageBattery2Yellow2Ext = null;
    public Drawable _imageBattery2Green3Int = null;
    public Drawable _imageBattery2Green3Ext = null;
    public Drawable _imageBattery2Green4Int = null;
    public Drawable _imageBattery2Green4Ext = null;
    public Drawable _imageBattery2Green5Int = null;
    public Drawable _imageBattery2Green5Ext = null;
    public Drawable _imageBattery2GreyInt = null;
    public Drawable _imageBattery2GreyExt = null;
    public boolean _isLandscape = false;

    public DrawBatteryImageView(Context context)
    {
        super(context);
        _context = context;
        _paint = new Paint(0);
        loadImages();
    }

    /**
     * Five numbered levels plus GRAY. GRAY falls back to the grey image in both draw modes, and
     * percentage mode shows GREEN_3 to GREEN_5 with the same image and text color.
     */
    public enum BatteryColor
    {
        GREEN_5, GREEN_4, GREEN_3, YELLOW_2, RED_1, GRAY
    }

    public DrawBatteryImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this._context = context;
        this._paint = new Paint();
        loadImages();
    }

    /**
     * Returns null when there is no context or no resources, so any image field may be null;
     * onDraw checks for this before drawing.
     */
    public Drawable getDrawable(final int id)
    {
        if ((_context == null) || (_context.getResources() == null))
            return null;
        return _context.getResources().getDrawable(id, _context.getTheme());
    }

    public void loadImages()
    {
        // onDraw picks between the Int and Ext variants by _isCharging: Ext when charging, Int
        // otherwise.
        _imageBattery = getDrawable(R.drawable.icon_battery_gray_vert);
        _imageBatteryGreenInt = getDrawable(R.drawable.icon_battery_green_vert);
        _imageBatteryYellowInt = getDrawable(R.drawable.icon_battery_yellow_vert);
        _imageBatteryRedInt = getDrawable(R.drawable.icon_battery_red_vert);
        _imageBatteryGreyInt = getDrawable(R.drawable.icon_battery_gray_vert);
        _imageBatteryGreenExt = getDrawable(R.drawable.icon_battery_green_ext_vert);
        _imageBatteryYellowExt = getDrawable(R.drawable.icon_battery_yellow_ext_vert);
        _imageBatteryRedExt = getDrawable(R.drawable.icon_battery_red_ext_vert);
        _imageBatteryGreyExt = getDrawable(R.drawable.icon_battery_gray_vert);

        _isLandscape = true;

        _imageBattery2Red1Ext = getDrawable(R.drawable.ic_battery_ls_red_1_charging);
        _imageBattery2Red1Int = getDrawable(_isLandscape ? R.drawable.ic_battery_ls_red_1: R.drawable.ic_battery_ls_red_1_v);
        _imageBattery2Yellow2Ext = getDrawable(_isLandscape ? R.drawable.ic_battery_ls_yellow_2_charging: R.drawable.ic_battery_ls_yellow_2_charging_v);
        _imageBattery2Yellow2Int = getDrawable(_isLandscape ? R.drawable.ic_battery_ls_yellow_2: R.drawable.ic_battery_ls_yellow_2_v);
        _imageBattery2Green3Ext = getDrawable(_isLandscape ? R.drawable.ic_battery_ls_green_3_charging: R.drawable.ic_battery_ls_green_3_charging_v);
        _imageBattery2Green3Int = getDrawable(_isLandscape ? R.drawable.ic_battery_ls_green_3: R.drawable.ic_battery_ls_green_3_v);
        _imageBattery2Green4Ext = getDrawable(_isLandscape ? R.drawable.ic_battery_ls_green_4_charging: R.drawable.ic_battery_ls_green_4_charging_v);
        _imageBattery2Green4Int = getDrawable(_isLandscape ? R.drawable.ic_battery_ls_green_4: R.drawable.ic_battery_ls_green_4_v);
        _imageBattery2Green5Ext = getDrawable(_isLandscape ? R.drawable.ic_battery_ls_green_5_charging: R.drawable.ic_battery_ls_green_5_charging_v);
        _imageBattery2Green5Int = getDrawable(_isLandscape ? R.drawable.ic_battery_ls_green_5: R.drawable.ic_battery_ls_green_5_v);
        _imageBattery2GreyInt =   getDrawable(_isLandscape ? R.drawable.ic_battery_ls_gray: R.drawable.ic_battery_ls_gray_v);
        _imageBattery2GreyExt =   getDrawable(_isLandscape ? R.drawable.ic_battery_ls_gray: R.drawable.ic_battery_ls_gray_v);

        // Besides loading images, this resets the display to GRAY, 0 percent and icon-only mode.
        // After any later call, such as one through setIsLandscape, setPercentage and
        // setShowPercentage must be called again to restore what was shown.
        _strCharging = _context.getResources().getString(R.string.string_charging);
        _isShowPercentage = false;
        _batteryColor = BatteryColor.GRAY;
        _batteryPercentage = 0.0;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The whole clip rectangle is the drawing area, and all later geometry is derived from it.
        canvas.getClipBounds(this._rectAll);

        this._paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this._paint.setStrokeWidth(1.0f);

        // A ColorDrawable background supplies its own color, and any other background keeps the
        // theme default (black or white). With no parent or no background, the drawing-cache
        // background color is used.
        int battery_color = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;

        ViewParent parent = getParent();
        Drawable background = getBackground();
        if ((parent != null) && (background != null))
        {
            if (background instanceof ColorDrawable)
                battery_color = ((ColorDrawable) background).getColor();
        }
        else
        {
            battery_color = getDrawingCacheBackgroundColor();
        }

        this._paint.setColor(battery_color);
        canvas.drawRect(_rectAll, this._paint);

        final int centerX = (_rectAll.left + _rectAll.right) / 2;
        final int centerY = (_rectAll.top + _rectAll.bottom) / 2;


        if (_isShowPercentage)
        {
            Drawable imageBattery = _imageBatteryGreyInt;
            int grayColor = Color.GRAY;
            int percentage_color = grayColor;
            // The level and charging flag are read under the lock setPercentage writes them with,
            // so the image and the text color come from one update.
            synchronized(_voltage_mutex)
            {
                switch(_batteryColor)
                {
                    case GREEN_3:
                    case GREEN_4:
                    case GREEN_5:
                        imageBattery = _isCharging ? _imageBatteryGreenExt: _imageBatteryGreenInt;
                        percentage_color = Color.rgb(0x89, 0xD3, 0x00);
                        break;
                    case YELLOW_2:
                        imageBattery = _isCharging ? _imageBatteryYellowExt: _imageBatteryYellowInt;
                        percentage_color = Color.rgb(125, 42, 42);
                        break;
                    case RED_1:
                        imageBattery = _isCharging ? _imageBatteryRedExt: _imageBatteryRedInt;
                        percentage_color = Color.RED;
                        break;
                    default:
                        break;
                }
            }

            // The icon box spans the full height and the left third of the width; for a
            // 90-pixel-wide area it covers 30 pixels from the left edge.
            this._rcBattery.left = _rectAll.left;
            this._rcBattery.top = _rectAll.top;
            this._rcBattery.right = _rcBattery.left + _rectAll.width() / 3;
            this._rcBattery.bottom = _rectAll.bottom;

            if (imageBattery != null)
            {
                imageBattery.setBounds(this._rcBattery);
                imageBattery.draw(canvas);
            }

            // The percentage is rounded to a whole number in US locale: 57.4 gives "57%", and 100
            // gives "100%".
            final String percentage_str = String.format(Locale.US, "%.0f%%", this._batteryPercentage);
            this._paint.setStyle(Paint.Style.FILL_AND_STROKE);
            this._paint.setStrokeWidth(1.0f);

            // Four-character strings get a smaller font. With a 60-pixel-high area, "57%" is drawn
            // at 40 px and "100%" at about 35.3 px, so the wider text still fits.
            final float textSize = 0.0f + (float) this._rectAll.height() / (percentage_str.length() < 4 ? 1.5f : 1.7f);
            this._paint.setTextSize(textSize);

            this._paint.getTextBounds(percentage_str, 0, percentage_str.length(), this._textBounds);

            this._paint.setColor(percentage_color);
            // The text starts at one third of the width, just after the icon. Its baseline sits
            // half the measured text height below the vertical centre, so the glyphs appear
            // centred.
            canvas.drawText(percentage_str, _rectAll.width() / 3, centerY + _textBounds.height() / 2 - 0.0f, _paint);
        }
        else
        {
            // Grey stays when the level is GRAY and is also the fallback for any unmatched value.
            Drawable imageBattery = _imageBattery2GreyInt;
            synchronized(_voltage_mutex)
            {
                switch(_batteryColor)
                {
                    case GREEN_3:
                        imageBattery = _isCharging ? _imageBattery2Green3Ext: _imageBattery2Green3Int;
                        break;
                    case GREEN_4:
                        imageBattery = _isCharging ? _imageBattery2Green4Ext: _imageBattery2Green4Int;
                        break;
                    case GREEN_5:
                        imageBattery = _isCharging ? _imageBattery2Green5Ext: _imageBattery2Green5Int;
                        break;
                    case YELLOW_2:
                        imageBattery = _isCharging ? _imageBattery2Yellow2Ext: _imageBattery2Yellow2Int;
                        break;
                    case RED_1:
                        imageBattery = _isCharging ? _imageBattery2Red1Ext: _imageBattery2Red1Int;
                        break;
                    case GRAY:
                        break;
                    default:
                        break;
                }
            }

            this._rcBattery.left = _rectAll.left;
            this._rcBattery.top = _rectAll.top;
            this._rcBattery.right = _rectAll.right;
            this._rcBattery.bottom = _rectAll.bottom;

            if (false == _isLandscape)
            {
                // Portrait image: keep the 28:53 aspect ratio and shift it up
                final int height = _rectAll.bottom - _rectAll.top;
                final double porte_hauteur = 28.0;
                final double porte_largeur = 53.0;
                // Width follows height at 28:53. A 106-pixel-high area gives a 56-wide box centred
                // horizontally, and the box is then moved up by a seventh of the height (15 px).
                final int new_width = (int) (height * porte_hauteur / porte_largeur);
                final int middleX = (_rectAll.left + _rectAll.right) / 2;
                this._rcBattery.left = middleX - new_width / 2;
                this._rcBattery.right = middleX + new_width / 2;

                this._rcBattery.top -= height / 7;
                this._rcBattery.bottom -= height / 7;
            }
            else
            {
                // Landscape image: shrink vertically and keep the 52:28 aspect ratio
                final int height = _rectAll.bottom - _rectAll.top;
                final double porte_hauteur = 28.0;
                final double porte_largeur = 52.0;

                JMTBranches.isPeterUI();
                // The top moves down by an eighth and the bottom up by a fifth of the height; for
                // 130 px that is 16 and 26, leaving 88 px.
                this._rcBattery.top += height / 8;
                this._rcBattery.bottom -= height / 5;

                // Width is computed from the full height, not the shrunken one. 130 * 52 / 28 /
                // 1.3 is about 185.7, truncated to 185, and halving with integer division gives a
                // box 184 wide around the centre.
                final int new_width = (int) (height * porte_largeur / porte_hauteur / 1.3);
                final int middleX = (_rectAll.left + _rectAll.right) / 2;
                this._rcBattery.left = middleX - new_width / 2;
                this._rcBattery.right = middleX + new_width / 2;
            }

            if (imageBattery != null)
            {
                imageBattery.setBounds(this._rcBattery);
                imageBattery.draw(canvas);
            }
        }
    }

    /**
     * Only a change triggers loadImages, which also resets the displayed level and percentage.
     */
    public void setIsLandscape(boolean bLandscape)
    {
        if(_isLandscape != bLandscape)
        {
            _isLandscape = bLandscape;
            loadImages();
        }
    }

    public void setPercentage(BatteryColor batteryColor, double percentage, boolean isCharging)
    {
        // Skips the update when level and charging are unchanged and the percentage moved by at
        // most 0.1. A change from 50.0 to 50.05 does nothing, while 50.0 to 50.2 redraws.
        if((_batteryColor == batteryColor) && (false == (Math.abs(_batteryPercentage - percentage) > 0.1)) && (isCharging == _isCharging))
            return;

        synchronized(_voltage_mutex)
        {
            _batteryColor = batteryColor;
            _batteryPercentage = percentage;
            _isCharging = isCharging;
        }

        // The tag and content description expose the current percentage and charging flag as
        // strings, for example "57.4" and "true".
        setTag("" + _batteryPercentage);
        setContentDescription("" + _isCharging);
        // invalidate schedules onDraw with the new state.
        invalidate();
    }

    public void setShowPercentage(boolean isShowPercentage)
    {
        // This does not invalidate, so the new mode appears only on the next redraw.
        _isShowPercentage = isShowPercentage;
    }

    public void setSmallScreen()
    {
        _isSmallScreen = true;
    }
}
