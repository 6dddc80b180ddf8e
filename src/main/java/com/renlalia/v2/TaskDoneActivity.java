/*
 * Loads a task list and shows it in a list whose rows open a task's details. onCreate posts
 * message 3562 to the inherited handler, which routes it to dispactch. That case shows the
 * progress dialog and sends the "gettasklist" command with GETREWARDS_OK as its reply code. The
 * reply comes back through dispactch, which parses it into tasklist, rebuilds the list in updateUI
 * and dismisses the dialog. Message 2461 only redraws the rows that are already bound.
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
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskDoneActivity extends CustomizeActivity {
	MyAdpater myAdpater;
	 ArrayList<TaskItem> tasklist;
	private final int UPDATE = 10;
	private final int GETREWARDS_OK = 15;
	private User user;

	public TaskDoneActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_list_layout);
		user = this.getUser_2();
		// Loading starts through the handler rather than a direct call, so it runs in dispactch.
		handler.sendEmptyMessage(3562);

	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case UPDATE:
			updateUI();
			break;
		case GETREWARDS_OK:
			
			 // The first reply string holds the JSON array; the entries replace any previous list.
			 tasklist = (ArrayList<TaskItem>) JsonParseUtil.parse(strs[0],TaskItem.class);
			 Orderbroadcast.sendCommand("getresource",user.getCurrentCity());
			updateUI();
			progress.dismiss();
			
			break;
		// Redraws rows so they pick up changed cached statuses; it does nothing before the first
		// reply has built an adapter.
		case 2461:
			if(myAdpater!=null){
				myAdpater.notifyDataSetChanged();
			}
			break;
		case 3562:
			progress.setMessage(getResources().getString(R.string.msg_134));
			progress.show();
			Orderbroadcast.sendCommand(this, GETREWARDS_OK,
					"gettasklist", 2,GETREWARDS_OK);

			break;
		}
	}

	private void updateUI() {
		ListView lv = (ListView) findViewById(R.id.task_list);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tem_pb);
		// The placeholder is hidden even when tasklist is null, so an empty reply leaves a blank
		// list instead of a loader.
		linearLayout.setVisibility(View.GONE);
		// Pay code 7 plus any entry with request type 9 finalises the user's map entry 9: it is
		// marked status 3, removed, and a "taskgetrewards" command is sent for it.
		if (getPayCode() == 7 && tasklist != null) {
			for (int i = 0; i < tasklist.size(); i++) {
				if (tasklist.get(i).getReqType() == 9) {
					Map<Integer, TaskItem> map = user.getTaskMap();

					if (map != null) {
						TaskItem t = map.get(9);
						if (t != null) {
							Orderbroadcast.sendCommand(
									"updatetaskstatus", t.getTaskID(), 3);
							t.setTaskStatus(3);
							// Removing the entry means a second type 9 entry in the same list
							// finds nothing, so the commands go out at most once per cached task.
							map.remove(9);
							Orderbroadcast.sendCommand(
									"taskgetrewards", t.getTaskID());
						}
					}
				}
			}
		}
		if (tasklist == null) {
			return;
		}
		// A new adapter is built on every update, so the click listener below always reads from
		// the current list.
		myAdpater = new MyAdpater(TaskDoneActivity.this,
				R.layout.task_row, tasklist);
		lv.setAdapter(myAdpater);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TaskItem t = myAdpater.getItem(position);
				Intent i = new Intent();
				i.putExtra("task_id", t.getTaskID());
				// Type 1 is passed along to TaskDetailActivity with the clicked task's id.
				i.putExtra("type", 1);
				i.setClass(TaskDoneActivity.this, TaskDetailActivity.class);
				startActivity(i);
			}
		});
	}

	class MyAdpater extends ArrayAdapter<TaskItem> {

		public MyAdpater(Context context,
				int textViewResourceId, List<TaskItem> objects) {

			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			Holder holder;
			// Rows are inflated only when no recycled view is given; a recycled view reuses the
			// Holder stored in its tag.
			if (v == null) {
				v = mInflater.inflate(R.layout.task_row, null);
				holder = new Holder();

				holder.taskType = (TextView) v.findViewById(R.id.task_type);
				holder.taskTitle = (TextView) v
						.findViewById(R.id.tasktitle_1);

				holder.taskStatus = (TextView) v
						.findViewById(R.id.task_status);
				v.setTag(holder);
			} else {

				holder = (Holder) v.getTag();

			}

		
				TaskItem task = getItem(position);
			
				holder.taskTitle.setText(task.getTitle());

				// Prefer the locally cached status over the list entry's
				int s=task.getTaskStatus();
				// For example, a list entry with status 1 whose cached copy has status 3 is shown
				// with the status 3 label.
				TaskItem t=TaskItem.taskMap.get(task.getTaskID());
				if(t!=null){
					s=t.getTaskStatus();
				}
				
				if (task.getTaskType() ==1) {
					holder.taskType.setText( getString(R.string.msg_103));
				} else if (task.getTaskType() == 2) {
					holder.taskType.setText(getString(R.string.str_70));
				} else if (task.getTaskType() == 4) {
					holder.taskType.setText(getString(R.string.str_71));
				}
				holder.taskStatus.setVisibility(View.VISIBLE);
				if (s == 1) {
					holder.taskStatus.setTextColor(Color.RED);
					holder.taskStatus.setText(R.string.msg_118);
				} else if (s == 2) {
					holder.taskStatus.setTextColor(Color.BLUE);
					holder.taskStatus.setText(R.string.msg_136);
				} else if (s == 3) {
					holder.taskStatus.setTextColor(Color.CYAN);
					holder.taskStatus.setText(R.string.msg_119);
				} else {
					holder.taskStatus.setVisibility(View.GONE);
				}

			return v;
		}

		protected LayoutInflater mInflater;

	}

	class Holder {
		TextView taskType;
		TextView taskTitle;
		TextView taskStatus;
	}
}
