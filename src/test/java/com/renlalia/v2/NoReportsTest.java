/*
 * Opens the reports screen for tester and checks that the attacks tab, which has no reports, shows
 * the str_77 text in its content view.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import hy.ysg.uc.R;

public class NoReportsTest extends SocialTest {
	@Test
	public void aTabWithoutReportsSaysSo() throws Exception {
		ReportTabActivity tabs = open(inTheCity("tester", "test123"), R.id.bottompanel_rep, ReportTabActivity.class);
		final ReportActivity attacks = tab(tabs, "all_report_tab", ReportActivity.class); // the first tab: attacks, none for tester
		// The content view is awaited until it exists, before its text is read.
		until(attacks, () -> attacks.findViewById(R.id.content) != null);
		assertEquals(attacks.getString(R.string.str_77), ((TextView) attacks.findViewById(R.id.content)).getText().toString());
	}
}
