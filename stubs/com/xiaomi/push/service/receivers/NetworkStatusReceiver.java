// Stand-in for the Xiaomi push SDK's network receiver (not served by any registry): a() records the
// context it was handed, which is all the project's runnable relies on.
package com.xiaomi.push.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusReceiver extends BroadcastReceiver {
    public Context lastContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        new Thread(new a_2(this, context)).start();
    }

    public void a(Context context) {
        lastContext = context;
    }
}
