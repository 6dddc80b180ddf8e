/*
 * Plays one full-screen frame animation chosen by the integer "Tyte" intent extra, then closes
 * itself. onWindowFocusChanged resolves the type through swicthAnimation, starts the drawable, and
 * posts a delayed message that makes mHandler finish the activity.
 */
package com.renlalia.v2;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.renlalia.activity.CustomizeActivity;

import hy.ysg.uc.R;

public class FrameAnimation extends CustomizeActivity{
	
	
	public static final String TAG = "FrameAnimation";
	private ImageView imageView;
	private final int CHUZHWNG = 3;// 出征动画
	private final int ZHENGCHA = 1;
	private final int SHENGLI = 2;
	private final int SHIBAI = 4;
	private final int animationoff = -1;
	private int time;
	
	public int Tyte;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_animation);

		Tyte = getIntent().getIntExtra("Tyte", 0);
		Log.v(TAG, "Type" + Tyte);

		// A missing extra gives 0, so the finish message is posted with no delay and the image
		// view is never looked up.
		if (Tyte == 0) {
			mHandler.sendEmptyMessageDelayed(animationoff, 0);
		} else {
			imageView = (ImageView) findViewById(R.id.chuzhengFrameAnimation);
		}

	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Types outside 1 to 4 map to -1 and close the activity. The second call below sets time
		// before the delayed finish reads it; for type 2, the activity closes after 8000 ms.
		if( animationoff == swicthAnimation(Tyte)){
			Log.v(TAG, "出兵动画错误Type:"+Tyte);
			finish();
		}
		else{
			imageView.setBackgroundResource(swicthAnimation(Tyte));
			AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
			anim.start();
			mHandler.sendEmptyMessageDelayed(animationoff, time);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {


			case animationoff:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Maps a type to its drawable and stores its display time in the time field as a side effect;
	 * unmatched types return -1 and leave time unchanged.
	 */
	int swicthAnimation(int type){
		int returnint = -1;
		switch(type){
		case ZHENGCHA:
			returnint =  R.drawable.shaotangframeanimation;
			time = 2000;
			break;
		case SHENGLI:
			returnint =  R.drawable.zhanbaoframeanimationsuccessfully;
			time = 8000;
			break;
		case CHUZHWNG:
			returnint =  R.drawable.chuzheng_frame_animation;
			time = 3000;
			break;			
		case SHIBAI:
			returnint =  R.drawable.zhanbaoframeanimationfail;
			time = 8000;
			break;
		}
		return returnint;
	}
}
