/*
 * Serializes a Placeholder with the injected ObjectMapper, reads the JSON back as a tree and
 * checks each field under its short name. It then maps the tree back to a Placeholder. The size
 * check makes any extra or missing field fail.
 */
package com.rallafen.Data;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.alritec.android.TestServer;

import java.util.Arrays;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The placeholder goes out under its short names, the URI as "asset", sizes 10 unless set. */
@RunWith(RobolectricTestRunner.class)
public class PlaceholderTest {

    @Test
    public void writesItsShortNames() throws Exception {
        User bob = new User();
        bob.setId("7");
        Placeholder placeholder = new Placeholder();
        placeholder.setTimestamp(5);
        placeholder.setUri(Uri.parse("file:///sdcard/Pictures/Wink/5.jpg"));
        placeholder.setCaption("Hi");
        placeholder.setFeaturedUsers(Arrays.asList(bob));
        ObjectMapper json = TestServer.injector().getInstance(ObjectMapper.class);
        JsonNode node = json.readTree(json.writeValueAsString(placeholder));

        // Six fields: ts, w, h, asset, comment and feat. w and h were never set and come out as
        // 10.
        assertEquals(6, node.size());
        assertEquals(5, node.get("ts").getLongValue());
        assertEquals(10, node.get("w").getIntValue());
        assertEquals(10, node.get("h").getIntValue());
        assertEquals("file:///sdcard/Pictures/Wink/5.jpg", node.get("asset").getTextValue());
        assertEquals("Hi", node.get("comment").getTextValue());
        // feat holds the featured users as objects that carry at least their id.
        assertEquals("7", node.get("feat").get(0).get("id").getTextValue());
        // Reading the tree back gives an equal Uri, so the asset string maps back to a Uri.
        assertEquals(placeholder.getUri(), json.readValue(node, Placeholder.class).getUri());
    }
}
