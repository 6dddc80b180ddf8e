package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.renlalia.client.MConsCalculate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import hy.ysg.uc.R;
import stubs.server.GameServer;

public class WorldChatTest extends SocialTest {
	@Test
	public void aLineAnotherPlayerSaysIsShownOnce() throws Exception {
		inTheCity("tester", "test123");
		// the chat as the city's chat area opens it
		ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class, new Intent(game, ChatActivity.class)).setup();
		final ChatActivity chat = opened.get();
		final ListView list = chat.getListView();
		until(chat, () -> list.getAdapter() != null && list.getCount() == 1);
		rivalSays("Greetings!");
		until(chat, () -> list.getCount() > 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		assertEquals("Greetings!", row(list, 1, R.id.messagedetail_row_text));
		// a draft left in the box when the chat (its cache now a full page) closes is restored, not posted
		rivalSays("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14");
		until(chat, () -> list.getCount() == 16);
		((EditText) chat.findViewById(R.id.userText)).setText("Draft");
		opened.pause().stop().destroy();
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, new Intent(game, ChatActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Draft", ((EditText) again.findViewById(R.id.userText)).getText().toString());
		assertEquals(16, server.state("wmsgs").size());
	}

	/** rival, logged in on a connection of its own, says lines in the world chat. */
	void rivalSays(String... texts) throws Exception {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), GameServer.PORT)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			String mask = in.readLine().split(" ")[2], key = send(in, out, mask, "/getkey");
			send(in, out, mask, "/login rival " + MConsCalculate.getMD5Str("rival123") + " " + MConsCalculate.getMD5Str(key + "rival"));
			for (String text : texts) send(in, out, mask, "/sendwmsg {\"content\":\"" + text + "\",\"type\":2}");
		}
	}

	/** Sends a line masked as the client masks it, and returns the first value of the reply. */
	static String send(BufferedReader in, Writer out, String mask, String line) throws Exception {
		char[] c = line.toCharArray();
		for (int i = 0; i < c.length; i++) if (c[i] >= 0x20 && c[i] < 0x80) c[i] ^= mask.charAt(i % mask.length()) & 0x1F;
		out.write(new String(c) + "\r\n");
		out.flush();
		return in.readLine().split(" ")[2];
	}
}
