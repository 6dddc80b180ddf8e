/*
 * Logs in and opens the mail tab's system-message list. It taps its one line to translate it, then
 * translates a typed text that contains "@". Last, it opens the history and checks both entries,
 * newest first, each with its input and output intact.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import hy.ysg.uc.R;

public class TranslateTest extends SocialTest {
	@Test
	public void aTappedChatLineIsTranslatedAndKeptInTheHistory() throws Exception {
		MailTabActivity mail = open(inTheCity("tester", "test123"), R.id.bottompanel_mail, MailTabActivity.class);
		final WorldMsgActivity chat = tab(mail, "msg_system_tab", WorldMsgActivity.class);
		final ListView list = chat.getListView();
		// The list is read only after its adapter is set and it holds exactly the one seeded line,
		// so the click below lands on row 0.
		until(chat, () -> list.getAdapter() != null && list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		final TranslateActivity translate = next(chat, TranslateActivity.class);
		final EditText result = (EditText) translate.findViewById(R.id.translate_result);
		translate.findViewById(R.id.translate_submit).performClick();
		until(translate, () -> result.getText().length() > 0);
		// The stub translation puts "[en] " before the text it received.
		assertEquals("[en] Welcome to the test world.", result.getText().toString());
		// a text holding the history's separator, "@", is kept whole
		((EditText) translate.findViewById(R.id.translate_input)).setText("Mail me at a@b.com");
		translate.findViewById(R.id.translate_submit).performClick();
		until(translate, () -> result.getText().toString().endsWith("a@b.com"));
		TranslateHistoryActivity history = open(translate, R.id.translate_history_btn, TranslateHistoryActivity.class);
		// Row 0 is the later translation, so the history lists its newest entry first.
		assertEquals("[en] Mail me at a@b.com", row(history.getListView(), 0, R.id.output));
		assertEquals("Mail me at a@b.com", row(history.getListView(), 0, R.id.input));
		assertEquals("[en] Welcome to the test world.", row(history.getListView(), 1, R.id.output));
		assertEquals("Welcome to the test world.", row(history.getListView(), 1, R.id.input));
	}
}
