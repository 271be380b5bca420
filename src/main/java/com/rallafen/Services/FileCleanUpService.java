/*
 * Deletes the cached image files of the oldest photos, keeping files only for the newest
 * Constants.AMOUNT_PHOTOS_TO_KEEP rows of PhotoDAO. The database rows themselves stay.
 */
package com.rallafen.Services;

import android.content.Intent;
import android.database.Cursor;

import com.rallafen.Constants;
import com.rallafen.Database.PhotoDAO;
import com.rallafen.FileManagment.SDCardImageManager;
import com.google.inject.Inject;

import roboguice.service.RoboIntentService;

public class FileCleanUpService extends
		RoboIntentService {

	@Inject
	private PhotoDAO photoDAO;
	@Inject
	private SDCardImageManager sdCardImageManager;

	public FileCleanUpService() {
		super(FileCleanUpService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(final Intent arg0) {
		final Cursor cursor = photoDAO.getAll(" ORDER BY " + PhotoDAO.KEY_TIMESTAMP + " DESC");
		// With newest first, the last row is the oldest, and the loop walks backward from it. With
		// 30 rows and a keep amount of 20, counter is 10 and the ten oldest files go. With fewer
		// rows than the amount, counter is negative and nothing is deleted.
		cursor.moveToLast();
		int counter = cursor.getCount() - Constants.AMOUNT_PHOTOS_TO_KEEP;
		for (int x = 0; x < counter; x++) {
			final String id = cursor.getString(
					cursor.getColumnIndexOrThrow("_id"));
			if (sdCardImageManager.haveImage(id))
				sdCardImageManager.deleteImage(id);
			cursor.moveToPrevious();
		}
		cursor.close();
		photoDAO.close();
	}

}
