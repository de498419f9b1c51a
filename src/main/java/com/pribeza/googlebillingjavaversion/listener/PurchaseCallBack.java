/*
 * The two outcomes a purchase reports back to the game.
 */
package com.pribeza.googlebillingjavaversion.listener;

public interface PurchaseCallBack {
    void onSuccess();

    void onFail();
}
