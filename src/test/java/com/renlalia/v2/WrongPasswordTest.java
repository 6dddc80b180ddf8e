/*
 * Checks that logging in with a wrong password only shows the wrong user-or-password toast and
 * starts no activity.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import hy.ysg.uc.R;

public class WrongPasswordTest extends AppTest {
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = logIn("tester", "wrong1");
		// Waits for a toast to appear before reading its text.
		until(login, () -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.login_WrongUsrOrPwd), ShadowToast.getTextOfLatestToast());
		// A null next started activity means the refused login did not open any other screen.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
	}
}
