/*
 * Declares the server's HTTP endpoints for Retrofit, which builds the implementation: each method
 * names a path resolved against a base URL and returns an RxJava Observable that sends the request
 * when subscribed and emits the converted reply. Most calls take the Authorization token as an
 * argument on every call; login, getBannerList, getCode, forgetPassword and upload send none, and
 * getClassInfo passes a caller-built header map instead. Subscribers such as ApiCallback receive
 * failures through onError, where handleException maps them to an ApiException.
 */
package com.priradex.kouyu.priradex_sdk.http;

import com.priradex.kouyu.priradex_sdk.Constant;
import com.priradex.kouyu.priradex_sdk.bean.ActivityListWeb;
import com.priradex.kouyu.priradex_sdk.bean.AgoraInfo;
import com.priradex.kouyu.priradex_sdk.bean.AvatarPOJO;
import com.priradex.kouyu.priradex_sdk.bean.BannerList;
import com.priradex.kouyu.priradex_sdk.bean.BasePOJO;
import com.priradex.kouyu.priradex_sdk.bean.BrandLeakage;
import com.priradex.kouyu.priradex_sdk.bean.CheckPasswd;
import com.priradex.kouyu.priradex_sdk.bean.ClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.ClassStatusPOJO;
import com.priradex.kouyu.priradex_sdk.bean.Courseware;
import com.priradex.kouyu.priradex_sdk.bean.ExpenseLesson;
import com.priradex.kouyu.priradex_sdk.bean.FinishClass;
import com.priradex.kouyu.priradex_sdk.bean.FinishStar;
import com.priradex.kouyu.priradex_sdk.bean.LockInfo;
import com.priradex.kouyu.priradex_sdk.bean.LoginInfo;
import com.priradex.kouyu.priradex_sdk.bean.MyInfo;
import com.priradex.kouyu.priradex_sdk.bean.RankList;
import com.priradex.kouyu.priradex_sdk.bean.WaitClass;
import com.priradex.kouyu.priradex_sdk.bean.config;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * login carries its grant_type inside the path string, and login and getCode set a JSON content
 * type header; the other body methods leave the content type to the RequestBody the caller builds.
 */
public interface ApiStores {
    /**
     * Interface fields are implicitly public static final, so this value is read from Constant
     * once, when the interface is first initialized, and later changes to the server URL are not
     * seen here.
     */
    String API_SERVER_URL = Constant.getServerUrl();

    /**
     * 登录
     */
    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("login?grant_type=android-pl-student")
    Observable<LoginInfo> login(@Body RequestBody body);

    /**
     * get-banner
     */
    @GET("banner/list")
    Observable<BannerList> getBannerList(@Query("pos") int pos, @Query("topN") int topN);

    /**
     * 用户信息
     */
    @GET("p/user/info")
    Observable<MyInfo> getInfo(@Header("Authorization") String token);

    /**
     * getClassInfo
     */
    @GET("p/course/angle/class/info")
    Observable<ClassInfo> getClassInfo(@HeaderMap Map<String, String> headers, @Query("cls_rcd_id") int clsRcdId);

