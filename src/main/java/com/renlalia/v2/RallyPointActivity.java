/*
 * Shows a rally-point screen for the current city: its own troops, groups linked to other tiles,
 * and groups out at other tiles, each with a button to send a chosen part of the group on a march.
 * Startup posts CITYDATA through the activity handler, and dispactch either requests tile info
 * with UPDATEUI as the follow-up or goes straight to UPDATEUI. updateUI then rebuilds the whole
 * list from the User object. Each group's button opens a dialog whose adapter fills the shared
 * mapSendTroops bundle. Confirming builds a CombatQueue, sends it, then chains GETTROOPS and
 * GETTROOPS_OK to reload troops and redraw.
 */
package com.renlalia.v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.ArmItem;
import com.renlalia.client.Armies;
import com.renlalia.client.CityTroop;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.MyGridView;

import hy.ysg.uc.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RallyPointActivity extends CustomizeActivity {

    /**
     * Message codes handled by dispactch: CITYDATA starts the load, UPDATEUI redraws, and
     * GETTROOPS then GETTROOPS_OK follow a sent march to reload troops before redrawing.
     */
    private final int CITYDATA = 2;
    private final int UPDATEUI = 110;
    private final int GETTROOPS = 12;
    private final int GETTROOPS_OK = 13;
    private ProgressBar bar;
    EditText et;
    Field field;
    /**
     * isCleck blocks a second dialog while one is open and is cleared by either dialog button.
     * isShor lets the confirm button run its send only once per dialog.
     */
    private boolean isCleck;
    private boolean isShor;
    /**
     * Filled by the TroopsAdapter of the open dialog. Each key is a troop ID as text and its int
     * value is the quantity chosen. Every button press makes a new bundle.
     */
    Bundle mapSendTroops;
    private User user = null;
    /**
     * IDs of tiles referenced by the user's troops; their tile info is requested before the first
     * draw.
     */
    private List<Integer> cityIDs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rallypoint_layout);
        bar = (ProgressBar) findViewById(R.id.progress_bar);
        user = getUser_2();
        // Only a non-empty list is passed through setTitleIds. With an empty one, dispactch skips
        // the tile-info request and draws at once.
        cityIDs = Armies.getCityIDs(user.getCityTroop());
        if (cityIDs.size() > 0) {
            cityIDs = WorldMapInfo.setTitleIds(cityIDs);
        }
        // Drawing goes through the handler so that dispactch can first request tile info when
        // there are IDs.
        handler.sendEmptyMessage(CITYDATA);

    }

    /**
     * Rebuilds the rally list from scratch. It clears the container, then appends a section for
     * the city's own troops, one per tile in the first ID loop, and one per tile in the outgoing
     * loop. Each section is closed by a separator.
     */
    protected void updateUI() {

        ArrayList<CityTroop> curList = user.getCityTroop();
        ArrayList<CityTroop> myTroops = Armies.getMyCityTroops(user.getCurrentCity(), curList);

        // A hero with status 1 is shown as a pseudo-troop at index 0, with arm type 255, quantity
        // 1 and its hero ID as troop ID. The grid click handler checks that arm type to open the
        // hero screen instead of the troop screen.
        Hero h = user.getCityHero();
        int heroid = 0;
        if (h != null && h.getStatus() == 1) {
            CityTroop ct = new CityTroop();
            ct.setArmType(255);
            ct.setQuantity(1);
            ct.setCityID(user.getCurrentCity());
            ct.setInCityID(user.getCurrentCity());
            ct.setTroopID(h.getID());
            ct.setName(h.getName());
            myTroops.add(0, ct);
            heroid = h.getID();

        }

        // The progress bar is hidden once the data is drawn.
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }

        boolean hasRally = false;
        LinearLayout line = (LinearLayout) findViewById(R.id.rallpoint_content);
        line.removeAllViewsInLayout();
        line.setGravity(Gravity.CENTER_HORIZONTAL);

        if (!myTroops.isEmpty()) {
            addTitle(line, getString(R.string.loading_88));
            // The upkeep shown includes the hero entry when one was added above.
            addTitle(line, getString(R.string.tex_31, Integer.valueOf(Armies.getUpkeepByCityTroops(myTroops))));
            addTroopGrid(line, myTroops, heroid);
            addLine(line);
            hasRally = true;
        }

        // 回城
        ArrayList<Integer> inCityIDs = Armies.getInCityIDs(user.getCurrentCityTroop(), user.getCurrentCity());
        ArrayList<CityTroop> temp; 
        for (Integer i : inCityIDs) {
            WorldMapInfo tile = WorldMapInfo.getTile(i);
            temp = Armies.getFromCityTroops(i, user.getCurrentCityTroop());
            // Groups whose tile has no cached info are skipped entirely, so no title, grid or
            // button appears for them.
            if (tile == null) continue;
            addTitle(line, getString(R.string.loading_90, tile.getDname()));
            addTitle(line, getString(R.string.tex_31, Integer.valueOf(Armies.getUpkeepByCityTroops(temp))));
            addTroopGrid(line, temp, 0);
            // This argument order puts the current city in cityId, so addButton picks the
            // loading_94 label. The outgoing loop below swaps the order and gets loading_95.
            addButton(line,i,user.getCurrentCity(),temp,"");
            hasRally = true;
            addLine(line);
        }
        // 外出
        ArrayList<Integer> outCityIDs = Armies.getOutCityIDs(user.getCurrentCityTroop(), user.getCurrentCity());
        for (Integer i : outCityIDs) {
            String dname;
            WorldMapInfo tile = WorldMapInfo.getTile(i);
            temp = Armies.getOutCityTroops(i, user.getCurrentCityTroop());
            if (tile == null) continue;

            // The label depends on the tile's fid. A value of 0 uses a fixed text, 9 or 10 and 11
            // each use a format text filled with the coordinates, and any other value joins the
            // tile name and coordinates. Unlike the first loop, no upkeep line is added here.
            if (tile.getFid() == 0) {
                dname = getResources().getString( R.string.txt_304);
            }else if(tile.getFid() == 9 || tile.getFid() == 10){
        		dname=String.format(getResources().getString(R.string.txt_376),Utils.getXYString(tile.getP()));
            }else if(tile.getFid() == 11){
            	dname=String.format(getResources().getString(R.string.tt_1),Utils.getXYString(tile.getP()));
            } else  {
                dname = tile.getName() + Utils.getXYString(tile.getP());
            }

            addTitle(line, getString(R.string.loading_91, dname));
            addTroopGrid(line, temp, 0);
            addButton(line,user.getCurrentCity(),i,temp,"");
            hasRally = true;
            addLine(line);
        }

        // hasRally is set by any added section; when none was added, a single notice line takes
        // the list's place.
        if (!hasRally) {
            addTitle(line, getResources().getString(R.string.loading_92));
            addLine(line);
        }
    }

    /**
     * Adds a centered 14sp label. Weight 1 makes it take the free width when the parent is a
     * horizontal row, as in addButton, which pushes the button to the right end.
     */
    protected void addTitle(ViewGroup parent, String title) {
        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextSize(14.0f);
        tv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        tv.setLayoutParams(lp);
        parent.addView(tv, lp);
    }

    /**
     * Shows the troops in a three-column grid whose items open a detail screen when tapped.
     */
    protected void addTroopGrid(ViewGroup parent, ArrayList<CityTroop> list, int heroId) {
        MyGridView gv = new MyGridView(this);
        TroopGridAdapter myTroopAdapter = new TroopGridAdapter(this);
        myTroopAdapter.setList(list);
        gv.setAdapter(myTroopAdapter);
        gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gv.setVerticalSpacing(10);
        gv.setHorizontalSpacing(10);
        gv.setNumColumns(3);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, // The AdapterView
                    // where the click
                    // happened
                    View arg1, // The view within the AdapterView that was
                    // clicked (this will be a view provided by the
                    // adapter)
                    int arg2, // The position of the view in the adapter
                    long arg3// The row id of the item that was clicked
            ) {

                Utils.debug(TAG, "setOnItemClickListener");
                if (arg0 != null && arg0.getItemAtPosition(arg2) != null) {
                    CityTroop ct = (CityTroop) arg0.getItemAtPosition(arg2);
                    if (ct != null) {
                        // getArmType returns an object here, so the null check guards the unboxed
                        // compare. The 255 entry is the hero made in updateUI and is looked up
                        // again through user.getHeroById; nothing happens if no hero is found.
                        // Both screens are started with request code 18.
                        if (ct.getArmType() != null && ct.getArmType() == 255) {
                            Hero hero = user.getHeroById(ct.getTroopID());
                            if (hero != null) {
                                Intent intent = new Intent();
                                intent.setClass(RallyPointActivity.this, HeroMeActivity.class);
                                intent.putExtra("hero", hero);
                                startActivityForResult(intent, 18);
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(RallyPointActivity.this, TroopsInfoActivity.class);
                            intent.putExtra("armId", ct.getTroopID());
                            startActivityForResult(intent, 18);
                        }
                    }
                }
            }

        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(gv, params);
    }

    /**
     * Adds a full-width separator 1 pixel tall drawn with the listseparator drawable.
     */
    protected void addLine(ViewGroup parent) {
        View v = new View(this);
        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.listseparator));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
        parent.addView(v, params);
    }

    /**
     * Handles messages by code. CITYDATA asks for tile info for cityIDs tagged UPDATEUI, or posts
     * UPDATEUI straight away when there are none. GETTROOPS, the tag of a sent march, requests
     * city troops tagged GETTROOPS_OK. GETTROOPS_OK closes the progress shown by the send dialog
     * and redraws.
     */
    @Override
    public void dispactch(Message msg, String[] strs) {
        switch (msg.what) {
            case CITYDATA:
                if (cityIDs.size() > 0) {
                    Orderbroadcast.sendCommand(this, UPDATEUI, "tileinfos", new Object[]{Utils.idsToString(cityIDs)});
                } else {
                    handler.sendEmptyMessage(UPDATEUI);
                }
                break;
            case UPDATEUI:
                updateUI();
                break;
            case GETTROOPS:
                Orderbroadcast.sendCommand(this, GETTROOPS_OK, "getcitytroops", new Object[]{});
                break;
            case GETTROOPS_OK:
            	progress.dismiss();
                handler.sendEmptyMessage(UPDATEUI);
                break;
        }
    }

    /**
     * Builds the march record for the chosen troops. It makes one ArmItem per troop with its
     * attack level and quantity and zero loss and captives, and sums the upkeep over the group.
     * There is no hero, zero resources and no catapults. The arrival time comes from the slowest
     * troop's speed, the distance between the two tiles and the tournament square level.
     */
    private CombatQueue createCombat(int toCityId, int cityId, ArrayList<CityTroop> troops) {
    	CombatQueue tmp=new CombatQueue();
        tmp = new CombatQueue();
        tmp.setMarchType(16);

        int upkeep = Armies.getUpkeepByCityTroops(troops);

        List<ArmItem> items = new ArrayList<ArmItem>();

        for (CityTroop c : troops) {
            ArmItem ai = new ArmItem();
            ai.setArmID(c.getTroopID());
            ai.setLevel(c.getAttackLevel());
            ai.setCountingLoss(0);
            ai.setQuantity(c.getQuantity());
            ai.setCaptives(0);
            items.add(ai);
        }

        int turnier_stufe = Combats.getTournamentSquareLevel();
        

        // Speed comes from the slowest troop, so the arrival time is set by that troop's pace.
        int speed = Combats.GetSlowest(troops, false);

        Point to = new Point(WorldMapTile.getX(cityId), WorldMapTile.getY(cityId));
        Point from = new Point(WorldMapTile.getX(toCityId), WorldMapTile.getY(toCityId));

        // Tile coordinates are derived from the IDs by WorldMapTile. The time is computed from
        // toCityId's point to cityId's point.
        int seconds = Combats.getTimeQuotientTurnier(from, to, speed, turnier_stufe);

        // The 1000L literal keeps the multiplication in long; in int math, any seconds above
        // 2147483 would overflow. For example, 600 seconds gives an arrival 600000 ms after the
        // current time.
        Date arrivelTime = new Date(MConsCalculate.getCurrentTime() + seconds * 1000L);

        tmp.setHeroID(0);
        tmp.setTroops(Combats.TroopsToString(items));
        tmp.setResources("0|0|0|0");
        tmp.setCompleted(false);
        tmp.setUpkeep(upkeep);
        tmp.setArrivalTime(new Date(arrivelTime.getTime()));
        tmp.setCatapults("");
        tmp.setSpyIntoType(0);
        tmp.setID(0);
        return tmp;
    }

    /**
     * Adds a row with the str title and a button for one troop group. show passes cityId and
     * toCityId on as the queue's from and to city. The label is loading_94 when cityId is the
     * current city and loading_95 otherwise. Both buttons open the same dialog over a fresh
     * mapSendTroops.
     */
    public void addButton(ViewGroup parent, final int toCityId, final int cityId, final ArrayList<CityTroop> troops, String str) {
        Button btn = new Button(this);
        btn.setBackgroundResource(R.drawable.comm_button);
        btn.setTextColor(Color.WHITE);
        if (cityId == user.getCurrentCity()) {
            btn.setText(getResources().getString(R.string.loading_94));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// A fresh bundle keeps choices from an earlier dialog from carrying over.
                	mapSendTroops = new Bundle();
                    TroopsAdapter adapter = new TroopsAdapter(RallyPointActivity.this,troops,mapSendTroops,true);
                    show(adapter,toCityId,cityId);
                }
            });
        } else {
            btn.setText(getResources().getString(R.string.loading_95));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	mapSendTroops = new Bundle();
                    TroopsAdapter adapter = new TroopsAdapter(RallyPointActivity.this,troops,mapSendTroops,true);
                    show(adapter,toCityId,cityId);
                }
            });
        }
        LinearLayout line = new LinearLayout(this);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btn.setLayoutParams(lp);
        addTitle(line, str);
        line.addView(btn, lp);
        parent.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    /**
     * Opens the selection dialog unless one is already open. The list uses the given adapter,
     * whose choices land in mapSendTroops. The confirm button turns them into a march, and the
     * cancel button only clears the guard.
     */
    private void show(final TroopsAdapter adapter,final int toCityId, final int cityId){
    	if(!isCleck){
    		isCleck=true;isShor=true;
    		View view = LayoutInflater.from(RallyPointActivity.this).inflate(R.layout.recall_troops_list_layout, null);
    		
            LinearLayout allresouse=(LinearLayout) view.findViewById(R.id.allresouse);allresouse.setVisibility(View.GONE);
            ListView list=(ListView) view.findViewById(R.id.recall_list);
            list.setAdapter(adapter);
            CustomDialog.Builder b = new CustomDialog.Builder(RallyPointActivity.this).setTitle(getResources().getString(R.string.loading_95));
            b.setContentView(view);
            // The activity window is set to show the soft keyboard before the dialog appears.
            RallyPointActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            b.setPositiveButton(getResources().getString(R.string.loading_95), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				if(isShor){
    					isShor=false;
    					progress.setMessage(getResources().getString(R.string.loading_93));
    				   	progress.show();
    				   	
    					// Each nonzero choice is matched to the adapter's troops by ID and copied
    					// with the chosen count in place of the full quantity. For example, troop
    					// 7 with 100 units and a choice of 30 yields one copy of troop 7 with
    					// quantity 30. A zero choice is skipped, and an ID that matches several
    					// list entries copies each of them.
    					Iterator<String> keyset = mapSendTroops.keySet().iterator();
    		            ArrayList<CityTroop> trooplist = adapter.getTroops();
    		            ArrayList<CityTroop> selectTrooplist = new ArrayList<CityTroop>();
    		            while (keyset.hasNext()) {
    		                String troopId = String.valueOf(keyset.next());
    		                int num = mapSendTroops.getInt(troopId);
    		                Utils.debug(TAG,"troopId:"+troopId+",quantity:"+num);
    		                if (num == 0) continue;
    		                for (CityTroop c : trooplist) {
    		                    if (c.getTroopID() == Integer.parseInt(troopId)) {
    		                        CityTroop cityTroop = new CityTroop();
    		                        cityTroop.setArmType(c.getArmType());
    		                        cityTroop.setAttackLevel(c.getAttackLevel());
    		                        cityTroop.setCityID(c.getCityID());
    		                        cityTroop.setCountingLoss(c.getCountingLoss());
    		                        cityTroop.setDefendLevel(c.getDefendLevel());
    		                        cityTroop.setGarrisonType(c.getGarrisonType());
    		                        cityTroop.setInCityID(c.getInCityID());
    		                        cityTroop.setQuantity(num);
    		                        cityTroop.setTroopID(c.getTroopID());
    		                        cityTroop.setUserID(c.getUserID());
    		                        cityTroop.setName(c.getName());
    		                        selectTrooplist.add(cityTroop);
    		                    }
    		                }
    		            }
    		            // The march is added to the user's local queue before the command is sent,
    		            // and its reply code GETTROOPS makes dispactch reload troops and redraw.
    		            // When nothing was chosen, the progress is closed and nothing is sent, but
    		            // the dialog still closes.
    		            if (selectTrooplist.size() > 0) {
    		                CombatQueue queue = createCombat(toCityId, cityId, selectTrooplist);
    		                queue.setFromCityID(cityId);
    		                queue.setToCityID(toCityId);
    		                queue.setID(0);
    		                String jsonText = JsonParseUtil.conventObjectToJson(queue);
    		                user.addCombatQueue(queue);
    		                Orderbroadcast.sendCommand(RallyPointActivity.this, GETTROOPS, "addcombatqueue", new Object[]{jsonText});
    		            } else {
    		            	progress.dismiss();
    		            }
    		            isCleck=false;
    	                dialog.dismiss();
    				}
    			}
    		});
            // Cancel clears isCleck so a dialog can be opened again; isShor is set again on the
            // next open.
            b.setNegativeButton(getResources().getString(R.string.server_btnCancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                    	isCleck=false;
                                        dialog.cancel();
                                    }
                                }
                                );
            b.create().show();
    	}
    			
    }
    
}
