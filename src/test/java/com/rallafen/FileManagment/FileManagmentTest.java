/*
 * Checks DirectoryUtils and the disk cache of full-size photos, each test on its own objects.
 */
package com.rallafen.FileManagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alritec.android.TestServer;
import com.google.inject.Key;
import com.google.inject.name.Names;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picture folder's new files and the full-size photos' disk cache. */
@RunWith(RobolectricTestRunner.class)
public class FileManagmentTest {

    @Test
    public void aNewImageFileIsMadeWhenItsFolderIsMissing() throws Exception {
        DirectoryUtils directoryUtils = new DirectoryUtils();
        // The folder is removed first if present. File.delete succeeds only on an empty directory,
        // so this passes when the folder is absent or empty.
        assertTrue(!directoryUtils.getEvertaleDirectory().exists() || directoryUtils.getEvertaleDirectory().delete());
        // createNewImageFile must then make the folder again before it can return a real file.
        assertTrue(directoryUtils.createNewImageFile().isFile());
    }

    @Test
    public void theDiskCacheKeepsWorkingAfterItIsCleared() throws Exception {
        // The cache is the one bound under the name "fullSizePhotos".
        BitmapDiskCache cache = TestServer.injector().getInstance(Key.get(BitmapDiskCache.class, Names.named("fullSizePhotos")));
        cache.putBitmap("p1", Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
        assertEquals(6, cache.getBitmap("p1").getWidth());

        // clear empties the cache, but later puts and gets must still work, as p2 shows.
        cache.clear();
        assertNull(cache.getBitmap("p1"));
        cache.putBitmap("p2", Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
        assertEquals(6, cache.getBitmap("p2").getWidth());
    }
}
