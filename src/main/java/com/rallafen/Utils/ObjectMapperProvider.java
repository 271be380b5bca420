/*
 * Guice calls get to build the mapper the app uses for JSON, and each call creates a new one.
 */
package com.rallafen.Utils;

import android.graphics.Bitmap;

import com.google.inject.Provider;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;

/**
 * Bitmaps are written with ImageToBase64Serializer; unknown JSON fields are skipped.
 */
public class ObjectMapperProvider implements Provider< ObjectMapper > {

    @Override public ObjectMapper get() {
        // The name and version only identify the module to Jackson.
        final SimpleModule module = new SimpleModule( "ImageToBase64", new Version( 1, 0, 0, null ) );
        module.addSerializer( Bitmap.class, new ImageToBase64Serializer() );
        final ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.registerModule( module );
        // Without this setting, a server field that no class maps would make reading fail with an
        // exception.
        objectMapper.configure( DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false );
        return objectMapper;
    }
}
