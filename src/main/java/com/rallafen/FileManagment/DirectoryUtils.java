/*
 * Finds a folder named Evertale inside the shared public pictures directory and creates new, empty
 * JPEG files in it, named by the current time. The new file can be returned as a File or as a file
 * Uri.
 */
package com.rallafen.FileManagment;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DirectoryUtils {

    private File mediaStorageDir;

    public DirectoryUtils(){
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Evertale");
    }

    public File getEvertaleDirectory(){
        return mediaStorageDir;
    }

    public File createNewImageFile() throws IOException{
        Log.d(DirectoryUtils.class.getSimpleName(),"path is: "+mediaStorageDir.getPath());
        File mediaFile;
        // The name is IMG_ followed by the current time in milliseconds, so two calls in the same
        // millisecond get the same path, and createNewFile then leaves the existing file as it is.
        mediaFile = new File(mediaStorageDir.getPath()+File.separator+
                "IMG_"+ System.currentTimeMillis() + ".jpg");
        // The folder has to exist before createNewFile, which throws IOException when the parent
        // directory is missing.
        mediaStorageDir.mkdirs();
        mediaFile.createNewFile();
        return mediaFile;
    }

    public Uri createUri() throws IOException{
        return Uri.fromFile(createNewImageFile());
    }
}
