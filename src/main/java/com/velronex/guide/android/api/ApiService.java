/*
 * Declares the backend's HTTP endpoints as Retrofit methods. RetrofitClient builds the
 * implementation with retrofit.create, resolving each relative path against its base URL and
 * parsing JSON with Gson. Each method only returns a Call, and nothing is sent until the caller
 * executes or enqueues it. Responses are wrapped in BaseResponse, with Void where the endpoint has
 * no payload; downloadApk instead yields raw bytes. No interceptor adds credentials, so session
 * endpoints take the token as an explicit Access-Token header argument, while registration, login,
 * code requests, password reset, wxBind, image upload and the APK download send none.
 */
package com.velronex.guide.android.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.Url;

import com.velronex.guide.android.model.entity.ConsumeData;
import com.velronex.guide.android.model.entity.HomeData;
import com.velronex.guide.android.model.entity.ImageData;
import com.velronex.guide.android.model.entity.OrderData;
import com.velronex.guide.android.model.entity.VelronexCoinData;
import com.velronex.guide.android.model.entity.SettingData;
import com.velronex.guide.android.model.entity.UserData;
import com.velronex.guide.android.model.request.AddOrderData;
import com.velronex.guide.android.model.request.CancelOrderData;
import com.velronex.guide.android.model.request.ChangePasswordData;
import com.velronex.guide.android.model.request.ChangePhoneNumberData;
import com.velronex.guide.android.model.request.MsgFeedbackData;
import com.velronex.guide.android.model.request.RegisterData;
import com.velronex.guide.android.model.request.ResetPasswordData;
import com.velronex.guide.android.model.request.WXBindData;
import com.velronex.guide.android.model.request.WXBindOnLoginData;
import com.velronex.guide.android.model.response.BaseResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

/**
 * API接口类
 */
public interface ApiService {

    //获取验证码
    @GET(value = "telephone/code")
    Call<BaseResponse<Void>> getVerificationCode(@Query(value = "telephone") String phoneNumber);

    //用户注册
    @POST(value = "user/register")
    Call<BaseResponse<UserData>> register(@Body RegisterData data);

    //微信绑定
    @PUT(value = "user/wxbind")
    Call<BaseResponse<UserData>> wxBind(@Body WXBindData data);

    //微信登录后微信绑定
    @PUT(value = "user/wxbindOnLogin")
    Call<BaseResponse<Void>> wxBindOnLogin(@Header(value = "Access-Token") String accessToken, @Body WXBindOnLoginData data);

    //手机号、验证码登录
    @GET(value = "login/telephone")
    Call<BaseResponse<UserData>> phoneCodeLogin(@Query(value = "telephone") String phoneNumber,
                                                @Query(value = "verificationCode") String verNum);

    //手机号、密码登录
    @FormUrlEncoded
    @POST(value = "login")
    Call<BaseResponse<UserData>> passwordLogin(@Field(value = "telephone") String phoneNumber,
                                               @Field(value = "password") String password);

    //微信登录
    @GET(value = "login/wx")
    Call<BaseResponse<UserData>> wxLogin(@Query(value = "code") String code, @Query(value = "platform") String platform);

    //注销登录
    @GET(value = "logout")
    Call<BaseResponse<Void>> logout(@Header(value = "Access-Token") String accessToken);

    //修改密码
    @PUT(value = "user/password")
    Call<BaseResponse<Void>> changePassword(@Header(value = "Access-Token") String accessToken,
                                            @Body ChangePasswordData data);

    //重置密码
    @PUT(value = "user/password/reset")
    Call<BaseResponse<Void>> resetPassword(@Body ResetPasswordData data);

    //修改手机号
    @PUT(value = "user/telephone")
    Call<BaseResponse<UserData>> changePhone(@Header(value = "Access-Token") String accessToken,
                                             @Body ChangePhoneNumberData data);

    //微信解绑
    @PUT(value = "user/wxunBind")
    Call<BaseResponse<Void>> wxUnbind(@Header(value = "Access-Token") String accessToken);

    //获取个人信息
    @GET(value = "user")
    Call<BaseResponse<UserData>> getUserData(@Header(value = "Access-Token") String accessToken);

    //上传用户头像
    @PUT(value = "user/headImagePath")
    Call<BaseResponse<ImageData>> uploadProfileImage(@Header(value = "Access-Token") String accessToken,
                                                     @Body MultipartBody file);
    //预约新订单
    @POST(value = "dinnerOrder")
    Call<BaseResponse<OrderData>>   addOrder(@Header(value = "Access-Token") String  accessToken ,@Body AddOrderData orderRequest);
    //获取订单列表
    @GET(value = "dinnerOrder")
    Call<BaseResponse<List<OrderData>>> fetchOrders( @Header(value = "Access-Token") String  accessToken ,  @Query(value = "datefrom") long startTime ,  @Query(value = "dateto") long endTime );
    /**
     * 消费记录数据
     *
     * @param accessToken 服务器返回的Token
     * @param days        时间类型
     * @param index       页码
     * @return 消费记录数据
     */
    @GET(value = "user/orderDetails")
    Call<BaseResponse<List<ConsumeData>>> fetchConsumeRecords(@Header(value = "Access-Token") String accessToken,
                                                              @Query(value = "dayTime") long days,
                                                              @Query(value = "pageIndex") long index);

    //取消订单
    @PUT(value = "dinnerOrder")
    Call<BaseResponse<Void>> cancelOrder(@Header(value = "Access-Token") String accessToken, @Body CancelOrderData data);

    //意见反馈
    @POST(value = "suggestion")
    Call<BaseResponse<Void>> submitFeedback(@Header(value = "Access-Token") String accessToken,
                                            @Body MsgFeedbackData data);

    //收益数据
    @GET(value = "user/velronexCoin")
    Call<BaseResponse<VelronexCoinData>> getVelronexCoinData(@Header(value = "Access-Token") String accessToken);

    /**
     * 首页列表数据
     *
     * @param accessToken 服务器返回的Token
     * @param pageIndex   下标
     * @return 首页列表数据
     */
    @GET(value = "articles")
    Call<BaseResponse<List<HomeData>>> fetchHomeList(@Header(value = "Access-Token") String accessToken,
                                                     @Query(value = "pageIndex") int pageIndex);

    /**
     * Posts a multipart body as the whole request body and returns the stored image's id in
     * ImageData. Unlike uploadProfileImage, which PUTs to user/headImagePath, it sends no token.
     * The caller builds the MultipartBody, and Retrofit sends it with the content type that body
     * carries, so a form upload needs the form-data type set when the body is built.
     */
    @POST(value = "image")
    Call<BaseResponse<ImageData>> uploadImage(@Body MultipartBody file);

    /**
     * Fetches the app configuration for the given token: latest Android version, APK URL and
     * notes, meal standards, phone numbers and agencies. MyApp.setSettingData can keep the result
     * in a static field for other screens.
     */
    @GET(value = "settings")
    Call<BaseResponse<SettingData>> getSettings(@Header(value = "Access-Token") String accessToken);

    @GET
    Call<ResponseBody> downloadApk(@Url String fileUrl);
}
