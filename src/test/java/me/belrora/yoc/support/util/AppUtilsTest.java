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
        AppUtils.saveKeyboardHeight(context, initial + 200);
        assertEquals(initial + 200, AppUtils.getKeyboardHeight(context));
    }
}
