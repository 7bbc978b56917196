/*
 * Declares the server's HTTP endpoints as a Retrofit interface whose relative api/ paths resolve
 * against the base URL of the Retrofit instance that creates it. Each method returns a Call that
 * the caller enqueues or executes.
 */
package com.beltalor.livetvzon.data;

import com.beltalor.livetvzon.model.AppConfigResponse;
import com.beltalor.livetvzon.model.AppUpdateResponse;
import com.beltalor.livetvzon.model.CategoryResponse;
import com.beltalor.livetvzon.model.HomeResponse;
import com.beltalor.livetvzon.model.NotificationResponse;
import com.beltalor.livetvzon.model.SportsResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Sends device_id as a form-encoded POST body. The raw ResponseBody is enough because
     * BaseActivity only checks the HTTP status.
     */
    @POST("api/ping.php")
    @FormUrlEncoded
    Call<ResponseBody> updateActiveStatus(@Field("device_id") String deviceId);

    @GET("api/get_app_settings.php")
    Call<AppConfigResponse> getAppSettings();

    @GET("api/home.php")
    Call<HomeResponse> getHomeData();

    @GET("api/sports_channels.php")
    Call<SportsResponse> getSportsChannels();

    @GET("api/get_categories.php")
    Call<CategoryResponse> getCategories();

    /**
     * category_id is appended as a query parameter, e.g.
     * api/get_channels_by_category.php?category_id=5. The reply parses into the same
     * SportsResponse type as the sports list.
     */
    @GET("api/get_channels_by_category.php")
    Call<SportsResponse> getCategoryChannels(@Query("category_id") int categoryId);

    @GET("api/get_notifications.php")
    Call<NotificationResponse> getNotifications();

    @GET("api/check_update.php")
    Call<AppUpdateResponse> checkUpdate();
}
