/*
 * Opens the player's own profile from the alliance member list, chooses the gallery entry of the
 * avatar dialog and feeds back a 120×120 bitmap. After confirming, it checks that the server bound
 * the account and kept the image, that the app's user shows bind 1, and that the profile displays
 * a 120-wide bitmap. Last, it picks the unbind entry and waits until the server's bind is 0.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.v2.application.MGameApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import hy.ysg.uc.R;

public class UploadAvatarTest extends SocialTest {
	@Test
	public void theOwnImageChosenFromTheMembersListIsUploadedAndBindsTheAccount() throws Exception {
		final AllyActivity ally = open(inTheCity("tester", "test123"), R.id.bottompanel_allance, AllyActivity.class);
		until(ally, () -> "Vanguard".equals(((TextView) ally.findViewById(R.id.ally_name)).getText().toString()));
		ally.findViewById(R.id.allay_palayer).performClick();
		// Waits for exactly one member, so item 0 is the player's own entry.
		until(ally, () -> ally.findViewById(R.id.ally_play_list) != null && ((ListView) ally.findViewById(R.id.ally_play_list)).getCount() == 1);
		((ListView) ally.findViewById(R.id.ally_play_list)).performItemClick(null, 0, 0);
		final HeroActivity hero = next(ally, HeroActivity.class);
		until(hero, () -> hero.findViewById(R.id.hero_txt_upload_tip).getVisibility() == View.VISIBLE);
		hero.findViewById(R.id.hero_img_tribe).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // from the gallery
		final UploadAvatarActivity upload = next(hero, UploadAvatarActivity.class);
		// Answers the activity `UploadAvatarActivity` started for a result with an Intent whose
		// "data" extra is the bitmap, since no picker runs in the test.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		upload.findViewById(R.id.btn_ok).performClick();
		until(upload, () -> upload.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		// `bind` 1 comes from the client's `bindsns` command after the upload. `_avatar` holds the
		// multipart body the server's `sns` upload kept.
		assertEquals(1, server.user("tester").get("bind").asInt());
		assertEquals(1, MGameApplication.Instance().getUser_2().getBind());
		assertTrue(server.user("tester").get("_avatar").getBinaryValue().length > 0);
		// Hands the upload activity's result back to `HeroActivity` so it loads the new avatar.
		shadowOf(hero).receiveResult(upload.getIntent(), Activity.RESULT_OK, null); // the profile then shows it
		final ImageView avatar = (ImageView) hero.findViewById(R.id.hero_img_tribe);
		// A width of 120 shows that the uploaded bitmap itself is displayed, not a default image.
		until(hero, () -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120);
		avatar.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3); // unbind
		// Unbinding sends `bindsns` with 0, which the server stores as `bind`.
		until(hero, () -> server.user("tester").get("bind").asInt() == 0);
	}
}
