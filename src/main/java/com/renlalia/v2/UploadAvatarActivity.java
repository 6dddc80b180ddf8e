/*
 * Lets the player take or pick a photo, preview it and upload it as their avatar. onCreate starts
 * the camera by default, or the gallery picker when the "type" extra is 2, and the image comes
 * back as a small bitmap in onActivityResult, kept in bitmap. Pressing the button first checks the
 * account with the server through VerifyUser, and only an "ok" reply starts UpdateTask, which
 * posts the image as a multipart JPEG. After an "ok" upload, BINDSNS_OK follows, sent as an order
 * broadcast when the user is not yet bound and as a handler message otherwise; dispactch reacts to
 * it by marking the user bound and finishing with RESULT_OK.
 */
package com.renlalia.v2;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.HttpHelper;
import com.renlalia.client.MConsCalculate;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadAvatarActivity extends CustomizeActivity {
	private Button btnTake = null;
	private ImageView lblImage = null;
	/**
	 * Holds the last image returned by the crop or the picker; it is null until one arrives, and
	 * updateAvatar does nothing while it is null.
	 */
	private Bitmap bitmap = null;

	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Not a request code: it is the message id that dispactch handles and that the broadcast
	 * command carries.
	 */
	private static final int BINDSNS_OK = 3024;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uploadphoto_layout);
		btnTake = (Button) findViewById(R.id.btn_ok);
		lblImage = (ImageView) findViewById(R.id.avatar_img);
		lblImage.setDrawingCacheEnabled(true);
		btnTake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = UploadAvatarActivity.this.getUser_2().getUsername();
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(UploadAvatarActivity.this);
				// The stored password, or an empty string if none was saved, goes through
				// MConsCalculate.getMD5Str before it is sent.
				String password = sp.getString("pref_default_pwd_key", "");
				VerifyUser(username, MConsCalculate.getMD5Str(password));
			}
		});

		Intent it = getIntent();
		// A missing extra means the camera; any type other than 1 or 2 opens neither source.
		int type = it.getIntExtra("type", 1);
		if (type == 1) {
			startCamera();
		} else if (type == 2) {
			doPickPhotoFromGallery();
		}
	}

	@Override
	public void dispactch(Message msg, String[] args) {
		switch (msg.what) {
		case BINDSNS_OK:
			// Sets the bind flag locally, so later uploads take the handler path instead of
			// sending the bind command again.
			MGameApplication.Instance().getUser_2().setBind(1);
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	private void startCamera() {
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(i, CAMERA_WITH_DATA);
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (final ActivityNotFoundException e) {
			Toast.makeText(this, "ERROR", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The extras ask the picker to crop to a 1:1 square of 120 by 120 pixels and to return the
	 * bitmap inline under "data", which onActivityResult reads.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the previous preview stays.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				// The camera's inline "data" bitmap is passed on to the crop activity, whose
				// result comes back under PHOTO_PICKED_WITH_DATA.
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				if (photo != null) {
					doCropPhoto(photo);
				}

			case PHOTO_PICKED_WITH_DATA:
				bitmap = (Bitmap) data.getParcelableExtra("data");
				if (bitmap != null) {
					lblImage.setImageBitmap(bitmap);
				}
			}
		}
	}

	private void updateAvatar() {
		// Called only after VerifyUser gets "ok", so the upload runs with a checked account.
		if (bitmap != null) {
			new UpdateTask().execute(bitmap);
		}
	}

	protected void doCropPhoto(Bitmap data) {
		Intent intent = getCropImageIntent(data);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	public static Intent getCropImageIntent(Bitmap data) {
		// Uses the same crop extras as the picker intent, applied to an already captured bitmap
		// passed in the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", data);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * An AsyncTask runs only once, so each upload builds a new instance; cookie therefore starts
	 * null and is filled from HttpHelper before the request.
	 */
	public class UpdateTask extends AsyncTask<Object, Integer, String> {
		private static final String TAG = "uploadFile";
		/**
		 * Ten seconds, used for both connecting and reading.
		 */
		private static final int TIME_OUT = 10 * 1000;
		private static final String CHARSET = "utf-8";
		ProgressDialog pd;
		long totalSize;
		long uploadSize;
		String cookie;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(UploadAvatarActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(getString(R.string.n_24));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			// A fresh random boundary for each request, unlikely to occur inside the image bytes.
			String BOUNDARY = UUID.randomUUID().toString();

			String PREFIX = "--", LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data";
			try {
				URL url = new URL(MConsCalculate.propertiesMap.get("uploadAvatarUrl"));

				Bitmap bmp = (Bitmap) params[0];

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(TIME_OUT);
				conn.setConnectTimeout(TIME_OUT);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				if (cookie == null) {
					cookie = HttpHelper.GetCookiesHead();
				}
				conn.setRequestProperty("Cookie", cookie);
				Utils.debug("cookies:" + (cookie != null ? "<set>" : "null"));
				conn.setRequestProperty("Charset", CHARSET);
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The whole JPEG at quality 100 is encoded in memory before sending, so totalSize
				// is known for the progress bar.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] photoBytes = baos.toByteArray();
				totalSize = photoBytes.length;
				String fileName = "newAvatar.jpg";
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				// The part header is the boundary line, a form field named img with file name
				// newAvatar.jpg, and a blank line before the raw bytes.
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + fileName + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				InputStream is = new ByteArrayInputStream(photoBytes);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
					uploadSize += len;
					// Percent sent so far: for a 2048-byte image the two 1024-byte chunks publish
					// 50 and then 100. An empty image skips the loop, so the division never runs.
					int k = (int) (uploadSize * 100 / totalSize);
					publishProgress(k);
				}
				is.close();
				// The data is followed by a line end, then the closing boundary, which is the
				// boundary with a trailing "--".
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();

				// Replaces the cookie with the server's Set-Cookie header, which may be null.
				cookie = conn.getHeaderField("Set-Cookie");

				int res = conn.getResponseCode();

				Utils.debug(TAG, "response code:" + res);
				Utils.debug(TAG, "request success");
				InputStream input = conn.getInputStream();
				StringBuffer sb1 = new StringBuffer();
				int ss;
				// Reads the reply byte by byte as characters, so only single-byte text such as
				// "ok" comes through unchanged.
				while ((ss = input.read()) != -1) {
					sb1.append((char) ss);
				}
				result = sb1.toString();
				Utils.debug(TAG, "result : " + result);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Null here means the URL or the connection failed; onPostExecute then shows the
			// failure toast.
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result == null) {
				Utils.debug("upload result:" + result);
			}
			// Only the exact reply "ok" counts as success; anything else, including null, shows
			// the n_25 toast.
			if (result != null && result.equals("ok")) {
				if (result.equals("ok")) {
					// A user whose bind is 0 gets the bindsns command with argument 1; otherwise
					// BINDSNS_OK is posted straight to the handler.
					if (MGameApplication.Instance().getUser_2().getBind() == 0) {
						Orderbroadcast.sendCommand(UploadAvatarActivity.this, BINDSNS_OK, "bindsns",
								new Object[] { 1 });
					} else {
						handler.sendEmptyMessage(BINDSNS_OK);
					}
				}
			} else {
				Utils.getToastLong(UploadAvatarActivity.this, R.string.n_25).show();
			}
		}
	}

	/**
	 * Sends the account, the password as given and the device locale to HttpHelper.invoke under
	 * "Register"; an "ok" reply starts the upload, and anything else shows the n_26 toast.
	 */
	void VerifyUser(String userName, String password) {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			private ProgressDialog progressDialog;

			@Override
			protected void onPostExecute(String result) {
				progressDialog.cancel();
				Utils.debug(TAG, result);
				if ("ok".equals(result)) {
					updateAvatar();
				} else {
					Utils.getToastLong(UploadAvatarActivity.this, getString(R.string.n_26)).show();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(UploadAvatarActivity.this);
				progressDialog.setCancelable(false);
				// Style 0 is the spinner style.
				progressDialog.setProgressStyle(0);
				progressDialog.setTitle(getString(R.string.n_26));
				progressDialog.show();
			}

			@Override
			protected String doInBackground(String... arg0) {
				String account = arg0[0].toString();
				String password = arg0[1].toString();
				String result = null;

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("account", account));
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("language", Locale.getDefault().toString()));
				try {
					result = HttpHelper.invoke("Register", params);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					result = null;
				}
				return result;
			}
		};
		task.execute(userName, password);
	}
}
