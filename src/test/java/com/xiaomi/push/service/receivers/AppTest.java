/*
 * Checks under Robolectric that running a_2, built from a new NetworkStatusReceiver and the
 * application context, leaves that same context in the receiver's lastContext.
 */
package com.xiaomi.push.service.receivers;

import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app part's Xiaomi push runnable, in its own package. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void xiaomiRunnableReachesNetworkStatusReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkStatusReceiver receiver = new NetworkStatusReceiver();
        new a_2(receiver, context).run();
        // assertSame requires the identical instance, not just an equal one.
        assertSame(context, receiver.lastContext);
    }
}
