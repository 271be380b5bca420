/*
 * Static helpers that load an image from a content or file URI, downscale it, turn it upright and
 * optionally crop it to a square. The URI overload of processImage makes two passes: the first
 * reads only the dimensions, and the second decodes with a coarse sample size. The bitmap overload
 * then applies the EXIF or MediaStore rotation and the exact scale in one matrix. computeRatio
 * serves both passes, keying on the shorter side when cropping and on the longer side otherwise.
 * getFileInGallery is a separate helper for creating a file in the public Pictures directory.
 */
package com.rallafen.Utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageToolbox {
    public static File getFileInGallery( final String filename ) throws IOException {
        File file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES ) +
                                      File.separator + "Wink", filename );

        // An existing file is returned untouched. Otherwise, missing parent folders and an empty
        // file are created, and an IOException from createNewFile reaches the caller.
        if ( !file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        return file;
    }

    private static String getRealPathFromURI( final Context context, final Uri contentUri ) {
        String path;
        // File URIs already hold the path. Any other scheme is resolved through the provider's
        // DATA column, using the first row.
        if ( contentUri.getScheme().equals( "file" )) {
            path = contentUri.getPath();
        }
        else {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query( contentUri, proj, null, null, null );
            try {
                int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
                cursor.moveToFirst();
                path = cursor.getString( column_index );
            }
            finally {
                cursor.close();
            }
        }
        return path;
    }

    private static int rotationForImage( final Context context, final Uri uri ) {
        int rotation = 0;
        try {
            String path = getRealPathFromURI(context, uri);
            // Throwing on a null path sends it into the same fallback as an unreadable EXIF block.
            if ( path == null ) {
                throw new Exception( "No path found" );
            }
            final ExifInterface exif = new ExifInterface( path );
            int exifOrientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
            rotation = exifOrientationToDegrees( exifOrientation );
        }
        catch ( Exception e ) {
            e.printStackTrace();
            // Fall back to the orientation stored by the media provider
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor c = context.getContentResolver().query( uri, projection, null, null, null );
            // A file URI, or a provider that gives no cursor, leaves the rotation at 0.
            if ( c != null ) {
                if ( c.moveToFirst()) {
                    rotation = c.getInt( 0 );
                }
                c.close();
            }
        }

        return rotation;
    }

    /**
     * Only the three rotations give degrees; mirrored and other codes give 0.
     */
    private static int exifOrientationToDegrees( final int exifOrientation ) {
        int degrees = 0;
        if ( exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ) {
            degrees = 90;
        } else if ( exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ) {
            degrees = 180;
        } else if ( exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ) {
            degrees = 270;
        }

        return degrees;
    }

    public static Bitmap processImage( final Bitmap original, final int targetSide, final boolean crop, final int rotation ) {
        final Matrix matrix = new Matrix();
        if ( rotation != 0 ) {
            matrix.postRotate( rotation );
        }

        int width = original.getWidth();
        int height = original.getHeight();

        final float ratio = computeRatio( width, height, targetSide, crop );

        int preWidth = width;
        int preHeight = height;
        int x = 0;
        int y = 0;

        // A ratio of 1 or less leaves the size alone, so small images are never enlarged. For
        // example, a decoded 1200x900 image with crop and target 500 gives 900/500 = 1.8, and the
        // 900x900 square is scaled by 1/1.8 to 500x500.
        if ( ratio > 1 ) {
            matrix.postScale( 1 / ratio, 1 / ratio );
        }
        // The offsets are worked out on the stored pixels before rotation. A landscape square is
        // centred across the width, while a portrait square is centred at one third of the height
        // and clamped at 0. For example, 500x1500 gives y = 500 - 250 = 250, so the square covers
        // rows 250 to 750.
        if ( crop ) {
            preWidth = Math.min( width, height );
            preHeight = preWidth;
            if ( width > height ) {
                x = (width - height) / 2;
            }
            else {
                 y = (int) (height * ( 1d / 3d ) - width * ( 1d / 2d ));
                 y = Math.max( 0, y );
            }
        }

        return Bitmap.createBitmap( original, x, y, preWidth, preHeight, matrix, true );
    }

    /**
     * Returns null when the URI cannot be opened, and processImage then returns null.
     */
    private static InputStream getStream( final Context context, final Uri uri ) {
        InputStream input = null;
        try {
             input = context.getContentResolver().openInputStream( uri );

        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }
        return input;
    }

    public static Bitmap processImage( final Context context, final Uri uri, final int targetSide, final boolean keepRatio, final boolean crop ) {
        Bitmap bitmap = null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The first decode fills only outWidth and outHeight. Because that read uses up the
        // stream, it is reopened below.
        InputStream input = getStream( context, uri );
        if ( input != null ) {
            BitmapFactory.decodeStream( input, null, o );
            Closeables.closeQuietly( input );

            final int width = o.outWidth;
            final int height = o.outHeight;

            final float ratio = computeRatio( width, height, targetSide, crop );

            o.inJustDecodeBounds = false;
            // Truncation leaves the fractional part to the matrix: a ratio of 2.7 decodes at a
            // sample size of 2, and the bitmap overload scales the rest.
            o.inSampleSize = (int) ratio;
            // RGB_565 uses two bytes a pixel and no alpha channel.
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inDither = false;
            o.inScaled = false;

            input = getStream( context, uri );
            Bitmap original = BitmapFactory.decodeStream( input, null, o );
            Closeables.closeQuietly( input );
            if ( original != null ) {
                final int rotation = rotationForImage( context, uri );

                bitmap = processImage( original, targetSide, crop, rotation );
            }
        }

        return bitmap;
    }

    /**
     * Cropping keys on the shorter side so that the square ends up targetSide wide; otherwise the
     * longer side is fitted. For example, 1000x3000 with target 500 gives 2 when cropping and 6
     * when not.
     */
    private static float computeRatio( final int width, final int height, final int targetSide, final boolean crop ) {
        float ratio;
        if ( crop ) {
            ratio = (float) Math.min( height, width ) / (float) targetSide;
        }
        else {
            ratio = (float) Math.max( height, width ) / (float) targetSide;
        }
        return ratio;
    }
}
