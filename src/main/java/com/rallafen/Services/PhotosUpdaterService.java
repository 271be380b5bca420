/*
 * Pulls a page of photos from the server into PhotoDAO and reports the outcome by broadcast. The
 * intent's timestamp extra picks either a fresh first page or the page until that time. A
 * non-empty result is marked for ownership and saved, and UPDATED, END or FAILED tells listeners
 * which way it went.
 */
package com.rallafen.Services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.rallafen.Data.Photo;
import com.rallafen.Data.User;
import com.rallafen.Database.PhotoDAO;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import roboguice.service.RoboIntentService;

public class PhotosUpdaterService extends RoboIntentService {

    public PhotosUpdaterService() {  
        super(PhotosUpdaterService.class.getSimpleName());
    }

    private static final int PHOTOS_AMOUNT = 25;
    
	public static final String TIMESTAMP = "timestamp";
	public static final String END = "com.alritec.android.PhotoUpdater.END";
	public static final String UPDATED = "com.alritec.android.PhotoUpdater.UPDATED";
	public static final String FAILED = "com.alritec.android.PhotoUpdater.FAILED";

    @Inject
    private Retriever retriever;

    @Inject
    private PhotoDAO photoDAO;

    @Inject
	@Named("current")
	private User currentUser;
	
	@Inject
	private LocalBroadcastManager localBroadcastManager;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(final Intent intent) {
		try {
			final long timestamp = getTimeStamp(intent);
			List<Photo> photos = getPhotos(timestamp);
			// An empty page sends only END, and only locally. Any exception, including one from
			// retrieve or the DAO, sends FAILED instead.
			if (!photos.isEmpty()) {
			    photos = addOwner(photos);
				photoDAO.insertORUpdateList(photos);
				localBroadcastManager.sendBroadcast(new Intent(UPDATED));
				// the manifest's PhotosUpdatedReceiver hears only app-wide broadcasts
				sendBroadcast(new Intent(UPDATED));
			} else
				localBroadcastManager.sendBroadcast(new Intent(END));
		} catch (final Exception e) {
			e.printStackTrace();
			localBroadcastManager.sendBroadcast(new Intent(FAILED));
		}
	}

	private List<Photo> addOwner(final List<Photo> photos) {
		for (int x = 0; x < photos.size(); x++) {
			if (photos.get(x).getOwner() != null && photos.get(x).getOwner().getNumber()
					.contains(currentUser.getNumber())) {
				photos.get(x).setIsOwner(true);
			}
		}
		return photos;
	}

	private List<Photo> getPhotos(final long timestamp) throws Exception {
	    final List<Photo> photos;
		// Timestamp 0, the default when the extra is absent, requests "me/photos?limit=25" and
		// clears the table only after that request succeeds. Otherwise a value such as 1500 gives
		// "me/photos?limit=25&until=1500". Both paths contain "photo", so RetrieverImp parses them
		// as a List<Photo>.
		if (timestamp == 0) {
		    photos = retriever.retrieve(Retriever.PHOTOS_URN + PHOTOS_AMOUNT);
			photoDAO.clear();
		} else {
		    photos = retriever.retrieve(Retriever.PHOTO_AFTER_URN + timestamp);
		}
		return photos;
	}

	private long getTimeStamp(final Intent intent) {
		return intent.getLongExtra(TIMESTAMP, 0L);
	}
}
