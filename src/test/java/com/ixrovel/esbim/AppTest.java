/*
 * Builds WXEntryActivity through its whole lifecycle and checks it is still open; getActivityInfo
 * throws NameNotFoundException when the manifest does not declare it, which fails the test.
 */
package com.ixrovel.esbim;

import static org.junit.Assert.assertFalse;

import android.content.ComponentName;

import com.ixrovel.esbim.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void wxEntryActivityIsDeclaredAndStarts() throws Exception {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        activity.getPackageManager().getActivityInfo(new ComponentName(activity, WXEntryActivity.class), 0);
        assertFalse(activity.isFinishing());
    }
}
