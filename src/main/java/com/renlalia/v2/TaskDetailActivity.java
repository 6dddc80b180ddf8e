/*
 * Shows one task's details, what it requires and what it rewards, and lets the player accept the
 * task or claim its rewards. onCreate reads the task id and looks it up in the static
 * TaskItem.taskMap cache. If the task is missing, or its task type is 2, it posts GETTASK, which
 * sends the gettask command; the reply arrives in dispactch as message 2461, is parsed and cached,
 * and then leads to UPDATE. UPDATE calls updateUI, which builds the requirement list and decides
 * whether the task is finished. Claiming rewards posts SEND, which runs send().
 */
package com.renlalia.v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Arm;
import com.renlalia.client.Armies;
import com.renlalia.client.Build;
import com.renlalia.client.Buildings;
import com.renlalia.client.CityInfo;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.util.Iterator;
import java.util.Map;

public class TaskDetailActivity extends CustomizeActivity {
	Button btnClose;
	/**
	 * Local message codes for handler; they must stay distinct from 2461, which dispactch also
	 * receives as the reply to the gettask command.
	 */
	private final int UPDATE = 10;
	private final int GETREWARDS = 11;
	private final int GETREWARDSOK = 12;
	private final int SEND = 13;
	private final int GETTASK = 14;
	/**
	 * Current task, taken either from the static cache or from the parsed gettask reply; every
	 * method here reads it without a null check.
	 */
	private TaskItem task;
	private User user;
	private int taskId;
	/**
	 * Read from the "type" extra, with -1 when absent. A value of 1 sends status broadcasts to
	 * TaskDoneActivity, and any other value sends them to TaskListActivity.
	 */
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_detail_layout);
		Intent i = getIntent();
		// A missing extra gives -1, the cache lookup then returns null, and the task is fetched
		// with GETTASK.
		taskId = i.getIntExtra("task_id", -1);
		user = this.getUser_2();
		btnClose = (Button) findViewById(R.id.task_cancl_btn);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		type =getIntent().getIntExtra("type", -1);

		task = TaskItem.taskMap.get(taskId);
		// Task type 2 is refetched even when it is cached, so its status always comes from a fresh
		// reply.
		if (task != null&&task.getTaskType()!=2) {
			handler.sendEmptyMessage(UPDATE);
		} else {
			handler.sendEmptyMessage(GETTASK);
		}
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case UPDATE:
			
			// Task ids 7 and 19 also show the default troop of the player's tribe; send() requests
			// city troops for the same two ids.
			if(task.getTaskID()==7||task.getTaskID()==19){
				LinearLayout l=(LinearLayout) findViewById(R.id.troops_layout);
				l.setVisibility(View.VISIBLE);
				Arm arm=Armies.getDefaultArm(user.getTrideID());
				ImageView imageview = (ImageView) findViewById(R.id.task_troops_coin);
				imageview.setImageDrawable(getGameResource().getTroopBitmap(this,arm.getID()));
			}
			updateUI();
			break;
		case GETREWARDSOK:
			finish();
			break;
		case SEND:
			send();
			break;
		case GETTASK:
			// Asks for the task by id; the reply comes back as message 2461 with its JSON in
			// strs[0].
			Orderbroadcast.sendCommand(2461, "gettask",taskId);
			break;
		case 2461:
			task = (TaskItem) JsonParseUtil.parse(strs[0], TaskItem.class);
			// Caching the parsed task is needed because updateUI later reads
			// TaskItem.taskMap.get(task.getTaskID()) and sets a status on the result.
			TaskItem.taskMap.put(task.getTaskID(),task);
			handler.sendEmptyMessage(UPDATE);
			
			break;
		}
	}
 
	/**
	 * Renders the title, the content, the requirement list, the rewards and the status, and wires
	 * the accept button. Each requirement line is HTML coloured green when met and red when not,
	 * and any red line clears isfinshed. A task with status 3 shows every line green without
	 * checking.
	 */
	private void updateUI() {
		TextView taskName = (TextView) findViewById(R.id.task_detail_name);
		taskName.setText(task.getTitle());

		TextView taskTask = (TextView) findViewById(R.id.task_detail_task);
		String content=task.getContent();
		// Put the player's name into the task text
		if(task.getReqType()==17){
			String s=user.getUsername();
			content=content.replace("{0}", "<font color='red'>"+s+"</font>");
		}
		// Quick button opens the market page and marks the task as done
		if(task.getReqType()==9){
			final Button btn=(Button) findViewById(R.id.task_quick_btn);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.renlalia.v2")));
					Map<Integer,TaskItem> map=user.getTaskMap();
					if(map!=null){
						TaskItem t=map.get(9);
						if(t!=null){
							Orderbroadcast.sendCommand("updatetaskstatus",t.getTaskID(),3);
							t.setTaskStatus(3);
							map.remove(t);
						}
					}
					// Re-renders so the requirement list and the buttons reflect the change just
					// made.
					handler.sendEmptyMessage(UPDATE);
					
				}
				
			});
		}
		taskTask.setText(Html.fromHtml(content));

		TextView taskNeed = (TextView) findViewById(R.id.task_detail_need);
		// Starts with the buildrow_requires header; each requirement then adds "<br/>" plus a
		// coloured font line, and the whole string goes through Html.fromHtml.
		StringBuilder req=new StringBuilder();
		String shtml = getResources().getString(R.string.buildrow_requires);
		req.append(shtml);
		boolean isfinshed=true;
		if (task.getReqType()==1) {
			if(task.getReq_populiation()>0){
				String h="";
				if(task.getTaskStatus()!=3){
					// The comparison is strict: a requirement of 100 with a population of exactly
					// 100 shows red.
					if(task.getReq_populiation()<user.getPopulation()){
						h="green";
					}else{
						isfinshed=false;
						h="red";
					}
				}else{
					h="green";
				}
				shtml = "<br/><font color='"+h+"'>"+this.getResources().getString(R.string.msg_128) + "</font>";
				req.append(String.format(shtml, task.getReq_populiation()));
			}
			
			if(task.getHasAlliance()){
				String h="";
				if(task.getTaskStatus()!=3){
					if(user.getAllyID()>0){
						h="green";
					}else{
						isfinshed=false;
						h="red";
					}
				}else{
					h="green";
				}
				shtml = "<br/><font color='"+h+"'>"+this.getResources().getString(R.string.msg_132) + "</font>";
				req.append(String.format(shtml, task.getReq_populiation()));
			}
			
			if(!Utils.isEmpty(task.getReq_troops())){
				// Format is "troopId:count" pairs joined by commas, so "3:10,5:2" checks troop 3
				// for 10 units and troop 5 for 2.
				String str[]=task.getReq_troops().split(",");
				for(int i=0;i<str.length;i++){
					String troop[]=str[i].split(":");
					String h="";
					if(task.getTaskStatus()!=3){
						if(task.checkTroopsNum(Integer.parseInt(troop[0]), Integer.parseInt(troop[1]))){
							h="green";
						}else{
							isfinshed=false;
							h="red";
						}
					}else{
						h="green";
					}
					
					shtml = "<br/><font color='"+h+"'>"+this.getResources().getString(R.string.msg_129) + "</font>";
					req.append(String.format(shtml, Armies.getTroopsName(Integer.parseInt(troop[0])), Integer.parseInt(troop[1])));
				}
			}
			
			if(!Utils.isEmpty(task.getReq_dev())){
				String str[]=task.getReq_dev().split(",");
				for(int i=0;i<str.length;i++){
					// Format is "a:b" optionally followed by "_id:tride|id:tride". For
					// "0:1_12:1|22:2" and a player in tribe 2, t becomes 22; with no matching
					// tribe, t stays 0.
					String devParts[]=str[i].split("_");
					String devReq[]=devParts[0].split(":");
					int t=0;
					// Optional "id:tride|id:tride" list picks the troop of the player's tribe
					if(devParts.length>1){
						 for(String entry:devParts[1].split("\\|")){
							 String pair[]=entry.split(":");
							 if(pair.length==2){
								int tride=Integer.parseInt(pair[1]);
								 if(tride==user.getTrideID()){
									 t=Integer.parseInt(pair[0]);
									 break;
								 }
							 }
						 }
					}
					String h="";
					if(task.getTaskStatus()!=3){
						if(task.checkMilitarySciences(Integer.parseInt(devReq[0]), t,Integer.parseInt(devReq[1]))){
							h="green";
						}else{
							isfinshed=false;
							h="red";
						}
					}else{
						h="green";
					}
					
					// A first field of 0 selects msg_130 with the troop name only; any other value
					// uses msg_131, which also shows the second field.
					if(Integer.parseInt(devReq[0])==0){
						shtml = "<br/><font color='"+h+"'>"+this.getResources().getString(R.string.msg_130) + "</font>";
						req.append(String.format(shtml, Armies.getTroopsName(t)));
					}else{
						shtml = "<br/><font color='"+h+"'>"+this.getResources().getString(R.string.msg_131) + "</font>";
						req.append(String.format(shtml, Armies.getTroopsName(t),Integer.parseInt(devReq[1])));
					}
				}
			}
			
			if(!Utils.isEmpty(task.getReq_builds())){
				String str[]=task.getReq_builds().split(",");
				for(int i=0;i<str.length;i++){
					String buildReq[]=str[i].split(":");
					String h="";
					if(task.getTaskStatus()!=3){
						if(task.checkBuild(Integer.parseInt(buildReq[0]), Integer.parseInt(buildReq[1]),-1)){
							h="green";
						}else{
							isfinshed=false;
							h="red";
						}
					}else{
						h="green";
					}
					shtml = "<br/><font color='"+h+"'>"+this.getResources().getString(R.string.build_requires_format) + "</font>";
					req.append(String.format(shtml, Buildings.getBuildName(Integer.parseInt(buildReq[0])), Integer.parseInt(buildReq[1])));
				}
			}
			

		} else if (task.getReqType() == 7
				|| task.getReqType() == 8
				|| task.getReqType() == 13
				|| task.getReqType() == 19
				|| task.getReqType() == 20) {
			// Maps the request type to a building level: 7→1, 8→3, 13→5, 19→8, 20→10.
			int lever = 0;
			if (task.getReqType() == 7) {
				lever = 1;
			} else if (task.getReqType() == 8) {
				lever = 3;
			} else if (task.getReqType() == 13) {
				lever = 5;
			} else if (task.getReqType() == 19) {
				lever = 8;
			} else if (task.getReqType() == 20) {
				lever = 10;
			}

			// Per building type in slots 1-18, count the buildings that reached the level
			int buildId[] = new int[4];
			int buildLevel[] =new int[4];
			for (int i = 1; i <= 18; i++) {
				Build b = user.getBuild(i);
				if (b != null) {
					boolean isSuccess=false;
					if(task.getTaskStatus()!=3){
						 isSuccess=task.checkBuild(b.getBuildID(), lever,b.getPointID());
					}else{
						 isSuccess=true;
					}
					
					// Puts each building into the first slot that is empty or already holds its
					// id, so only four distinct building ids are tracked; further ids are not
					// counted.
					for (int j = 0; j < buildId.length; j++) {
						if (buildId[j] == 0 || buildId[j] == b.getBuildID()) {
							buildId[j] = b.getBuildID();
							if(isSuccess){
								buildLevel[j]++;
							}
							break;
						}
					}
				}
			}
			
			// Needs exactly 6 buildings with id 4 at the level and exactly 4 of every other id.
			// Five buildings with id 4 at the level show red and block completion.
			for(int j = 0; j < buildId.length; j++){
				String h="";
				if(task.getTaskStatus()!=3){
					if(buildId[j]==4){
						if(buildLevel[j]!=6){
							isfinshed=false;
							h="red";
						}else{
							h="green";
						}
					}else{
						if(buildLevel[j]!=4){
							isfinshed=false;
							h="red";
						}else{
							h="green";
						}
					}
				}else{
					h="green";
				}
				shtml = "<br/><font color='"+h+"'>"+this.getResources().getString(R.string.msg_133) + "</font>";
				req.append(String.format(shtml, Buildings.getBuildName(buildId[j]), lever,
						buildId[j]==4?6:4));
			}

		} else if (task.getReqType() == 11) {
			if(task.getTaskStatus()!=3){
				boolean isSuccess = false;
				// Either building 30 or building 29 at level 1 satisfies this type; both names are
				// shown joined by "/".
				if(task.checkBuild(30, 1,-1)||task.checkBuild(29, 1,-1)){
					isSuccess = true;
				}
				String h="";
				if(isSuccess){
					h="green";
				}else{
					isfinshed=false;
					h="red";
				}
				shtml = "<br/><font color='"+h+"'>"+this.getResources().getString(R.string.build_requires_format) + "</font>";				
				req.append(String.format(shtml,Buildings.getBuildName(30)+"/"+Buildings.getBuildName(29), 1));
			}else {
				String h="green";
				shtml = "<br/><font color='"+h+"'>"+this.getResources().getString(R.string.build_requires_format) + "</font>";				
				req.append(String.format(shtml,Buildings.getBuildName(30)+"/"+Buildings.getBuildName(29), 1));
			}
		} else if (task.getReqType() == 12) {
			// Adds no requirement line; the task stays unfinished while the player has only one
			// city.
			if(user.getCityInfoList().size()==1){
				isfinshed=false;
			}
		} else if (task.getReqType() == 21
				|| task.getReqType() == 22
				|| task.getReqType() == 23) {
			// Met when any hero is at or above the level: 3 for type 21, 6 for type 22, 10 for
			// type 23.
			Iterator<Integer> itor = user.getMapHero().keySet().iterator();
			int lever = 3;
			if (task.getReqType() == 22) {
				lever = 6;
			} else if (task.getReqType() == 23) {
				lever = 10;
			}
			
			boolean isSuccess = false;
			if(task.getTaskStatus()!=3){
				while (itor.hasNext()) {
					Hero h = (Hero) user.getMapHero().get(itor.next());
					
					if (h.getLevel() >= lever) {
						isSuccess = true;
						break;
					}
				}
			}else{
				isSuccess = true;
			}
			
			if (!isSuccess) {
				isfinshed = false;
			}
		}else{
			// Any other request type is used as a key into the user's task map. The task is
			// unfinished while that task exists and is not status 3; a missing map or entry counts
			// as met.
			Map<Integer,TaskItem> map=user.getTaskMap();
			
			if(map!=null){								
				TaskItem t=map.get(task.getReqType());
				if(t!=null&&t.getTaskStatus()!=3){
					isfinshed=false;
				}
			}
		}
		if(task.getTaskType()==2&&task.getTaskStatus()==3){
			isfinshed=true;
		
		}
		
	
		
		final Button btn_ok=(Button) findViewById(R.id.task_accept_btn);
		if(isfinshed){
			// Runs only on the first render after the requirements are met. It sets status 3 in
			// the cache and on the local object and notifies the list screen; later renders see
			// status 3 and skip this.
			if(task.getTaskStatus()!=3){
				 TaskItem t=TaskItem.taskMap.get(task.getTaskID());
				 t.setTaskStatus(3);
				 task.setTaskStatus(3);
				 Orderbroadcast.sendCommandName(type!=1?"com.renlalia.v2.TaskListActivity":"com.renlalia.v2.TaskDoneActivity", 2461, "updatetaskstatus",task.getTaskID(),3);

			}
			
			btn_ok.setText(this.getResources().getString(R.string.msg_126));
			btn_ok.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Warn when the rewards would exceed the warehouse or granary capacity
					CityInfo c = user.getCityInfo();
					int w =c.getWarehouseCapacity();
					// Example: warehouse capacity 800, iron held 700, reward 150 gives 850 > 800,
					// so the dialog appears. Its confirm button still posts SEND.
					if (w >= c.getIron() + task.getIron()
							&& w >= c.getClay() + task.getClay()
							&& w >= c.getWood() + task.getWood()
							&& c.getGranaryCapacity() >= task.getFood() + c.getFood()) {
						handler.sendEmptyMessage(SEND);
					} else {
						CustomDialog.Builder b = new CustomDialog.Builder(
								TaskDetailActivity.this);
						b.setTitle(getString(R.string.msg_139));
						b.setMessage(getString(R.string.msg_140));
						b.setPositiveButton(getString(R.string.msg_126),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										handler.sendEmptyMessage(SEND);
										dialog.dismiss();
									}
								});
						b.setNeutralButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).create();
						b.show();
					}
				}});
		}else{
			// An unfinished task with status 1 can be accepted: the button broadcasts status 2,
			// updates the cache, and closes the screen.
			if(task.getTaskStatus()==1){
				btn_ok.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						Orderbroadcast.sendCommandName(type!=1?"com.renlalia.v2.TaskListActivity":"com.renlalia.v2.TaskDoneActivity", 2461, "updatetaskstatus",task.getTaskID(),2);
						TaskItem.taskMap.get(task.getTaskID()).setTaskStatus(2);
						finish();
					}});
			}else{
				// Unfinished tasks with any other status get a disabled button.
				btn_ok.setEnabled(false);
				btn_ok.setText(this.getResources().getString(R.string.msg_126));
			}
			
		}
		
		// Set only after every branch has appended its line, so the list is complete.
		taskNeed.setText(Html.fromHtml(req.toString()));
		
		TextView taskWord = (TextView) findViewById(R.id.task_wood_txt);
		taskWord.setText(String.valueOf(task.getWood()));

		TextView taskIron = (TextView) findViewById(R.id.task_iron_txt);
		taskIron.setText(String.valueOf(task.getIron()));
		TextView taskClay = (TextView) findViewById(R.id.task_clay_txt);
		taskClay.setText(String.valueOf(task.getClay()));
		TextView taskFood = (TextView) findViewById(R.id.task_food_txt);
		taskFood.setText(String.valueOf(task.getFood()));

		TextView taskGolds = (TextView) findViewById(R.id.task_golds);
		
		taskGolds.setText(String.valueOf(task.getGold()));

		TextView taskStatus = (TextView) findViewById(R.id.task_detail_status);
		
		// Status values other than 1 to 3 leave the status text as the layout defines it.
		if (task.getTaskStatus() == 1) {
			taskStatus.setTextColor(Color.RED);
			taskStatus
					.setText(getResources().getString(R.string.msg_118));
		} else if (task.getTaskStatus() == 2) {
			taskStatus.setTextColor(Color.GREEN);
			taskStatus.setText(getResources().getString(
					R.string.msg_117));
		} else if (task.getTaskStatus() == 3) {
			taskStatus.setTextColor(Color.CYAN);
			taskStatus.setText(getResources().getString(
					R.string.msg_119));
		}
	}

	

	private void send() {	
		Orderbroadcast.sendCommandName(type!=1?"com.renlalia.v2.TaskListActivity":"com.renlalia.v2.TaskDoneActivity", 3562, "taskgetrewards",task.getTaskID());
		// Removing the task from the cache means that reopening this screen misses the lookup and
		// fetches the task again with gettask.
		TaskItem.taskMap.remove(task.getTaskID());
		if(task.getTaskID()==7||task.getTaskID()==19){
			Orderbroadcast.sendCommand("getcitytroops");
		}
		finish();
				
	}
}
