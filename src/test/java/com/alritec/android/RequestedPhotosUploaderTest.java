package com.alritec.android;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.inject.Key;
import com.google.inject.name.Names;
import com.rallafen.Data.Photo;
import com.rallafen.Data.Placeholder;
import com.rallafen.ServerComms.ResponseHandlers.PhotoResponseHandler;
import com.rallafen.ServerComms.Retreivers.Retriever;
import com.rallafen.ServerComms.Senders.StringSenderImp;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The files the server asks for are uploaded; one that cannot be read does not stop the rest. */
@RunWith(RobolectricTestRunner.class)
public class RequestedPhotosUploaderTest {

    @Test
    public void uploadsTheRequestedFilesPastOneThatFails() throws Exception {
        TestServer.start();
        TestServer.signIn("ann", "pass", "+447700900001");
        // /nowhere/lost.jpg is never created, so the upload of this file fails.
        Photo lost = placeholder(new File("/nowhere/lost.jpg"));
        placeholder(TestServer.jpeg("kept.jpg"));
        Retriever retriever = TestServer.injector().getInstance(Retriever.class);
        // Before the run, both placeholders are still waiting for their files.
        assertEquals(2, ((List<?>) retriever.retrieve("me/photos/requested")).size());

        // The service is created and its work is run directly with no intent, so the checks below
        // see its result at once.
        Robolectric.buildService(RequestedPhotosUploader.class).create().get().onHandleIntent(null);

        List<Photo> requested = retriever.retrieve("me/photos/requested");
        assertEquals(1, requested.size());
        // The photo left on the list is the placeholder whose file could not be read.
        assertEquals(lost.getId(), requested.get(0).getId());
    }

    /** Posts a placeholder for the file, as SharingActivity does, without the file itself. */
    private static Photo placeholder(File file) throws Exception {
        Placeholder placeholder = new Placeholder();
        placeholder.setUri(Uri.fromFile(file));
        StringSenderImp sender = TestServer.injector().getInstance(Key.get(StringSenderImp.class, Names.named("json")));
        // The post's response is read as a list of photos; its first entry is the photo just
        // created, whose id the test compares later.
        return TestServer.injector().getInstance(PhotoResponseHandler.class).handleResponse(sender.post("me/photos", placeholder)).get(0);
    }
}
