/*
 * Checks that CustomUpdateParser turns the update server's JSON into an UpdateEntity, both
 * returned and handed to a callback, for each updateStatus.
 */
package com.example.englishlearning.util;

import static org.junit.Assert.*;

import com.xuexiang.xupdate.entity.UpdateEntity;

import org.junit.Test;

public class CustomUpdateParserTest {
    /**
     * Only updateStatus changes; the other fields are fixed so every case can be checked against
     * the same values.
     */
    private static String json(int status) {
        return "{\"data\":{\"updateStatus\":" + status + ",\"versionCode\":3,\"versionName\":\"1.2\","
                + "\"modifyContent\":\"修复\",\"downloadUrl\":\"app.apk\",\"apkSize\":2048}}";
    }

    /** As the update library calls it: both forms; 0 no update, 1 ignorable, 2 forced. */
    @Test
    public void parsesUpdateStatus() throws Exception {
        CustomUpdateParser parser = new CustomUpdateParser();
        UpdateEntity[] async = new UpdateEntity[1];
        // For status 0 the returning form gives null, while the callback form still hands over an
        // entity marked as having no update.
        assertNull(parser.parseJson(json(0)));
        parser.parseJson(json(0), e -> async[0] = e);
        assertFalse(async[0].isHasUpdate());
        for (int status = 1; status <= 2; status++) {
            parser.parseJson(json(status), e -> async[0] = e);
            // Both results go through the same asserts, so the two forms must agree field by
            // field.
            for (UpdateEntity e : new UpdateEntity[]{parser.parseJson(json(status)), async[0]}) {
                assertTrue(e.isHasUpdate());
                assertEquals(status == 1, e.isIgnorable());
                assertEquals(status == 2, e.isForce());
                assertEquals(3, e.getVersionCode());
                assertEquals("1.2", e.getVersionName());
                assertEquals("修复", e.getUpdateContent());
                assertEquals(2048, e.getSize());
                // The file name "app.apk" from the JSON is expected back with the update server's
                // apk path in front of it.
                assertEquals("https://www.update-server.example:1110/api/update/apk/app.apk", e.getDownloadUrl());
            }
        }
    }
}
