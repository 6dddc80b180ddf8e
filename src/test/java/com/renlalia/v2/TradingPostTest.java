package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import hy.ysg.uc.R;

public class TradingPostTest extends CityTest {
	@Test
	public void aPostLeviesIsRenamedAndGivenUp() throws Exception {
		// tester holds the trading post south of Ashford
		ObjectNode tile = server.one("tiles", "p", 323607), port = (ObjectNode) tile.get("_port");
		// Tile, port and port owner are all set, so the server sees user 1 holding the post and
		// levying into Ashford, tile 322003.
		tile.put("uid", 1);
		port.put("userID", 1);
		port.put("owner", 322003);
		port.put("username", "tester");
		PlaceTabActivity places = open(inTheCity("tester", "test123"), R.id.bottompanel_citys, PlaceTabActivity.class);
		// Waits until exactly one post is listed, the one just handed to tester.
		TradingCenterListActivity posts = posts(places, 1);
		((ListView) posts.findViewById(R.id.marklist_items)).performItemClick(null, 0, 0);
		final TradingCenterActivity post = next(posts, TradingCenterActivity.class);
		final TextView title = (TextView) post.findViewById(R.id.wild_title);
		until(post, () -> title.getText().toString().startsWith("Trading post"));
		// a day after its last levy the post levies its output into Ashford, and the top bar shows it
		ObjectNode ashford = server.one("cities", "tileID", 322003);
		post.findViewById(R.id.tradingcenter_resource_impose).performClick();
		until(post, () -> ashford.get("wood").asInt() >= 1100);
		shows(R.id.topbar_wood_txt, () -> ashford.get("wood").asInt());
		// the owner taps the name to rename the post
		title.performClick();
		// et is the rename dialog's field; the latest alert's positive button confirms the name.
		post.et.setText("Harbour");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(post, () -> title.getText().toString().startsWith("Harbour"));
		// The new name must also reach the server's port record.
		assertEquals("Harbour", port.get("name").asText());
		// the list, opened again, shows the name; a long press on the row gives the post up
		final ListView again = (ListView) posts(places, 1).findViewById(R.id.marklist_items);
		// Adapter rows are maps, and city_point_up holds the name shown.
		assertEquals("Harbour", ((Map<?, ?>) again.getAdapter().getItem(0)).get("city_point_up"));
		// getChildAt needs the row to be laid out; the long press opens the give-up dialog.
		again.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		until(post, () -> again.getAdapter().getCount() == 0);
		// Giving the post up sets the tile's owner on the server back to 0.
		assertEquals(0, tile.get("uid").asInt());
	}

	/** The trading posts tab of the places screen, once it lists n posts. */
	TradingCenterListActivity posts(PlaceTabActivity places, int n) throws InterruptedException {
		TradingCenterListActivity posts = tab(places, "trading_center", TradingCenterListActivity.class);
		final ListView list = (ListView) posts.findViewById(R.id.marklist_items);
		// The adapter may be null until the reply arrives, and the count must equal n exactly.
		until(posts, () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return posts;
	}
}
