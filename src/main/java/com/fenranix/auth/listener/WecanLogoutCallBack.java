/*
 * Notifies the host that logout finished; only success is reported.
 */
package com.fenranix.auth.listener;

public interface WecanLogoutCallBack {
    void onSuccess();
}
