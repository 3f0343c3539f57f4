// Stand-in for TeighaDwgView, the drawing view of the ODA Teigha CAD engine, which no registry
// serves: a plain view without a renderer (the engine's native library is not in the tree, see
// TeighaDWGJni). Queued events run on the view's thread; it keeps the drag mode its callers set
// and, drawing nothing, has no pan offset.
package com.opendesign.android;

import android.content.Context;
import android.view.View;

public class TeighaDwgView extends View {
	public int _dragMode = 0;

	public TeighaDwgView(Context context) {
		super(context);
	}

	public void queueEvent(Runnable r) {
		post(r);
	}

	public void onLoad() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void setDragMode(int mode) {
		_dragMode = mode;
	}

	public float getTx() {
		return 0f;
	}

	public float getTy() {
		return 0f;
	}
}
