/*
 * Shows a first-charge gift window as a centred dialog-style activity. Each of four gift images
 * opens an info dialog with that good's name, picture and description. The claim button sends a
 * "vipgift" command through Orderbroadcast tagged FIRSTCHARGEGIFT and shows the inherited progress
 * dialog. The reply arrives in dispactch, which dismisses the progress, shows an error toast or
 * opens CdkeyActivity with the parsed packages, and then closes this activity.
 */
package com.renlalia.v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.GiftPackage;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;

import hy.ysg.uc.R;

import java.util.ArrayList;

public class firstchargeActivity extends CustomizeActivity {
	/**
	 * Request code sent with the claim command and matched against msg.what in dispactch, so both
	 * uses must stay the same value.
	 */
	private final int FIRSTCHARGEGIFT = 1;
	private Button btn_give;

	protected void onCreate(Bundle savedInstanceState) {
		Utils.debug("创建首充礼包类");
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_charge);
		// The two fractions go to Utils.getWinlayoutParams, and the resulting attributes resize
		// this activity's window.
		getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.68, 0.98));
		getWindow().setGravity(Gravity.CENTER);

		Button btn_close = (Button) findViewById(R.id.first_gift_close);
		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
				// Called right after finish so the slide animation applies to this exit.
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
		ImageView giftitem2 = (ImageView) findViewById(R.id.first_gift_item2);
		giftitem2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The title and description come from good 77 of the current user, and the picture
				// comes from the game resource for the same id.
				CustomDialog.Builder b = new CustomDialog.Builder(firstchargeActivity.this)
						.setTitle(MGameApplication.Instance().getUser_2()
								.getGood(77).getName());
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
						R.layout.flop_view7, null);
				((ImageView) qaBarRoot.findViewById(R.id.flop_img))
						.setImageDrawable(MGameApplication.Instance()
								.getGameResource().getGoodsDrawable(77));
				((TextView) qaBarRoot.findViewById(R.id.flop_text))
						.setText(MGameApplication.Instance().getUser_2()
								.getGood(77).getDesc());
				b.setContentView(qaBarRoot);

				b.setPositiveButton(
						firstchargeActivity.this.getResources().getString(
								R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
				b.show();
			}
		});

		ImageView giftitem3 = (ImageView) findViewById(R.id.first_gift_item3);
		giftitem3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same dialog as the previous image, filled from good 10.
				CustomDialog.Builder b = new CustomDialog.Builder(firstchargeActivity.this)
						.setTitle(MGameApplication.Instance().getUser_2()
								.getGood(10).getName());
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
						R.layout.flop_view7, null);
				((ImageView) qaBarRoot.findViewById(R.id.flop_img))
						.setImageDrawable(MGameApplication.Instance()
								.getGameResource().getGoodsDrawable(10));
				((TextView) qaBarRoot.findViewById(R.id.flop_text))
						.setText(MGameApplication.Instance().getUser_2()
								.getGood(10).getDesc());
				b.setContentView(qaBarRoot);

				b.setPositiveButton(
						firstchargeActivity.this.getResources().getString(
								R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
				b.show();
			}
		});

		ImageView giftitem4 = (ImageView) findViewById(R.id.first_gift_item4);
		giftitem4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same dialog, filled from good 69, but the picture is a fixed drawable resource
				// instead of one from the game resource.
				CustomDialog.Builder b = new CustomDialog.Builder(firstchargeActivity.this)
						.setTitle(MGameApplication.Instance().getUser_2()
								.getGood(69).getName());
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
						R.layout.flop_view7, null);
				((ImageView) qaBarRoot.findViewById(R.id.flop_img))
						.setImageDrawable(MGameApplication.Instance()
								.getResources()
								.getDrawable(R.drawable.goods_69_1));
				((TextView) qaBarRoot.findViewById(R.id.flop_text))
						.setText(MGameApplication.Instance().getUser_2()
								.getGood(69).getDesc());
				b.setContentView(qaBarRoot);

				b.setPositiveButton(
						firstchargeActivity.this.getResources().getString(
								R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
				b.show();
			}
		});

		ImageView giftitem5 = (ImageView) findViewById(R.id.first_gift_item5);
		giftitem5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same dialog, filled from good 3, with a fixed drawable resource as its picture.
				CustomDialog.Builder b = new CustomDialog.Builder(firstchargeActivity.this)
						.setTitle(MGameApplication.Instance().getUser_2()
								.getGood(3).getName());
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
						R.layout.flop_view7, null);
				((ImageView) qaBarRoot.findViewById(R.id.flop_img))
						.setImageDrawable(MGameApplication.Instance()
								.getResources()
								.getDrawable(R.drawable.flop_immediately_1));
				((TextView) qaBarRoot.findViewById(R.id.flop_text))
						.setText(MGameApplication.Instance().getUser_2()
								.getGood(3).getDesc());
				b.setContentView(qaBarRoot);

				b.setPositiveButton(
						firstchargeActivity.this.getResources().getString(
								R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
				b.show();
			}
		});
		btn_give = (Button) findViewById(R.id.first_gift_btn_get);
		btn_give.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply comes back later through dispactch with msg.what equal to
				// FIRSTCHARGEGIFT. Until then the progress dialog stays up.
				Orderbroadcast.sendCommand(firstchargeActivity.this,
						FIRSTCHARGEGIFT, "vipgift", new Object[] { 0 });

				progress.show();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
	}

	@Override
	public void dispactch(Message msg, String[] data) {
		switch (msg.what) {
		case FIRSTCHARGEGIFT:
			// The dismiss is guarded so that a reply arriving after the progress dialog has closed
			// does not act on it again.
			if (progress.isShowing()) {
				progress.dismiss();
			}
			// An error reply carries "err" in data[0] and a code in data[1]. Only -83 and -84 have
			// a toast, so any other code closes the window without a message.
			if (data[0].equals("err")) {
				String m = data[1];
				if (m.equals("-83")) {
					Utils.getToastLong(this, getString(R.string.t_140)).show();
				}
				if (m.equals("-84")) {
					Utils.getToastLong(this, getString(R.string.t_139)).show();
				}
			} else {
				// On success, data[0] is JSON parsed into a list of GiftPackage. The list then
				// travels to CdkeyActivity as the "gps" Serializable extra.
				ArrayList<GiftPackage> gps = (ArrayList<GiftPackage>) JsonParseUtil
						.parse(data[0], GiftPackage.class);
				Intent intent = new Intent(this, CdkeyActivity.class);
				intent.putExtra("gps", gps);
				startActivity(intent);
			}
			// Runs on both the error and success paths, so one reply always closes this window.
			firstchargeActivity.this.finish();
			break;
		default:
			break;
		}
	}
}
