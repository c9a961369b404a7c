/*
 * Declares one Retrofit GET of path 819-1 that sends paging, type, showapi_appid and showapi_sign
 * as query strings.
 */
package com.solvalor.videoback.network.api;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface HuaBanMeiziApi {

  @GET("819-1")
  Observable<ResponseBody> getHuaBanMeizi(
      @Query("num") String num,
      @Query("page") String page,
      @Query("showapi_appid") String Showapi_appid,
      @Query("type") String type,
      @Query("showapi_sign") String Showapi_sign);
}
