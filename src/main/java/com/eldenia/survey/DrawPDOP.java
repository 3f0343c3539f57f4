/*
 * Draws one centred text label, "PDOP" unless replaced, at a 14 dp text size in a colour chosen by
 * the caller. The setters redraw only when the value actually changes. The attribute-set
 * constructor picks a green or white default from the theme, while the plain constructor leaves
 * the colour at -1, which is opaque white.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import com.eldenia.utils.ThemeUtils;

public class DrawPDOP extends AppCompatImageView {

  public Paint _paint;
  public int _pdopColor = -1;
  public Rect _rectAll = new Rect();
  public Rect _textBounds = new Rect();
  public boolean _isSmallScreen = false;
  public String _text = "PDOP";

  public DrawPDOP( Context context ) {
    super( context );
    _paint = new Paint( 0 );
  }

  public DrawPDOP( Context context, AttributeSet attrs ) {
    super( context, attrs );
    _paint = new Paint( );
    _pdopColor = !ThemeUtils.isBlackTheme() ? Color.rgb(0x8f, 0xd4,0x00 ) : 0xFFFFFFFF;
  }

  /**
   * Converts using the horizontal dpi over the 160 dpi baseline and rounds the result, so 14 dp at
   * an xdpi of 320 gives 28 px.
   */
  public float dpToPx( float dp ) {
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    float px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    return px;
  }

  @Override
  public void onDraw(Canvas canvas) {
    canvas.getClipBounds( _rectAll );
    
    int xc = ( _rectAll.left + _rectAll.right ) / 2;
    int yc = ( _rectAll.top + _rectAll.bottom ) / 2;

    _paint.setStyle( Paint.Style.FILL_AND_STROKE );

    int ww = _rectAll.height();
    ww /= 2;

    _paint.setStrokeWidth( 2 );
    _paint.setColor( _pdopColor );
    _paint.setTextSize( dpToPx(14) );
    Typeface typeface = _paint.getTypeface();

    _paint.getTextBounds( _text, 0, _text.length(), _textBounds );
    // Shifting by half the text bounds centres the label on the clip rectangle, with the baseline
    // half the text height below the centre.
    canvas.drawText( _text, xc - _textBounds.width() / 2, yc + _textBounds.height() / 2, _paint );
    _paint.setTypeface( typeface );
  }

  public void setPDOPColor( int pdopColor ) {
    boolean isChanged = pdopColor != _pdopColor;
    if( isChanged ) {
      _pdopColor = pdopColor;
      invalidate();
    }
  }

  public void setSmallScreen () {
    _isSmallScreen = true;
  }

  public void setText( String text ) {
    if( !_text.equals(text) ) {
      _text = text;
      invalidate();
    }
  }
}
