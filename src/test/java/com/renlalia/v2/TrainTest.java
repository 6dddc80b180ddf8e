/*
 * Trains three of the first unit in the barracks and follows the order along its path: the form's
 * total cost, the server's conscription queue and city stock, the app's user model, and the queue
 * count on the barracks row.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

public class TrainTest extends CityTest {
	@Test
	public void trainingInTheBarracksSpendsResourcesAndQueuesTheUnits() throws Exception {
		inTheCity("tester", "test123");
		final BarracksActivity barracks = tab(tap(22, BuildTabActivity.class), "buildInfo", BarracksActivity.class);
		until(barracks, () -> barracks.getListAdapter() != null);
		barracks.getListView().performItemClick(null, 0, 0);
		final BarracksBuildActivity build = next(barracks, BarracksBuildActivity.class);
		until(build, () -> build.getListAdapter() != null);
		// The count is typed into a row view built from the adapter, and the form's total below
		// reacts to it.
		View row = build.getListAdapter().getView(0, null, build.getListView());
		((EditText) row.findViewById(R.id.barrack_create_count_num)).setText("3");
		// 360 is the total wood for all three units, 120 apiece.
		assertEquals("360", ((TextView) build.findViewById(R.id.barracks_build_all_text_wood)).getText().toString());
		build.findViewById(R.id.barrack_build_create).performClick();
		// the server queued 3 militia and took their cost; the app shows the new stock and the queue
		final BarracksActivity again = tab(next(build, BuildTabActivity.class), "buildInfo", BarracksActivity.class);
		JsonNode q = server.state("cq").get(0), city = server.state("cities").get(0);
		assertEquals(1, q.get("troopID").asInt());
		assertEquals(3, q.get("total").asInt());
		// From 1000 wood, the bound allows the 360 spent plus up to 5 of production, so at most
		// 645 passes.
		assertTrue(city.get("wood").asInt() <= 1000 - 360 + 5);
		// The app's cached stock must equal the server's, which shows the app refreshed it after
		// the order.
		assertEquals(city.get("wood").asInt(), MGameApplication.Instance().getUser_2().getCityInfo().getWood());
		until(again, () -> again.getListAdapter() != null);
		row = again.getListAdapter().getView(0, null, again.getListView());
		// A freshly built view of row 0 shows the queue indicator and the count of 3 just ordered.
		assertEquals(View.VISIBLE, row.findViewById(R.id.conscript).getVisibility());
		assertEquals("3", ((TextView) row.findViewById(R.id.conscript_count)).getText().toString());
	}
}
