/*
 * Opens the player tasks tab and taps the fourth row, then waits for the detail screen's status to
 * read msg_119. It collects the reward and checks that the task leaves the list and that user 1's
 * gold on the server becomes 505.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import hy.ysg.uc.R;

public class TaskRewardTest extends AppTest {
	@Test
	public void theRewardOfAFinishedTaskIsCollected() throws Exception {
		final TaskListActivity list = tab(open(inTheCity("tester", "test123"), R.id.bottompanel_task, TaskTabActivity.class), "player_tab", TaskListActivity.class);
		final ListView tasks = (ListView) list.findViewById(R.id.task_list);
		until(list, () -> !find(list, "Seasoned hero").isEmpty());
		tasks.performItemClick(null, 3, 0);
		final TaskDetailActivity task = next(list, TaskDetailActivity.class);
		until(task, () -> task.getString(R.string.msg_119).equals(((TextView) task.findViewById(R.id.task_detail_status)).getText().toString()));
		task.findViewById(R.id.task_accept_btn).performClick();
		// Collecting the reward removes the task, so the list shrinks to three rows and no longer
		// shows it.
		until(list, () -> tasks.getCount() == 3 && find(list, "Seasoned hero").isEmpty());
		assertEquals(505, server.one("users", "userID", 1).get("amount").asInt());
	}
}
