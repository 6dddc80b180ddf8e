package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.renlalia.client.BuildInfo;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

import hy.ysg.uc.R;

public class NewBuildingTest extends CityTest {
	@Test
	public void buildingOnAnEmptyPointQueuesTheNewBuilding() throws Exception {
		inTheCity("tester", "test123");
		BuildListTabActivity tabs = tap(28, BuildListTabActivity.class); // an empty point
		// The build list tab is found by its label, the "building" string.
		BuildListActivity list = tab(tabs, game.getString(R.string.building), BuildListActivity.class);
		ExpandableListView v = list.getExpandableListView();
		// Finds the group whose build ID is 13 and clicks it at its flat list position.
		for (int i = 0; i < v.getExpandableListAdapter().getGroupCount(); i++)
			if (((BuildInfo) v.getExpandableListAdapter().getGroup(i)).getBuildID() == 13) // the armoury
				v.performItemClick(null, v.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i);
		// Choosing a building closes the tab screen at once.
		assertTrue(tabs.isFinishing());
		until(game, () -> server.one("bq", "pointID", 28) != null);
		// the server holds the armoury at level 0 being built, and took the cost of level 1
		JsonNode b = server.one("builds", "pointID", 28), city = server.one("cities", "tileID", 322003);
		assertEquals(13, b.get("buildID").asInt());
		assertEquals(2, b.get("status").asInt());
		// The queue holds the target level 1, while the build itself stays at level 0.
		assertEquals(1, server.one("bq", "pointID", 28).get("level").asInt());
		// Less than 900 means level 1 cost more than 100 of the 1000 wood.
		assertTrue(city.get("wood").asInt() < 900);
		// the city draws it, the scene lists the job and shows the stock left
		assertNotNull(CityView.buildMap.get(28));
		until(game, () -> game.getShowQueue().size() == 1);
		// "0>1" marks the job as taking the armoury from level 0 to level 1.
		assertTrue(game.getShowQueue().get(0)[0].toString().contains("0>1"));
		shows(R.id.topbar_wood_txt, () -> city.get("wood").asInt());
	}
}
