/*
 * Turns every broadcast it is registered for into one call of receivedBroadcast and ignores the
 * intent's content.
 */
package com.pribeza.googlebillingjavaversion.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Hears Google Play's "purchases updated" broadcast and tells the listener.
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, received broadcasts do nothing.
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
