/*
 * Offers seven purchase buttons, each building a payment for a fixed amount in PLN through the P24
 * library and starting its payment activity with request code 25. Configuration is made once in
 * onCreate, and the activity finishes if the library rejects it. On a successful result, the
 * returned amount is mapped back to a type number from 5 to 11 and broadcast with the session id
 * and CHANNEL; cancellation or failure shows a toast. Each new payment gets a fresh random session
 * id, which is kept in lastSessionId.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.jalvito.p24lib.P24;
import com.jalvito.p24lib.P24Config;
import com.jalvito.p24lib.P24Payment;
import com.jalvito.p24lib.P24PaymentResult;
import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.User;

import hy.ysg.uc.R;

import java.util.UUID;

public class PolandPayActivity extends CustomizeActivity implements OnClickListener {
	User user;

	private Button btn_close;
	private Button btn_a;
	private Button btn_b;
	private Button btn_c;
	private Button btn_d;
	private Button btn_e;
	private Button btn_f;

	private Button btn_g;

	private final int PAY = 1;
	private final int PAY_OK = 2;
	/**
	 * Fixed at 5 and sent as the last element of the purchase broadcast.
	 */
	public static int CHANNEL = 5;

	private int code = 0;

	private P24 p24;
	private P24Config config;
	private static final int REQUEST_CODE = 25;
	/**
	 * Overwritten on every getP24Payment call, so it holds only the most recent session id.
	 */
	private String lastSessionId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.poland_pay_layout);
		user = getUser_2();

		// Runs before the buttons are wired; on a configuration error it calls finish, but
		// onCreate still continues through the setup below with p24 left null.
		initPayConfig();

		btn_a = (Button) this.findViewById(R.id.gfan_pay_btna);
		btn_b = (Button) this.findViewById(R.id.gfan_pay_btnb);
		btn_c = (Button) this.findViewById(R.id.gfan_pay_btnc);
		btn_d = (Button) this.findViewById(R.id.gfan_pay_btnd);
		btn_e = (Button) this.findViewById(R.id.gfan_pay_btne);
		btn_f = (Button) this.findViewById(R.id.gfan_pay_btnf);
		btn_g = (Button) this.findViewById(R.id.gfan_pay_btng);

		btn_a.setOnClickListener(this);
		btn_b.setOnClickListener(this);
		btn_c.setOnClickListener(this);
		btn_d.setOnClickListener(this);
		btn_e.setOnClickListener(this);
		btn_f.setOnClickListener(this);
		btn_g.setOnClickListener(this);

		btn_close = (Button) this.findViewById(R.id.close);
		// Close finishes the activity; overridePendingTransition called right after finish sets
		// the slide animation used for the exit.
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PolandPayActivity.this.finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});

	}
	
	/**
	 * code goes straight to setAmount, so the button values 200 to 16500 are the amounts sent. The
	 * client name, address, city and email are the same fixed strings for every payment.
	 */
	public P24Payment getP24Payment(int code) {
		P24Payment payment = new P24Payment();
		lastSessionId = generateSessionId();
		payment.setSessionId(lastSessionId);
		payment.setAmount(code);
		payment.setLanguage("pl");
		payment.setCurrency("PLN");
		payment.setClientAddress("Ulica testowa");
		payment.setClientCity("Poznan");
		payment.setClientZipCode("61-600");
		payment.setClientName("Test Client");
		payment.setClientCountry("PL");
		payment.setClientEmail("test.client@shop.example");
		return payment;
	}

	private String generateSessionId() {
		String sessionId = UUID.randomUUID().toString();
		Utils.debug("SESSION ID: " + sessionId);
		return sessionId;
	}
	
	/**
	 * The P24 constructor checks the config and may throw IllegalArgumentException, which is
	 * logged before the activity finishes.
	 */
	private void initPayConfig() {
		config = new P24Config();
		config.setMerchantId("YOUR_MERCHANT_ID");
		config.setCrc("YOUR_CRC_KEY");
		try {
			p24 = new P24(config);
		} catch (IllegalArgumentException e) {
			Utils.debug("p24_error", e.getLocalizedMessage());
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any other request code are passed only to super.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				P24PaymentResult paymentResult = p24.getPaymentResult(data);
				Utils.debug("Status msg: " + paymentResult.getStatusMessage());
				if (paymentResult.isOk()) {
					String sessionID = paymentResult.getSessionId();
					int sAmount = paymentResult.getAmount();
					//这里对返回的交易结果中的sessionID和sAmount进行具体的处理
					int type = amountToType(sAmount);
					
					// For example, a returned amount of 2400 becomes type 8, so the broadcast
					// carries 8, sessionID and 5.
					Orderbroadcast.sendCommand(this, 2, "paypal",new Object[]{type,sessionID,CHANNEL});
				} else {
					Utils.getToastLong(this, "Transakcja anulowana").show();
				}
			} else {
				Utils.getToastLong(this, "Transakcja anulowana").show();
			}
		}
	}

	@Override
	public void dispactch(Message msg, String[] param) {
		switch (msg.what) {
		case PAY:
			progress.show();
			break;
		case PAY_OK:
			progress.dismiss();
			Utils.getToastLong(this, R.string.new_18).show();
			break;
		case 10:
			Orderbroadcast.forwardCommandPush("com.renlalia.plusActivity", 9, null);
			progress.dismiss();
			break;
		}
	}
	
	/**
	 * Inverse of the amounts in onClick: 200, 600, 1000, 2400, 4600, 9000 and 16500 map to 5
	 * through 11 in order. Any other amount falls back to 5, the same as 200.
	 */
	private int amountToType(int amount){
		int i = 5;
		switch(amount){
		case 200:
			i = 5;
			break;
		case 600:
			i = 6;
			break;
		case 1000:
			i = 7;
			break;
		case 2400:
			i = 8;
			break;
		case 4600:
			i = 9;
			break;
		case 9000:
			i = 10;
			break;
		case 16500:
			i = 11;
			break;
		}
		return i;
	}

	@Override
	public void onClick(View v) {
		P24Payment payment = null;
		// Buttons a through g select the amounts 200, 600, 1000, 2400, 4600, 9000 and 16500; an
		// unknown id leaves payment null and shows the ERROR toast.
		switch(v.getId()) {
		case R.id.gfan_pay_btna:
			payment = getP24Payment(200);
			break;
		case R.id.gfan_pay_btnb:
			payment = getP24Payment(600);
			break;
		case R.id.gfan_pay_btnc:
			payment = getP24Payment(1000);
			break;
		case R.id.gfan_pay_btnd:
			payment = getP24Payment(2400);
			break;
		case R.id.gfan_pay_btne:
			payment = getP24Payment(4600);
			break;
		case R.id.gfan_pay_btnf:
			payment = getP24Payment(9000);
			break;
		case R.id.gfan_pay_btng:
			payment = getP24Payment(16500);
			break;
		default:
			break;
		}
		
		if (payment == null) {
			Utils.getToastLong(this, "ERROR").show();
			return;
		}
		
		// Any exception while building or starting the payment intent is only logged, so the user
		// sees no feedback.
		try {
			Intent pIntent = p24.getPaymentIntent(
					getApplicationContext(), payment);
			startActivityForResult(pIntent, REQUEST_CODE);
		} catch (Exception e) {
			Utils.debug(e.getLocalizedMessage());
		}
		
	}
}
