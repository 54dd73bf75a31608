package com.xiaomi.push.service.receivers;

import android.content.Context;

/**
 * Captures the receiver and context so a.a(a_6) runs later, on whichever thread runs this.
 */
class a_2 implements Runnable {

    final NetworkStatusReceiver a;
    final Context a_6;

    a_2(NetworkStatusReceiver receiver, Context context) {
        this.a = receiver;
        this.a_6 = context;
    }

    @Override
    public void run() {
        a.a(a_6);
    }
}
