/*
 * Renders a scrollable diamond-tile city map of 29 staggered rows by 12 columns onto a
 * SurfaceView, and turns touches on it into panning, tile selection and activity launches. Ground,
 * building and object image keys and building point ids are loaded once into flat per-tile arrays
 * indexed by tile id minus one. ViewThread repaints from those arrays and the user's build data
 * each time redraw() wakes it. The pan offsets, selected-tile coordinates and right-hand button
 * positions are fields shared by the drawing thread and the touch handlers: drawTransparentButton
 * computes the button positions that screenRigthOnClick later hit-tests. The surface callbacks
 * start the thread, pass on size changes, and save or restore the scroll position through the
 * activity's preferences.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Build;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.CityTile;
import com.renlalia.client.FontManager;
import com.renlalia.client.GameResource;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.Screen;
import com.renlalia.client.User;
import com.renlalia.client.UserStatusInfo;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import syvolin.earth.com.CommonUtils;

public class CityView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Drawing thread that paints one frame each time it is notified. run() holds this thread
     * object's monitor for its whole loop and releases it only inside wait(). As a result,
     * redraw() in the outer class blocks until any frame in progress is posted, then wakes the
     * thread for one more frame.
     */
    class ViewThread extends Thread
    {
        /**
         * Scratch rectangles for scaled bitmap drawing in drawImage; they are rebuilt and cleared
         * on every call.
         */
        Rect                src;
        Rect                dst;
        /**
         * Frame counter that cycles 0, 1, 2, 3 and back to 0 after each posted frame.
         */
        private int         index = 0;

        /**
         * True while the play guide holds a tile selection; recomputed in drawNormalGrid on every
         * frame.
         */
        boolean             isSlect = false;
        /**
         * Labels collected while buildings are drawn and painted after all tiles, so they sit
         * above every building; cleared at the start of each drawBuilding pass.
         */
        ArrayList<TextLine> drowTexts = new ArrayList<TextLine>();
        int                 i = 0;
        /**
         * Exit flag with inverted sense: false keeps run() looping, and true makes it leave at the
         * next loop check after it wakes.
         */
        private boolean     running = false;

        @Override
        public synchronized void run()
        {
            SurfaceHolder surfaceHolder = holder;

            // Each pass locks the canvas, draws one complete frame, posts it and then waits for
            // notify(). The exit flag is checked only after wait() returns, so pause() sets the
            // flag and then calls redraw() to wake the thread so it can stop.
            while (!running)
            {
                Canvas canvas = null;
                try
                {
                    canvas = surfaceHolder.lockCanvas();
                    Utils.debug(canvas.getDensity() + "---");
                    try
                    {
                        doDraw(canvas);
                    }
                    finally
                    {
                        // Posting in finally releases the surface lock even when a drawing step
                        // throws, so the surface is never left locked by a failed frame.
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                    // Advanced only after a frame has been posted.
                    index++;
                    if (index >= 4)
                    {
                        index = 0;
                    }
                    // Releases this thread's monitor and sleeps until redraw() calls notify(); an
                    // InterruptedException from here is caught below like any drawing error.
                    wait();
                }
                catch (Exception e)
                {
                    // Any exception from locking, drawing or waiting is logged here, and the loop
                    // carries on with its next pass.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Indicates that the thread should exit.
         */
        public void requestExitAndWait()
        {
            // Only raises the exit flag; it neither wakes nor joins the thread, so callers must
            // notify it afterwards, as pause() does with redraw().
            running = true;
        }

        /**
         * 屏幕大小改变时调用
         * 
         * @param w
         * @param h
         */
        public void onWindowResize(int w, int h)
        {
            // The new surface size is stored in the shared Screen object first, because
            // resetMaxDrawOffset reads the screen size back from there.
            MGameApplication.Instance().getScreen().setScreenWidth(w);
            MGameApplication.Instance().getScreen().setScreenHeight(h);

            Utils.debug("onsize: width: " + w + " height:" + h);

            // Recomputes scroll limits and button anchors for the new size and re-clamps the
            // current offset before requesting a frame with the new layout.
            resetMaxDrawOffset();
            redraw();
        }

        /**
         * Covers the map area with the plain background image. Each row gets one extra column so
         * the half-tile stagger of odd rows leaves no uncovered strip at the right edge. Rows
         * start one tile height above the offset and advance by half a tile height, matching the
         * diamond layout of the other draw loops.
         */
        private void drawBackground(Canvas canvas, float offsetX, float offsetY)
        {
            float f = offsetX - mTileWidth / 2;
            float drawX, drawY;
            drawY = offsetY - mTileHeight;
            for (int row = 0; row < mTileCountRow; row++)
            {
                // Even rows start half a tile to the left and odd rows start at the offset, so
                // each row's diamonds fill the gaps of the row above. With 128-pixel tiles and
                // offset 0, row 0 begins at -64 and row 1 at 0.
                if (row % 2 == 0)
                {
                    drawX = offsetX - mTileWidth / 2;
                }
                else
                {
                    drawX = offsetX;
                }

                // Column count plus one, so the shifted rows still reach the right edge.
                for (int cell = 0; cell < mTileCountCol + 1; cell++)
                {
                    drawImage(canvas, mBackgroundImage, drawX, drawY, mTileWidth, mTileHeight);
                    drawX += mTileWidth;
                }
                // Each row sits half a tile lower, so two rows together fill one full tile height
                // of diamonds.
                drawY += mTileHeight / 2;
            }
        }

        /**
         * 绘制地面
         * 
         * @param canvas
         * @param offsetX
         * @param offsetY
         */
        protected void drawNormalGrid(Canvas canvas, float offsetX, float offsetY)
        {
            // Draws the ground layer for every tile. When a tile is selected by touch or by the
            // play guide and its point id qualifies, it also draws the groundwork marker on that
            // tile. Tile ids run from 1 to 348 in row-major order, in step with getTileId, so
            // tileId - 1 indexes the per-tile arrays.
            if (mIsBasicTileVisible)
            {
                String imageKey;
                Bitmap bitmap;
                float drawX, drawY;
                int tileId = 0;

                float f = offsetX - mTileWidth / 2;
                drawY = offsetY - mTileHeight;

                for (int row = 0; row < mTileCountRow; row++)
                {
                    if (row % 2 == 0)
                    {
                        drawX = offsetX - mTileWidth / 2;
                    }
                    else
                    {
                        drawX = offsetX;
                    }

                    for (int col = 0; col < mTileCountCol; col++)
                    {
                        tileId++;
                        // 默认背景
                        drawImage(canvas, mBackgroundImage, drawX, drawY, mTileWidth, mTileHeight);
                        if (mIsBasicTileVisible)
                        {
                            // Ground image key from the layer-2 entries loaded in init; a tile
                            // without one shows only the background.
                            if (mOutputNormalGridList[tileId - 1] != null)
                            {
                                imageKey = mOutputNormalGridList[tileId - 1];
                                bitmap = mImageList.get(imageKey);
                                drawImage(canvas, bitmap, drawX, drawY, mTileWidth, mTileHeight);
                            }
                        }
                        // Yellow diamond outlines are drawn only when the basic grid flag is on,
                        // and that flag starts false.
                        if (mIsBasicGirdVisible)
                        {
                            // 边界
                            drawTileBorder(canvas, drawX, drawY, 1, Color.YELLOW);
                        }
                        drawX += mTileWidth;
                    }
                    // Same half-tile row step as drawBackground, so ground and background line up.
                    drawY += mTileHeight / 2;
                }
                // When the play guide is active and holds a selection, it overrides the touch
                // selection: the selected row, column and screen position come from the guide's
                // current step.
                PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
                if (pg != null && pg.pb.isSelected())
                {
                    mTileSelectedRow = pg.pb.buildid[pg.pb.current][0];
                    mTileSelectedCol = pg.pb.buildid[pg.pb.current][1];
                    mTileSelectedX = pg.pb.buildidloc[pg.pb.current][0];
                    mTileSelectedY = pg.pb.buildidloc[pg.pb.current][1];
                    isSlect = true;
                }
                else
                {
                    isSlect = false;
                }
                // With no finger on the map and no guide selection, no marker is drawn, so the
                // marker vanishes when the touch ends.
                if (!mIsMouseDown && !isSlect)
                {
                    return;
                }
                // Turns the selected row and column into an array index. For row 3, column 4 with
                // 12 columns: 12*3+4+1-1 = 40.
                int selectedPointId = getTileId(mTileSelectedRow, mTileSelectedCol) - 1;
                int point = mBuildPointList[selectedPointId];
                // The groundwork marker appears on point ids 1 to 40 and on ids above 61. It does
                // not appear on ids 41 to 61 or on tiles with no point. For example, 35 and 70 are
                // marked, but 50 is not.
                if (point != 0 && ((point > 0 && point < 41) || point > 61))
                {
                    drawImage(canvas, mGroundworkImage, mTileSelectedX, mTileSelectedY, mTileWidth, mTileHeight);
                }
            }
        }

        /**
         * Draws the layer-0 object images using the same staggered walk as the other loops. Each
         * image is centred horizontally on its tile, and its top edge is placed at the tile's
         * drawing row.
         */
        protected void drawObject(Canvas canvas, float offsetX, float offsetY)
        {
            String imageKey;
            Bitmap bitmap;
            float drawX, drawY;
            int tileId = 0;

            drawY = offsetY - mTileHeight;
            for (int row = 0; row < mTileCountRow; row++)
            {
                if (row % 2 == 0)
                {
                    drawX = offsetX - mTileWidth / 2;
                }
                else
                {
                    drawX = offsetX;
                }

                for (int col = 0; col < mTileCountCol; col++)
                {
                    tileId++;
                    if (mIsObjectVisible)
                    {
                        if (mOutputObjectList[tileId - 1] != null)
                        {
                            if (mOutputObjectList[tileId - 1] != null)
                            {
                                imageKey = mOutputObjectList[tileId - 1];
                                bitmap = mImageList.get(imageKey);
                                PointF centerPoint = new PointF();
                                // Centres the bitmap on the tile: a 128-wide tile and a 100-wide
                                // bitmap give x = drawX + 14.
                                centerPoint.x = drawX + (mTileWidth - bitmap.getWidth()) / 2;
                                centerPoint.y = drawY;
                                drawImage(canvas, bitmap, centerPoint.x, centerPoint.y, bitmap.getWidth(),
                                        bitmap.getHeight());
                            }
                        }
                    }
                    drawX += mTileWidth;
                }
                drawY += mTileHeight / 2;
            }
        }

        /**
         * 绘制建筑
         * 
         * @param canvas
         * @param offsetX
         * @param offsetY
         */
        protected void drawBuilding(Canvas canvas, float offsetX, float offsetY)
        {
            // 建筑绘制完成后需绘制数字
            drowTexts.clear();
            // For each tile, draws the building for its point id and then any object image on the
            // same tile. Tiles later in the walk therefore overlap earlier ones, and an object
            // covers its own tile's building. The branch follows the point id: below 40 from
            // buildMap, 40 to 61 from the loaded building layer, 71 a fixed hospital image, 74
            // nothing, and the remaining ids up to 76 from buildMap or the layer.
            String imageKey;
            Bitmap bitmap = null;
            float drawX, drawY;
            int tileId = 0;
            float centerPointX;
            float centerPointY;

            drawY = offsetY - mTileHeight;
            for (int row = 0; row < mTileCountRow; row++)
            {
                if (row % 2 == 0)
                {
                    drawX = offsetX - mTileWidth / 2;
                }
                else
                {
                    drawX = offsetX;
                }

                for (int col = 0; col < mTileCountCol; col++)
                {
                    tileId++;

                    // Point id 0 means the tile has no building slot; init stores only positive
                    // ids, so every other tile keeps 0.
                    int pointId = mBuildPointList[tileId - 1];

                    // Only ids 1 to 76 draw a building; tiles outside that range can still draw an
                    // object below.
                    if (pointId > 0 && pointId <= 76)
                    {
                        if (mIsBuildingVisible)
                        {
                            if (pointId < 40)
                            {
                                DrawBuild d = buildMap.get(pointId);
                                if (d != null && d.build != null)
                                {
                                    // Status 2 swaps in the shared upgrade image in place of the
                                    // building's own bitmap; initDrawBuilds records that image's
                                    // size for such entries.
                                    if (d.build.getStatus() == 2)
                                    {
                                        bitmap = upgradeBitmap;
                                    }
                                    else
                                    {
                                        bitmap = d.bmp;
                                    }
                                    centerPointX = drawX;
                                    // Bottom-aligns a tall image with its tile. A 100-pixel bitmap
                                    // on a 64-pixel tile is drawn 36 pixels above the tile top, so
                                    // its base rests on the tile.
                                    centerPointY = drawY - (bitmap.getHeight() - mTileHeight);
                                    drawImage(canvas, bitmap, centerPointX, centerPointY, bitmap.getWidth(),
                                            bitmap.getHeight());
                                    // Only buildings found in buildMap get a label; it is queued
                                    // here and painted after the whole map.
                                    setTextLine(d.build, drawX, drawY);
                                }
                            }
                            else if (pointId >= 40 && pointId <= 61)
                            {
                                // Ids 40 to 61 take their image key from the building layer rather
                                // than buildMap.
                                imageKey = mOutputBuildingList[tileId - 1];
                                if (imageKey != null)
                                {
                                    bitmap = mImageList.get(imageKey);
                                    centerPointX = drawX;
                                    centerPointY = drawY - (bitmap.getHeight() - mTileHeight);
                                    drawImage(canvas, bitmap, centerPointX, centerPointY, bitmap.getWidth(),
                                            bitmap.getHeight());
                                }
                            }
                            else if (pointId == 71)
                            {
                                // 医院
                                imageKey = "build_hospital";
                                bitmap = mImageList.get(imageKey);
                                centerPointX = drawX;
                                centerPointY = drawY - (bitmap.getHeight() - mTileHeight);
                                drawImage(canvas, bitmap, centerPointX, centerPointY, bitmap.getWidth(),
                                        bitmap.getHeight());
                            }
                            else if (pointId == 74)
                            {
                                // point 74 is not drawn
                            }
                            else if (pointId >= 61 && pointId <= 76)
                            {
                                // Id 61 is caught by the branch above, and 71 and 74 have their
                                // own branches, so this branch handles 62 to 76 without those two.
                                // A buildMap entry's bitmap, when present, wins over the layer
                                // image.
                                bitmap = null;
                                DrawBuild d = buildMap.get(pointId);
                                if (d != null && d.bmp != null)
                                {
                                    bitmap = d.bmp;
                                }
                                else
                                {
                                    imageKey = mOutputBuildingList[tileId - 1];
                                    if (imageKey != null)
                                    {
                                        bitmap = mImageList.get(imageKey);
                                    }
                                }
                                // bitmap is cleared at the start of this branch, so a tile with
                                // no image draws nothing.
                                if (bitmap != null)
                                {
                                    centerPointX = drawX;
                                    centerPointY = drawY - (bitmap.getHeight() - mTileHeight);
                                    drawImage(canvas, bitmap, centerPointX, centerPointY, bitmap.getWidth(),
                                            bitmap.getHeight());
                                }
                            }
                        }
                    }

                    // Objects are drawn even on tiles without a point id, straight after that
                    // tile's building.
                    if (mIsObjectVisible)
                    {
                        if (mOutputObjectList[tileId - 1] != null)
                        {
                            if (mOutputObjectList[tileId - 1] != null)
                            {
                                imageKey = mOutputObjectList[tileId - 1];
                                bitmap = mImageList.get(imageKey);
                                centerPointX = drawX + (mTileWidth - bitmap.getWidth()) / 2;
                                centerPointY = drawY;
                                drawImage(canvas, bitmap, centerPointX, centerPointY, bitmap.getWidth(),
                                        bitmap.getHeight());
                            }
                        }
                    }
                    drawX += mTileWidth;
                }
                drawY += mTileHeight / 2;
            }
            // Labels are drawn only after every tile, so no later building can cover them.
            for (TextLine l : drowTexts)
            {
                // Types 1 and 3 get a bg_build plate centred over the tile and raised by its
                // height minus one tile height. Type 2 upgrade text is drawn plainly at its preset
                // position in a larger size.
                if (l.type == 1 || l.type == 3)
                {
                    bitmap = mImageList.get("bg_build");
                    centerPointX = l.x + mTileWidth / 2 - bitmap.getWidth() / 2;
                    centerPointY = l.y - (-mTileHeight + bitmap.getHeight());
                    // Plate text is the label text followed by " lv" and the level. Type 1 text is
                    // the level itself, so a level-3 building reads "3 lv3"; type 3 text is the
                    // building name.
                    String str = l.text + " lv" + l.level;
                    Rect r = getTextLength(19, str);
                    // The plate is requested 40 pixels wider than the measured text and starts 10
                    // pixels to the left. drawImage honours this size only when the large-screen
                    // flag is set; otherwise the plate keeps its own width.
                    drawImage(canvas, bitmap, centerPointX - 10, centerPointY, r.width() + 40, bitmap.getHeight());
                    // drawText adds half a tile to both x and y, so half a tile is subtracted here
                    // to keep the text centred in the plate.
                    drawText(canvas, centerPointX - 10 + bitmap.getWidth() / 2 - r.width() / 2 - mTileWidth / 2,
                            bitmap.getHeight() / 2 + centerPointY + r.height() / 2 - mTileHeight / 2, Color.YELLOW, 19,
                            str);

                }
                else
                {

                    // Type 2 text goes through drawText, which adds the half-tile shift to the
                    // position set in setTextLine.
                    drawText(canvas, l.x, l.y, Color.YELLOW, 22, l.text);
                }
            }
        }

        /**
         * Measures the text's bounding box at the given size with the default typeface. drawText
         * uses the font manager's typeface, so the drawn width may differ slightly from the
         * measured one.
         */
        private Rect getTextLength(int fontSize, String text)
        {
            Paint paint = new Paint();
            paint.setTextSize(fontSize);
            Rect r = new Rect();
            paint.getTextBounds(text, 0, text.length(), r);
            return r;
        }

        /**
         * Builds the label for one building and queues it in drowTexts. By default the label is
         * type 1 and shows the level. Status 1 gives type 3, the name. Status 2 with a matching
         * queue entry gives type 2: name, level change and remaining time, moved 30 pixels left
         * and down to the tile's vertical middle less 15. Status 2 without a queue entry keeps the
         * type 1 label.
         */
        private void setTextLine(Build b, float drawX, float drawY)
        {

            if (b != null)
            {
                TextLine line = new TextLine();
                line.text = "" + b.getLevel();
                line.x = drawX;
                line.y = drawY;
                line.type = 1;
                line.level = b.getLevel();
                if (b.getStatus() == 2)
                {

                    BuildQueue q = user.getBuildQueue(b.getPointID());
                    if (q != null)
                    {
                        String level2;
                        // Action 1 is shown as a rise from the level below the queued one, so
                        // queued level 5 gives "4>5". Any other action is shown as a drop from the
                        // level above, giving "6<5".
                        if (q.getBuildAction() == 1)
                        {
                            level2 = String.format("%d>%d", q.getLevel() - 1, q.getLevel());
                        }
                        else
                        {
                            level2 = String.format("%d<%d", q.getLevel() + 1, q.getLevel());
                        }
                        line.y = drawY + mTileHeight / 2 - 15;
                        line.x = drawX - 30;
                        // The due time is held in seconds and is converted to milliseconds for
                        // Utils.getTime.
                        line.text = String.format("%s %s %s", b.getBuildName(), level2,
                                Utils.getTime(q.getDueSecond() * 1000L));
                        line.type = 2;
                    }

                }
                else if (b.getStatus() == 1)
                {
                    line.text = String.format("%s", b.getBuildName());
                    line.type = 3;
                }
                drowTexts.add(line);
            }
        }

        /**
         * Outlines the selected tile in red at its stored screen position, at zoom rate 1.
         */
        protected void setSelectedTile(Canvas canvas)
        {
            float drawX = mTileSelectedX;
            float drawY = mTileSelectedY;
            drawTileSelected(canvas, drawX, drawY, 1);
        }

        private void drawTileSelected(Canvas canvas, float drawX, float drawY, int zoomRate)
        {
            drawTileBorder(canvas, drawX, drawY, zoomRate, Color.RED);
        }

        /**
         * 绘制建筑等级
         * 
         * @param canvas
         * @param x
         * @param y
         */
        private void drawBuildLevel(Canvas canvas, float x, float y, int color, int num)
        {
            // Draws the number shifted half a tile right and down, in the default text size,
            // mirroring the offset that drawText applies.
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setTypeface(FontManager.getTypeface());

            canvas.drawText("" + num, x + mTileWidth / 2, y + mTileHeight / 2, paint);
        }

        /**
         * 画字
         * 
         * @param canvas
         * @param x
         * @param y
         */
        protected void drawText(Canvas canvas, float x, float y, int color, int fontSize, String text)
        {
            // Creates a new Paint on every call. The text baseline goes at x and y each plus half
            // a tile, so callers pass a tile's top-left corner and the text lands near the tile
            // centre.
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setTextSize(fontSize);
            paint.setTypeface(FontManager.getTypeface());

            canvas.drawText(text, x + mTileWidth / 2, y + mTileHeight / 2, paint);
        }

        /**
         * 画图片
         * 
         * @param canvas
         * @param bitmap
         * @param x
         * @param y
         */
        public void drawImage(Canvas canvas, Bitmap bitmap, float x, float y, int w, int h)
        {
            // With the large-screen flag set, the whole bitmap is scaled into a w by h rectangle
            // at x, y. Otherwise it is drawn at natural size and w and h are ignored. init sets
            // the flag when either screen side exceeds 854 pixels.
            if (flag)
            {
                src = null;
                dst = new Rect();
                dst.left = (int) x;
                dst.top = (int) y;
                dst.right = (int) x + w;
                dst.bottom = (int) y + h;
                Paint paint = new Paint();
                canvas.drawBitmap(bitmap, src, dst, paint);
                src = null;
                dst = null;
            }
            else
                canvas.drawBitmap(bitmap, x, y, null);
        }

        /**
         * Paints one frame back to front: black clear, ground, buildings with objects and labels,
         * right-hand buttons, queue text, and the version string in debug builds. It synchronizes
         * on the thread object like run(), so a call from run() re-enters the monitor run()
         * already holds. Afterwards it passes the current map origin and grid size to the play
         * guide, so the guide's building positions follow scrolling.
         */
        public synchronized void doDraw(Canvas canvas)
        {
            // 清屏
            canvas.drawColor(Color.BLACK);
            // Screen offset plus pan offset gives the map origin. The draw loops and
            // calcSeletedTileID use the same sum, so drawn tiles and touched tiles agree.
            float offsetX = mScreenOffsetX + mTileDrawOffsetX;
            float offsetY = mScreenOffsetY + mTileDrawOffsetY;

            // 绘制基本地图
            drawNormalGrid(canvas, offsetX, offsetY);
            // 绘制建筑
            drawBuilding(canvas, offsetX, offsetY);
            // 绘制透明按钮
            drawTransparentButton(canvas);
            drawQueneInfo(canvas);
            // 显示版本信息.
            if (Utils.isDebug())
            {
                PackageInfo info;
                try
                {
                    info = MGameApplication.Instance().getPackageManager().getPackageInfo(
                            MGameApplication.Instance().getPackageName(), 0);
                    String verStr = "Ver:" + info.versionName + " Code:" + info.versionCode;

                    Paint paint = new Paint();
                    paint.setColor(Color.GREEN);
                    paint.setAntiAlias(true);
                    paint.setTextSize(24);
                    // The version line sits at the vertical middle of the screen, less one
                    // 24-pixel text line.
                    canvas.drawText(verStr, 10, MGameApplication.Instance().getScreen().getScreenHeight() / 2 - 24,
                            paint);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            // Handed over only after the whole frame is drawn, so the guide sees the offset this
            // frame used.
            PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
            if (pg != null)
            {
                pg.pb.setBuildLoc(offsetX, offsetY, mTileWidth, mTileHeight, mTileCountRow, mTileCountCol);
            }
        }

        /**
         * @param canvas
         */
        private void drawQueneInfo(Canvas canvas)
        {
            // Lists the activity's queue entries in the left button column, starting at y 70 and
            // stepping 28 pixels per entry. An entry with one element is drawn in white. For a
            // longer entry, its first three elements are drawn side by side in white, red and
            // white, each after the previous segment's measured width plus 5 pixels.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(22);
            paint.setTypeface(FontManager.getTypeface());
            float x = posX_left;
            float y = 70;
            List<Object[]> listqueue = MGameApplication.Instance().getCurrentGameSceneActivity().getShowQueue();
            int size = listqueue.size();
            if (size > 0)
            {
                for (Object[] objs : listqueue)
                {
                    paint.setColor(Color.WHITE);
                    if (objs.length > 1)
                    {
                        Rect rect = new Rect();
                        paint.getTextBounds(String.valueOf(objs[0]), 0, String.valueOf(objs[0]).length(), rect);
                        String str = String.valueOf(objs[0]);
                        canvas.drawText(str, x, y, paint);
                        // The next x is the first segment's measured width plus a 5-pixel gap: a
                        // 60-pixel-wide first segment at x 10 puts the red part at 75.
                        float tempx = rect.right + x - rect.left + 5;
                        paint.setColor(Color.RED);

                        canvas.drawText(String.valueOf(objs[1]), tempx, y, paint);
                        paint.getTextBounds(String.valueOf(objs[1]), 0, String.valueOf(objs[1]).length(), rect);
                        tempx += (rect.right - rect.left + 5);

                        paint.setColor(Color.WHITE);

                        canvas.drawText(String.valueOf(objs[2]), tempx, y, paint);

                    }
                    else
                    {
                        canvas.drawText(String.valueOf(objs[0]), x, y, paint);
                    }
                    y += 28;
                }
            }
        }

        /**
         * 绘制透明按钮
         * 
         * @param canvas
         */
        private void drawTransparentButton(Canvas canvas)
        {
            // Lays out the right-hand icon column from posY_up downwards and draws the visible
            // icons. Each slot's y is the previous slot's y plus button height and padding when
            // the previous icon is shown, or plus nothing when it is hidden. So with posY_up 125
            // and height 60, a shown free-war icon and no lock icon give posY4 195, posY5 195 and
            // posY6 265. screenRigthOnClick hit-tests these same positions, so touches follow the
            // last drawn frame.
            posY3 = posY_up;
            posY4 = 0;
            posY5 = 0;
            posY6 = 0;
            UserStatusInfo statusInfo = MGameApplication.Instance().getCurrentGameSceneActivity().usi;
            if (statusInfo != null)
            {
                // The free-war icon needs both the free-war status and a loaded status info
                // object.
                if (user.getStatus() == User.STATUS_FREEWAR)
                {
                    Bitmap bmp2 = res.getCityIconByName("city_nowar");
                    drawImage(canvas, bmp2, posX_right, posY3, picButtonWidth, picButtonHeight);
                    posY4 = picButtonPadding + picButtonHeight;
                }
            }
            PlatformInfo pfInfo = MGameApplication.Instance().getPfInfo();
            // A platform user value ending in "png" is used as an icon name and drawn at the left,
            // with its size stored in nd_w and nd_h.
            if (pfInfo.getPfUser().endsWith("png"))
            {
                Bitmap bmp2 = res.getCityIconByName(pfInfo.getPfUser());
                nd_w = bmp2.getWidth();
                nd_h = bmp2.getHeight();
                drawImage(canvas, bmp2, posX_left, nd_py, nd_w, nd_h);
            }
            posY4 += posY3;
            if (user.getStatus() == User.STATUS_LOCKED || user.getStatus() == User.STATUS_NEWBIE)
            {
                Bitmap bmp2;
                if (user.getStatus() == User.STATUS_LOCKED)
                {
                    bmp2 = res.getCityIconByName("city_lock");
                }
                else
                {
                    bmp2 = res.getCityIconByName("new_palyer");
                }
                drawImage(canvas, bmp2, posX_right, posY4, picButtonWidth, picButtonHeight);
                posY5 = picButtonPadding + picButtonHeight;
            }
            posY5 += posY4;
            // The show-names slot at posY5 draws no icon, yet its height is counted into posY6,
            // and screenRigthOnClick still toggles names there.
            Bitmap bmp2 = res.getCityIconByName("btn_showname");
            Utils.debug("posY5:" + posY5);
            posY6 = picButtonPadding + picButtonHeight;
            posY6 += posY5;
            bmp2 = res.getCityIconByName("btn_chat");
            drawImage(canvas, bmp2, posX_right, posY6, picButtonWidth, picButtonHeight);

            PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
            if (pg != null)
            {
                // Passes the three slot positions and the button size to the play guide so it can
                // point at these icons.
                pg.pi.iconloc[0][0] = posX_right;
                pg.pi.iconloc[0][1] = posY4;
                pg.pi.iconloc[1][0] = posX_right;
                pg.pi.iconloc[1][1] = posY5;
                pg.pi.iconloc[2][0] = posX_right;
                pg.pi.iconloc[2][1] = posY6;
                pg.pi.mTileWidth = picButtonWidth;
                pg.pi.mTileHeight = picButtonHeight;
            }
        }

        /**
         * 绘制地块边界线
         * 
         * @param canvas
         * @param posX
         * @param posY
         */
        public void drawTileBorder(Canvas canvas, float posX, float posY, int zoomRate, int color)
        {
            // Draws the four edges of the tile's diamond, from top middle to right middle to
            // bottom middle to left middle and back, scaled by zoomRate. For a 128 by 64 tile at
            // 0, 0, the corners are 64,0, 128,32, 64,64 and 0,32.
            Paint paint = new Paint();
            paint.setColor(color);

            // 中间到右
            canvas.drawLine(posX + (mTileWidth / 2) * zoomRate, posY, posX + mTileWidth * zoomRate, posY + mTileHeight
                    * zoomRate / 2, paint);
            // 右到底
            canvas.drawLine(posX + mTileWidth * zoomRate, posY + mTileHeight * zoomRate / 2, posX + mTileWidth
                    * zoomRate / 2, posY + mTileHeight * zoomRate, paint);
            // 底到左
            canvas.drawLine(posX + mTileWidth * zoomRate / 2, posY + mTileHeight * zoomRate, posX, posY + mTileHeight
                    * zoomRate / 2, paint);
            // 左到上
            canvas.drawLine(posX, posY + mTileHeight * zoomRate / 2, posX + mTileWidth * zoomRate / 2, posY, paint);
        }
    }

    /**
     * Per-tile layer data, each array sized rows times columns and indexed by tile id minus one:
     * building keys (layer 1), object keys (layer 0), ground keys (layer 2) and larger-tile keys
     * (layer 3). A null entry means nothing on that layer.
     */
    protected String[] mOutputBuildingList  = null;
    protected String[] mOutputObjectList    = null;
    protected String[] mOutputNormalGridList = null;
    protected String[] mOutputLargerGridList = null;
    /**
     * Building point id per tile, with 0 for no slot; the id picks both the drawing branch and the
     * action on tap.
     */
    protected int[]    mBuildPointList      = null;

    protected int      mScreenWidth;
    protected int      mScreenHeight;
    protected int      mHeight;

    protected float     mScreenOffsetX          = 0;                               // 屏幕X偏移
    protected float     mScreenOffsetY          = 0;                               // 屏幕Y偏移

    protected float     mTileDrawOffsetX        = 0;                               // 地块绘制偏移X
    protected float     mTileDrawOffsetY        = 0;                               // 地块绘制偏移Y

    protected int       mTileCountRow           = -1;                              // 地块行数
    protected int       mTileCountCol           = -1;                              // 地块列数
    protected int       mTileHeight             = -1;                              // 地块高度
    protected int       mTileWidth              = -1;                              // 地块宽度

    /**
     * Tile id of the last selection made by calcSeletedTileID, in the same 1-based numbering as
     * getTileId.
     */
    protected int       mTileSelectedId         = 1;
    protected int       mTileSelectedRow        = 0;                               // 选中地块行号
    protected int       mTileSelectedCol        = 0;                               // 选中地块列号
    protected float     mTileSelectedX          = 0;                               // 选中地块X
    protected float     mTileSelectedY          = 0;                               // 选中地块Y

    /**
     * True from a touch down on the map outside the buttons until touch up. Moves pan the map, and
     * calcSeletedTileID picks a tile, only while it is true.
     */
    protected boolean   mIsMouseDown            = false;                           // 鼠标状态
    protected float     mFirstTouchX            = 0;                               // 记录鼠标点击的X坐标
    protected float     mFirstTouchY            = 0;                               // 记录鼠标点击的Y坐标
    /**
     * Position of the previous touch event; it serves both as the base for panning deltas and as
     * the point whose nearest tile is selected.
     */
    protected float     mLastTouchX             = 0;
    protected float     mLastTouchY             = 0;

    /**
     * Visibility switches read by the draw loops; only the basic grid outline starts off.
     */
    protected boolean   mIsBasicGirdVisible     = false;
    protected boolean   mIsLargerGirdVisible    = false;

    protected boolean   mIsBasicTileVisible     = true;
    protected boolean   mIsLargerTileVisible    = true;

    protected boolean   mIsBuildingVisible      = true;
    protected boolean   mIsObjectVisible        = true;

    protected int       mTileVisibleRowStart    = 0;
    protected int       mTileVisibleColStart    = 0;

    /**
     * 地块图片资源
     */
    protected Hashtable<String, Bitmap>               mImageList              = null;

    /**
     * Point id of the tile last found buildable; showUpgradeBuild chooses its action from this
     * value.
     */
    private int         mPointID                = -1;
    private Context     mContext                = null;

    /**
     * Static cache of drawing data per point id, shared across instances. It is created in init
     * and refilled by initDrawBuilds, which needs it to exist already.
     */
    static HashMap<Integer, DrawBuild> buildMap = null;
    private GameResource res;
    private User        user;
    private Bitmap      mBackgroundImage, mGroundworkImage;
    /**
     * Set true in init and surfaceCreated and false in surfaceDestroyed; resume() starts the
     * thread only while it is true.
     */
    private boolean     hasSurface;
    private ViewThread  mySurfaceViewThread;
    private SurfaceHolder holder;

    /**
     * Largest pan distance on each axis. The X offset is clamped between -mMaxDrawOffsetX and
     * -mTileWidth/2, and the Y offset between -mMaxDrawOffsetY and 0.
     */
    private float       mMaxDrawOffsetX         = 0;
    private float       mMaxDrawOffsetY         = 0;
    /**
     * Pressed-state flags for the message and report areas; a touch up clears them when released
     * in the matching bottom corner.
     */
    protected boolean   mIsButtonMessageDown    = false;
    protected boolean   mIsButtonReportDown     = false;

    /**
     * The message and report flags decide whether a release in the bottom-left or bottom-right
     * corner clears the matching pressed state.
     */
    public boolean isHasReport()
    {
        return hasReport;
    }

    public void setHasReport(boolean hasReport)
    {
        this.hasReport = hasReport;
    }

    public boolean isHasMessage()
    {
        return hasMessage;
    }

    public void setHasMessage(boolean hasMessage)
    {
        this.hasMessage = hasMessage;
    }

    Boolean             updateState             = true;
    private boolean     hasMessage;
    private boolean     hasReport;
    private int         drawType                = 1;

    /**
     * All setup happens in init, which reads the application singleton's user, resources and
     * screen, so those must be ready first.
     */
    CityView(Context context)
    {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Returns the pixel width multiplied by the display density and logs the display metrics; for
     * example, 100 at density 1.5 gives 150.
     */
    public float getScaledWidth(int actWidth)
    {
        DisplayMetrics dm = new DisplayMetrics();
        MGameApplication.Instance().getCurrentGameSceneActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Utils.debug(actWidth / dm.density + "*******************", actWidth + "********" + dm.density + "***********"
                + dm.densityDpi + "*****" + dm.scaledDensity);
        return actWidth * dm.density;
    }

    /**
     * Large-screen flag for drawImage: true when either screen side exceeds 854 pixels, which
     * switches on scaling to the requested size.
     */
    boolean flag = false;

    /**
     * Loads tile size, grid data, building images and button size, then registers for surface
     * callbacks. Order matters here. upgradeBitmap is set before initDrawBuilds reads its size.
     * The layer arrays exist before the tile dictionary is copied in. The button size is read here
     * so that the later layout in resetMaxDrawOffset has it.
     */
    private void init()
    {
        setWillNotCacheDrawing(false);
        setWillNotDraw(false);
        Utils.debug("xxx --test");

        user = MGameApplication.Instance().getUser_2();
        res = MGameApplication.Instance().getGameResource();
        mGroundworkImage = res.getCityDiji();
        upgradeBitmap = res.getBuildUpgradeBitmap();
        // The tile size comes from the groundwork image, so every grid step depends on that
        // bitmap's dimensions.
        mTileWidth = mGroundworkImage.getWidth();
        mTileHeight = mGroundworkImage.getHeight();
        getScaledWidth(mTileWidth);

        Screen screen = MGameApplication.Instance().getScreen();

        if (screen.getScreenHeight() > 854 || screen.getScreenWidth() > 854)
            flag = true;
        mTileCountRow = 29;
        mTileCountCol = 12;

        // Pan limits. For 128 by 64 tiles on an 800 by 480 screen, X gives 128*12 - 64 - 800 = 672
        // and Y gives 64*29/2 - 64 - 480 = 384, all in integer arithmetic.
        mMaxDrawOffsetX = mTileWidth * mTileCountCol - mTileWidth / 2 - screen.getScreenWidth();
        mMaxDrawOffsetY = mTileHeight * mTileCountRow / 2 - mTileHeight - screen.getScreenHeight();

        mImageList = MGameApplication.Instance().getGameResource().getCityTileImages();

        // All layer arrays share one length, 29*12 = 348, one slot per tile.
        mOutputNormalGridList = new String[mTileCountRow * mTileCountCol];
        mOutputLargerGridList = new String[mTileCountRow * mTileCountCol];
        mOutputBuildingList = new String[mTileCountRow * mTileCountCol];
        mOutputObjectList = new String[mTileCountRow * mTileCountCol];
        mBuildPointList = new int[mTileCountRow * mTileCountCol];

        // 初始化基本地图
        ArrayList<CityTile> dict = MGameApplication.Instance().getGameResource().getDefaultCityTileDict();

        int row, col;
        int index;
        for (CityTile item : dict)
        {
            row = item.getRow();
            col = item.getCol();

            index = getTileId(row, col) - 1;

            // The layer number picks the target array, and unknown layers are ignored. Only layer
            // 1 carries point ids, and only positive ones are stored.
            switch (item.getLayer())
            {
                case 2:
                {
                    mOutputNormalGridList[index] = item.getSrc();
                    break;
                }
                case 3:
                {
                    mOutputLargerGridList[index] = item.getSrc();
                    break;
                }
                case 1:
                {
                    mOutputBuildingList[index] = item.getSrc();
                    if (item.getPointID() > 0)
                    {
                        mBuildPointList[index] = item.getPointID();
                    }
                    break;
                }
                case 0:
                {
                    mOutputObjectList[index] = item.getSrc();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        // The user's resource builds are prepared before initDrawBuilds asks the user for building
        // bitmaps and builds.
        user.initCityResourceBuilds();

        mBackgroundImage = mImageList.get("bg");
        // A fresh map replaces any map left by an earlier instance; initDrawBuilds then fills it.
        buildMap = new HashMap<Integer, DrawBuild>();
        initDrawBuilds();
        // The button size is taken from the newbie icon, and all right-hand buttons are laid out
        // as if they share that size.
        picButtonWidth = res.getCityIconByName("new_palyer").getWidth();
        picButtonHeight = res.getCityIconByName("new_palyer").getHeight();
        holder = getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
        // Registers this view for surface callbacks; drawing starts from surfaceCreated or
        // resume().
        holder.addCallback(this);
        // Set before any surface callback has arrived, so resume() starts the thread even ahead of
        // surfaceCreated.
        hasSurface = true;

    }

    /**
     * Shared image for buildings with status 2, set in init before initDrawBuilds runs.
     */
    private static Bitmap upgradeBitmap;
    /**
     * Drawing record per point id: the building, its bitmap and the size to use, which defaults to
     * 200 by 100 until a bitmap supplies its own.
     */
    public static class DrawBuild
    {
        public int    pointID  = 0;
        public Bitmap bmp      = null;
        public Build  build    = null;
        public int    bmpWidth = 200;
        public int    bmpHeight = 100;
        public int    hasText;
        public TextLine text;

    }

    /**
     * Size of the platform icon on the left, refreshed on each frame that draws it.
     */
    int                 nd_h, nd_w;

    /**
     * Pans the map by the vector from the last point to the new one and clamps it in the same way
     * as onTouchEvent. It then updates the play guide's positions, requests a frame, and returns
     * the clamped X and Y offsets. The selected tile's screen position moves only on an axis where
     * no clamping happened. Example: offset X -100, tile width 128, drag right by 80 gives -20.
     * That is above -64, so X is set to -64 and mTileSelectedX stays unchanged.
     */
    public float[] move(float lx, float ly, float x, float y)
    {
        MGameApplication.Instance().getScreen();
        float distanceX = -lx + x;
        float distanceY = -(ly) + y;

        mTileDrawOffsetX += distanceX;
        mTileDrawOffsetY += distanceY;
        if (mTileDrawOffsetX > -mTileWidth / 2)
        {
            mTileDrawOffsetX = -mTileWidth / 2;
        }
        else if (Math.abs(mTileDrawOffsetX) > mMaxDrawOffsetX)
        {
            mTileDrawOffsetX = -mMaxDrawOffsetX;
        }
        else
        {
            mTileSelectedX += distanceX;
        }

        if (mTileDrawOffsetY > 0)
        {
            mTileDrawOffsetY = 0;
        }
        else if (Math.abs(mTileDrawOffsetY) > mMaxDrawOffsetY)
        {
            mTileDrawOffsetY = -mMaxDrawOffsetY;
        }
        else
        {
            mTileSelectedY += distanceY;
        }
        mLastTouchX = x;
        mLastTouchY = y;

        PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
        if (pg != null)
        {
            pg.pb.setBuildLoc(mScreenOffsetX + mTileDrawOffsetX, mScreenOffsetY + mTileDrawOffsetY, mTileWidth,
                    mTileHeight, mTileCountRow, mTileCountCol);
        }
        Utils.debug("------cityView------", "------mTileDrawOffsetX=" + mTileDrawOffsetX + "----mTileDrawOffsetY="
                + mTileDrawOffsetY + "---mTileSelectedY=" + mTileSelectedY + "-----mTileDrawOffsetX="
                + mTileDrawOffsetX);
        redraw();
        return new float[] { mTileDrawOffsetX, mTileDrawOffsetY };
    }

    /**
     * Recomputes the pan limits from the current screen size, clamps the present offset into them,
     * and places the button anchors. Portrait adds the padding to the top margin, while landscape
     * uses the margin alone. With padding 10 and margin 115, posY_up is 125 in portrait and 115 in
     * landscape.
     */
    public void resetMaxDrawOffset()
    {
        Screen screen = MGameApplication.Instance().getScreen();
        mMaxDrawOffsetX = mTileWidth * mTileCountCol - mTileWidth / 2 - screen.getScreenWidth();
        mMaxDrawOffsetY = mTileHeight * mTileCountRow / 2 - mTileHeight - screen.getScreenHeight();

        // Same clamp as in move and onTouchEvent, but it leaves the selected tile position
        // unchanged.
        if (mTileDrawOffsetX > -mTileWidth / 2)
        {
            mTileDrawOffsetX = -mTileWidth / 2;
        }
        else if (Math.abs(mTileDrawOffsetX) > mMaxDrawOffsetX)
        {
            mTileDrawOffsetX = -mMaxDrawOffsetX;
        }
        if (mTileDrawOffsetY > 0)
        {
            mTileDrawOffsetY = 0;
        }
        else if (Math.abs(mTileDrawOffsetY) > mMaxDrawOffsetY)
        {
            mTileDrawOffsetY = -mMaxDrawOffsetY;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // The right column x leaves one button width plus padding from the screen edge: 800 -
            // 60 - 10 = 730 for an 800-wide screen with 60-wide buttons.
            posX_right = screen.getScreenWidth() - picButtonWidth - picButtonPadding;
            posX_left = picButtonPadding;
            posY_down = screen.getScreenHeight() - picButtonHeight - picButtonPadding;
            posY_up = marginTop;
        }
        else
        {
            posX_right = screen.getScreenWidth() - picButtonWidth - picButtonPadding;
            posX_left = picButtonPadding;
            posY_down = screen.getScreenHeight() - picButtonHeight - picButtonPadding;
            posY_up = picButtonPadding + marginTop;
        }
    }

    /**
     * Rebuilds buildMap for point ids 1 to 61, keeping only ids for which the user supplies a
     * bitmap. Entries with status 2 record the upgrade image's size instead of their own. Requires
     * init to have created buildMap and set upgradeBitmap.
     */
    public static void initDrawBuilds()
    {
        buildMap.clear();
        Bitmap b;
        for (int i = 1; i <= 61; i++)
        {
            DrawBuild d = new DrawBuild();
            b = MGameApplication.Instance().getUser_2().getBuildSrcById2(i);
            if (b != null)
            {
                d.pointID = i;
                d.bmp = b;
                if (d.bmp != null)
                {
                    d.bmpHeight = d.bmp.getHeight();
                    d.bmpWidth = d.bmp.getWidth();
                }
                d.build = MGameApplication.Instance().getUser_2().getBuild(i);
                if (d.build != null && d.build.getStatus() == 2)
                {
                    d.bmpHeight = upgradeBitmap.getHeight();
                    d.bmpWidth = upgradeBitmap.getWidth();
                }
                buildMap.put(i, d);
            }
        }
    }

    /**
     * Creates the drawing thread if none exists, and starts it only while a surface is flagged;
     * otherwise surfaceCreated starts it later.
     */
    public void resume()
    {
        if (mySurfaceViewThread == null)
        {
            mySurfaceViewThread = new ViewThread();
            if (hasSurface == true)
                mySurfaceViewThread.start();
        }
    }

    /**
     * Requests exit and wakes the thread so it sees the flag. It then drops the reference so that
     * resume() or surfaceCreated build a new thread. It does not wait for the old thread to
     * finish.
     */
    public void pause()
    {
        if (mySurfaceViewThread != null)
        {
            mySurfaceViewThread.requestExitAndWait();
            redraw();
            mySurfaceViewThread = null;
        }

    }

    /**
     * Restores the saved pan offset and selection before the first frame, then starts the thread
     * unless resume() already did.
     */
    public void surfaceCreated(SurfaceHolder holder)
    {
        loadState();
        hasSurface = true;
        if (mySurfaceViewThread == null)
            mySurfaceViewThread = new ViewThread();
        // The thread is started here only if resume() has not already started it.
        if (mySurfaceViewThread.getState() == Thread.State.NEW)
            mySurfaceViewThread.start();
    }

    /**
     * Stops the thread and stores the scroll position so the next surfaceCreated can restore it.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        hasSurface = false;
        pause();
        saveState();
    }

    /**
     * Size changes that arrive while no thread exists are not applied here.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {

        if (mySurfaceViewThread != null)
        {
            mySurfaceViewThread.onWindowResize(w, h);
        }

    }

    /**
     * Wakes the drawing thread for one frame. Because run() keeps the monitor while it draws, this
     * call blocks until the current frame is posted. When no thread exists, it does nothing.
     */
    public void redraw()
    {
        if (mySurfaceViewThread != null)
        {
            synchronized (mySurfaceViewThread)
            {
                mySurfaceViewThread.notify();
            }
        }
    }

    /**
     * Stores the pan offset and the selected row and column in the activity's private preferences,
     * so mContext must be an Activity. The selected screen X and Y are not stored.
     */
    public void saveState()
    {
        SharedPreferences.Editor localEditor = ((Activity) mContext).getPreferences(0).edit();
        localEditor.putFloat("mTileDrawOffsetY", mTileDrawOffsetY);
        localEditor.putFloat("mTileDrawOffsetX", mTileDrawOffsetX);
        localEditor.putInt("mTileSelectedCol", mTileSelectedCol);
        localEditor.putInt("mTileSelectedRow", mTileSelectedRow);
        localEditor.commit();
    }

    /**
     * Reads the same keys back, keeping each current value where its key is missing.
     */
    public void loadState()
    {
        SharedPreferences localSharedPreferences = ((Activity) mContext).getPreferences(0);
        mTileDrawOffsetX = localSharedPreferences.getFloat("mTileDrawOffsetX", mTileDrawOffsetX);
        mTileDrawOffsetY = localSharedPreferences.getFloat("mTileDrawOffsetY", mTileDrawOffsetY);
        mTileSelectedRow = localSharedPreferences.getInt("mTileSelectedRow", mTileSelectedRow);
        mTileSelectedCol = localSharedPreferences.getInt("mTileSelectedCol", mTileSelectedCol);
    }

    /**
     * 选中的点是否可建造
     */
    private boolean isBuildable()
    {

        // A tile is buildable when it has a positive point id; as a side effect, that id is stored
        // in mPointID for showUpgradeBuild.
        boolean result = false;

        int selectedPointId = getTileId(mTileSelectedRow, mTileSelectedCol);
        int point = mBuildPointList[selectedPointId - 1];
        if (point > 0)
        {
            mPointID = point;
            result = true;
        }
        return result;
    }

    /**
     * Turns a 0-based row and column into a 1-based tile id in row-major order: with 12 columns,
     * row 0 column 0 is 1 and row 1 column 0 is 13.
     */
    private int getTileId(int row, int col)
    {
        return mTileCountCol * row + col + 1;
    }

    public void collisionDetect()
    {

    }

    public Thread getThread()
    {
        return mySurfaceViewThread;
    }

    /**
     * Button geometry. Width and height come from the newbie icon in init, padding is 10 and the
     * top margin is 115. nd_py places the platform icon 50 below that margin, at 165.
     */
    int         picButtonWidth  = 0, picButtonHeight = 0, picButtonPadding = 10, marginTop = 115;
    float       nd_py           = marginTop + 50;
    float       posX_left       = 0;
    float       posX_right      = 0;
    float       posY3;
    float       posY4;
    float       posY5;
    float       posY6;
    float       posY_up;
    float       posY_down;
    /**
     * Set on each touch down to whether the touch lies in the right-hand button column.
     */
    boolean     isXArea         = false;

    /**
     * A down event goes to screenRigthOnClick, for buttons or the start of a drag, and a move pans
     * while dragging. An up event clears corner button states and reselects the nearest tile. For
     * a short tap on a tile with a point id, it then opens that point's screen. Every event is
     * reported as consumed.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        float xInScreen = event.getRawX();
        float yInScreen = event.getRawY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                screenRigthOnClick(xInScreen, yInScreen, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsMouseDown == true)
                {
                    // Same panning and clamping as move(), using the last move position instead of
                    // a passed one.
                    float distanceX = -mLastTouchX + x;
                    float distanceY = -mLastTouchY + y;

                    mTileDrawOffsetX += distanceX;
                    mTileDrawOffsetY += distanceY;

                    if (mTileDrawOffsetX > -mTileWidth / 2)
                    {
                        mTileDrawOffsetX = -mTileWidth / 2;
                    }
                    else if (Math.abs(mTileDrawOffsetX) > mMaxDrawOffsetX)
                    {
                        mTileDrawOffsetX = -mMaxDrawOffsetX;
                    }
                    else
                    {
                        mTileSelectedX += distanceX;
                    }

                    if (mTileDrawOffsetY > 0)
                    {
                        mTileDrawOffsetY = 0;
                    }
                    else if (Math.abs(mTileDrawOffsetY) > mMaxDrawOffsetY)
                    {
                        mTileDrawOffsetY = -mMaxDrawOffsetY;
                    }
                    else
                    {
                        mTileSelectedY += distanceY;
                    }
                    mLastTouchX = x;
                    mLastTouchY = y;
                }
                // Redraws on every move, even when no drag is in progress.
                redraw();
                break;
            case MotionEvent.ACTION_UP:
                // A release in the bottom strip, one button width plus padding high, is handled
                // here. The left 80 pixels clear the message button when messages exist, and the
                // right column clears the report button when reports exist.
                if (MGameApplication.Instance().getScreen().getScreenHeight()
                        - (picButtonPadding + picButtonWidth) <= yInScreen
                        && yInScreen <= MGameApplication.Instance().getScreen().getScreenHeight())
                {

                    if (0 <= xInScreen && xInScreen <= 80 && hasMessage)
                    {
                        mIsButtonMessageDown = false;
                        redraw();
                    }
                    else if (MGameApplication.Instance().getScreen().getScreenWidth()
                            - (picButtonPadding + picButtonWidth) <= xInScreen
                            && xInScreen <= MGameApplication.Instance().getScreen().getScreenWidth() && hasReport)
                    {
                        mIsButtonReportDown = false;
                        redraw();
                    }
                }
                // Runs while mIsMouseDown is still true, so the tile nearest the last touch
                // becomes the selection before the tap check; the flag is cleared only afterwards.
                calcSeletedTileID();
                // A tap is a release within 18 pixels of the down point on each axis and within
                // 200 ms of the down event.
                if (isClicked(event))
                {
                    if (isBuildable())
                    // 弹出升级菜单
                    {
                        showUpgradeBuild();
                    }
                }

                mIsMouseDown = false;
                mFirstTouchX = 0;
                mFirstTouchY = 0;
                redraw();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Hit-tests the right-hand column against the slot positions from the last draw, checking the
     * free-war, lock or newbie, show-names and chat slots in that order. Any other touch starts a
     * map drag: it records the down point, marks the finger down and selects the nearest tile. A
     * touch on the left platform icon also sends that icon's command before the drag starts.
     * Always returns true.
     */
    private boolean screenRigthOnClick(float xInScreen, float yInScreen, float x, float y)
    {
        isXArea = MGameApplication.Instance().getScreen().getScreenWidth()
                - (picButtonPadding + picButtonWidth) <= xInScreen
                && xInScreen <= MGameApplication.Instance().getScreen().getScreenWidth();
        // The free-war slot responds only with that status and with status info loaded.
        if (user.getStatus() == User.STATUS_FREEWAR && posY3 <= yInScreen
                && yInScreen <= picButtonHeight + posY3 && isXArea
                && MGameApplication.Instance().getCurrentGameSceneActivity().usi != null)
        {

            UserStatusInfo statusInfo = MGameApplication.Instance().getCurrentGameSceneActivity().usi;
            // The dialog shows the remaining free-war time, computed as the end time minus the
            // current time.
            CustomDialog.Builder b = new CustomDialog.Builder(
                    mContext)
                    .setTitle(mContext.getString(R.string.msg_184))
                    .setMessage(
                            mContext.getString(
                                    R.string.t_83,
                                    Utils.getTime(statusInfo.getEndTime().getTime()
                                            - MConsCalculate.getCurrentTime())));
            b.setPositiveButton(getResources().getString(R.string.server_btnOK),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // OK sends command 41 and then command 45, carrying the free-war name
                            // and status, to GameSceneActivity through the broadcast helper, then
                            // closes the dialog.
                            Orderbroadcast.forwardCommandPush(
                                    "com.renlalia.v2.GameSceneActivity", 41,
                                    null);
                            Orderbroadcast.sendCommandName("com.renlalia.v2.GameSceneActivity",
                                    45, "freewar", User.STATUS_FREEWAR, 2, 0);
                            dialog.dismiss();
                        }
                    });
            b.setNeutralButton(getResources().getString(R.string.server_btnCancel),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.cancel();
                        }
                    }).create();
            b.show();

        }
        else if ((user.getStatus() == User.STATUS_NEWBIE || user.getStatus() == User.STATUS_LOCKED)
                && posY4 <= yInScreen && yInScreen <= picButtonHeight + posY4 && isXArea)
        {
            // At the lock or newbie slot at posY4, locked users get a message dialog and newbies
            // get a guide dialog with four shortcuts.
            Utils.debug("posY4:" + posY4 + " yInScreen:" + yInScreen + " picButtonHeight:" + picButtonHeight);
            if (user.getStatus() == User.STATUS_LOCKED)
            {
                CustomDialog.Builder b = new CustomDialog.Builder(
                        mContext)
                        .setTitle(mContext.getString(R.string.msg_184))
                        .setMessage(mContext.getString(R.string.msg_163));
                b.setPositiveButton(getResources().getString(R.string.server_btnOK),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                            }
                        }).create();
                b.show();
            }
            else if (user.getStatus() == User.STATUS_NEWBIE)
            {
                // The newbie dialog content is inflated from a layout, and its image is chosen
                // from the user's getTrideID value.
                redraw();
                CustomDialog.Builder b = new CustomDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.tex_24));
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
                        R.layout.flop_gridview3, null);

                ImageView img = (ImageView) qaBarRoot
                        .findViewById(R.id.flop_img);
                img.setImageDrawable(MGameApplication.Instance()
                        .getGameResource()
                        .getTribeDrawableIc4(user.getTrideID()));

                b.setContentView(qaBarRoot);
                // The dialog is created before the shortcut listeners are attached, so the first
                // listener can dismiss it.
                final CustomDialog c = b.create();

                LinearLayout go4 = (LinearLayout) qaBarRoot.findViewById(R.id.go4);
                go4.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Starts a new play guide attached to the activity's panels and gives it
                        // the icon slot positions from the last draw; mContext must be a
                        // GameSceneActivity.
                        c.dismiss();
                        PlayGuideUtils p = new PlayGuideUtils(mContext,
                                -1,
                                -1);
                        GameSceneActivity gs = ((GameSceneActivity) mContext);
                        p.setPanel(
                                gs.mBottomPanel, gs.mTopPanel);
                        p.pi.iconloc[0][0] = posX_right;
                        p.pi.iconloc[0][1] = posY4;
                        p.pi.iconloc[1][0] = posX_right;
                        p.pi.iconloc[1][1] = posY5;
                        p.pi.iconloc[2][0] = posX_right;
                        p.pi.iconloc[2][1] = posY6;
                        p.pi.mTileWidth = picButtonWidth;
                        p.pi.mTileHeight = picButtonHeight;

                        p.showDialig();
                    }
                });
                LinearLayout go3 = (LinearLayout) qaBarRoot.findViewById(R.id.go3);
                go3.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Opens NewPlayerActivity and leaves the dialog open.
                        final Intent intent = new Intent();
                        intent.setClass(mContext, NewPlayerActivity.class);
                        ((Activity) mContext).startActivity(intent);
                        
                    }
                });
                
                LinearLayout go1 = (LinearLayout) qaBarRoot.findViewById(R.id.go_task_1);
                go1.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Opens TaskTabActivity and leaves the dialog open.
                        final Intent intent = new Intent();
                        intent.setClass(mContext, TaskTabActivity.class);
                        ((Activity) mContext).startActivity(intent);
                        
                    }
                });
                LinearLayout go2 = (LinearLayout) qaBarRoot.findViewById(R.id.go2);
                go2.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // Opens ForumActivity and leaves the dialog open.
                        final Intent intent = new Intent();
                        intent.setClass(mContext, ForumActivity.class);
                        ((Activity) mContext).startActivity(intent);
                        
                    }
                });

                b.setNeutralButton(getResources()
                        .getString(R.string.server_btnCancel),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int whichButton)
                            {
                                dialog.cancel();
                            }
                        });
               
                c.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                    }
                });
                c.show();
                
            }
        }
        else if (posY5 <= yInScreen
                && yInScreen <= picButtonHeight + posY5 && isXArea)
        {
            // 显示/隐藏
            showBuildName = !showBuildName;
            Utils.debug("showBuildName:" + showBuildName);
            redraw();
        }
        else if (posY6 <= yInScreen && yInScreen <= picButtonHeight + posY6 && isXArea)
        {
            // The chat slot opens ChatActivity.
            Intent intent = new Intent();
            intent.setClass(mContext, ChatActivity.class);
            mContext.startActivity(intent);
        }

        else
        {
            PlatformInfo pfInfo = MGameApplication.Instance().getPfInfo();
            // The left platform icon's hit box uses the right-column button size, not the icon's
            // own nd_w and nd_h.
            if (pfInfo.getPfUser().endsWith("png") && nd_py <= yInScreen
                    && yInScreen <= picButtonHeight + nd_py && xInScreen >= posX_left
                    && xInScreen <= posX_left + picButtonWidth)
            {
                CommonUtils.sendCommand(10002, pfInfo.getClassName(), mContext,
                        10007);
            }

            // The first point anchors the tap test, and the last point is the base for panning
            // deltas.
            mFirstTouchX = x;
            mFirstTouchY = y;
            mLastTouchX = x;
            mLastTouchY = y;
            mIsMouseDown = true;

            // Selection during the down event uses the down point, since mLastTouchX and
            // mLastTouchY were just set to it.
            calcSeletedTileID();

            redraw();
        }
        return true;
    }

    /**
     * Walks the staggered grid while a finger is down, measuring from the last touch point to each
     * tile centre. It keeps the smallest distance seen and records the screen position, row,
     * column and id of the tile at each new minimum. Tile centres are the top-left corner plus
     * half a tile on each axis. Returns the number of tiles walked.
     */
    private synchronized int calcSeletedTileID()
    {
        float drawX, drawY;
        float offsetX = mScreenOffsetX + mTileDrawOffsetX;
        float offsetY = mScreenOffsetY + mTileDrawOffsetY;
        drawY = offsetY - mTileHeight;
        float mouseDistance = 0;
        int tileId = 0;

        for (int row = 0; row < mTileCountRow; row++)
        {
            if (row % 2 == 0)
            {
                drawX = offsetX - mTileWidth / 2;
            }
            else
            {
                drawX = offsetX;
            }

            for (int col = 0; col < mTileCountCol; col++)
            {
                tileId++;

                if (mIsMouseDown == true)
                {
                    // The centre of a 128 by 64 tile drawn at 0, 0 is 64, 32.
                    float curDistance = getDistance(mLastTouchX, mLastTouchY, drawX + mTileWidth / 2, drawY
                            + mTileHeight / 2);
                    if (mouseDistance == 0)
                    {
                        mouseDistance = curDistance;

                    }
                    else
                    {
                        if (mouseDistance > curDistance)
                        {
                            mouseDistance = curDistance;
                            mTileSelectedX = drawX;
                            mTileSelectedY = drawY;
                            mTileSelectedRow = row;
                            mTileSelectedCol = col;
                            mTileSelectedId = tileId;
                        }
                    }
                }
                drawX += mTileWidth;
            }
            drawY += mTileHeight / 2;
        }
        return tileId;
    }

    /**
     * Straight-line distance; for points 0,0 and 3,4 it returns 5.
     */
    private float getDistance(float x1, float y1, float x2, float y2)
    {
        float result = 0;
        result = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        return result;
    }

    /**
     * Example: a release 10 pixels right and 5 pixels down after 150 ms is a tap, while 25 pixels
     * on either axis, or more than 200 ms, is not.
     */
    protected synchronized boolean isClicked(MotionEvent event)
    {
        final float ClickErrorDistance = 18.0f;
        boolean result = true;
        float _moveDistanceX = -mFirstTouchX + event.getX();
        float _moveDistanceY = -mFirstTouchY + event.getY();

        if ((Math.abs(_moveDistanceX) > ClickErrorDistance) || (Math.abs(_moveDistanceY) > ClickErrorDistance))
        {
            result = false;
        }
        if ((event.getEventTime() - event.getDownTime()) > 200)
        {
            result = false;
        }
        return result;
    }

    /**
     * Chooses the screen for the tapped point id. An existing building, any id up to 18, or ids 40
     * to 61 open BuildTabActivity with request code 1. Otherwise, ids 62 to 76 open
     * MedicalTabActivity for 71, do nothing for 70 and 74, and show a toast for the rest. All
     * remaining ids open BuildListTabActivity with request code 2. So an empty point 25 opens the
     * build list, and point 65 without a building shows the toast.
     */
    private void showUpgradeBuild()
    {

        if (user.hasPointBuild(mPointID) || (mPointID <= 18) || (mPointID >= 40 && mPointID <= 61))
        {
            // 升级
            Intent intent = new Intent();
            intent.setClass(mContext, BuildTabActivity.class);
            // The point id travels as the pointID extra, and the result returns to the hosting
            // activity.
            intent.putExtra("pointID", mPointID);
            ((Activity) mContext).startActivityForResult(intent, 1);
        }
        else
        {
            if (mPointID > 61 && mPointID <= 76)
            {
                if (mPointID == 71)
                {
                    // 直接进入医院
                    final Intent intent = new Intent();
                    intent.setClass(mContext, MedicalTabActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 1);
                }
                else if (mPointID != 70 && mPointID != 74)
                {
                    Toast.makeText(mContext, getResources().getString(R.string.txt_358), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Intent intent = new Intent();
                intent.setClass(mContext, BuildListTabActivity.class);
                intent.putExtra("pointID", mPointID);
                ((Activity) mContext).startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * One queued label. Type 1 shows the level on a plate, type 2 is an upgrade line drawn
     * plainly, and type 3 shows the name on a plate. x and y hold the tile's draw position,
     * shifted for type 2.
     */
    public class TextLine
    {
        public String text;
        public int    type;
        public float  x;
        public float  y;
        public int    level;

    }

    /**
     * Toggled by the show-names slot in screenRigthOnClick; starts false.
     */
    boolean showBuildName = false;
}
