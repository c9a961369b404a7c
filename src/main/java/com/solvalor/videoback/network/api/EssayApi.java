/*
 * Declares Retrofit endpoints for login, registration, passwords, version checks, install stats,
 * assignments, feed posts, comments, profiles, uploads and feedback. Each path is relative to the
 * base URL of whatever Retrofit instance builds it. Every method returns an RxJava Observable of
 * the raw ResponseBody, so that Retrofit instance needs an RxJava call adapter and each caller
 * parses the body itself. No request goes out until the Observable is subscribed. GET methods put
 * their arguments in the query string, while the methods marked FormUrlEncoded send theirs as form
 * fields in the POST body.
 */
package com.solvalor.videoback.network.api;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Every argument is a String, including ids, page numbers, page sizes and flags such as choice, so
 * callers convert numbers themselves and the server receives them as text. The paged lists take
 * currentpage and maxresult. Some Java parameter names differ from the names sent: register sends
 * wechatId as password, praiseFeedApi sends id as feedid, checkVersionApi sends stype as
 * clientType, and upLoadReportApi sends audio as url. The annotation string, not the Java name,
 * decides what the server sees. Retrofit leaves out any query or field whose value is null instead
 * of sending it empty.
 */
public interface EssayApi {

  //登录：传手机号、密码MD5、会议id、机型
  @FormUrlEncoded @POST("common/loginBytype") Observable<ResponseBody> login(
      @Field("mobilenum") String phone, @Field("md5pwd") String passWord,
      @Field("meetid") String meetid, @Field("phonemodel") String model);

  //注册
  @FormUrlEncoded @POST("common/regBymobilenum2") Observable<ResponseBody> register(
      @Field("mobilenum") String phone, @Field("password") String wechatId,
      @Field("meetid") String meetid, @Field("username") String name,
      @Field("headimage") String headImage);

  //修改密码
  @FormUrlEncoded @POST("updatePassword") Observable<ResponseBody> changePwd(
      @Field("userid") String userid, @Field("pwd") String pwd, @Field("oldpwd") String oldpwd);

  //检测版本信息
  @FormUrlEncoded @POST("checkUpVersionForProject") Observable<ResponseBody> checkVersionApi(
      @Field("clientType") String stype, @Field("project") String project);

  //安装统计api
  @GET("installStats") Observable<ResponseBody> installStatsApi(
      @Query("fromway") String fromway, @Query("mac") String mac,
      @Query("versionNum") String versionNum, @Query("clientType") String clientType);

  //获取活动作业列表
  @GET("common/findHomeReportList") Observable<ResponseBody> getEssayApi(
      @Query("meetid") String meetid, @Query("currentpage") String currentpage,
      @Query("maxresult") String maxresult, @Query("type") String type);

  //根据id获取作业详情
  @GET("common/findReportListById") Observable<ResponseBody> getEssayDetailApi(
      @Query("rid") String rid, @Query("userid") String userid, @Query("meetid") String meetid);

  //根据id获取作业评论信息
  @GET("common/findReportCommentById") Observable<ResponseBody> getMyMessageApi(
      @Query("userid") String userid, @Query("rid") String rid,
      @Query("currentpage") String currentpage, @Query("maxresult") String maxresult);

  //作业评论信息
  @FormUrlEncoded @POST("common/commentReport2") Observable<ResponseBody> sendMessageApi(
      @Field("userid") String userid, @Field("meetid") String meetid, @Field("rid") String rid,
      @Field("content") String content);

  //获取收藏作业
  @GET("common/findFavReportList") Observable<ResponseBody> getCollectApi(
      @Query("userid") String userid, @Query("meetid") String meetid,
      @Query("currentpage") String currentpage, @Query("maxresult") String maxresult);

  //获取随想分页
  @GET("common/showFeedInfosByMeetid") Observable<ResponseBody> getFeedApi(
      @Query("userid") String userid, @Query("meetid") String meetid, @Query("lang") String lang,
      @Query("moduletype") String moduletype, @Query("currentpage") String currentpage,
      @Query("maxresult") String maxresult);

  //获取我的随想
  @GET("common/showMyFeedInfosByMeetid") Observable<ResponseBody> getMyFeedApi(
      @Query("userid") String userid, @Query("meetid") String meetid, @Query("lang") String lang,
      @Query("moduletype") String moduletype, @Query("currentpage") String currentpage,
      @Query("maxresult") String maxresult);

  //编辑用户信息
  @FormUrlEncoded @POST("ucenter/fullUserInfonew") Observable<ResponseBody> editUserInfoApi(
      @Field("userid") String userid, @Field("meetid") String meetid,
      @Field("username") String username, @Field("position") String position,
      @Field("mobilenum") String mobilenum, @Field("company") String company,
      @Field("email") String email, @Field("county") String county, @Field("city") String city);

  //随想详情
  @GET("showFeedInfoByid") Observable<ResponseBody> feedDetailApi(
      @Query("id") String id, @Query("userid") String userid);

  //点赞随想
  @GET("ucenter/praiseFeed") Observable<ResponseBody> praiseFeedApi(
      @Query("feedid") String id, @Query("userid") String userid);

  //随想评论
  @FormUrlEncoded @POST("ucenter/feedinfoComment") Observable<ResponseBody> feedComment(
      @Field("userid") String userid, @Field("meetid") String meetid, @Field("feedid") String feedid,
      @Field("content") String content, @Field("followuserid") String followuserid,
      @Field("modeltype") String modeltype, @Field("lang") String lang);

  //发布随想
  @FormUrlEncoded @POST("common/feedPicInfo") Observable<ResponseBody> feedPublish(
      @Field("userid") String userid, @Field("meetid") String meetid,
      @Field("content") String content, @Field("pictures") String pictures,
      @Field("moduletype") String moduletype);

  //个人资料
  @GET("common/userinfo") Observable<ResponseBody> getUserInfoApi(
      @Query("id") String id, @Query("meetid") String meetid);

  //上传随想图片
  @FormUrlEncoded @POST("common/uploadImage") Observable<ResponseBody> upLoadImage(
      @Field("imagestr") String imagestr);

  //删除随想
  @FormUrlEncoded @POST("ucenter/deleteFeedInfo") Observable<ResponseBody> deleteFeed(
      @Field("id") String id);

  //上传头像
  @FormUrlEncoded @POST("ucenter/updateHeadimage") Observable<ResponseBody> upLoadHeadApi(
      @Field("userid") String userid, @Field("headimage") String headimage);

  //随想设置精彩
  @GET("ucenter/feedinfoChoice") Observable<ResponseBody> choiceFeedApi(
      @Query("feedid") String feedid, @Query("userid") String userid,
      @Query("choice") String choice);

  //上传媒体作业
  @FormUrlEncoded @POST("common/addMediaReport") Observable<ResponseBody> upLoadReportApi(
      @Field("meetid") String meetid, @Field("type") String type, @Field("title") String title,
      @Field("headimage") String headimage, @Field("content") String content,
      @Field("url") String audio);

  //意见反馈
  @GET("common/feedback") Observable<ResponseBody> feedbackApi(
      @Query("userid") String userid, @Query("content") String content);
}
