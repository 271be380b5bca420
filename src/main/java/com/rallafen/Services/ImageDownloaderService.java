/*
 * Fills the SD card image cache for the first photos in PhotoDAO. Each start runs a Getter task
 * off the main thread. Getter walks at most 20 rows, downloads at screen size each photo whose
 * image is missing through PhotoGetter, saves it, and then broadcasts DOWNLOADING_FINISHED
 * app-wide.
 */
package com.rallafen.Services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.rallafen.Constants;
import com.rallafen.Database.PhotoDAO;
import com.rallafen.FileManagment.SDCardImageManager;
import com.rallafen.ServerComms.ImageDownloaders.ImageDownloader;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import roboguice.service.RoboService;
import roboguice.util.RoboAsyncTask;

public class ImageDownloaderService extends RoboService {

	private static final int AMOUNT_TO_DOWNLOAD = 20;
	@Inject
	private PhotoDAO photoDAO;
	@Inject
	@Named("alritec")
	private ImageDownloader photoDownloader;
	@Inject
	private SDCardImageManager sdCardImageManager;

	public static final String DOWNLOADING_FINISHED = "ImageDownloaderServer.FINISHED";	
	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);
		new Getter(this).execute();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// The service cannot be bound; it works only through startService.
		return null;
	}

	/**
	 * Downloads one photo at Constants.SCREEN_HEIGHT_DP by SCREEN_WIDTH_DP and writes it to the SD
	 * card under its id. Getter calls call() directly rather than executing the task.
	 */
	class PhotoGetter extends RoboAsyncTask {

		private String photoId;

		protected PhotoGetter(final Context context, final String photoId) {
			super(context);
			this.photoId = photoId;
		}

		@Override
		public Object call() throws Exception {
			final Bitmap bitmap = photoDownloader.downloadImage(photoId,
					Constants.SCREEN_HEIGHT_DP, Constants.SCREEN_WIDTH_DP);
			sdCardImageManager.saveImage(photoId, bitmap);
			return null;
		}
	}

	class Getter extends RoboAsyncTask {

		protected Getter(final Context context) {
			super(context);
		}

		@Override
		public Object call() throws Exception {
			// Rows come in getAll's order, so that order decides which 20 are fetched. An empty
			// table ends the loop at once and still sends FINISHED.
			final Cursor cursor = photoDAO.getAll();
			cursor.moveToFirst();
			// stop at the download limit or at the end of the stored photos
			while (cursor.getPosition() < AMOUNT_TO_DOWNLOAD && !cursor.isAfterLast()) {
				final String photoId = cursor.getString(
						cursor.getColumnIndexOrThrow("_id"));
				if (!sdCardImageManager.haveImage(photoId)) {
					// on this worker, so that FINISHED follows the downloads; a failure skips only
					// its photo
					try {
						new PhotoGetter(context, photoId).call();
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
			sendBroadcast(new Intent(DOWNLOADING_FINISHED));
			return null;
		}
	}
}
