/*
 * Declares the Retrofit calls the app makes. Register and login post JSON bodies and return a
 * LoginResponse, and change-password carries the token in the Authorization header. The remaining
 * calls are plain GETs or JSON posts, mapped by Gson onto the model classes.
 */
package com.nortadex.ranguniaonline;

import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/** The REST server's endpoints, relative to ApiClient's base URL. */
public interface ApiService {
    @POST("register")
    Call<LoginResponse> registerUser(@Body JsonObject body);

    @POST("login")
    Call<LoginResponse> loginUser(@Body JsonObject body);

    @GET("mobile-update")
    Call<AppUpdateResponse> checkMobileUpdate();

    @POST("check-subscription")
    Call<SubscriptionCheckResponse> checkSubscription(@Body JsonObject body);

    @GET("whatsapp-number")
    Call<JsonObject> getWhatsappNumber();

    /**
     * Form-encoded, so user_id and device_id go as form fields rather than in a JSON body as the
     * other posts do.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<ApiResponse> logoutUser(@Field("user_id") int userId, @Field("device_id") String deviceId);

    @POST("change-password")
    Call<ApiResponse> changePassword(@Header("Authorization") String token, @Body JsonObject body);

    @GET("categories-with-channels")
    Call<ApiResponse> getCategoriesWithChannels();

    @GET("packages")
    Call<List<PackageModel>> getPackages();

    @POST("buy-package")
    Call<SubscriptionResponse> buyPackage(@Body JsonObject body);
}
