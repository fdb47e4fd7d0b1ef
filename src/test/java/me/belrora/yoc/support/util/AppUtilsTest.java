/*
 * Checks under Robolectric that a saved keyboard height reads back and that encodePath escapes a
 * raw space but leaves existing escapes and the query alone.
 */
package me.belrora.yoc.support.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void savedKeyboardHeightIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing stored yet: the in-memory height, not a NumberFormatException.
        int initial = AppUtils.getKeyboardHeight(context);
        // Adding 200 makes the saved value differ from the first read, so the check passes only if
        // the save took effect.
        AppUtils.saveKeyboardHeight(context, initial + 200);
        assertEquals(initial + 200, AppUtils.getKeyboardHeight(context));
    }

    @Test
    public void aDownloadLinkKeepsItsQueryAndItsEscapes() {
        // %2F and %20 must come back as they are, not escaped a second time into %252F or %2520.
        assertEquals("https://cdn.example.com/files/new%20app.apk?token=a%2Fb&v=2",
                AppUtils.encodePath("https://cdn.example.com/files/new%20app.apk?token=a%2Fb&v=2"));
        assertEquals("https://cdn.example.com/files/new%20app.apk", AppUtils.encodePath("https://cdn.example.com/files/new app.apk"));
    }
}
