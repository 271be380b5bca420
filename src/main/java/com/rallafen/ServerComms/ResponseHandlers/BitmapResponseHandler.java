package com.rallafen.ServerComms.ResponseHandlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * Decodes the body as an image; null when it cannot be decoded.
 */
public class BitmapResponseHandler implements ResponseHandler<Bitmap> {

    public Bitmap handleResponse(HttpResponse httpResponse) throws IOException {
        return BitmapFactory.decodeStream(new InputStreamHandler().handleResponse(httpResponse));
    }
}
