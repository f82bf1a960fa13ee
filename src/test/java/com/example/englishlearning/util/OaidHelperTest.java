/*
 * Checks that OaidHelper hands exactly one non-empty OAID to its listener.
 */
package com.example.englishlearning.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {
    @Test
    public void handsOaidToListener() {
        List<String> ids = new ArrayList<>();
        new OaidHelper(ids::add).getDeviceIds(RuntimeEnvironment.getApplication());
        // The count is read right after the call, so the id must be delivered before getDeviceIds
        // returns.
        assertEquals(1, ids.size());
        assertFalse(ids.get(0).isEmpty());
    }
}
