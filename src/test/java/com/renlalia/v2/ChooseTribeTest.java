/*
 * Logs in with an account that has no tribe, picks the third tribe on the chooser and checks that
 * login then reaches that account's city.
 */
package com.renlalia.v2;

import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import org.junit.Test;

import hy.ysg.uc.R;

public class ChooseTribeTest extends AppTest {
	@Test
	public void anAccountWithoutTribeChoosesOne() throws Exception {
		LoginActivity login = logIn("newbie", "newbie123");
		final ChooseTrideActivity tribes = next(login, ChooseTrideActivity.class);
		((RadioButton) tribes.findViewById(R.id.register_rbCountry3)).setChecked(true);
		tribes.findViewById(R.id.tribe_choose_btn_ok).performClick();
		// Hands the chooser's result code and Intent back to the login screen, as the system does
		// when the chooser finishes.
		shadowOf(login).receiveResult(tribes.getIntent(), shadowOf(tribes).getResultCode(),
				shadowOf(tribes).getResultIntent());
		assertInTheCityOf(login, "newbie");
	}
}
