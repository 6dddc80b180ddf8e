package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import hy.ysg.uc.R;

public class TaskRewardTest extends AppTest {
	@Test
	public void theRewardOfAFinishedTaskIsCollected() throws Exception {
		GameSceneActivity game = next(logIn("tester", "test123"), GameSceneActivity.class);
		game.findViewById(R.id.bottompanel_task).performClick();
		// the first tab of the task screen (Robolectric does not run tab content activities)
		TaskTabActivity tabs = next(game, TaskTabActivity.class);
		final TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, new Intent(tabs, TaskListActivity.class)).setup().get();
		final ListView tasks = (ListView) list.findViewById(R.id.task_list);
		until(list, () -> BagTest.shown(list, "Seasoned hero") != null);
		tasks.performItemClick(null, 3, 0);
		final TaskDetailActivity task = next(list, TaskDetailActivity.class);
		until(task, () -> task.getString(R.string.msg_119).equals(((TextView) task.findViewById(R.id.task_detail_status)).getText().toString()));
		task.findViewById(R.id.task_accept_btn).performClick();
		until(list, () -> tasks.getCount() == 3 && BagTest.shown(list, "Seasoned hero") == null);
		assertEquals("505", server.field("users", "userID", 1, "amount"));
	}
}
