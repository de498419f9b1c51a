/*
 * Wraps the WecanApi endpoints and turns each result into one HttpCallBack call. Each public
 * method builds a Call, enqueues it and returns at once; the answer arrives later on the main
 * thread through the callback executor set in RetrofitComponent. loginApi and regBindApi share
 * callApi, while bindApi, authSendApi and callAuthCodeApi repeat the same rules inline. An
 * unsuccessful HTTP code, an empty body or a nonzero status becomes onFail, and status 0 becomes
 * onSuccess with the parsed response. isAuthApi adds a rule of its own based on the returned
 * mobile.
 */
package com.fenranix.auth.api;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiComponent {
    /**
     * The status the server uses for success. Any other status goes to onFail with the response
     * message.
     */
    private static final int API_RESPONSE_SUCCESS = 0;
    private WecanApi mWecanApi;


    /**
     * Each instance makes its own WecanApi proxy, but all of them share the single Retrofit and
     * OkHttp client from RetrofitComponent.
     */
    public ApiComponent() {
        mWecanApi = RetrofitComponent.getInstance().create(WecanApi.class);
    }


    /**
     * The lock only covers building and enqueueing the call; the response is handled later,
     * outside the lock.
     */
    public synchronized void loginApi(@NonNull final JsonObject jsonObject, @NonNull final HttpCallBack httpCallBack) {
        final Call<LoginResponse> call = mWecanApi.getLoginResponse(jsonObject);
        callApi(call, httpCallBack);
    }

    public synchronized void regBindApi(@NonNull final JsonObject jsonObject, @NonNull final HttpCallBack httpCallBack) {
        final Call<LoginResponse> call = mWecanApi.getRegBindResponse(jsonObject);
        callApi(call, httpCallBack);
    }

    public synchronized void isAuthApi(@NonNull final JsonObject jsonObject, @NonNull final HttpCallBack httpCallBack) {
        Call<IsAuthResponse> call = mWecanApi.getIsAuthResponse(jsonObject);
        call.enqueue(new Callback<IsAuthResponse>() {
            @Override
            public void onResponse(Call<IsAuthResponse> call, Response<IsAuthResponse> response) {
                if (response.isSuccessful()) {
                    IsAuthResponse isAuthResponse = response.body();
                    if (null == isAuthResponse ) {
                        httpCallBack.onFail("Response body is null");
                        return;
                    }
                    // A non-empty mobile counts as success whatever the status, so status 1 with a
                    // mobile set still reaches onSuccess. With no mobile, only status 0 succeeds.
                    String responseMobile = isAuthResponse.getResponsemobile();
                    if (! StringUtils.isEmpty(responseMobile)) {
                        httpCallBack.onSuccess(isAuthResponse);
                    } else if (isAuthResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(isAuthResponse);
                    } else {
                        String errorMessage = isAuthResponse.getResponseMessage();
                        httpCallBack.onFail(errorMessage);
                    }
                } else {
                    // Only this method adds response.toString() to the HTTP failure text; the
                    // others send a fixed message.
                    httpCallBack.onFail("Api response fail = " + response.toString());
                }
            }

            @Override
            public void onFailure(Call<IsAuthResponse> call, Throwable t) {
                // Network errors, timeouts and body conversion errors arrive here, and the
                // callback gets the throwable's text.
                httpCallBack.onFail(t.toString());
            }
        });
    }

    /**
     * Follows the same outcome rules as callApi, applied to a CommonResponse.
     */
    public synchronized void bindApi(@NonNull final JsonObject jsonObject, @NonNull final HttpCallBack httpCallBack) {
        Call<CommonResponse> call = mWecanApi.getBindResponse(jsonObject);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful()) {
                    CommonResponse commonResponse =  response.body();
                    if (null == commonResponse) {
                        httpCallBack.onFail("Response body is null");
                        return;
                    }
                    if (commonResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(commonResponse);
                    } else {
                        String errorMessage = commonResponse.getResponseMessage();
                        httpCallBack.onFail(errorMessage);
                    }
                }else {
                    httpCallBack.onFail("Api response fail");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                httpCallBack.onFail(t.toString());
            }
        });

    }

    /**
     * UnBindPhoneActivity uses this to request an SMS code. The outcome rules match bindApi.
     */
    public synchronized void authSendApi(@NonNull final JsonObject jsonObject, @NonNull final HttpCallBack httpCallBack) {
        Call<CommonResponse> call = mWecanApi.getAuthSendResponse(jsonObject);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful()) {
                    CommonResponse commonResponse =  response.body();
                    if (null == commonResponse) {
                        httpCallBack.onFail("Response body is null");
                        return;
                    }
                    if (commonResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(commonResponse);
                    } else {
                        String errorMessage = commonResponse.getResponseMessage();
                        httpCallBack.onFail(errorMessage);
                    }
                }else {
                    httpCallBack.onFail("Api response fail");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                httpCallBack.onFail(t.toString());
            }
        });
    }

    /**
     * UnBindPhoneActivity treats onSuccess here as the code being accepted.
     */
    public synchronized void callAuthCodeApi(@NonNull final JsonObject jsonObject, @NonNull final HttpCallBack httpCallBack) {
        Call<CommonResponse> call = mWecanApi.getAuthCodeResponse(jsonObject);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful()) {
                    CommonResponse commonResponse = response.body();
                    if (null == commonResponse) {
                        httpCallBack.onFail("Response body is null");
                        return;
                    }
                    if (commonResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(commonResponse);
                    } else {
                        String errorMessage = commonResponse.getResponseMessage();
                        httpCallBack.onFail(errorMessage);
                    }
                } else {
                    httpCallBack.onFail("Api response fail");
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                httpCallBack.onFail(t.toString());
            }
        });
    }



    /**
     * Exactly one of onResponse and onFailure runs for each call, and every branch below makes
     * exactly one HttpCallBack call, so a caller always gets a single answer.
     */
    private synchronized void callApi(Call<LoginResponse> call, @NonNull final  HttpCallBack httpCallBack) {
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse loginResponse =  response.body();
                    // A 2xx reply with no body, such as a 204, still ends in onFail.
                    if (null == loginResponse) {
                        httpCallBack.onFail("Response body is null");
                        return;
                    }
                    if (loginResponse.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(loginResponse);
                    } else {
                        String errorMessage = loginResponse.getResponseMessage();
                        httpCallBack.onFail(errorMessage);
                    }
                }else {
                    httpCallBack.onFail("Api response fail");
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                httpCallBack.onFail(t.toString());
            }
        });
    }
}
