/*
 * Jackson serializer that writes a bitmap as the object {"file": "<base64>"}, where the string is
 * a JPEG encoding at quality 75.
 */
package com.rallafen.Utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class ImageToBase64Serializer extends JsonSerializer< Bitmap > {
    public final static int TARGET_SIDE = 900;
    public final static int TARGET_QUALITY = 75;

    @Override public void serialize( final Bitmap bitmap, final JsonGenerator jgen, final SerializerProvider provider ) throws IOException {
        jgen.writeStartObject();
        jgen.writeStringField( "file", serializeFile( bitmap ));
        jgen.writeEndObject();
    }

    private String serializeFile( final Bitmap bitmap ) {
        final ByteArrayOutputStream bas = new ByteArrayOutputStream();
        bitmap.compress( Bitmap.CompressFormat.JPEG, TARGET_QUALITY, bas );
        // The bitmap is recycled here, so the caller's bitmap cannot be drawn or serialized again
        // after this call.
        bitmap.recycle();
        // DEFAULT wraps the output with line breaks.
        return Base64.encodeToString( bas.toByteArray(), Base64.DEFAULT );
    }
}
