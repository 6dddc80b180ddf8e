/*
 * Takes a spy report through its life: the reports tab lists it, and tapping it opens a detail
 * screen whose web view renders the report as HTML. Viewing it sets the report's red flag on the
 * server. Deleting it behind a confirmation dialog then removes it from both the server and the
 * list.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import hy.ysg.uc.R;

public class ReportTest extends SocialTest {
	@Test
	public void aSpyReportIsListedShownAndDeleted() throws Exception {
		ReportTabActivity tabs = open(inTheCity("tester", "test123"), R.id.bottompanel_rep, ReportTabActivity.class);
		final ReportActivity spy = tab(tabs, "attack_top", ReportActivity.class); // the spy reports (report_type 4)
		final ListView list = spy.getListView();
		// The adapter is set only once the server replies, so the wait needs both the adapter and
		// at least one row.
		until(spy, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("Ashford spies on Brindle", row(list, 0, R.id.report_subject));
		list.performItemClick(null, 0, 0);
		final ReportDetailActivity detail = next(spy, ReportDetailActivity.class);
		// The detail screen fills its web view through loadDataWithBaseURL, and the shadow's
		// record of that call stays null until the report arrives.
		until(detail, () -> shadowOf((WebView) detail.findViewById(R.id.report_webview)).getLastLoadDataWithBaseURL() != null);
		assertEquals("Ashford spies on Brindle", ((TextView) detail.findViewById(R.id.report_subject)).getText().toString());
		String html = shadowOf((WebView) detail.findViewById(R.id.report_webview)).getLastLoadDataWithBaseURL().data;
		// The HTML must name the spied city and contain a table row with that background colour.
		assertTrue(html.contains("Brindle") && html.contains("<tr bgcolor=\"#d3d\">"));
		assertTrue(server.state("reports").get(0).get("red").asBoolean());
		detail.findViewById(R.id.report_btn_del).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion counts as done only when the server has dropped report 1 and the list has
		// emptied.
		until(spy, () -> server.one("reports", "id", 1) == null && list.getAdapter().getCount() == 0);
	}
}
