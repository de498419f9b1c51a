package com.pribeza.googlebillingjavaversion.api;

import com.google.gson.JsonObject;
import com.pribeza.googlebillingjavaversion.api.response.GetData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Iab_Api {

    // sends a Google Play purchase to the server, which checks it and credits the account
    @POST("google")
    Call<GetData> getData(@Body JsonObject packet);
}
