/*
 * Draws a wrap-around map as Cartesian axes and plots CoordinateInfo points inside a visible
 * window of map cells. The user pans with one finger, zooms with two, and taps to snap a marker to
 * the nearest point. The window is kept as current min/max X and Y cell bounds inside the full
 * extent mapMin..mapMax. Bounds wrap through checkPoint, so min may exceed max, and
 * getCountX/getCountY count cells across the seam. The pixel/cell converters scale by that count
 * over the view size set in onSizeChanged, with map Y growing upward. onTouchEvent changes the
 * bounds and marker po, then invalidates, and each onDraw reports the cell under po to listeners.
 */
package com.renlalia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renlalia.client.CoordinateInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.Combats;
import com.renlalia.v2.Utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class CoordinatesView extends View{
	private static final String TAG = "Touch";
	/**
	 * Points plotted by drawInfos and searched for the tap snap; duplicates are kept and drawn
	 * twice.
	 */
	ArrayList<CoordinateInfo> infos = new ArrayList<CoordinateInfo>();;
	/**
	 * Pinch-in zoom stops before the X cell count would drop to this, and isMinMap is true at or
	 * below it.
	 */
	public static final int MinCellCount = 3;
	Bitmap bg = null;
	/**
	 * PointChangedListener objects, called in registration order; one added twice gets each event
	 * twice.
	 */
	private Vector repository = new Vector(); 
	private boolean showinfo =true;

	Point pa = new Point(10,10);
	Point pb = new Point(20,40);

	/**
	 * Half the view size from onSizeChanged, doubled everywhere to get the drawable width and
	 * height.
	 */
	int centerX;
	int centerY;

	
	/**
	 * Pixel positions of the two fingers, overwritten by spacing() on each pinch event and drawn
	 * with their map cells while zooming.
	 */
	Point touchPoint1 = new Point();
	Point touchPoint2 = new Point();
	
    /**
     * Marker position in pixels; starts at the view center, follows drags and is clamped to the
     * view during moves.
     */
    Point po = new Point();
    
    /**
     * Full extent in cells, inclusive on both ends: -400..401 is 802 cells.
     */
    int mapMax = 401;
    int mapMin = -400;
    
    /**
     * Visible window bounds in cells; after wrapping, min can be greater than max, meaning the
     * window crosses the seam between mapMax and mapMin.
     */
    int curentMapMaxX = 401;
    int curentMapMinX = -400;
    
    int curentMapMaxY = 401;
    int curentMapMinY = -400;

    int curCenterX = 0;
    int curCenterY = 0;
    
    protected boolean mIsMouseDown = false;
    /**
     * Where the current gesture began, used by isClicked to tell a tap from a drag.
     */
    protected float mFirstTouchX = 0;
    protected float mFirstTouchY = 0;
    
    float oldDist;
    /**
     * Previous touch position, used for the per-move pan distance and as the tap location in
     * setClickPoint.
     */
    protected float mLastTouchX = -0;
    protected float mLastTouchY = -0;

	  static final int NONE = 0;
	  static final int DRAG = 1;
	  static final int ZOOM = 2;
	  int mode = NONE;

	  Matrix matrix = new Matrix();
	  Matrix savedMatrix = new Matrix();
	  PointF start = new PointF();
	  PointF mid = new PointF();
	  /**
	   * Drag pixels not yet worth a whole cell, carried into the next move so slow drags still
	   * pan.
	   */
	  float lastDistanceX = 0f;
	  float lastDistanceY = 0f;
	  /**
	   * Finger-spacing ratio from the previous pinch move; the new ratio is compared against it to
	   * choose widening or narrowing.
	   */
	  float lastScale = 0f;

    private PointChangedListener pListener;
    
	/**
	 * Toggles the coordinate and info text beside each plotted point and redraws.
	 */
	public void SwitchShowInfo(){
		showinfo = !showinfo;
		this.invalidate();
	}
	public void ShowInfo(boolean info){
		showinfo = info;
		this.invalidate();
	}
	  public void addPointChangedListener(PointChangedListener pl) {
		repository.addElement(pl);
	  }
	  
	  /**
	   * Calls each registered listener synchronously; pListener is left holding the last one
	   * called.
	   */
	  public void notifyEvent(PointChangedEvent pe) {
	    Enumeration enu = repository.elements();
	    while (enu.hasMoreElements()) {
	      pListener = (PointChangedListener) enu.nextElement();
	      pListener.PointChanged(pe);
	    }
	  }
	  public void removePointChangedListener(PointChangedListener pl) {
		  repository.remove(pl);
	  }

	public CoordinatesView(Context context) {
		super(context, null);
		init();
	}

	public CoordinatesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Reads the static WorldMapTile.isMiniMap flag once at construction: 40 cells (-19..20) on the
	 * mini map, 802 otherwise, with the window reset to the full extent.
	 */
	private void init(){
		if(WorldMapTile.isMiniMap){
		    mapMax = 20;
		    
		    curentMapMaxX = 20;
		    curentMapMaxY = 20;
		    
		    mapMin = -19;
		    
		    curentMapMinX = -19;
		    curentMapMinY = -19;
		}else{
		    mapMax = 401;
		    curentMapMaxX = 401;
		    curentMapMaxY = 401;
		    
		    mapMin = -400;
		    
		    curentMapMinX = -400;
		    curentMapMinY = -400;
		}
	}
	

	/**
	 * Appends one point and redraws; no de-duplication.
	 */
	public void addCoordinateInfo(CoordinateInfo info){
		infos.add(info);

			invalidate();
	}
	/**
	 * Appends all given points in their order and redraws once.
	 */
	public void addCoordinateInfos(ArrayList<CoordinateInfo> infos){
		this.infos.addAll(infos);
		invalidate();
	}

	public void clear(){
		infos.clear();
		invalidate();
	}
	/**
	 * Stores the background without redrawing; it shows at the next draw, centered.
	 */
	public void setBG(Bitmap bmp){
		bg = bmp;
	}
	/**
	 * Replaces the window bounds as given, without checking or redrawing; min above max is read as
	 * a window wrapping across the seam.
	 */
	public void setMapArea(int maxX,int minX, int maxY,int minY){
		this.curentMapMaxX = maxX;
		this.curentMapMaxY = maxY;
		this.curentMapMinX = minX;
		this.curentMapMinY = minY;
	}
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {

		// Recenters the marker on every size change, dropping any earlier drag position.
		centerX = w/2;
		centerY = h/2;

		po.set(centerX, centerY);

		super.onSizeChanged(w, h, oldw, oldh);
	};
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setAntiAlias(true);
		if(null == canvas)
			return;
		canvas.drawColor(Color.BLACK);
		if( bg!= null){
			// Centers the bitmap: a 480 px view and 200 px bitmap give bgX = (480 - 200) / 2 =
			// 140; a bitmap larger than the view gets a negative offset and is cropped on both
			// sides.
			float bgX = (float)(centerX*2-bg.getWidth())/2;
			float bgY = (float)(centerY*2-bg.getHeight())/2;
			
			canvas.drawBitmap(bg, bgX, bgY, paint);
		}
		
		

		// Axes always cross at the view center; arrowheads and bound labels mark the window ends,
		// with Y max at the top because map Y grows upward.
		canvas.drawLine(0, centerY, centerX*2, centerY, paint);
		canvas.drawLine(centerX, 0, centerX, centerY*2, paint);
		drawTriangle(canvas, new Point(centerX*2,centerY), new Point(centerX*2-10,centerY-5), new Point(centerX*2-10,centerY+5));
		
		drawTriangle(canvas, new Point(0,centerY), new Point(10,centerY-5), new Point(10,centerY+5));

		
{
			canvas.drawText(new StringBuilder().append(curentMapMaxX).toString(), centerX*2-28, centerY+18, paint);
			canvas.drawText(new StringBuilder().append(curentMapMinX).toString(), 2, centerY+18, paint);
		}
		
		drawTriangle(canvas, new Point(centerX,0), new Point(centerX-5,10), new Point(centerX+5,10));
		
		drawTriangle(canvas, new Point(centerX,centerY*2), new Point(centerX-5,centerY*2-10), new Point(centerX+5,centerY*2-10));

		canvas.drawText(new StringBuilder().append(curentMapMaxY).toString(), centerX+12, 10, paint);
		canvas.drawText(new StringBuilder().append(curentMapMinY).toString(), centerX+12, centerY*2-10, paint);
		
		// Map cell at the view center, converted the same way as the marker.
		String centerString = "(" + this.pointXToMapX(this.centerX) + "," + this.pointYToMapY(this.centerY) + ")";
		canvas.drawText(centerString, centerX+5, centerY+15, paint);
		
		Point np =  GetMapPoint(this.po);
		
		// Listeners get the marker's cell on every redraw, so the same point can arrive
		// repeatedly; zoom frames send nothing.
		if(mode != ZOOM){
			notifyEvent(new PointChangedEvent(this,np));
		}
		drawInfos(canvas,paint);
		
		drawConcentricCircles(canvas, this.po,Color.GREEN);
		String xyInfo = "("+np.x+","+np.y+")";
		canvas.drawText(xyInfo, this.po.x + 8, this.po.y + 4, paint);

		// While zooming, both fingers are marked and joined by a red line, and the distance
		// between their map cells from Combats.getDistance is shown rounded at the top left.
		if(mode==ZOOM){
			drawConcentricCircles(canvas, touchPoint1,Color.RED);
			np =  GetMapPoint(touchPoint1);
			xyInfo = "("+np.x+","+np.y+")";
			canvas.drawText(xyInfo, touchPoint1.x + 4, touchPoint1.y + 18, paint);

			
			drawConcentricCircles(canvas, touchPoint2,Color.RED);
			Point np2 =  GetMapPoint(touchPoint2);
			xyInfo = "("+np2.x+","+np2.y+")";
			canvas.drawText(xyInfo, touchPoint2.x + 4, touchPoint2.y + 18, paint);

			
			paint.setColor(Color.RED);
			canvas.drawLine(touchPoint1.x,touchPoint1.y, touchPoint2.x, touchPoint2.y, paint);
			
			xyInfo = "Distance:"+Math.round(Combats.getDistance(np,np2));
			canvas.drawText(xyInfo,  4, 18, paint);
		}

	}
	/**
	 * Skips points that land outside the view; style picks the marker (1 circle radius 6, 2 filled
	 * square, 3 square with outline, 4 concentric circles, 5 triangle, 7 fort with orbit), and any
	 * other style draws only labels.
	 */
	private void drawInfos(Canvas canvas,Paint paint){
		if(infos.size() > 0){
			for(CoordinateInfo i : infos){
				Point np = this.MapToPoint(i.getPoint());

				if(checkPointArea(np)){
					if(i.style == 1){
						paint.setColor(i.pointColor);
						canvas.drawCircle(np.x, np.y, 6, paint);
					}else if(i.style == 2){
						drawSquare(canvas, np, i.pointColor);
					}else if(i.style == 3){
						drawSquare2(canvas, np, i.pointColor);
					}else if(i.style == 4){
						drawConcentricCircles(canvas, np, i.pointColor);
					}else if(i.style == 5){
						drawTriangle(canvas, np, i.pointColor);
					}else if(i.style == 7){
						drawFort(canvas, np,i);
					}
					// Labels stack 16 px apart right of the marker: map coordinates, then info and
					// info2 when non-empty.
					if(showinfo){
						paint.setColor(i.infoColor);
						String xyInfo = "("+i.x+","+i.y+")";
						canvas.drawText(xyInfo, np.x + 8, np.y + 4, paint);

						if(i.info != null && !i.info.equals("")){
							canvas.drawText(i.info, np.x + 8, np.y + 20, paint);
						}
						if(i.info2 != null && !i.info2.equals("")){
							canvas.drawText(i.info2, np.x + 8, np.y + 36, paint);
						}
					}
				}
			}
		}

	}
	/**
	 * Inclusive bounds: a point exactly on the right or bottom edge still counts as visible.
	 */
	private boolean checkPointArea(Point p){
		if(p.x < 0 || p.y < 0)
			return false;
		if(p.x > centerX*2 || p.y > centerY*2)
			return false;
		
		return true;
	}
	private Point MapToPoint(Point mp){
		Point p = new Point();
        p.x = mapXToPointX(mp.x);
        p.y = mapYToPointY(mp.y);
		return p;
	}
	private Point GetMapPoint(Point p){
		Point mapPoint = new Point();
        mapPoint.x = pointXToMapX((int)p.x);
        mapPoint.y = pointYToMapY((int)p.y);
		return mapPoint;
	}
    /**
     * Filled arrowhead; always green, independent of the caller's paint.
     */
    private void drawTriangle(Canvas canvas, Point p1, Point p2, Point p3) {
        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.close();
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }    	
    /**
     * The orbit, in cells, is scaled per axis, so the ring is an ellipse whenever a cell is not
     * square on screen; the cross lines span the same radii.
     */
    private void drawFort(Canvas canvas, Point np,CoordinateInfo info) {
    	Paint paint = new Paint();
        paint.setColor(info.pointColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(np.x, np.y, 5, paint);
    	
        paint.setStyle(Paint.Style.STROKE);  
        paint.setColor(Color.parseColor("#a8a8a8"));
        
        int x = this.MapDistXToDispX(info.orbit);
        int y = this.MapDistYToDispY(info.orbit);

		RectF rf = new RectF();  
		rf.left = np.x - x;  
		rf.top = np.y - y;  
		rf.right = np.x + x;  
		rf.bottom = np.y + y;  
		canvas.drawOval(rf, paint); 
		
        canvas.drawLine(np.x - x, np.y, np.x+x, np.y, paint);
        canvas.drawLine(np.x , np.y-y, np.x, np.y+y, paint);

    }    	
    /**
     * Upward-pointing 10 px triangle centered on p.
     */
    private void drawTriangle(Canvas canvas, Point p1,int color) {
        Path path = new Path();
        path.moveTo(p1.x-5, p1.y+5);
        path.lineTo(p1.x+5, p1.y+5);
        path.lineTo(p1.x, p1.y-5);
        path.close();
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }    	
    /**
     * Filled dot of radius 5 inside a ring of radius 8, used for po, the pinch fingers and style
     * 4.
     */
    private void drawConcentricCircles(Canvas canvas, Point p,int color) {
    	Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(p.x, p.y, 5, paint);
    	
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(p.x, p.y, 8, paint);

    }    	
    /**
     * Filled 10 px square centered on p.
     */
    private void drawSquare(Canvas canvas, Point p,int color) {
        Path path = new Path();
        path.moveTo(p.x - 5, p.y - 5);
        path.lineTo(p.x + 5, p.y - 5);
        path.lineTo(p.x + 5, p.y + 5);
        path.lineTo(p.x - 5, p.y + 5);
        Paint paint = new Paint(); 
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }
    
    /**
     * Filled 8 px square inside a 12 px outlined square, both in the same color.
     */
    private void drawSquare2(Canvas canvas, Point p,int color) {
    	Path path = new Path();
    	path.moveTo(p.x - 4, p.y - 4);
    	path.lineTo(p.x + 4, p.y - 4);
    	path.lineTo(p.x + 4, p.y + 4);
    	path.lineTo(p.x - 4, p.y + 4);
    	Paint paint = new Paint(); 
    	paint.setColor(color);
    	paint.setStyle(Paint.Style.FILL);
    	canvas.drawPath(path, paint);
    	
    	Path path1 = new Path();
    	path1.moveTo(p.x - 6, p.y - 6); 
    	path1.lineTo(p.x + 6, p.y - 6);
    	path1.lineTo(p.x + 6, p.y + 6);
    	path1.lineTo(p.x - 6, p.y + 6);
    	path1.lineTo(p.x - 6, p.y - 6);
    	Paint paint1 = new Paint(); 
    	paint1.setColor(color);
    	paint1.setStyle(Paint.Style.STROKE);
    	canvas.drawPath(path1, paint1);
    }
    

    /**
     * Pixels to whole cells, truncated toward zero: with 40 cells over 800 px, 19 px gives 0 cells
     * and 20 px gives 1.
     */
    private int distXToMapDistX(float dist){
        int w = getCountX();
        int p = centerX*2;
    	return (int)((float)w/p * dist);
    }
    private int distYToMapDistY(float dist){
    	int w = getCountY();
    	int p = centerY*2;
    	return (int)((float)w/p * dist);
    }
    /**
     * Cells to pixels, the inverse scale: 3 cells with 40 cells over 800 px give 60 px.
     */
    private int MapDistXToDispX(int dist){
        int w = getCountX();
        int p = centerX*2;
    	return (int)((float)p * dist/ w);
    }
    private int MapDistYToDispY(int dist){
    	int h = getCountY();
    	int p = centerY*2;
    	return (int)((float)p * dist/ h);
    }
    
    /**
     * Always consumes the event; a second finger more than 10 px away switches to zoom, and MOVE
     * redraws whatever the mode.
     */
    public boolean onTouchEvent(MotionEvent e) {
        final int action = e.getAction();
    	final int x = (int) e.getX();
    	final int y = (int) e.getY();

        
    	switch (e.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	mFirstTouchX = x;
        	mFirstTouchY = y;
        	
        	mLastTouchX = x;
        	mLastTouchY = y;
        	
        	mIsMouseDown = true;
        	x0 = x;
        	y0 = y;
        	// When zoomed or panned, a press moves the marker to the touch; on the full unpanned
        	// map it stays put.
        	if (curentMapMaxX != mapMax || curentMapMinX != mapMin
                    || curentMapMaxY != mapMax || curentMapMinY != mapMin) {
                po.x = x0;
                po.y = y0;
            }

        	start.set(e.getX(), e.getY());
        	Log.d(TAG, "mode=DRAG");
        	mode = DRAG;
            break;
        case MotionEvent.ACTION_MOVE:
    		if (mode == DRAG) {
	            // The marker follows the finger by the delta since the previous move, tracked in
	            // x0/y0.
	            po.x += x - x0;
	            po.y += y - y0;
	            x0 = x;
	            y0 = y;
	            
	            // Only a window smaller than the full map pans; at full extent just the marker
	            // moves.
	            if (getCountX() != getMaxCount()) {
	                // Accumulated pixels: with 20 px per cell, two 12 px moves give 12 (0 cells,
	                // kept) then 24 (1 cell, remainder reset to 0, dropping 4 px).
	                float distanceX = -mLastTouchX + x + lastDistanceX;
	                float distanceY = -mLastTouchY + y + lastDistanceY;
	                int xx = distXToMapDistX(distanceX);
	                int yy = distYToMapDistY(distanceY);
	
	                if(xx == 0){
	                	lastDistanceX = distanceX;
	                }else{
	                	lastDistanceX = 0;
	                }
	                if(yy == 0){
	                	lastDistanceY = distanceY;
	                }else{
	                	lastDistanceY = 0;

	                }
	                
	                
	                // Dragging right lowers both X bounds so content follows the finger; Y is
	                // added because screen Y grows downward while map Y grows upward. Each bound
	                // is wrapped by checkPoint.
	                int newMaxX = curentMapMaxX - xx;
	                int newMinX = curentMapMinX - xx;
	                curentMapMaxX = this.checkPoint(newMaxX);
	                curentMapMinX = this.checkPoint(newMinX);
	                
	                int newMaxY = curentMapMaxY + yy;
	                int newMinY = curentMapMinY + yy;
	                curentMapMaxY = this.checkPoint(newMaxY);
	                curentMapMinY = this.checkPoint(newMinY);
	                
	            }
	            if (po.x < 0) {
	                po.x = 0;
	            }
	            if (po.x > centerX*2) {
	                po.x = centerX*2;
	            }
	
	            if (po.y < 0) {
	                po.y = 0;
	            }
	
	            if (po.y > centerY*2) {
	                po.y = centerY*2;
	            }
	            // Set after this move's distance is computed, so the next move measures from here.
	            mLastTouchX = x;
	            mLastTouchY = y;
		}else if(mode == ZOOM){
			float newDist = spacing(e);
		    // Moves with the fingers 10 px or less apart change nothing.
		    if (newDist > 10f) {
			    float scale = (newDist / oldDist);
		        if(scale != 0){

		        		// A falling ratio means the fingers are closing: the window widens by move
		        		// = round(2*scale) cells per side, e.g. scale 0.8 gives 2. The step is
		        		// skipped if the X count would exceed the full width, and undone if after
		        		// wrapping it still does.
		        		if(lastScale > scale){
		        			int move = Math.round(2*scale);
		        			if(getCountX() + 2*move <= getMaxCount()){
		                        curentMapMaxX = this.checkPoint(curentMapMaxX+move);
		                        curentMapMinX = this.checkPoint(curentMapMinX-move);
		                        curentMapMaxY = this.checkPoint(curentMapMaxY+move);
		                        curentMapMinY = this.checkPoint(curentMapMinY-move);
		                        
		        				if(getCountX() > getMaxCount()){
			                        curentMapMaxX = this.checkPoint(curentMapMaxX-move);
			                        curentMapMinX = this.checkPoint(curentMapMinX+move);
			                        curentMapMaxY = this.checkPoint(curentMapMaxY-move);
			                        curentMapMinY = this.checkPoint(curentMapMinY+move);
		        				}
		        			}
		        			Utils.debug("getCountX()="+getCountX()+" getMaxCount()");
		        		}else{
		        			// Otherwise the window narrows by the same step per side while more
		        			// than MinCellCount X cells remain: 10 cells with move 3 leaves 4,
		        			// allowed.
		        			if(isMinMap() == false){
		        				int move = Math.round(2*scale);
		        				if(getCountX() - 2*move > MinCellCount){
		        					curentMapMaxX = this.checkPoint(curentMapMaxX-move);
		        					curentMapMinX = this.checkPoint(curentMapMinX+move);
		        					curentMapMaxY = this.checkPoint(curentMapMaxY-move);
		        					curentMapMinY = this.checkPoint(curentMapMinY+move);

		        				}
		        			}
		        		}
		        }
		        // Stored even when the bounds did not change; it starts at 0, so the view's first
		        // pinch move takes the narrowing branch.
		        lastScale = newDist / oldDist;
		    }
		}
    	invalidate();
        break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:            
            boolean isClick = isClicked(e);
            if (isClick) {
				// setClickPoint reads mLastTouchX/Y before they are set to the up position below,
				// so it uses the last press or move position.
				setClickPoint();  
            	 Utils.debug("这是点击");
            	invalidate();
            }
        	// Any pointer lifting ends zoom or drag; a remaining finger only redraws until a new
        	// press.
        	mode = NONE;
      		Log.d(TAG, "mode=NONE");
        	mLastTouchX = x;
        	mLastTouchY = y;
        	mFirstTouchX = 0;
        	mFirstTouchY = 0;
        	
            break;
        case MotionEvent.ACTION_POINTER_DOWN:

            // spacing also records both finger positions for drawing.
            oldDist = spacing(e);
            Log.d(TAG, "oldDist=" + oldDist);
            if (oldDist > 10f) {
            	midPoint(mid, e);
            	mode = ZOOM;
            	Log.d(TAG, "mode=ZOOM");
            }

            break;
        }
        return true;
    }



/**
 * Moves the marker onto the plotted point nearest in pixels to the last touch, among those under
 * 10000 px away, off-screen ones included; ties keep the earlier point and an empty list leaves
 * the marker unchanged.
 */
private void setClickPoint() {

	float lastDist = 10000;
	CoordinateInfo lastInfo = null;
	
	for(CoordinateInfo info : infos) {
		Point p = this.MapToPoint(info.getPoint());
		
		float afterdis = p.x-mLastTouchX;
		float afterdis1 = p.y-mLastTouchY;
		
		float dist = afterdis*afterdis + afterdis1*afterdis1;

        if (Math.abs(FloatMath.sqrt(dist)) < lastDist) {
        	lastDist = Math.abs(FloatMath.sqrt(dist));
        	lastInfo = info;
        }
	}
	
	if(lastInfo != null) {
		this.po = MapToPoint(lastInfo.getPoint());
	}
	
}
    
    
    /**
     * A tap is a DRAG gesture that moved at most 15 px on each axis from the press and lasted at
     * most 200 ms; pinch gestures never count.
     */
    protected synchronized boolean isClicked(MotionEvent e) {
        boolean isClicked = false;
        if (mode == DRAG) {
            isClicked = true;
            float _moveDistanceX = -mFirstTouchX + e.getX();
            float _moveDistanceY = -mFirstTouchY + e.getY();
            if (Math.abs(_moveDistanceX) > 15
                    || Math.abs(_moveDistanceY) > 15) {
                isClicked = false;
            }
            if (e.getEventTime() - e.getDownTime() > 200) {
                isClicked = false;
            }
        }

        return isClicked;
    }
    
    private boolean isMinMap(){
    	// True once the X cell count is at or below MinCellCount.
    	return getCountX() <= MinCellCount || getCountX() <= MinCellCount;
    }
    
    /**
     * Wraps by one period: with -400..401 (802 cells), 405 becomes -397 and -402 becomes 400;
     * values more than a period outside stay out of range.
     */
    public int checkPoint(int p){
    	if(p > mapMax){
    		p = p - (mapMax-mapMin+1);
    	}else if(p < mapMin){
    		p = p + (mapMax-mapMin +1 );
    	}
    	return p;
    }
    int x0;
    int y0;
    /**
     * Needs at least two pointers; besides returning their distance it overwrites touchPoint1 and
     * touchPoint2.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        
        touchPoint1.x = (int)event.getX(0);
        touchPoint1.y = (int)event.getY(0);
        
        touchPoint2.x = (int)event.getX(1);
        touchPoint2.y = (int)event.getY(1);

        return FloatMath.sqrt(x * x + y * y);
    }
    /**
     * Average of the first two pointers, written into the supplied point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    
	/**
	 * Inclusive cell count of the window; across the seam, 802 cells with min 396 and max -395
	 * give 802 + (-395 - 396 + 1) = 12.
	 */
	public int getCountX(){
        int xCount = this.curentMapMaxX > this.curentMapMinX? ( this.curentMapMaxX - this.curentMapMinX + 1)
          : (this.mapMax - this.mapMin + 1) + (this.curentMapMaxX - this.curentMapMinX + 1);

        return xCount;
	}
	public int getCountY(){
        int yCount = this.curentMapMaxY > this.curentMapMinY? ( this.curentMapMaxY - this.curentMapMinY + 1)
        : (this.mapMax - this.mapMin + 1) + (this.curentMapMaxY - this.curentMapMinY + 1);
		
		return yCount;
	}
	public int getMaxCount(){
		return (this.mapMax - this.mapMin + 1);
	}

	public int getCurWidth(){
		return centerX*2;
	}
	public int getCurHeight(){
		return centerY*2;
	}
	/**
	 * Scales pixels by cells per pixel from the left bound, rounds, then wraps: 802 cells on 800
	 * px at x=400 gives -400 + 401 = 1.
	 */
	public int pointXToMapX(int pointX){
        float unit = (float)getCountX()/getCurWidth();
        float curX = pointX * unit;
        int value = Math.round(curentMapMinX + curX);
        return this.checkPoint(value);
	}
	/**
	 * Measures down from the top bound, so pixel y 0 is curentMapMaxY and larger y gives smaller
	 * map Y.
	 */
	public int pointYToMapY(int pointY){
        float unit = (float)getCountY()/getCurHeight();
        float curY = pointY * unit;
        int value = Math.round(curentMapMaxY - curY);
        return this.checkPoint(value);
	}
	/**
	 * Cell offset from the left bound, counted across the seam when mapX is below it: min 396 and
	 * mapX -398 give 401 - 396 + 1 + 2 = 8, then scaled; results outside the view are filtered by
	 * checkPointArea.
	 */
	public int mapXToPointX(int mapX) {
		float unit = (float)getCurWidth()/getCountX();
        int xx = 0;
        if (mapX >= curentMapMinX ) {
        	xx = mapX - curentMapMinX;
        }else{
        	xx = mapMax - curentMapMinX + 1 + (mapX - mapMin);
        }
        int value = Math.round(xx * unit);
 
        return value;
	}

	/**
	 * Cell offset down from the top bound, counted across the seam when mapY lies above it.
	 */
	public int mapYToPointY(int mapY){
        float unit = (float)getCurHeight()/getCountY();
        int yy = 0;

        if(curentMapMaxY >= mapY){
        	yy = curentMapMaxY - mapY;
        }else{
        	yy = curentMapMaxY - mapMin + 1 + (mapMax - mapY);
        }
        int value = Math.round(yy * unit);
        
        return value;
	}
	
}
