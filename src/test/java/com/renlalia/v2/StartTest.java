/*
 * Each test stops the stub game server to force a failure, checks how the app ends, then replaces
 * the shared server field with a fresh, started GameServer on the same ports. The first test does
 * this from a logged-in city; the second does it during the loading screen.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.v2.application.MGameApplication;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.server.GameServer;

public class StartTest extends AppTest {
	@Test
	public void startLogsInAndShowsTheCity() throws Exception {
		assertInTheCityOf(logIn("tester", "test123"), "tester");
		// the server goes away: the reconnect fails, and Back on its alert ends the app as OK does
		server.stop();
		Orderbroadcast.sendCommand("getresource", MGameApplication.Instance().getUser_2().getCurrentCity());
		// ProgressDialog is itself an AlertDialog, so the wait skips progress dialogs and stops at
		// the alert that reports the failed reconnect.
		until(game, () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// ShadowProcess only records the kill, so the test JVM keeps running and the check can
		// read it.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		server = new GameServer(GameServer.PORT, GameServer.HTTP_PORT);
		server.start();
	}

	@Test
	public void withoutAServerListTheStartSaysSoAndOkCloses() throws Exception {
		final LodingActivity loading = Robolectric.buildActivity(LodingActivity.class).setup().get();
		// the version check passes; the list is asked for once the server has gone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// This polls in real time, up to 600 × 20 ms = 12 s, until handler message 1 is queued.
		// The server is stopped only after that point, so the version check has already passed and
		// only the list request meets the dead server.
		for (int i = 0; i < 600 && !loading.eventHandler.hasMessages(1); i++) Thread.sleep(20);
		server.stop();
		until(loading, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(loading.isFinishing());
		// No started activity shows that OK only closed the loading screen and did not go on into
		// the game.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		server = new GameServer(GameServer.PORT, GameServer.HTTP_PORT);
		server.start();
	}
}
