/*
 * Researches troop 2 at the academy and checks the result on both sides: the stub server's
 * research queue and city stock, the row's running indicator, and the queue kept in the app's user
 * model.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.renlalia.client.ResearchView;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ResearchTest extends CityTest {
	@Test
	public void researchingAtTheAcademySpendsResourcesAndQueuesTheResearch() throws Exception {
		inTheCity("tester", "test123");
		final MilitarySciencesActivity academy = tab(tap(23, BuildTabActivity.class), "buildInfo", MilitarySciencesActivity.class);
		until(academy, () -> academy.getListAdapter() != null);
		// Rows are searched for troop 2 rather than picked by position; the loop stops at the
		// first match and relies on such a row existing.
		int guard = 0;
		while (((ResearchView) academy.getListAdapter().getItem(guard)).getTroopID() != 2) guard++;
		academy.getListView().performItemClick(null, guard, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A queued entry together with a closed progress dialog shows that the request went out
		// and its reply was handled.
		until(academy, () -> server.state("sq").size() > 0 && !academy.progress.isShowing());
		// the server queued the guard's research and took its cost; the row shows the research running
		JsonNode q = server.state("sq").get(0), city = server.state("cities").get(0);
		assertEquals(2, q.get("troopID").asInt());
		assertEquals(1, q.get("scienceType").asInt());
		// From 1000 wood, the bound allows the cost of 300 plus up to 5 produced during the test,
		// so 705 is the highest value that passes.
		assertTrue(city.get("wood").asInt() <= 1000 - 300 + 5);
		View row = academy.getListAdapter().getView(guard, null, academy.getListView());
		// A freshly built view of the same row shows the conscript indicator while the research
		// runs.
		assertEquals(View.VISIBLE, row.findViewById(R.id.conscript).getVisibility());
		assertEquals(2, MGameApplication.Instance().getUser_2().getTroopsScienceQueue().get(0).getTroopID().intValue());
	}
}
