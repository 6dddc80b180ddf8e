/*
 * TextView that, when built from XML through the two-argument constructor, shows a short "touched"
 * toast on each up, cancel or outside touch event; the other constructors attach no listener.
 */
package com.renlalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class TabButton extends TextView
{
  public TabButton(Context context)
  {
    super(context);
    
  }
  

  public TabButton(final Context context, AttributeSet attrs, int defStyle)
  {
	super(context, attrs, defStyle);
  }

  public TabButton(final Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
    setOnTouchListener(new OnTouchListener() {      
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_OUTSIDE){
				Toast.makeText(context, "touched", Toast.LENGTH_SHORT).show();
			}
			// Returning false leaves the event to the view's normal handling, so clicks still
			// work.
			return false;
		}
	});
  }

    
}
