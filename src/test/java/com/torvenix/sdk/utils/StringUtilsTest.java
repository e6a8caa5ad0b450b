/*
 * Checks that StringUtils.encode is undone by both decode and transform, that null passes through
 * as null, and that decode returns plain stored values unchanged.
 */
package com.torvenix.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void decodeReversesEncode() {
        // The cases cover empty input, non-ASCII text, reserved URL characters and a newline.
        for (String s : new String[]{"", "alice", "密码 p@ss:1/2+3=", "a\nb"}) {
            assertEquals(s, StringUtils.decode(StringUtils.encode(s)));
            assertEquals(s, StringUtils.transform(StringUtils.encode(s)));
        }
        // Encoding must change the text, so a round-trip through an identity function would not
        // pass.
        assertNotEquals("alice", StringUtils.encode("alice"));
        assertNull(StringUtils.encode(null));
        assertNull(StringUtils.decode(null));
        assertEquals("", StringUtils.nullToEmpty(null));
    }

    @Test
    public void decodeLeavesValuesStoredRawUnchanged() {
        // BmUserPrefs.saveToken stores the token without encoding; its readers decode it.
        assertEquals("tok-1a2b.c3", StringUtils.decode("tok-1a2b.c3"));
        // A plain word must also pass through decode unchanged, like the raw token above.
        assertEquals("test", StringUtils.decode("test"));
    }
}
