/*
 * Declares the server endpoints as Retrofit POST calls. Each one sends its JsonObject as the JSON
 * body to a path relative to the base URL, and Gson turns the reply into the declared response
 * type.
 */
package com.fenranix.auth.api;

import com.google.gson.JsonObject;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.IsAuthResponse;
import com.fenranix.auth.api.response.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface WecanApi {

    /**
     * login and regbind both return LoginResponse, which lets ApiComponent handle both through
     * callApi.
     */
    @POST("login")
    Call<LoginResponse> getLoginResponse(@Body JsonObject jsonObject);

    @POST("regbind")
    Call<LoginResponse> getRegBindResponse(@Body JsonObject jsonObject);

    @POST("bind")
    Call<CommonResponse> getBindResponse(@Body JsonObject jsonObject);

    @POST("isauth")
    Call<IsAuthResponse> getIsAuthResponse(@Body JsonObject jsonObject);

    @POST("auth_send")
    Call<CommonResponse> getAuthSendResponse(@Body JsonObject jsonObject);

    @POST("auth_code")
    Call<CommonResponse> getAuthCodeResponse(@Body JsonObject jsonObject);
}
