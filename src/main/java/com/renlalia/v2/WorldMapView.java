package com.renlalia.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renlalia.client.GameResource;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The world map of GameSceneActivity: the tiles of the last "map" reply, drawn in staggered rows
 * as in CityView. The tile at the map cell id (WorldMapTile.getMapCellId) is the top-left one;
 * x grows to the right and y upwards. Dragging moves the tiles by mTileDrawOffsetX/Y; once the
 * finger has rested for the slip time, GameSceneActivity turns the offset into a new cell id and
 * loads that window.
 */
public class WorldMapView extends SurfaceView implements SurfaceHolder.Callback
{
    class ViewThread extends Thread
    {
        private boolean done = false;

        /**
         * run holds the thread's monitor except inside wait(), and redraw and requestExitAndWait
         * need that monitor to notify.
         */
        @Override
        public synchronized void run()
        {
            // One frame per redraw(): draw, then wait for the next notify().
            while (!done)
            {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null)
                {
                    doDraw(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }
                try
                {
                    // A redraw() made during a frame blocks until this wait() starts and then gets
                    // one more frame, so no request is lost. A spurious wakeup only draws one
                    // extra frame.
                    wait();
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
        }

        public synchronized void requestExitAndWait()
        {
            // Takes the lock only while run is in wait(), so no frame is being drawn. Once woken,
            // run sees done and ends without drawing again. The thread is not joined.
            done = true;
            notify();
        }
    }

    protected float         mTileDrawOffsetX = 0;                  // 地块绘制偏移X
    protected float         mTileDrawOffsetY = 0;                  // 地块绘制偏移Y
    protected int           mTileWidth;                            // 地块宽度
    protected int           mTileHeight;                           // 地块高度

    private int             mOriginId;                             // cell id the drawn tiles are placed from
    private int             mTileSelectedId  = 0;
    private boolean         mGoto            = false;

    private boolean         mIsMouseDown     = false;
    private float           mFirstTouchX     = 0;
    private float           mFirstTouchY     = 0;
    private float           mLastTouchX      = 0;
    private float           mLastTouchY      = 0;

    private Context         mContext;
    private GameResource    res;
    private WorldMapTile    mMap;
    private SurfaceHolder   holder;
    private ViewThread      mySurfaceViewThread;

    public WorldMapView(Context context)
    {
        super(context);
        mContext = context;
        res = MGameApplication.Instance().getGameResource();
        mMap = MGameApplication.Instance().getWorldMapTile();
        int[] size = res.getTileSize();
        mTileWidth = size[0];
        mTileHeight = size[1];
        // Tiles are placed from the cell id as it is now. restoreCoordinary picks up the next one
        // when its tiles arrive.
        mOriginId = mMap.getMapCellId();
        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * The cell id (top-left tile) of the window that has the given tile in its middle.
     */
    public static int getPointId(int tileId)
    {
        WorldMapTile map = MGameApplication.Instance().getWorldMapTile();
        // y grows upward, so the window's top row is half the rows above the tile. Example: 10
        // columns and 20 rows around (0,0) give cell (-5,10). With 11 columns the integer half is
        // still 5.
        int x = WorldMapTile.getX(tileId) - Math.round(map.getCellCountX()) / 2;
        int y = WorldMapTile.getY(tileId) + Math.round(map.getCellCountY()) / 2;
        return WorldMapTile.getID(x, y);
    }

    /**
     * Selects a tile the map is about to be centred on; the pan offset starts again from 0.
     */
    public void setTileSelectedId(int tileId)
    {
        mTileSelectedId = tileId;
        mTileDrawOffsetX = 0;
        mTileDrawOffsetY = 0;
    }

    /**
     * The selected tile is a jump target: it is marked until the next tap on the map.
     */
    public void markGoto()
    {
        mGoto = true;
    }

    /**
     * New tiles have arrived for the current cell id. The whole cells the offset was turned into
     * are now in the cell id, so only the part of a tile left over stays in the offset.
     */
    public void restoreCoordinary()
    {
        mOriginId = mMap.getMapCellId();
        // Java's % keeps the sign. Example: with 60-px tiles, -130 becomes -10 and 130 becomes 10.
        mTileDrawOffsetX %= mTileWidth;
        mTileDrawOffsetY %= mTileHeight;
    }

    /**
     * Ends the slip countdown: the timer that posts SLIP_TIMER_TICK is cancelled.
     */
    public void stopSlip()
    {
        GameSceneActivity scene = MGameApplication.Instance().getCurrentGameSceneActivity();
        if (scene.mSlipTimer != null)
        {
            scene.mSlipTimer.cancel();
        }
        // The fields are reset even when no timer ran, so the next keepSlip starts a fresh timer.
        scene.mSlipTimer = null;
        scene.mSlipTimerTask = null;
        scene.mSlipRunning = false;
    }

    /**
     * The map moved: the countdown starts again from the top, and runs from now on if it did not.
     */
    private void keepSlip()
    {
        final GameSceneActivity scene = MGameApplication.Instance().getCurrentGameSceneActivity();
        // KEEP is sent on every move, even while a timer already runs, so the countdown restarts
        // each time.
        scene.mEventHandler.sendEmptyMessage(GameSceneActivity.SLIP_TIMER_KEEP);
        if (!scene.mSlipRunning)
        {
            scene.mSlipRunning = true;
            scene.mSlipTimer = new Timer();
            scene.mSlipTimerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    scene.mEventHandler.sendEmptyMessage(GameSceneActivity.SLIP_TIMER_TICK);
                }
            };
            // one tick a millisecond: mSlipStopSecond (500) ticks make half a second
            scene.mSlipTimer.schedule(scene.mSlipTimerTask, 1, 1);
        }
    }

