/*
 * Delivers an API call's outcome: a result object, or an error message.
 */
package com.fenranix.auth.listener;

public interface HttpCallBack {

    void onSuccess(Object object);
    void onFail(String error);
}
