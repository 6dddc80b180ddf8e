/*
 * Opens the hospital tab on city point 71 and finds 4 wounded in the fourth child of the content.
 * It heals 2 of them through the dialog, then checks the t_37 toast, the 2 still shown in the grid
 * and on the server, the city's militia count and the wood paid.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import hy.ysg.uc.R;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HospitalTest extends CityTest {
	@Test
	public void theHospitalHealsWoundedTroopsForTheirPrice() throws Exception {
		inTheCity("tester", "test123");
		final BarracksMedicalActivity hospital = tab(tap(71, MedicalTabActivity.class), "medical_tab", BarracksMedicalActivity.class);
		final ViewGroup content = (ViewGroup) hospital.findViewById(R.id.rallpoint_content);
		until(hospital, () -> !find(content, hospital.getString(R.string.t_39, 1)).isEmpty());
		// Child 3 of rallpoint_content is the wounded grid; it is fetched again after the heal
		// instead of reusing this reference.
		GridView wounded = (GridView) content.getChildAt(3);
		assertEquals(1, find(wounded.getAdapter().getView(0, null, wounded), "(4)").size());
		wounded.performItemClick(null, 0, 0);
		ListView choose = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.recall_list);
		((EditText) choose.getAdapter().getView(0, null, choose).findViewById(R.id.barrack_create_count_num)).setText("2");
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		until(hospital, () -> ShadowToast.getLatestToast() != null);
		assertEquals(hospital.getString(R.string.t_37), ShadowToast.getTextOfLatestToast());
		// 2 of the 4 wounded militia are back in the city, for a tenth of their price; 2 still wait
		wounded = (GridView) content.getChildAt(3);
		assertEquals(1, find(wounded.getAdapter().getView(0, null, wounded), "(2)").size());
		assertEquals(2, server.state("medical").get(0).get("amount").asInt());
		for (JsonNode t : server.state("troops"))
			if (t.get("troopID").asInt() == 1 && t.get("cityID").asInt() == 322003) assertEquals(42, t.get("quantity").asInt());
		// The bound is 1000 minus 2 times 12 plus 5, that is 1000 - 24 + 5 = 981, which leaves 5
		// wood of slack.
		assertTrue(server.state("cities").get(0).get("wood").asInt() <= 1000 - 2 * 12 + 5);
	}
}
