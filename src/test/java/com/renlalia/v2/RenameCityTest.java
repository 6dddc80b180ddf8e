/*
 * Renames tester's city from the residence and checks the new name three ways: the confirmation
 * toast, the city record on the stub server, and the city name in the game's top bar.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class RenameCityTest extends CityTest {
	@Test
	public void theResidenceRenamesTheCity() throws Exception {
		inTheCity("tester", "test123");
		ResidenceActivity home = tab(tap(29, BuildTabActivity.class), "buildInfo", ResidenceActivity.class); // the residence
		// The name field is looked up only after this wait, because it is absent until the
		// residence has loaded.
		until(home, () -> home.findViewById(R.id.residence_txt_cityname) != null);
		EditText name = (EditText) home.findViewById(R.id.residence_txt_cityname);
		assertEquals("Ashford", name.getText().toString());
		name.setText("Harbour");
		home.findViewById(R.id.residence_btn_modify).performClick();
		until(home, () -> home.getString(R.string.msg_15).equals(ShadowToast.getTextOfLatestToast()));
		// Tile 322003 is tester's city, which was named Ashford before the change.
		assertEquals("Harbour", server.one("cities", "tileID", 322003).get("name").asText());
		TextView shown = (TextView) game.findViewById(R.id.topbar_city_name);
		// The top bar is polled rather than read once, since it updates some time after the reply.
		until(game, () -> shown.getText().toString().equals("Harbour"));
	}
}
