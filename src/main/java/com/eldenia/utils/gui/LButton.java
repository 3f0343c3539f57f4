/*
 * Button that draws its normal content and then a small gray filled triangle in its bottom-right
 * corner. The triangle is sized in dp, so it scales with screen density. It is drawn with the
 * button's own text paint, whose color, stroke width and style are restored afterwards so later
 * text drawing is unaffected.
 */
package com.eldenia.utils.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

@SuppressLint("NewApi")
public class LButton extends AppCompatButton {
	public	Path _path = new Path();
	//--------------------------------------------------------------------------------------------------------------------------------
	public LButton(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle);	}
	public LButton(Context context, AttributeSet attrs) { super(context, attrs);	}
	public LButton(Context context) { super(context); }
	//--------------------------------------------------------------------------------------------------------------------------------
	public static int dpToPx(int dp) { return (int) (dp * Resources.getSystem().getDisplayMetrics().density); }
	//--------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onDraw(Canvas canvas) {
		// Called first so the triangle lies on top of the background and text.
		super.onDraw(canvas);

		Paint paint = this.getPaint();
		int save_col = paint.getColor();
		paint.setColor(Color.GRAY);
		float save_width = paint.getStrokeWidth();
		paint.setStrokeWidth(10);
		Paint.Style save_style = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);

		int w = this.getWidth();
		int h = this.getHeight();

		// small triangle in the bottom-right corner
		this._path.reset();
		// dpToPx truncates, so fractional results round down.
		int size = dpToPx(15);
		int pad  = dpToPx(4);
		// At density 2, size is 30 and pad is 8, giving vertices (w-19, h-8), (w-30, h-30) and
		// (w-8, h-30): a downward-pointing triangle set in from the corner.
		this._path.moveTo(w - (size + pad) / 2, h - pad);
		this._path.lineTo(w - size, h - size);
		this._path.lineTo(w - pad, h - size);
		this._path.close();
		canvas.drawPath(this._path, paint);

		paint.setColor(save_col);
		paint.setStrokeWidth(save_width);
		paint.setStyle(save_style);
	}
	//--------------------------------------------------------------------------------------------------------------------------------
}
