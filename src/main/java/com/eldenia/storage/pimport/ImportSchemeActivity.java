/*
 * Lists every public field of TSPoint as a label in the first layout and lets the user drag labels
 * between two layouts to order them. Pressing a label starts a drag that carries the label itself
 * as local state and hides it. On drop, the target layout takes the label at a position worked out
 * from the drop height, and the label is shown again.
 */
package com.eldenia.storage.pimport;

import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldenia.storage.R;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.JavadActivity;

import java.lang.reflect.Field;

public  class ImportSchemeActivity extends JavadActivity implements View.OnTouchListener, View.OnDragListener{

	public static final String LOGCAT = null;

	@Override
	  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_schemeimport);
        TSPoint point = new TSPoint();
        // getFields returns only public fields, inherited ones included.
        Field [] fields= point.getClass().getFields();
        for(Field f : fields){
        	Log.d("Field", f.getName());
        	 TextView tv = new TextView(this);
    	      tv.setText(f.getName());
    	      tv.setOnTouchListener(this);
    	      tv.setTextSize(16);
    	      // The colour value has a zero alpha byte, so the background draws as transparent.
    	      tv.setBackgroundColor(0xffffff);
    	      tv.setPadding(2, 2, 2, 2);
              LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
              params.setMargins(3, 3, 3, 3);
              tv.setLayoutParams(params);
    	      LinearLayout vmLayout = (LinearLayout) findViewById(R.id.firstLayout);
    	      vmLayout.addView(tv);
    	      
        }
        
        // Both layouts listen for drops so labels can move in either direction.
        View l1= findViewById(R.id.firstLayout);
        l1.setOnDragListener(this);
        View l2= findViewById(R.id.secondLayout);
        l2.setOnDragListener(this);
                 
	  }

	/* (non-Javadoc)
	 * @see android.view.View.OnDragListener#onDrag(android.view.View, android.view.DragEvent)
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
	      int action = event.getAction();
	      switch (action) {
	      case DragEvent.ACTION_DRAG_STARTED:
	        Log.d(LOGCAT, "Drag event started");
	         break;
	      case DragEvent.ACTION_DRAG_ENTERED:
	        Log.d(LOGCAT, "Drag event entered into "+v.toString());
	         break;
	      case DragEvent.ACTION_DRAG_EXITED:        
	        Log.d(LOGCAT, "Drag event exited from "+v.toString());
	         break;
	      case DragEvent.ACTION_DROP:
	         // Dropped, reassign View to ViewGroup
	         Log.d(LOGCAT, "Dropped");
	         // This is the label passed as local state in onTouch.
	         View view = (View) event.getLocalState();
	         ViewGroup owner = (ViewGroup) view.getParent();
	         owner.removeView(view);
	         LinearLayout container = (LinearLayout) v;
	         
	         // calculates the needed index in container
	         int nd= container.getChildCount();
	         int y = 0;
	         for(int i=0;i< container.getChildCount();i++){
	           View cv = container.getChildAt(i);
	           y=y+cv.getHeight();
	           if(event.getY()<y){
	        	 nd=i;
	        	 break;
	           }
	           
	         }
	         
	         container.addView(view,nd);
	         // Undoes the hiding done when the drag started.
	         view.setVisibility(View.VISIBLE);
	         break;
	      case DragEvent.ACTION_DRAG_ENDED:
	         Log.d(LOGCAT, "Drag ended");
	      default:break;
	      }
		// Returning true for every event keeps both layouts receiving the drag, including the
		// drop.
		return true;
	}
	@Override
	public void onResume() {
	  super.onResume();
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only a press starts a drag; other touch events are not consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	         View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
	         v.startDrag(null, shadowBuilder, v, 0);
	         v.setVisibility(View.INVISIBLE);
	         return true;
	    } else {
	         return false;
	     }
	}
}
