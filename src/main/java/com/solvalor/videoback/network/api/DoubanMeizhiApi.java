/*
 * Describes one Retrofit GET of show.htm that returns an unparsed body through a plain Call.
 */
package com.solvalor.videoback.network.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DoubanMeizhiApi {

  @GET("show.htm") Call<ResponseBody> getDoubanMeizi(
      @Query("cid") int cid, @Query("pager_offset") int pager_offset);
}
