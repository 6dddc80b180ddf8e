/*
 * Starts a recharge from the shop's pay screen with the SMS pay code set and confirms it. It
 * checks that a text message goes to the expected number and that the progress spinner stays up
 * until the message's sent result comes back.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;

import com.renlalia.client.MConsCalculate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import hy.ysg.uc.R;

public class SmsRechargeTest extends ShopTest {
	@Test
	public void theRechargeSmsGoesToTheBillingNumberAndItsSentResultClosesTheSpinner() throws Exception {
		inTheCity("tester", "test123");
		MConsCalculate.propertiesMap.put("pay_code", "-1"); // as in an SMS billing build
		final GfanPayActivitys pay = open(openShop(), R.id.plus_btn_pay, GfanPayActivitys.class);
		pay.findViewById(R.id.gfan_pay_btna).performClick();
		until(pay, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Robolectric's SmsManager shadow records the last text message instead of sending it.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("106588992", sms.getDestinationAddress());
		// The spinner stays up while the SMS outcome is still pending.
		assertTrue(pay.progress.isShowing());
		// Firing the message's sent PendingIntent with RESULT_OK reports it as sent, which is the
		// signal the pay screen waits for before closing the spinner.
		sms.getSentIntent().send(Activity.RESULT_OK);
		until(pay, () -> !pay.progress.isShowing());
	}
}
