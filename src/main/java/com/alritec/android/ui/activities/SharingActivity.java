/*
 * Runs the photo sharing flow: it opens the camera or an image picker, uploads the chosen image,
 * then shows a caption fragment followed by a contact selector fragment before posting the share.
 * Both launch paths write to tempFile, whose Uri is kept in uri and copied into placeholder, so
 * the caption, the image upload and the final post all refer to the same file. The shared
 * placeholder collects the timestamp, Uri and caption across the steps, and PlaceHolderUploader
 * posts it last. A back stack listener restarts photo picking whenever both fragments have been
 * popped.
 */
package com.alritec.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallafen.Constants;
import com.rallafen.Data.Photo;
import com.rallafen.Data.Placeholder;
import com.rallafen.Database.PhotoDAO;
import com.rallafen.FileManagment.SDCardImageManager;
import com.rallafen.ServerComms.ResponseHandlers.PhotoResponseHandler;
import com.rallafen.ServerComms.Senders.StringSenderImp;
import com.rallafen.Services.ContactsSyncIntentService;
import com.rallafen.Utils.ImageToBase64Serializer;
import com.rallafen.Utils.ImageToolbox;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.alritec.android.MixpanelAPI;
import com.alritec.android.RequestedPhotosUploader;
import com.alritec.android.ui.fragments.CaptionFragment;
import com.alritec.android.ui.fragments.ContactSelectorFragment;

import java.io.File;
import java.io.FileOutputStream;

import roboguice.util.RoboAsyncTask;

/**
 * Lets the user take or pick a photo, then shows a caption fragment and a
 * contact selector fragment to share it
 *
 */
