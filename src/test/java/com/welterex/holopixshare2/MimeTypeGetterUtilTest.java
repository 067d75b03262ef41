/*
 * Checks that both helpers accept a File or a bare name. An upper-case "JPG" in a name with spaces
 * and parentheses still reads as image/jpeg, and "h4v" counts as video. An unknown extension gives
 * "file/unknown" and is not video.
 */
package com.welterex.holopixshare2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MimeTypeGetterUtilTest {
    @Test
    public void videoTypeOfImageVideoH4vAndUnknown() {
        assertEquals("image/jpeg", MimeTypeGetterUtil.getVideoType(new File("/DCIM/Cat (1).JPG")));
        assertEquals("video/mp4", MimeTypeGetterUtil.getVideoType("My-Clip.mp4"));
        assertEquals("video/h4v", MimeTypeGetterUtil.getVideoType("holo.h4v"));
        assertEquals("file/unknown", MimeTypeGetterUtil.getVideoType("notes.xyz"));
    }

    @Test
    public void checkIsVideoOfImageVideoH4vAndUnknown() {
        assertFalse(MimeTypeGetterUtil.checkIsVideo(new File("/DCIM/Cat (1).JPG")));
        assertTrue(MimeTypeGetterUtil.checkIsVideo("My-Clip.mp4"));
        assertTrue(MimeTypeGetterUtil.checkIsVideo("holo.h4v"));
        assertFalse(MimeTypeGetterUtil.checkIsVideo("notes.xyz"));
    }
}
