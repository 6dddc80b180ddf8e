/*
 * Opens the mail tab, checks the single thread from rival, opens it and sends a reply. The reply
 * must appear as row 1 of the thread, the server must hold a second mail, addressed to user 2, and
 * taskStatus(1, 3) must come to return 3.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import hy.ysg.uc.R;

public class PrivateMessageTest extends SocialTest {
	@Test
	public void aReplyInAThreadIsShownAndSent() throws Exception {
		MailTabActivity mail = open(inTheCity("tester", "test123"), R.id.bottompanel_mail, MailTabActivity.class);
		final MailSystemViewActivity threads = tab(mail, "mail_system_tab", MailSystemViewActivity.class);
		final ListView list = threads.getListView();
		// The list is awaited until its adapter is set and holds exactly one thread, before any
		// row is read.
		until(threads, () -> list.getAdapter() != null && list.getCount() == 1);
		assertEquals("rival (1/1)", row(list, 0, R.id.msg_box_name));
		assertEquals("Welcome, neighbour!", row(list, 0, R.id.msg_box_title));
		list.performItemClick(null, 0, 0);
		final MsgViewActivity talk = next(threads, MsgViewActivity.class);
		until(talk, () -> talk.getListView().getAdapter() != null && talk.getListView().getCount() == 1);
		((EditText) talk.findViewById(R.id.userText)).setText("Hello rival");
		talk.findViewById(R.id.send_button).performClick();
		// The server's mail count reaching 2 marks the send as done, so row 1 is read only after
		// that.
		until(talk, () -> server.state("mails").size() == 2);
		assertEquals("Hello rival", row(talk.getListView(), 1, R.id.messagedetail_row_text_left));
		assertEquals(2, server.state("mails").get(1).get("targetUserID").asInt());
		// the message completes the task "Say hello" (reqType 5)
		until(talk, () -> taskStatus(1, 3) == 3);
	}
}