public class SharingActivity extends RoboSherlockFragmentActivity {
    /**
     * Request codes for the two launch paths; onActivityResult treats every code other than
     * CHOOSE_PHOTO as the camera path.
     */
    private static final int CHOOSE_PHOTO = 200, TAKE_PHOTO = 1;
    private CaptionFragment captionFragment;
    private ContactSelectorFragment contactSelectorFragment;
    private FragmentManager fragmentManager;
    /**
     * Accumulates the share across steps: the timestamp and Uri are set on a successful pick and
     * the caption after the caption step, and the contact selector receives the same instance.
     */
    private Placeholder placeholder = new Placeholder();
    private TextView titleTv;
    /**
     * Uri of tempFile; the camera writes to it directly, and a picked image is recompressed into
     * it by PhotoUploaderTask.
     */
    private Uri uri;
    private File tempFile;
    private MixpanelAPI mixpanelAPI;
    /**
     * Decides what an emptied back stack means: when true the activity finishes instead of
     * reopening the picker.
     */
    private boolean fromOutSideApp = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mixpanelAPI = MixpanelAPI.getInstance(this, Constants.MIXPANEL_KEY);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                // Only fires once every added fragment has been popped, i.e. the user has backed
                // out of the caption step.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    if (fromOutSideApp) {
                        finish();
                    }
                    else {
                        openPhotoPickingActivity();
                    }
                }
            }
        });

        // Picking starts immediately; the activity shows nothing until a result comes back.
        openPhotoPickingActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // Any non-OK result, such as cancelling the picker, falls through to finish().
            if (resultCode == RESULT_OK) {
                placeholder.setTimestamp(System.currentTimeMillis());
                placeholder.setUri(uri);

                // A picked image arrives as the result's data Uri and must be copied into
                // tempFile, while the camera has already written to uri through EXTRA_OUTPUT, so
                // its task gets no external Uri.
                if (requestCode == CHOOSE_PHOTO) {
                    new PhotoUploaderTask(this, intent.getData()).execute();
                }
                else {
                    new PhotoUploaderTask(this).execute();
                }

                // The caption fragment goes on the back stack so that popping it empties the stack
                // and triggers the listener in onCreate.
                openCaptionFragment(true);
            }

            else {
                finish();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(this, "Unable to retrieve photo", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes the temp image; it stays until here because the caption shows it from this file.
        if (tempFile != null && tempFile.exists()) tempFile.delete();
    }

    private String generateImageName() {
        // The name is the current time in milliseconds followed by .jpg, so each call gives a
        // fresh file name.
        return System.currentTimeMillis() + ".jpg";
    }

    private void openPhotoPickingActivity() {
        try {
            // Creates a new target file on every call, including each reopening from the back
            // stack listener.
            tempFile = ImageToolbox.getFileInGallery(generateImageName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        uri = Uri.fromFile(tempFile);

        // The caller picks the mode with the openCamera extra; without it the default is the
        // content picker.
        if (getIntent().getBooleanExtra("openCamera", false)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PHOTO);
        }

        else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Restricts the picker to images of any subtype.
            intent.setType("image/*");
            startActivityForResult(intent, CHOOSE_PHOTO);
        }
    }

    private void openContactsFragment(boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment receives the shared placeholder, so the caption set earlier travels with
        // it.
        contactSelectorFragment = ContactSelectorFragment.newInstance(placeholder);
        transaction.add(android.R.id.content, contactSelectorFragment);
        if (addToBackStack) transaction.addToBackStack("contacts");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    private void openCaptionFragment(boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        captionFragment = new CaptionFragment();
        // Reads the Uri from placeholder, which onActivityResult has just set to the tempFile Uri.
        captionFragment.setUri(placeholder.getUri());
        transaction.add(android.R.id.content, captionFragment);
        if (addToBackStack) transaction.addToBackStack("caption");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    public void onContactsSendClicked(View view) {
        new PlaceHolderUploader(this).execute();
        mixpanelAPI.track("Share photo button clicked", null);
    }

    public void onContactsBackClicked(View view) {
        // Selection is cleared before removal, then the whole activity closes rather than going
        // back to the caption.
        contactSelectorFragment.clearSelection();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(contactSelectorFragment).commit();
        finish();
    }

    public void onCaptionNextClicked(View view) {
        String caption = captionFragment.getCaption();
        // An empty caption leaves the placeholder's caption unchanged; getCaption must not return
        // null or length() throws.
        if (caption.length() != 0) placeholder.setCaption(caption);
        captionFragment.clearView();
        // Added on top of the caption fragment, so popping both still brings the back stack count
        // to zero.
        openContactsFragment(true);

    }

    public void onCaptionBackClicked(View view) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(captionFragment).commit();
        finish();

    }

    /**
     * Posts the finished placeholder and stores the photo the server returns, with a progress
     * dialog shown for the duration.
     */
    class PlaceHolderUploader extends RoboAsyncTask {
        @Inject
        private SDCardImageManager sdCardImageManager;

        @Inject
        @Named("json")
        private StringSenderImp sender;

        @Inject
        private PhotoResponseHandler handler;

        @Inject
        private PhotoDAO photoDAO;

        private ProgressDialog dialog;

        /**
         * @param context
         *            The current context, also used for the progress dialog
         */
        protected PlaceHolderUploader(Context context) {
            super(context);
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onSuccess(Object o) throws Exception {
            super.onSuccess(o);

            // After a successful share, both services are started before the activity closes.
            startService(new Intent(SharingActivity.this, ContactsSyncIntentService.class));
            startService(new Intent(SharingActivity.this, RequestedPhotosUploader.class));
            // SHARED is RESULT_FIRST_USER, not RESULT_OK, so callers checking RESULT_OK will not
            // match.
            setResult(PhotoActivity.SHARED);
            finish();
            dialog.cancel();

        }

        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            dialog.setMessage("Uploading...");
            dialog.show();

        }

        /**
         * Posts the placeholder and stores the photo returned by the server
         */
        @Override
        public Object call() throws Exception {
            // Only the first photo in the parsed response is stored; an empty list makes get(0)
            // throw, which leads to onException.
            Photo photo = handler.handleResponse(sender.post("me/photos", placeholder)).get(0);
            photoDAO.insert(photo);

            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            // On failure the activity stays open on the contact selector so the user can retry.
            dialog.cancel();

            Toast.makeText(SharingActivity.this,
                "We are unable to upload the photos at the moment. Please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prepares the selected image as a bitmap and uploads it under the tempFile Uri string, which
     * serves as its key.
     */
    class PhotoUploaderTask extends RoboAsyncTask {
        @Inject
        @Named("json")
        private StringSenderImp sender;

        private Bitmap bitmap;

        private Uri externalUri;

        protected PhotoUploaderTask(Context context) {
            // Camera path: no external Uri, so onPreExecute reads the file the camera wrote to
            // uri.
            this(context, null);
        }

        protected PhotoUploaderTask(Context context, Uri uri) {
            super(context);
            externalUri = uri;
        }

        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // A picked image takes precedence over the camera file at uri.
            Uri currentUri = (externalUri != null) ? externalUri : uri;
            bitmap = ImageToolbox.processImage(getContext(), currentUri, ImageToBase64Serializer.TARGET_SIDE, true, false);

            // Only a picked image needs copying; writing it as JPEG at quality 75 into tempFile
            // makes the placeholder Uri point to the picked photo as well.
            if (externalUri != null) {
                FileOutputStream fos = new FileOutputStream(tempFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.close();
            }
        }

        @Override
        public Object call() throws Exception {

            // Uploads the photo to the server
            sender.post("me/photos/file", bitmap, uri.toString());

            // Recycles the bitmap to free memory.
            bitmap.recycle();
            return null;
        }
    }
}
