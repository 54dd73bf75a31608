package com.xiaomi.push.service.receivers;

import android.content.Context;

/**
 * Captures the receiver and context so receiver.a(context) runs later, on whichever thread runs this.
 */
class a_2 implements Runnable {

    final NetworkStatusReceiver receiver;
    final Context context;

    a_2(NetworkStatusReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        receiver.a(context);
    }
}
