/*
 * Registers a new account through the login screen's register form, choosing the second country,
 * and checks that the login screen it returns to goes on into the new user's city.
 */
package com.renlalia.v2;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;

import hy.ysg.uc.R;

public class RegisterTest extends AppTest {
	@Test
	public void registeringCreatesTheAccountAndEntersTheGame() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_btn_reg).performClick();
		final RegisterActivity register = next(login, RegisterActivity.class);
		((EditText) register.findViewById(R.id.register_txtUsername)).setText("newcomer");
		((EditText) register.findViewById(R.id.register_txtPassword)).setText("secret1");
		((RadioButton) register.findViewById(R.id.register_rbCountry2)).setChecked(true);
		register.findViewById(R.id.register_btnRegister).performClick();
		// The register screen finishes once the account is accepted, and only then is its result
		// ready to hand back.
		until(register, register::isFinishing);
		// Robolectric does not deliver activity results by itself, so the login screen gets the
		// register screen's result code here, with no data intent.
		shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), null);
		assertInTheCityOf(login, "newcomer");
	}
}