    /**
     * 更新用户信息
     */
    @POST("p/user/update")
    Observable<BasePOJO> updateInfo(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * Same token-plus-body shape as setPassword but at a different path; the body's fields are
     * built by the caller, since nothing here fixes them.
     */
    @POST("p/user/updatePassword")
    Observable<BasePOJO> updatePassword(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * 发送验证码
     */
    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("sms/send")
    Observable<BasePOJO> getCode(@Body RequestBody body);

    /**
     * 忘记密码
     */
    @POST("user/forgetPassword")
    Observable<BasePOJO> forgetPassword(@Body RequestBody body);

    /**
     * Paged like getWaitClassList, expenseHour and getRanking: current and size go out as query
     * values, and because they are ints they are always sent, including 0.
     */
    @GET("p/course/angle/finish/classList")
    Observable<FinishClass> getfinishClassList(@Header("Authorization") String token,
                                               @Query("current") int current, @Query("size") int size);

    /**
     * Differs from getfinishClassList only in its path and its WaitClass reply type.
     */
    @GET("p/course/angle/waiting/classList")
    Observable<WaitClass> getWaitClassList(@Header("Authorization") String token,
                                           @Query("current") int current, @Query("size") int size);


    /**
     * 配置
     */
    @GET("p/course/angle/class/config")
    Observable<config> getConfig(@Header("Authorization") String token);


    /**
     * 课堂状态
     */
    @GET("p/course/angle/class/info/status")
    Observable<ClassStatusPOJO> getClassStatus(@Header("Authorization") String token,
                                               @Query("cls_rcd_id") int clsRcdId);

    /**
     * 活动列表
     */
    @GET
    Observable<ActivityListWeb> getActivityList(@Url String url, @Header("Authorization") String token);

    /**
     * 品牌信息
     */
    @GET
    Observable<BrandLeakage> getBrandLeakage(@Url String url, @Header("Authorization") String token,
                                             @Query("client") String userCode);

    /**
     * checkPassword
     */
    @GET("p/user/checkPassword")
    Observable<CheckPasswd> checkPassword(@Header("Authorization") String token);

    /**
     * getCourseware
     */
    @GET("p/material/courseware")
    Observable<Courseware> getCourseware(@Header("Authorization") String token,
                                         @Query("mid") int mid);

    /**
     * uploadAvatar
     */
    @Multipart
    @POST("p/user/uploadAvatar")
    Observable<AvatarPOJO> uploadAvatar(@Header("Authorization") String token, @Part MultipartBody.Part file);

    /**
     * Posts to setPassword, a separate path from updatePassword; the caller decides which one
     * applies.
     */
    @POST("p/user/setPassword")
    Observable<BasePOJO> setPassword(@Header("Authorization") String token, @Body RequestBody body);

    @Multipart
    @POST
    Observable<Void> upload(@Url String url, @Part MultipartBody.Part file);

    /**
     * 获取声网token
     */
    @POST("p/agora/token")
    Observable<AgoraInfo> getAgoraToken(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * 加星
     */
    @POST("p/star/add")
    Observable<BasePOJO> addStar(@Header("Authorization") String token, @Body RequestBody body);

    /**
     * 个人排行榜
     */
    @GET("p/star/ranking/list")
    Observable<RankList> getRanking(@Header("Authorization") String token,
                                    @Query("type") int type, @Query("current") int current, @Query("size") int size);

    /**
     * Paged the same way as the class lists, with an ExpenseLesson reply.
     */
    @GET("p/class/hour/expense")
    Observable<ExpenseLesson> expenseHour(@Header("Authorization") String token,
                                          @Query("current") int current, @Query("size") int size);

    /**
     * Takes a token and a caller-built body and replies with a FinishStar model.
     */
    @POST("p/star/finish")
    Observable<FinishStar> finishStar(@Header("Authorization") String token,
                                      @Body RequestBody body);

    /**
     * A GET that reports a class entry through its classId query; only the BasePOJO status comes
     * back.
     */
    @GET("p/trace/enter/class")
    Observable<BasePOJO> enterClass(@Header("Authorization") String token,
                                    @Query("classId") int classId);

    /**
     * 锁屏设置
     */
    @POST("p/parent/lock/set")
    Observable<BasePOJO> setLock(@Header("Authorization") String token,
                                 @Body RequestBody body);

    /**
     * 锁屏校验
     */
    @POST("p/parent/lock/check")
    Observable<BasePOJO> checkLock(@Header("Authorization") String token,
                                   @Body RequestBody body);


    /**
     * 获取锁屏信息
     */
    @GET("p/parent/lock/info")
    Observable<LockInfo> getLockInfo(@Header("Authorization") String token);


    /**
     * 更新用户信息
     */
    @POST("p/user/angle/setUserInfo")
    Observable<BasePOJO> setUserInfo(@Header("Authorization") String token, @Body RequestBody body);
}
