/*
 * Runs a started service that uploads a set of local images plus extra form fields as one
 * multipart POST and shows its progress in a notification. onStartCommand copies an ImageUpload
 * from the start intent's extras into the service fields and starts an ImageUploadTask. That task
 * builds and sends the request on a background thread, while onPreExecute, onProgressUpdate and
 * onPostExecute update one notification through the builder and manager the service holds. After a
 * 200 reply the source image files are deleted, and when the task finishes the service stops
 * itself.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ImageUpload;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.ProgressMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class MultipleImageUploadService extends Service {

	private String url;
	private List<String> imagePathList;
	/**
	 * Holds the upload URL, the image paths and an optional params map; the task reads params
	 * straight from this field.
	 */
	private ImageUpload multipleUploadServiceDataDTO;

	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;

	public static final String MULTIPART_FORM_DATA = "multipart/form-data";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// a sticky restart delivers a null intent
		Bundle b = intent != null ? intent.getExtras() : null;
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle("Upload").setContentText("Upload in progress").setSmallIcon(R.drawable.ic_notification_icon);

		if (b != null) {

			multipleUploadServiceDataDTO = (ImageUpload) b.getSerializable("multipleUploadServiceDataDTO");
			imagePathList = multipleUploadServiceDataDTO.imagePathList;
			url = multipleUploadServiceDataDTO.uploadURL;

		}

		// When the intent carried no extras, the task runs with whatever url and list the fields
		// already hold from an earlier start.
		new ImageUploadTask().setDataAndExecute(url, imagePathList);
		return START_STICKY;
	}

	/**
	 * Carries one upload; statusCode stays 0 unless a response arrives, so a failure before the
	 * reply ends in the failure notification.
	 */
	public class ImageUploadTask extends AsyncTask<Void, Integer, Void> {

		int id;
		int statusCode = 0;
		private String asyncURL;
		private List<String> uploadImageList;
		private long totalSize;

		public ImageUploadTask() {
			// A random notification id keeps this task's notification apart from those of other
			// uploads.
			id = new Random().nextInt();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				ProgressMultipartEntity entity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {

					@Override
					public void transferred(long num) {
						// The percentage is num as a share of totalSize, e.g. 512000 of 2048000
						// gives 25; totalSize is set from the entity before the request is sent.
						int percentage = (int) ((num / (float) totalSize) * 100);
						publishProgress(new Integer[]{percentage});
					}
				});

				// "AddItem" entries are placeholders, not image files
				for (int i = 0; i < uploadImageList.size(); i++) {
					// Part names follow list positions, so the list [a, AddItem, b] yields
					// imageFile1 and imageFile3, leaving a gap where the placeholder sat.
					if ((uploadImageList.get(i) != null) && !(uploadImageList.get(i)).equalsIgnoreCase("AddItem"))
						entity.addPart("imageFile" + (i + 1), new FileBody(new File(uploadImageList.get(i))));

				}
				// Each extra param becomes a text part, keyed by its map key and sent with an
				// application/json content type.
				if (multipleUploadServiceDataDTO != null && multipleUploadServiceDataDTO.params != null)
					for (Map.Entry<String, String> param : multipleUploadServiceDataDTO.params.entrySet())
						entity.addPart(param.getKey(), new StringBody(param.getValue(), ContentType.APPLICATION_JSON));
				totalSize = entity.getContentLength();

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(asyncURL);
				// The auth token kept in preferences goes in the X-Auth-Token header.
				httppost.setHeader("X-Auth-Token",AppPreferences.getPocketPillToken(MultipleImageUploadService.this));

				httppost.setEntity(entity);

				HttpResponse response = httpclient.execute(httppost);
				response.getEntity();

				// Only an exact 200 counts as success; any other code, including other 2xx codes,
				// reports failure and keeps the files.
				statusCode = response.getStatusLine().getStatusCode();
				// local image files are removed once the upload has succeeded
				for (int j = 0; statusCode == 200 && j < uploadImageList.size(); j++) {
					if (!uploadImageList.get(j).equalsIgnoreCase("AddItem"))
						new File(uploadImageList.get(j)).getAbsoluteFile().delete();

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// stopSelf does not end the task, so onPostExecute still runs and posts the
				// result.
				stopSelf();
			} catch (IOException e) {
				e.printStackTrace();
				stopSelf();
			} catch (Exception e) {
				e.printStackTrace();
				stopSelf();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (statusCode == 200) {
				mBuilder.setContentText("Upload Complete");
				// Setting progress to 0, 0 removes the bar, leaving only the result text.
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id, mBuilder.build());
			} else {
				mBuilder.setContentText("Upload Failed");
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id, mBuilder.build());
			}

			stopSelf();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows a determinate bar at 0 of 100 before the background work starts.
			mBuilder.setProgress(100, 0, false);
			mNotifyManager.notify(id, mBuilder.build());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			mBuilder.setProgress(100, values[0], false);
			mNotifyManager.notify(id, mBuilder.build());
			super.onProgressUpdate(values);
		}

		public void setDataAndExecute(String asyncURL, List<String> uploadImageList) {
			this.asyncURL = asyncURL;
			this.uploadImageList = uploadImageList;
			// From Honeycomb on, the thread pool executor lets several uploads run at once instead
			// of queuing on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			else
				execute(new Void[0]);
		}
	}
}
