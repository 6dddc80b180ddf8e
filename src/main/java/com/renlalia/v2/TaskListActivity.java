/*
 * Shows the current user's task list and lets a tapped row open TaskDetailActivity with that
 * task's id. Work is driven by message codes handled in dispactch. onCreate posts UPDATE, which
 * builds the list from user.getListTask(). Other codes send gettasklist or getresource commands,
 * refresh the adapter, or run a progress dialog around a reward request. Before rendering,
 * updateUI also handles one special case by sending status and reward commands for a task.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;

import hy.ysg.uc.R;

import java.util.List;
import java.util.Map;

public class TaskListActivity extends CustomizeActivity {
	private final int UPDATE = 10;
	/**
	 * Set only when updateUI finds a non-empty list, so it is null before that, which is why
	 * message 2461 checks for null.
	 */
	MyAdpater myAdpater;
	private User user;
	private final int GETREWARDS_OK = 15;
	private final int GETTASK = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// it once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_list_layout);
		user = this.getUser_2();
		// Rendering goes through the handler so it runs in dispactch under UPDATE, the same path
		// that later refreshes use.
		handler.sendEmptyMessage(UPDATE);
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case UPDATE:
			updateUI();
			break;
		case GETREWARDS_OK:
			// Reply to the request sent under 3562: ask for the current city's resources, redraw,
			// then close the progress dialog opened there.
			Orderbroadcast.sendCommand("getresource", user.getCurrentCity());
			updateUI();
			progress.dismiss();
			break;
		case GETTASK:
			// Requests the task list with arguments 1 and 5; the reply comes back under UPDATE,
			// which redraws.
			Orderbroadcast.sendCommand(this, UPDATE, "gettasklist", new Object[]{1,5});
			break;
		case 2461:
			// Only refreshes the rows of the existing adapter and does nothing before updateUI has
			// created one.
			if (myAdpater != null) {
				myAdpater.notifyDataSetChanged();
			}
			break;
		case 3562:
			// The dialog stays up until the GETREWARDS_OK reply dismisses it.
			progress.setMessage(getResources().getString(R.string.msg_134));
			progress.show();
			Orderbroadcast.sendCommand(this, GETREWARDS_OK, "gettasklist", new Object[]{1,5});
			break;

		}


		
	}
	private void updateUI(){
		ListView lv = (ListView) this.findViewById(R.id.task_list);
		LinearLayout ll_pb = (LinearLayout) this.findViewById(R.id.tem_pb);
		// The placeholder layout is hidden on every call, even when the list is null or empty and
		// nothing else is shown.
		ll_pb.setVisibility(View.GONE);
		List<TaskItem> tasklist = user.getListTask();
		// When getPayCode() is 7 and the list holds an item of request type 9, the task under key
		// 9 of the user's task map is set to status 3 locally and by command, removed from the
		// map, and its rewards requested. Because key 9 is removed, later matching items find
		// nothing, so these commands go out at most once per call.
		if(getPayCode() == 7 && tasklist != null){
			for(int i=0;i<tasklist.size();i++){
				if(tasklist.get(i).getReqType() == 9){
					Map<Integer, TaskItem> map = user.getTaskMap();
					if(map != null){
						TaskItem task = map.get(9);
						if(task != null){
							Orderbroadcast.sendCommand("updatetaskstatus",task.getTaskID(),3);
							task.setTaskStatus(3);
							map.remove(9);
							Orderbroadcast.sendCommand("taskgetrewards",task.getTaskID());
						}
					}
				}
			}
		}
		// A null or empty list leaves the ListView without a new adapter or click listener.
		if (tasklist != null && tasklist.size() != 0) {
			myAdpater = new MyAdpater(this, R.layout.task_row, tasklist);
			lv.setAdapter(myAdpater);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					TaskItem item = myAdpater.getItem(position);
					Intent intent = new Intent();
					// The detail screen receives only the task id, under the task_id extra.
					intent.putExtra("task_id", item.getTaskID());
					intent.setClass(TaskListActivity.this, TaskDetailActivity.class);
					TaskListActivity.this.startActivity(intent);
				}
			});
		}
	}
	/**
	 * Renders each TaskItem into a task_row view with a type label, a title and a coloured status.
	 */
	class MyAdpater extends ArrayAdapter<TaskItem> {
		protected LayoutInflater mInflater;
		public MyAdpater(Context context, int textViewResourceId,
				List<TaskItem> objects) {
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}


		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final Holder holder;
			// Rows are inflated once and their TextViews cached in a Holder tag; recycled rows
			// reuse the tag instead of searching the view tree again.
			if (v == null) {
				v = mInflater.inflate(R.layout.task_row, null);
				holder = new Holder();
				holder.taskType = (TextView) v.findViewById(R.id.task_type);
				holder.taskTitle = (TextView) v.findViewById(R.id.tasktitle_1);
				holder.taskStatus = (TextView) v.findViewById(R.id.task_status);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			TaskItem task = (TaskItem) this.getItem(position);
			holder.taskTitle.setText(task.getTitle());
			int taskStatus = task.getTaskStatus();
			// A status in TaskItem.taskMap takes precedence over the one carried by the list item.
			TaskItem t = TaskItem.taskMap.get(task.getTaskID());
			if(t != null){
				taskStatus = t.getTaskStatus();
			}
			// Only types 1, 2 and 4 set a label; any other type leaves the taskType text as it is.
			if (task.getTaskType() == 1) {
				holder.taskType.setText(TaskListActivity.this.getString(R.string.msg_103));
			}else if (task.getTaskType() == 2) {
				holder.taskType.setText(TaskListActivity.this.getString(R.string.str_70));
			}else if (task.getTaskType() == 4) {
				holder.taskType.setText(TaskListActivity.this.getString(R.string.str_71));
			}
			// Statuses 1 and 2 share the blue msg_117 label and 3 gets the cyan msg_119 label; any
			// other value, e.g. 0, hides the status view.
			if(taskStatus == 1){
				holder.taskStatus.setTextColor(Color.BLUE);
				holder.taskStatus.setText(R.string.msg_117);
			}else if(taskStatus == 2){
				holder.taskStatus.setTextColor(Color.BLUE);
				holder.taskStatus.setText(R.string.msg_117);
			} else if(taskStatus == 3){
				holder.taskStatus.setTextColor(Color.CYAN);
				holder.taskStatus.setText(R.string.msg_119);
			}else {
				holder.taskStatus.setVisibility(View.GONE);
			}
			return v;
		}
	}
	/**
	 * Per-row cache of the three TextViews, stored as the row view's tag.
	 */
	class Holder {
		TextView taskType;
		TextView taskTitle;
		TextView taskStatus;
	}
}
