package com.ixrovel.esbim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.ComponentName;
import android.content.Context;

import com.ixrovel.esbim.wxapi.WXEntryActivity;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void wxEntryActivityIsDeclaredAndStarts() throws Exception {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        activity.getPackageManager().getActivityInfo(new ComponentName(activity, WXEntryActivity.class), 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void xiaomiRunnableReachesNetworkStatusReceiver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkStatusReceiver receiver = new NetworkStatusReceiver();
        // a_2 is package-private: reach it the way the receiver's package does.
        Constructor<?> c = Class.forName("com.xiaomi.push.service.receivers.a_2")
                .getDeclaredConstructor(NetworkStatusReceiver.class, Context.class);
        c.setAccessible(true);
        ((Runnable) c.newInstance(receiver, context)).run();
        assertSame(context, receiver.lastContext);
    }
}
