/*
 * Host-side receiver for SDK results: login success, login failure, and account binding success.
 */
package com.fenranix.auth.listener;

import com.fenranix.auth.parameter.AccountInfo;
import com.fenranix.auth.parameter.BindInfo;

public interface WecanLoginCallBack {

    void onLoginSuccess(AccountInfo accountInfo);

    void onFail(String message);

    void onBindAccountSuccess(BindInfo bindInfo);
}
