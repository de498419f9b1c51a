/*
 * Reports whether a phone verification succeeded, or why it failed.
 */
package com.fenranix.auth.listener;

public interface PhoneVerifyCallBack {
    void onSuccess();

    void onFail(String message);
}
