/*
 * Renders a satellite tracking history as a fixed-size chart. Each row is one satellite, and each
 * of up to 128 columns is one bit of the received history, shaded green where the bit is set.
 * setData stores a ReceiverMessage_LH and runs computeCharacteristics, which turns the packed bits
 * into per-column run lengths, counts set bits, and estimates the longest span in which 6, and
 * then 10, satellites were tracked together. onDraw reads both the raw bits and these results to
 * draw the rows, a time axis, optional start/stop markers, and the measurement and duration text.
 * Event times given through the setters change the counts only after the next
 * computeCharacteristics run.
 */
package com.eldenia.survey;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.utils.JavadActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DrawLogHistory extends View {

  public Paint _paint = new Paint ();
  public JavadActivity _context = null;
  public int _width;
  public int _height;
  public ReceiverMessage_LH _lh = null;
  /**
   * _sats[column][satellite] holds the length of the run of consecutive set bits ending at that
   * column. The 128 by 64 size bounds how many history bits and satellites the code can index.
   */
  public int[][] _sats = new int[128][64];
  /**
   * Scratch list of the satellite indices picked for one random trial in computeMaxSatLen; only
   * the first satCount entries are used.
   */
  public int[] _n = new int[64];
  public Random _random = new Random();
  public int _count;
  /**
   * Counts set bits whose time falls inside the start/stop event window; shown instead of _count
   * in stop-and-go mode.
   */
  public int _countSnG;
  public int _maxlen06;
  public int _maxlen10;
  public int _maxlen15;
  public long _startEventTime = -1;
  public long _stopEventTime = -1;
  public boolean _isStopGo = false;
  public double _rate = 1;
  public Rect _rectText = new Rect();
  public boolean _isLandscape;
  public boolean _isBlackTheme;
  public int _mask;
  public int _DY;
  public long _dt = 0;
  public SimpleDateFormat _sdf;

  public DrawLogHistory( JavadActivity context, int width, int height, boolean isLandscape, boolean isBlackTheme, long dt ) {
    super ( context );
    _context = context;
    _width = width;
    _height = height;
    _isLandscape = isLandscape;
    _isBlackTheme = isBlackTheme;
    _mask = -1;
    // _DY is the larger dimension divided by 4.5, e.g. 900 px gives 200.
    int size = ( _width < _height ? _height : _width );
    _DY = (int) ( size / 4.5 );
    _dt = dt;
    // Spacing below 30 seconds selects stop-and-go mode and hour-minute-second axis labels;
    // otherwise the labels drop the hour.
    _sdf = (dt < 30) ? new SimpleDateFormat( "HH:mm:ss", Locale.US ) : new SimpleDateFormat( "mm:ss", Locale.US );
    SurveySettings settings = SurveySettings.getInstance();
    _isStopGo = (dt < 30);
    _rate = settings._FileLoggingRate;

  }

  public void computeCharacteristics(){
    if (_lh == null ) return;

    _count = 0;
    _countSnG = 0;
    // Number of 32-bit words needed per satellite, rounded up, so 40 bits gives 2 words.
    int wc = (_lh.bitsCount + 31 ) / 32;
    long time = _lh.epoch_time;
    int lastBitTime = _lh.lastBitTime;

    for ( int i = 0; i < 64; i++ ) { // sat
      for ( int j = 0; j < 128; j++ ) { // time
        _sats[j][i] = 0;
      }
    }

    for ( int i = 0; i < _lh.svsCount; i++ ) { // satellite
      long curTime = _lh.epoch_time;
      int index = 0;
      int len = 0;
      for ( int j = 0; j < wc; j++ ) { // word
        for ( int k = 0; k < 4; k++ ) { // byte
          // Bytes inside each 32-bit word are read from the highest address down, and bits from
          // 0x80 down, so each word is walked from its most significant bit; each bit is one time
          // column.
          int ii = ( i * wc + j ) * 4 + 3 - k;
          byte b = 0;
          // A missing or short hist array reads as zero bits instead of failing.
          if ( _lh.hist != null && ii < _lh.hist.length ) {
            b = _lh.hist[ii];
          }
          int bit = 0x80;

          for ( int l = 0; l < 8; l++ ) { // bit
            if (( b & bit ) != 0) {
              len++;
              _count++;

              // A bit falls inside the window when a start event is set and reached, and either no
              // stop is set or the stop has not yet passed. Without a reached start, stop-and-go
              // mode clears the run, so bits outside the window never add to durations.
              boolean b1 = (_startEventTime > 0) && (curTime >= _startEventTime);
              boolean b2 = (_stopEventTime  <= 0) || (curTime <= _stopEventTime);
              if (b1) {
                if (b2) {
                  _countSnG++;
                }
              }else{
                if ( _isStopGo ) {
                  len = 0;
                }
              }
            }else{
              len = 0;
            }
            _sats[index][i] = len;
            // curTime steps back _dt seconds per column, so column 0 is epoch_time and higher
            // columns are older.
            curTime -= _dt * 1000;
            index++;
            bit >>= 1;
          }
        }
      }
    }

    _maxlen06 = 0;
    _maxlen10 = 0;
    _maxlen15 = 0;
    // seek max len
    if (_lh.svsCount >= 6) {
      for ( int i = 0; i < 128; i++ ) {
        int count = 0;
        for ( int j = 0; j < _lh.svsCount; j++ ) {
          if (_sats[i][j] != 0) {
            count++;
          }
        }

        // Columns with fewer than 6 (or 10) tracked satellites are skipped. The running maximum is
        // passed in so computeMaxSatLen can return early when this column cannot beat it.
        if (count >= 6) {
          int len = computeMaxSatLen( i, _lh.svsCount, 6, _maxlen06 );
          if ( len > _maxlen06 ) {
            _maxlen06 = len;
          }
        }
        if (count >= 10) {
          int len = computeMaxSatLen( i, _lh.svsCount, 10, _maxlen10 );
          if ( len > _maxlen10 ) {
            _maxlen10 = len;
          }
        }
      }
    }
  }

  /**
   * Estimates, for column sat, the longest run shared by satCount satellites. The exact answer is
   * the satCount-th largest run in the column. It returns 0 when no run exceeds maxlen, returns
   * the common value when all runs are equal, and otherwise returns the best of 100 random
   * satCount-subsets, each scored by its smallest run. Example: with runs 5,3,8,2,7,4,9 and
   * satCount 6, subsets without the 2 score 3 and all others score 2, so the result is 3 once such
   * a subset is drawn.
   */
  public int computeMaxSatLen( int sat, int svsCount, int satCount, int maxlen ) {
    boolean isFound = false;
    for (int i = 0; i < svsCount; i++) {
      if (_sats[sat][i] > maxlen) {
        isFound = true;
        break;
      }
    }
    if (isFound == false) {
      return 0;
    }

    isFound = true;
    int value = _sats[sat][0];
    for (int i = 1; i < svsCount; i++) {
      if (value != _sats[sat][i] ) {
        isFound = false;
        break;
      }
    }

    if ( isFound == true ) {
      return value;
    }
    else {
      int max = 0;
      for ( int test = 0; test < 100; test++ ) {
        for ( int j = 0; j < satCount; j++ ) {
          int n = 0;
          boolean isRepeat = true;
          // Makes up to 1000 draws to find an index not already picked. If every draw collides,
          // the j loop ends early, and the scoring below still reads all satCount slots of _n.
          for (int ii = 0; ii < 1000; ii++) {
            n = _random.nextInt( svsCount );
            isRepeat = false;
            for ( int l = 0; l < j; l++ ) {
              if ( _n[l] == n ) {
                isRepeat = true;
                break;
              }
            }
            if (isRepeat == false) {
              break;
            }
          }
          if (isRepeat) {
            break;
          }
          _n[j] = n;
        }
        int min = 0;
        for ( int j = 0; j < satCount; j++ ) {
          int i = _n[j];
          int val = _sats[sat][i];
          if ( j == 0 || val < min ) {
            min = val;
            // A zero run makes this subset's score 0 at once.
            if ( min == 0 ) {
              break;
            }
          }
        }

        if ( min > max ) {
          max = min;
        }
      }
      return max;
    }
  }

  @Override
  public void onDraw ( Canvas canvas ) {
    int c = -1;
    int cc = 0; // text colors

    // draw rectangle
    _paint.setStyle( Paint.Style.FILL );
    cc = _isBlackTheme ? 0xFF000000 : 0xFFFFFFFF;
    _paint.setColor( cc );
    canvas.drawRect( 0, 0, _width, _height, _paint );
    _paint.setStyle( Paint.Style.STROKE );
    cc = _isBlackTheme ? 0xFFFFFFFF : 0xFF000000;
    _paint.setColor( cc );
    int linewidth = 3;
    _paint.setStrokeWidth( linewidth );
    canvas.drawRect( 0, 0, _width - linewidth, _height - linewidth, _paint );

    if (_lh == null) {
      return;
    }

    // Row height splits the inner height among the satellites, capped at a tenth of the width; it
    // also serves as the label text size.
    float dt = (float) ( _height - 2 * linewidth ) / _lh.svsCount;

    int fontsize = _width / 40;
    if (dt > _width / 10) {
      dt = _width / 10;
    }
    _paint.setTextSize( dt );
    // The label column is sized to fit "G99" plus 10 px, and the remaining width is split into 128
    // columns.
    String s = "G99";
    _paint.getTextBounds( s, 0, s.length(), _rectText );
    int dwidth = 10;
    int px1 = _rectText.right + dwidth;
    int px2 = _width - 2 * linewidth;
    float dx = ((float )(px2 - px1)) / 128;

    int wc = ( _lh.bitsCount + 31 ) / 32;
    // time1 is the oldest time the history covers: epoch_time minus bitsCount columns of _dt
    // seconds, minus lastBitTime. Event markers are drawn only for events after it.
    long time1 = _lh.epoch_time - (long) (_lh.bitsCount * _dt * 1000) - _lh.lastBitTime;

    int yy = 2 * linewidth;
    for ( int i = 0; i < _lh.svsCount; i++ ) {
      _paint.setStyle( Paint.Style.FILL_AND_STROKE );
      _paint.setStrokeWidth( 2 );
      _paint.setColor( !_isBlackTheme ? 0xFF000000 : 0xFFFFFFFF );
      _paint.setTextSize( dt );
      int uid = ( _lh.uids != null && i < _lh.uids.length ) ? _lh.uids[i] : 0;
      // uid maps to a letter and a number per block of 32: up to 32 stays G, 33-64 becomes R,
      // 65-96 becomes L, and above 96 becomes B. For example, uid 40 draws "R8".
      s = uid > 32 ? ( uid > 64 ? ( uid > 96 ? "B" : "L" ) : "R" ) : "G";

      switch (s) {
        case "G": uid -= 0; break;
        case "R": uid -= 32; break;
        case "L": uid -= 64; break;
        case "B": uid -= 96; break;
        default: break;
      }
      s = s + "" + uid;
      _paint.getTextBounds( s, 0, s.length(), _rectText );
      canvas.drawText( s, 4, yy + _rectText.height(), _paint );
      int xx = px1;

      int px = -1;
      int px0 = -1;
      for ( int j = 0; j < wc; j++ ) { // word
        for ( int k = 0; k < 4; k++ ) { // byte
          int ii = ( i * wc + j ) * 4 + 3 - k;
          byte b = _lh.hist[ii];
          int bit = 0x80;

          for ( int l = 0; l < 8; l++ ) { // bit
            int ib = b & bit;
            if ( ib != 0 ) {
              // px marks the x of the first set bit in the current run and px0 the latest one. A
              // cleared bit closes the run and draws it from px to px0, so a one-bit run has zero
              // width and only its border shows.
              if ( px < 0 ) {
                px = xx;
              }
              px0 = xx;
            }else{
              // draw rectangle
              if (px >= 0 && px0 >= 0) {
                _paint.setStyle( Paint.Style.FILL_AND_STROKE );
                _paint.setColor( 0xFF00FF00 );
                canvas.drawRect( px, yy, px0, yy + dt, _paint );

                // draw border
                _paint.setStyle( Paint.Style.STROKE );
                int cc1 = 0x00;
                int cc2 = 0x80;
                int cc3 = 0x00;
                _paint.setColor(Color.rgb( cc1, cc2, cc3 ));
                _paint.setStrokeWidth( 2 );
                canvas.drawRect( px, yy, px0, yy + dt, _paint );
              }

              px0 = -1;
              px = -1;
            }

            xx += dx;
            bit >>= 1;
          }
        }
      }

      // draw rectangle
      if (px >= 0 && px0 >= 0) {
        _paint.setStyle( Paint.Style.FILL_AND_STROKE );
        _paint.setColor( 0xFF00FF00 );
        canvas.drawRect( px, yy, px0, yy + dt, _paint );

        // draw border
        _paint.setStyle( Paint.Style.STROKE );
        int cc1 = 200;
        int cc2 = 0x00;
        int cc3 = 0x00;
        _paint.setColor( Color.rgb( cc1, cc2, cc3 ));
        _paint.setStrokeWidth( 2 );
        canvas.drawRect( px, yy, px0, yy + dt, _paint );
      }

      yy += dt;
    }

    int oy = _height - 4;
    int mdt = _width / 45;
    _paint.setStyle( Paint.Style.FILL_AND_STROKE );
    _paint.setStrokeWidth( 2 );
    _paint.setColor( !_isBlackTheme ? 0xFF000000 : 0xFFFFFFFF );
    if ( mdt <= 11 ) {
      _paint.setStrokeWidth( 1 );
    }
    _paint.setTextSize( mdt );
    canvas.drawLine( 0, oy, _width, oy, _paint );
    canvas.drawLine( px1, oy - 5, px1, oy + 5, _paint );

    // The axis labels use the device clock, not the message time: the left end shows now and the
    // right end shows now plus 128 columns of _dt seconds.
    Date d = new Date();
    s = _sdf.format( d );
    _paint.getTextBounds( s, 0, s.length(), _rectText );
    canvas.drawText( s, px1 + (mdt <= 11 ? 15 : 25), oy - _rectText.height() / 2, _paint );

    float pxEnd = px1 + dx * 128;
    canvas.drawLine( pxEnd, oy - 5, pxEnd, oy + 5, _paint );
    d.setTime( d.getTime() + _dt * 128 * 1000 );
    s = _sdf.format( d );
    _paint.getTextBounds( s, 0, s.length(), _rectText );
    canvas.drawText( s, pxEnd - _rectText.width() - (mdt <= 11 ? 5 : 10), oy - _rectText.height() / 2, _paint );

    // draw start --------------------------------------------------------------
    c = _isStopGo ? _countSnG : _count;
    if (_isStopGo) {
      if (_startEventTime > 0 && _startEventTime < _lh.epoch_time && _startEventTime > time1) {
        // The offset grows with the event's age: with _dt of 1 s, an event 32 s before epoch_time
        // lands a quarter of _width to the right of px1.
        float px = px1 + (float) -(_startEventTime - _lh.epoch_time) * _width / (_dt * 1000L * 128.0F);
        if (px > px1 & px < _width) {
          oy = 2;
          _paint.setStyle( Paint.Style.FILL_AND_STROKE );
          _paint.setStrokeWidth( 2 );
          _paint.setColor( 0xFFFFFF00 );
          canvas.drawLine( px, oy, px, _height - oy, _paint );
          canvas.drawLine( px - 1, oy, px - 1, _height - oy, _paint );
          canvas.drawLine( px + 1, oy, px + 1, _height - oy, _paint );
        }
      }

      // draw stop --------------------------------------------------------------
      if (_stopEventTime > 0 && _stopEventTime < _lh.epoch_time && _stopEventTime > time1) {
        float px = px1 + (float) -(_stopEventTime - _lh.epoch_time) * _width / (_dt * 1000L * 128.0F);
        if ( px > px1 & px < _width ) {
          oy = 2;
          _paint.setStyle( Paint.Style.FILL_AND_STROKE );
          _paint.setStrokeWidth( 2 );
          _paint.setColor( 0xFFFF0000 );
          canvas.drawLine( px, oy, px, _height - oy, _paint );
          canvas.drawLine( px - 1, oy, px - 1, _height - oy, _paint );
          canvas.drawLine( px + 1, oy, px + 1, _height - oy, _paint );
        }
      }
    }

    if ( c >= 0 ) {
      _paint.setStyle( Paint.Style.FILL_AND_STROKE );
      _paint.setStrokeWidth( 2 );
      _paint.setColor( !_isBlackTheme ? 0xFF000000 : 0xFFFFFFFF );
      mdt = _width / 10;
      _paint.setTextSize( mdt );
      // Scales the set-bit count by _dt over the logging rate; for example, 100 bits with _dt 5
      // and rate 1 gives 500.
      int measCount = (int) ( c * _dt / _rate );
      s = String.format( _context.__("%d meas."), measCount );
      _paint.getTextBounds( s, 0, s.length(), _rectText );
      int n = _rectText.height();
      n = (n < 0 ? -n : n);
      canvas.drawText( s, _width - 12 - _rectText.right, _height - linewidth - n / 2, _paint );

      // draw max time
      s = secToTime ( (int)(_maxlen06 * _dt) );
      s = _context.__("6 sats ") + s;
      _paint.getTextBounds( s, 0, s.length(), _rectText );
      n = _rectText.height();
      n = (n < 0 ? -n : n);
      canvas.drawText( s, _width - 12 - _rectText.right, n + linewidth, _paint );

      s = secToTime ( (int)(_maxlen10 * _dt) );
      s = _context.__("10 sats ") + s;
      _paint.getTextBounds( s, 0, s.length(), _rectText );
      n = _rectText.height();
      n = (n < 0 ? -n : n);
      canvas.drawText( s, _width - 12 - _rectText.right, linewidth + n + 5 + n, _paint );
    }
  }

  @Override
  public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    // Always reports the size given to the constructor and ignores the parent's measure specs.
    setMeasuredDimension( _width, _height );
  }

  /**
   * Fields are not zero-padded, so 3725 gives "1:2:5" and 125 gives "2:5".
   */
  public String secToTime( int sec ) {
    int hours = sec / 3600;
    int minutes = ( sec - hours * 3600 ) / 60;
    int seconds = sec - hours * 3600 - minutes * 60;

    String s = "";

    if ( hours > 0 ) {
      s = String.format( Locale.US, "%1$d:%2$d:%3$d", hours, minutes, seconds);
    }else{
      s = String.format( Locale.US, "%1$d:%2$d", minutes, seconds);
    }

    return s;
  }

  /**
   * Returns false and keeps the current analysis when the message has the same issue as the one
   * already held. It does not request a redraw itself.
   */
  public boolean setData( ReceiverMessage_LH r ) {
    if (_lh != null && _lh.issue == r.issue) {
      return false;
    }

    _lh = r;
    computeCharacteristics();

    return true;
  }

  /**
   * The marker in onDraw reads this at once, but _countSnG and the run lengths change only at the
   * next computeCharacteristics.
   */
  public void setStartEventTime( long time ) {
    _startEventTime = time;
  }

  public void setStopEventTime( long time ) {
    _stopEventTime = time;
  }
}
