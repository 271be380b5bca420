package com.rallafen.Utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Images are only scaled down, to the longer side or, cropped, to a square of the shorter side:
 * landscape squares from the centre, portrait ones from a third of the way down. */
@RunWith(RobolectricTestRunner.class)
public class ImageToolboxTest {

    @Test
    public void cropsAndScalesDown() {
        assertSize(500, 333, ImageToolbox.processImage(image(3000, 2000), 500, false, 0));
        assertSize(300, 200, ImageToolbox.processImage(image(300, 200), 500, false, 0));
        assertSize(500, 500, ImageToolbox.processImage(image(2000, 1500), 500, true, 0));
        assertSize(200, 300, ImageToolbox.processImage(image(300, 200), 500, false, 90));

        Bitmap landscape = image(20, 10);
        landscape.setPixel(5, 0, Color.RED);
        assertEquals(Color.RED, ImageToolbox.processImage(landscape, 10, true, 0).getPixel(0, 0));
        Bitmap portrait = image(10, 20);
        portrait.setPixel(0, 1, Color.RED); // 20 / 3 - 10 / 2
        assertEquals(Color.RED, ImageToolbox.processImage(portrait, 10, true, 0).getPixel(0, 0));
    }

    private static Bitmap image(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
