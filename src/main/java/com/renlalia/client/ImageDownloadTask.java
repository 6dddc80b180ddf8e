/*
 * Downloads an image on a background thread and sets it into the view on the UI thread; on any
 * failure the view keeps its old image.
 */
package com.renlalia.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from a URL and shows it in an ImageView: execute(String url, ImageView view).
 */
public class ImageDownloadTask extends AsyncTask<Object, Void, Bitmap> {

	private ImageView view;

	@Override
	protected Bitmap doInBackground(Object... params) {
		// Cast before the try, so a second argument that is not an ImageView throws outside the
		// catch.
		view = (ImageView) params[1];
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL((String) params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Runs even when decoding fails, closing the stream and then releasing the
				// connection.
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Null comes from a failed download or undecodable data; the view is then left as it was.
		if (bitmap != null) view.setImageBitmap(bitmap);
	}
}