    /**
     * Left edge of a tile on the screen. Tiles on even rows sit half a tile to the left, as in
     * the city; the row is the tile's own y, so the pattern stays when the cell id moves.
     */
    private float tileX(int tileId)
    {
        // check wraps the column difference, so a window across the map edge keeps counting up.
        // Example: origin x 400 and tile x -400 give -800, which wraps to 2, so the tile is drawn
        // two tiles to the right.
        float x = mTileDrawOffsetX + WorldMapTile.check(WorldMapTile.getX(tileId) - WorldMapTile.getX(mOriginId))
                * mTileWidth;
        // Integer half: a tile 75 px wide shifts by 37.
        return (WorldMapTile.getY(tileId) & 1) == 0 ? x - mTileWidth / 2 : x;
    }

    /**
     * Top edge of a tile on the screen: each row is half a tile lower, the first row starts half a
     * tile above the top.
     */
    private float tileY(int tileId)
    {
        // Rows count down from the origin's y and wrap like columns. Example: origin y 10 and tile
        // y 8 give row 2, with the top at the offset plus half a tile.
        int row = WorldMapTile.check(WorldMapTile.getY(mOriginId) - WorldMapTile.getY(tileId));
        return mTileDrawOffsetY + (row - 1) * mTileHeight / 2f;
    }

    public void doDraw(Canvas canvas)
    {
        // 清屏
        canvas.drawColor(Color.BLACK);
        ArrayList<ArrayList<WorldMapInfo>> map = mMap.getWorldMap();
        if (map == null)
        {
            return;
        }
        // 地面
        for (ArrayList<WorldMapInfo> row : map)
        {
            for (WorldMapInfo info : row)
            {
                Bitmap b = res.getTileImageResource(info.getS());
                if (b != null)
                {
                    canvas.drawBitmap(b, tileX(info.getP()), tileY(info.getP()), null);
                }
            }
        }
        // Cities and sites after all the ground, row by row, so a tall sprite covers the ground
        // behind it and is covered by the rows in front.
        for (ArrayList<WorldMapInfo> row : map)
        {
            for (WorldMapInfo info : row)
            {
                Bitmap b = getObjectImage(info);
                if (b != null)
                {
                    // Centred across the tile with the bottom edges aligned. Example: a sprite 40
                    // px taller than the tile is lifted 40 px.
                    canvas.drawBitmap(b, tileX(info.getP()) + (mTileWidth - b.getWidth()) / 2,
                            tileY(info.getP()) - (b.getHeight() - mTileHeight), null);
                }
            }
        }
        // 0 means nothing is selected, since tile ids start at 1.
        if (mTileSelectedId > 0)
        {
            drawTileBorder(canvas, tileX(mTileSelectedId), tileY(mTileSelectedId), mGoto ? Color.RED : Color.YELLOW);
        }
    }

    /**
     * Trading centres, fortresses, towers and bases by site type; a player's city by tribe and
     * population; nothing for bare ground.
     */
    private Bitmap getObjectImage(WorldMapInfo info)
    {
        // A null fid counts as -1, which no branch takes.
        int fid = info.getFid() == null ? -1 : info.getFid();
        if (fid >= 9 && fid <= 11)
        {
            // fid 9, 10 and 11 give trading_center1, 2 and 3.
            return res.getNamedResource("trading_center" + (fid - 8));
        }
        if (fid == 12 || fid == 13)
        {
            return res.getNamedResource("trading_tower1");
        }
        if (info.hasUser())
        {
            // A null ew draws as level 0.
            return res.GetTribeCityResource(info.getT(), info.getEw() == null ? 0 : info.getEw());
        }
        return null;
    }

