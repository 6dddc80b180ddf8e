/*
 * Shows a loading screen on a SurfaceView: a background stretched to the display, a progress bar
 * filled to the percentage in process, and a loading caption with animated dots. A TutorialThread
 * calls onDraw every 400 ms while its flag is set. The surface callbacks start that thread and
 * stop it. Once process reaches 100, the thread stops itself and sends message 2 to the activity's
 * eventHandler.
 */
package com.renlalia.widget;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renlalia.v2.LodingActivity;
import com.renlalia.v2.Utils;

import hy.ysg.uc.R;

public class ProcessView extends SurfaceView implements SurfaceHolder.Callback {
    
	private TutorialThread thread;
	/**
	 * Percentage from 0 to 100, set from outside and read by the drawing thread; 100 or more ends
	 * the loop.
	 */
	public int process=0;
	Bitmap processBitmap,processBackground;
	Paint paint;
	int startX= 90;
	int startY= 150;
	/**
	 * Cycles 0 to 3 so each redraw shows a different dot suffix.
	 */
	int frame=0;
	public String loadingDesc="";
	int width=200; 
	String dot1 =".";
	String dot2 ="..";
	String dot3 ="....";
	Paint paint2;
	LodingActivity activity;
	Bitmap bgBmp,seekBmp;
	Bitmap centered;
        int type;
	public ProcessView(LodingActivity activity, int type) {
		super(activity);
		this.activity=activity;
		loadingDesc = getResources().getString(R.string.loading);
		initBitmap();
		getHolder().addCallback(this);
		thread = new TutorialThread(getHolder(), this);
                this.type = type;
	}

	/**
	 * 加载图片
	 */
	public void initBitmap() {
		paint = new Paint();
		paint.setTextSize(28);
		paint.setColor(Color.YELLOW);
		paint.setAntiAlias(true);
		Typeface font = Typeface.create(Typeface.DEFAULT,Typeface.BOLD);
        paint.setTypeface(font);

		paint2=new Paint();
		paint2.setColor(Color.BLUE);
		
		processBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.progressbar);
		processBackground= BitmapFactory.decodeResource(getResources(),
				R.drawable.progressbar_bg);
		seekBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.seek_thumb);
		int orient = Utils.ScreenOrient(activity);
		if(orient==Configuration.ORIENTATION_PORTRAIT){
		bgBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_2037_v);
		}else{
		bgBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.main_2037_h);
		}
		DisplayMetrics dm = new DisplayMetrics(); 
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		// Places the bar three bar-heights above the bottom and centres it horizontally, e.g. a
		// 720-pixel-wide display and a 600-pixel bar give startX 60.
		startY = dm.heightPixels- processBackground.getHeight()*3;
		startX = (dm.widthPixels - processBackground.getWidth()) / 2;
		width=3*startX;
		// This local shadows the width field, so from here on width is the background bitmap's
		// width.
		int width = bgBmp.getWidth();
		int height= bgBmp.getHeight();
	
		int new_width = dm.widthPixels;
		int new_height = dm.heightPixels;
		// Separate x and y factors stretch the background to exactly fill the display, without
		// keeping its aspect ratio; a 540x960 image on 1080x1920 gets 2.0 and 2.0.
		float scaleWidth = ((float) new_width) / width;
		float scaleHeight = ((float) new_height) / height;
		Matrix matrix = new Matrix(); 
		matrix.postScale(scaleWidth, scaleHeight);
		centered = Bitmap.createBitmap(bgBmp, 0, 0, width,height, matrix, true);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(centered,0,0,paint);
		
		canvas.drawBitmap(processBackground,startX,startY,paint);
		// Multiplying before dividing keeps integer precision: a 400-pixel bar at 37 percent gives
		// 148.
		int pwidth = processBitmap.getWidth()*process/100;

		// Copies only the left pwidth columns at unchanged size, so the bar fills from left to
		// right.
		drawImage(canvas,processBitmap, startX, startY, pwidth, processBitmap.getHeight(), 0, 0);
		
		if(frame==0){
		canvas.drawText(loadingDesc, startX+20, startY+processBitmap.getHeight()+27, paint);
		}
		else if(frame==1){
		canvas.drawText(loadingDesc+dot1, startX+20, startY+processBitmap.getHeight()+27, paint);
		}
		else if(frame==2){
		canvas.drawText(loadingDesc+dot2, startX+20, startY+processBitmap.getHeight()+27, paint);
		}
		else{
		canvas.drawText(loadingDesc+dot3, startX+20, startY+processBitmap.getHeight()+27, paint);
		}
		// Advances once per redraw, so the suffix changes every span milliseconds.
		frame=(frame+1)%4;
	}

	/**
	 * 图片裁剪方法
	 * x,y 从什么位置开始画图
	 * w,h 画多宽，多高，
	 * bx,by 从源图哪个位置开始裁剪
	 */
	public void drawImage(Canvas canvas, Bitmap mBitmap, float x, float y, int w,
			int h, int bx, int by)
	{
		// Source and destination share the same w by h, so the cut-out is drawn unscaled.
		Rect src = new Rect();// 图片 >>原矩形
		Rect dst = new Rect();// 屏幕 >> 目标矩形
		src.left = bx;
		src.top = by;
		src.right = bx+w;
		src.bottom = by+h;
		dst.left =(int) x;
		dst.top = (int)y;
		dst.right =  (int)(w + x);
		dst.bottom = (int)(h + y);
		canvas.drawBitmap(mBitmap, src, dst, paint);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread cannot be started twice, so a new one is built when pause has cleared the old
		// reference.
		if (thread == null) {
			thread = new TutorialThread(getHolder(), this);
		}
		thread.setFlag(true);
		thread.start();

	}

	public void resume() {
		// Builds and starts a thread only when no reference is held.
		if (thread == null) {
			// 如果为null，重新建立新的线程
			thread = new TutorialThread(getHolder(), this);
			thread.start();
		}

	}
	public void pause() {
		// Only clears the reference, which makes surfaceCreated or resume build a new thread.
		if (thread != null) {
			thread = null;
		}
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Clearing the flag ends the run loop, and join waits for it so nothing draws after the
		// surface is gone; join is retried if interrupted.
		thread.setFlag(false);
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
				
			}
		}
		pause();

	}

	class TutorialThread extends Thread {
		/**
		 * Milliseconds slept between redraws.
		 */
		private int span = 400;//time interval 
		private SurfaceHolder surfaceHolder;
		private ProcessView processView;
		private boolean flag = false;

		public TutorialThread(SurfaceHolder surfaceHolder,
				ProcessView processView) {
			this.surfaceHolder = surfaceHolder;
			this.processView = processView;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		public void run() {
			Canvas c = null;
			while (flag) {
				try {
					// lockCanvas can return null; any exception from drawing is printed, and
					// finally posts only a canvas that was actually locked.
					c = surfaceHolder.lockCanvas();
					synchronized (surfaceHolder) {
						processView.onDraw(c);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
				// At 100 percent the loop ends after this frame and the activity is notified; the
				// thread still sleeps once more before exiting.
				if(processView.process>=100){
					flag=false;
					processView.activity.eventHandler.sendEmptyMessage(2);
				}
				try {
					Thread.sleep(span);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		}
	}

}
