/*
 * Plain record of a map layer's drawing style (sign, line, font, title types) plus selection and
 * visibility flags. init() sets the style defaults but leaves dbid and name untouched.
 */
package com.eldenia.storage;

import android.graphics.Color;

public class Layer {
	public long dbid;
	public String name;
	public String sign;
	public int signcolor;
	public int signsize;
	public double linewidth;
	public int linecolor;
	public int linetype;
	public String font;
	public int fontcolor;
	public int fontsize;
	public int titletype;
	public int titletype2;
	public boolean selected;
	public boolean visible;

	public void init() {
		visible = true;
		sign = "";
		signcolor = Color.BLACK;
		signsize = 1;
		linewidth = 1;
		linecolor = Color.BLACK;
		fontcolor = Color.BLACK;
		font = "";
		fontsize = 0;
		titletype = 0;
		titletype2 = 0;
		linetype = 0;
		selected = false;
	}
}