    /**
     * 绘制地块边界线
     */
    private void drawTileBorder(Canvas canvas, float posX, float posY, int color)
    {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(2);
        // The diamond joins the midpoints of the tile's edges: top, right, bottom, left.
        canvas.drawLine(posX + mTileWidth / 2, posY, posX + mTileWidth, posY + mTileHeight / 2, paint);
        canvas.drawLine(posX + mTileWidth, posY + mTileHeight / 2, posX + mTileWidth / 2, posY + mTileHeight, paint);
        canvas.drawLine(posX + mTileWidth / 2, posY + mTileHeight, posX, posY + mTileHeight / 2, paint);
        canvas.drawLine(posX, posY + mTileHeight / 2, posX + mTileWidth / 2, posY, paint);
    }

    /**
     * The drawn tile whose centre is nearest the point, or null when no tiles are loaded.
     */
    private WorldMapInfo findTile(float x, float y)
    {
        WorldMapInfo found = null;
        float min = Float.MAX_VALUE;
        ArrayList<ArrayList<WorldMapInfo>> map = mMap.getWorldMap();
        if (map == null)
        {
            return null;
        }
        for (ArrayList<WorldMapInfo> row : map)
        {
            for (WorldMapInfo info : row)
            {
                float dx = tileX(info.getP()) + mTileWidth / 2 - x;
                float dy = tileY(info.getP()) + mTileHeight / 2 - y;
                // Picks the nearest centre rather than testing the diamond, so a tap beside all
                // tiles still picks one. On a tie the earlier tile stays, because the test is
                // strict.
                if (dx * dx + dy * dy < min)
                {
                    min = dx * dx + dy * dy;
                    found = info;
                }
            }
        }
        return found;
    }

    /**
     * Opens the screen for a tapped tile, chosen by site type as TroopMarchActivity does.
     */
    private void showTile(WorldMapInfo info)
    {
        // A tap selects the tile and clears a jump mark set by markGoto.
        mTileSelectedId = info.getP();
        mGoto = false;
        redraw();
        int fid = info.getFid() == null ? -1 : info.getFid();
        Intent intent = new Intent();
        // fid 0 opens the wilderness, 9-11 the trading centre and 12-13 the base. A null fid or
        // any other value opens TileInfoActivity. mContext must be an Activity for the cast below.
        if (fid == 0)
        {
            intent.setClass(mContext, WildernessActivity.class);
        }
        else if (fid == 9 || fid == 10 || fid == 11)
        {
            intent.setClass(mContext, TradingCenterActivity.class);
        }
        else if (fid == 12 || fid == 13)
        {
            intent.setClass(mContext, CsbBaseActivity.class);
        }
        else
        {
            intent.setClass(mContext, TileInfoActivity.class);
        }
        intent.putExtra("tileID", info.getP().intValue());
        ((Activity) mContext).startActivity(intent);
    }

    protected boolean isClicked(MotionEvent event)
    {
        // A tap moves 18 px or less on each axis and lasts 200 ms or less, as in CityView.
        final float ClickErrorDistance = 18.0f;
        return Math.abs(event.getX() - mFirstTouchX) <= ClickErrorDistance
                && Math.abs(event.getY() - mFirstTouchY) <= ClickErrorDistance
                && event.getEventTime() - event.getDownTime() <= 200;
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mFirstTouchX = x;
                mFirstTouchY = y;
                mLastTouchX = x;
                mLastTouchY = y;
                mIsMouseDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move adds only the step since the last event, so the offset holds the whole
                // drag since the last restoreCoordinary.
                if (mIsMouseDown && (x != mLastTouchX || y != mLastTouchY))
                {
                    mTileDrawOffsetX += x - mLastTouchX;
                    mTileDrawOffsetY += y - mLastTouchY;
                    mLastTouchX = x;
                    mLastTouchY = y;
                    keepSlip();
                    redraw();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag that ends within 18 px and 200 ms of the down still counts as a tap.
                if (mIsMouseDown && isClicked(event))
                {
                    WorldMapInfo info = findTile(x, y);
                    if (info != null)
                    {
                        showTile(info);
                    }
                }
                mIsMouseDown = false;
                break;
            default:
                break;
        }
        // Every event is consumed so that MOVE and UP keep arriving.
        return true;
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        // A new thread per surface. Its first loop draws at once, without waiting for a redraw().
        mySurfaceViewThread = new ViewThread();
        mySurfaceViewThread.start();
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (mySurfaceViewThread != null)
        {
            // Returns only after run is in wait(), so no frame locks the canvas after the surface
            // is gone.
            mySurfaceViewThread.requestExitAndWait();
            mySurfaceViewThread = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        redraw();
    }

    public void redraw()
    {
        // Does nothing while there is no surface; the thread made in surfaceCreated draws the
        // first frame by itself.
        if (mySurfaceViewThread != null)
        {
            synchronized (mySurfaceViewThread)
            {
                mySurfaceViewThread.notify();
            }
        }
    }
}
