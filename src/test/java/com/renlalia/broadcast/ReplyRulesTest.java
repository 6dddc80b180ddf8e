/*
 * Checks the client side of the server link without a server: the character mask and check codes
 * of MGameSecurity, and how Orderbroadcast routes a raw "/svr" line. Each test sends requests
 * through Orderbroadcast, then feeds reply lines straight to it. It reads what the registered
 * Screen recorded by message code. A reply is matched to its request by command name and delivered
 * under the caller's code, except for the error cases shown, which arrive under fixed codes.
 */
package com.renlalia.broadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;
import android.os.Bundle;

import com.renlalia.client.CityInfo;
import com.renlalia.client.Client;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MGameSecurity;
import com.renlalia.client.User;
import com.renlalia.socket.command.Command;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server link's rules: the line mask, the check codes, and how a "/svr name values" reply reaches its screen. */
@RunWith(RobolectricTestRunner.class)
public class ReplyRulesTest {
	/**
	 * Shared by all tests of the class: it is created and connected once in link, then reused, so
	 * each test only resets its listeners and pending commands.
	 */
	static Client client;

	/** The screen on top: it records what the link hands it ([class name, message code, Bundle]). */
	static class Screen extends ContextWrapper implements CommandListener {
		/**
		 * One entry per delivered message, in arrival order; got(int) reads it from the end.
		 */
		final List<Object[]> got = new ArrayList<Object[]>();

		Screen() {
			super(RuntimeEnvironment.getApplication());
		}

		public void recivedCommand(CommandEvent event) {
			got.add(event.getCmd());
		}
	}

	Screen screen;

	@Before
	public void link() {
		if (client == null) {
			client = new Client();
			client.connect("127.0.0.1", 1); // no server: requests are queued, nothing is sent
		}
		MGameApplication.Instance().setClient(client);
		// Only this test's screen listens, and pending requests of earlier tests are dropped, so a
		// reply can only match a request of the running test.
		client.removeCommandAllListener();
		client.addCommandListener(screen = new Screen());
		Orderbroadcast.cleanCommand();
	}

	static void reply(String line) {
		// Hands a raw server line to the dispatcher as if the socket had delivered it.
		Orderbroadcast.analyzeCommand(new CommandEvent(Command.analysisCommand(line)));
	}

	/** The values of the last message with this code the screen got (null without values). */
	String[] got(int code) {
		// Searches from the newest entry, so a code received twice yields its last values; the int
		// is boxed, so it matches only an Integer in slot 1.
		for (int i = screen.got.size() - 1; i >= 0; i--)
			if (screen.got.get(i)[1].equals(code))
				return screen.got.get(i)[2] == null ? null : ((Bundle) screen.got.get(i)[2]).getStringArray("Command");
		// Ends the test when nothing with this code arrived; the return after it is never reached.
		fail("no message " + code);
		return null;
	}

	@Test
	public void xorIsSelfInverseAndNeverMakesALineEnd() {
		MGameSecurity.SetMaskKey("k3Y_z!");
		// Two non-ASCII characters and a space, then every character from 0x20 to 0x7F; the mask
		// must leave the non-ASCII part as it is, and masking twice restores the text.
		StringBuilder all = new StringBuilder("城市 ");
		for (char c = 0x20; c < 0x80; c++) all.append(c);
		String masked = MGameSecurity.Xor(all.toString());
		assertFalse(masked.contains("\r") || masked.contains("\n"));
		assertEquals("城市", masked.substring(0, 2));
		assertEquals(all.toString(), MGameSecurity.Xor(masked));
	}

	@Test
	public void theCheckCodeIsTheMd5OfServerKeyAndUser() {
		// The expected uppercase hex digest is the MD5 of the joined text "abc".
		assertEquals("900150983CD24FB0D6963F7D28E17F72", MGameSecurity.getCheckCodeFromJNI("a", "bc"));
	}

	@Test
	public void decryptingUndoesTheServersMask() {
		MGameSecurity.SetMaskKey("AB");
		// The input is hex, two digits per character, and the key wraps around, so the third
		// character is masked with 'A' again.
		assertEquals("ab1", MGameSecurity.decryptFromJNI("202070")); // 'a'^'A', 'b'^'B', '1'^'A'
	}

	@Test
	public void jsonAndPlainValuesReachTheCaller() {
		Orderbroadcast.sendCommand(screen, 2, "getaccount");
		Orderbroadcast.sendCommand(screen, 3, "nametouserid", "rival");
		// The JSON reply holds a space yet stays one value, while the plain reply is split into
		// two values.
		reply("/svr getaccount {\"amount\":5,\"note\":\"a b\"}");
		reply("/svr nametouserid 2 x");
		assertArrayEquals(new String[] { "{\"amount\":5,\"note\":\"a b\"}" }, got(2));
		assertArrayEquals(new String[] { "2", "x" }, got(3));
		// The last delivery answered the nametouserid request, and it carries the class name of
		// the screen that sent it.
		assertEquals(ReplyRulesTest.Screen.class.getName(), screen.got.get(screen.got.size() - 1)[0]);
	}

	@Test
	public void aNegativeErrorCodeReachesTheCaller() {
		Orderbroadcast.sendCommand(screen, 236, "buybuildqueue");
		reply("/svr buybuildqueue err -11");
		// A negative code on this command goes to the sender under its own request code, 236.
		assertArrayEquals(new String[] { "err", "-11" }, got(236));
	}

	@Test
	public void otherErrorsAreReportedAndDropped() {
		Orderbroadcast.sendCommand(screen, 1, "cdkey", "x");
		reply("/svr cdkey err bad");
		// Unlike the case above, these errors arrive under fixed codes that do not depend on the
		// request code.
		assertArrayEquals(new String[] { "err", "bad" }, got(1970));
		Orderbroadcast.sendCommand(screen, 2, "getkey");
		reply("/svr err 1");
		assertNull(got(2872));
		Orderbroadcast.sendCommand(screen, 3, "login", "a", "b", "c");
		reply("/svr noauthenticate 0");
		assertArrayEquals(new String[] { "0" }, got(969));
		Orderbroadcast.sendCommand(screen, 4, "addbuildqueue", "{}");
		reply("/svr addbuildqueue err -2");
		assertArrayEquals(new String[] { "err", "-2" }, got(1871));
		Orderbroadcast.sendCommand(screen, 5, "getkey");
		reply("/svr getkey K");
		// After the dropped errors, the link still answers a new request under its caller's code.
		assertArrayEquals(new String[] { "K" }, got(5));
	}

	@Test
	public void aCityPushReplacesThatCity() {
		User u = new User(null);
		MGameApplication.Instance().setUser(u);
		u.getCityInfoList().add((CityInfo) JsonParseUtil.parse("{\"tileID\":320801,\"name\":\"Ashford\"}", CityInfo.class));
		reply("/svr cityinfo {\"tileID\":320801,\"name\":\"Oakham\"}");
		// A push for a tile already listed replaces that entry, so the list still holds one city,
		// now with the new name.
		assertEquals(1, u.getCityInfoList().size());
		assertEquals("Oakham", u.getCityInfo(320801).getName());
	}

	@Test
	public void aPushWithoutValuesIsHandled() {
		reply("/svr refreshtroops");
		// A push without values is addressed to the game scene's class rather than the listening
		// screen; got(48) fails the test if nothing came under that code.
		assertEquals("com.renlalia.v2.GameSceneActivity", screen.got.get(screen.got.size() - 1)[0]);
		got(48);
	}
}
