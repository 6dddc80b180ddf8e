/*
 * Opens the alliance chat from the city scene, sends a message and checks that it appears as the
 * list's last row and is stored by the server under alliance 1.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import hy.ysg.uc.R;

public class AllyChatTest extends SocialTest {
	@Test
	public void aMessageSentToTheAllyChatIsListedAndKept() throws Exception {
		AllyActivity ally = open(inTheCity("tester", "test123"), R.id.bottompanel_allance, AllyActivity.class);
		// The chat button is only usable once the alliance page has loaded, so the test waits
		// until it is shown.
		until(ally, () -> ally.findViewById(R.id.allay_chat).isShown());
		final AllyChatActivity chat = open(ally, R.id.allay_chat, AllyChatActivity.class);
		final ListView list = chat.getListView();
		// Typing starts only once the list has an adapter, so the new row lands in a bound list.
		until(chat, () -> list.getAdapter() != null);
		((EditText) chat.findViewById(R.id.userText)).setText("Muster at dawn");
		chat.findViewById(R.id.send_button).performClick();
		// Waits until the server has stored exactly one message before reading the last row.
		until(chat, () -> server.state("achat").size() == 1);
		assertEquals("Muster at dawn", row(list, list.getCount() - 1, R.id.messagedetail_row_text));
		assertEquals("Muster at dawn", server.state("achat").get(0).get("content").asText());
		assertEquals(1, server.state("achat").get(0).get("allianceID").asInt());
	}
}
