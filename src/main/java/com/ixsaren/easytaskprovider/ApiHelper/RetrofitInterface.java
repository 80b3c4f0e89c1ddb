/*
 * Declares the backend endpoints as Retrofit service methods, each returning an unexecuted
 * Call<ResponseBody>, so callers read and parse the raw body themselves. Form-encoded POSTs send
 * plain string fields. Multipart POSTs wrap every text value in a RequestBody and attach files as
 * MultipartBody.Part. The list-services GET puts its values in the query string. Paths are
 * relative and resolve against the base URL given to RetrofitApiClient. Nearly every call carries
 * authentication and language values besides its own fields; the authentication GET takes no
 * arguments, and the device-token POST has no language field.
 */
package com.ixsaren.easytaskprovider.ApiHelper;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RetrofitInterface {

    /*------------------LOGIN------------------------*/
    @FormUrlEncoded
    @POST("Auth/provider_login")
    Call<ResponseBody> PROVIDER_LOGIN_CALL(@Field("mobile") String mobile,
                                           @Field("password") String password,
                                           @Field("authentication") String authentication,
                                           @Field("language") String language);


    /*---------------PROVIDER REGISTER----------------*/
    @FormUrlEncoded
    @POST("Auth/provider_register")
    Call<ResponseBody> PROVIDER_REGISTER_API_CALL(@Field("email") String email,
                                                  @Field("first_name") String first_name,
                                                  @Field("last_name") String last_name,
                                                  @Field("mobile") String mobile,
                                                  @Field("password") String password,
                                                  @Field("authentication") String authentication,
                                                  @Field("language") String language);


    /*----------------OTP VERIFICATION-----------*/
    @FormUrlEncoded
    @POST("Auth/provider_register_otp_verification")
    Call<ResponseBody> REGISTER_OTP_VERIFICATION_API_CALL(@Field("provider_id") String provider_id,
                                                          @Field("otp") String otp,
                                                          @Field("authentication") String authentication,
                                                          @Field("language") String language);

    /*-----------------PROVIDER UPDATE PROFILES---------------*/
    @FormUrlEncoded
    @POST("User/provider_profile_update")
    Call<ResponseBody> PROVIDER_PROFILEUPDATE_API_CALL(@Field("provider_id") String provider_id,
                                                       @Field("first_name") String first_name,
                                                       @Field("last_name") String last_name,
                                                       @Field("email") String email,
                                                       @Field("mobile") String mobile,
                                                       @Field("provider_description") String provider_description,
                                                       @Field("authentication") String authentication,
                                                       @Field("language") String language);


    /*-----------------UPDATE PROVIDER PHOTO-------------------*/
    @Multipart
    @POST("User/update_provider_photo")
    Call<ResponseBody> PROVIDER_PHOTO_API_CALL(@Part("provider_id") RequestBody provider_id,
                                               @Part MultipartBody.Part photo,
                                               @Part("authentication") RequestBody authentication,
                                               @Part("language") RequestBody language);


    /*---------------------CHANGE PASSWORD API------------------------*/
    @FormUrlEncoded
    @POST("User/provider_change_password")
    Call<ResponseBody> PROVIDER_CHANGEPASSWORD_API_CALL(@Field("provider_id") String provider_id,
                                                        @Field("old_password") String old_password,
                                                        @Field("new_password") String new_password,
                                                        @Field("authentication") String authentication,
                                                        @Field("language") String language);


    /*-----------------AUTHENTICATION API------------*/
    @GET("Auth/authentication")
    Call<ResponseBody> AUTHENTICATION_API_CALL();


    /*---------------DEVICE TOKEN API-------------*/
    @FormUrlEncoded
    @POST("Auth/provider_device_token")
    Call<ResponseBody> DEVICE_TOKEN_API_CALL(@Field("provider_id") String provider_id,
                                             @Field("platform") String platform,
                                             @Field("device_token") String device_token,
                                             @Field("authentication") String authentication);


    /*------------------PROVIDER STATUS API---------------*/
    @FormUrlEncoded
    @POST("Task/provider_status")
    Call<ResponseBody> PROVIDER_STATUS_API_CALL(@Field("provider_id") String provider_id,
                                                @Field("online_status") String online_status,
                                                @Field("latitude") String latitude,
                                                @Field("longtitude") String longtitude,
                                                @Field("task_id") String task_id,
                                                @Field("task_action") String task_action,
                                                @Field("authentication") String authentication,
                                                @Field("language") String language);


    /*-----------------FORGOT PASSWORD------------------*/
    @FormUrlEncoded
    @POST("Auth/provider_forgot_password")
    Call<ResponseBody> FORGOT_PASSWORD_API_CALL(@Field("mobile") String mobile,
                                                @Field("authentication") String authentication,
                                                @Field("language") String language);


    /*---------------FORGOT PASSWORD VERIFICATION-------------*/
    @FormUrlEncoded
    @POST("Auth/provider_forgot_password_verification")
    Call<ResponseBody> FORGOT_PASSWORD_VERIFICATION_API_CALL(@Field("provider_id") String provider_id,
                                                             @Field("otp") String otp,
                                                             @Field("authentication") String authentication,
                                                             @Field("language") String language);


    /*-----------------PASSWORD CHANGE---------------------*/
    @FormUrlEncoded
    @POST("Auth/provider_password_change")
    Call<ResponseBody> PASSWORD_CHANGE_API_CALL(@Field("provider_id") String provider_id,
                                                @Field("password") String password,
                                                @Field("authentication") String authentication,
                                                @Field("language") String language);


    /*-----------------PROVIDER CANCELLING TASK------------------*/
    @FormUrlEncoded
    @POST("Task/cancel_task_byprovider")
    Call<ResponseBody> CANCEL_TASK_API_CALL(@Field("provider_id") String provider_id,
                                            @Field("task_id") String task_id,
                                            @Field("authentication") String authentication,
                                            @Field("language") String language);



    /*-----------------START TASK OTP VALIDATION-------------------*/
    @FormUrlEncoded
    @POST("Task/start_task_otp_validation")
    Call<ResponseBody> START_TASK_OTP_VALIDATION_API_CALL(@Field("provider_id") String provider_id,
                                                          @Field("task_id") String task_id,
                                                          @Field("otp") String otp,
                                                          @Field("authentication") String authentication,
                                                          @Field("language") String language);


    /*----------------TASK COMPLETED API------------------*/
    @Multipart
    @POST("Task/task_completed")
    Call<ResponseBody> TASK_COMPLETED_API_CALL(@Part("provider_id") RequestBody provider_id,
                                               @Part("task_id") RequestBody task_id,
                                               @Part("total_hours") RequestBody total_hours,
                                               @Part MultipartBody.Part before_service_img,
                                               @Part MultipartBody.Part after_service_img,
                                               @Part("post_comments") RequestBody post_comments,
                                               @Part("pre_comments") RequestBody pre_comments,
                                               @Part("authentication") RequestBody authentication,
                                               @Part("language") RequestBody language);


    //---------------------TASK COMPLETED API WITH SINGLE IMAGE UPLOAD----------------//
    @Multipart
    @POST("Task/task_completed")
    Call<ResponseBody> TASK_COMPLETED_SINGLE_IMAGE_API_CALL(@Part("provider_id") RequestBody provider_id,
                                                            @Part("task_id") RequestBody task_id,
                                                            @Part("total_hours") RequestBody total_hours,
                                                            @Part MultipartBody.Part before_service_img,
                                                            @Part("post_comments") RequestBody post_comments,
                                                            @Part("pre_comments") RequestBody pre_comments,
                                                            @Part("authentication") RequestBody authentication,
                                                            @Part("language") RequestBody language);

    //---------------------TASK COMPLETED API WITHOUT IMAGE UPLOAD----------------//
    @Multipart
    @POST("Task/task_completed")
    Call<ResponseBody> TASK_COMPLETED_WITH_OUT_IMAGE_API_CALL(@Part("provider_id") RequestBody provider_id,
                                                              @Part("task_id") RequestBody task_id,
                                                              @Part("total_hours") RequestBody total_hours,
                                                              @Part("post_comments") RequestBody post_comments,
                                                              @Part("pre_comments") RequestBody pre_comments,
                                                              @Part("authentication") RequestBody authentication,
                                                              @Part("language") RequestBody language);


    /*----------------CHARGE API------------------*/
    @FormUrlEncoded
    @POST("Task/charge")
    Call<ResponseBody> CHARGE_API_CALL(@Field("user_id") String user_id,
                                       @Field("provider_id") String provider_id,
                                       @Field("task_id") String task_id,
                                       @Field("amount") String amount,
                                       @Field("type") String type,
                                       @Field("transaction_id") String transaction_id,
                                       @Field("authentication") String authentication,
                                       @Field("language") String language);


    /*---------------FEEDBACK API------------------*/
    @FormUrlEncoded
    @POST("Task/feedback")
    Call<ResponseBody> FEEDBACK_API_CALL(@Field("type") String type,
                                         @Field("task_id") String task_id,
                                         @Field("user_id") String user_id,
                                         @Field("provider_id") String provider_id,
                                         @Field("rating") String rating,
                                         @Field("comments") String comments,
                                         @Field("authentication") String authentication,
                                         @Field("language") String language);


    /*--------------------LIST SERVICE API---------------*/
    @GET("Task/list_services")
    Call<ResponseBody> LIST_SERVICES_API_CALL(@Query("provider_id") String provider_id,
                                              @Query("authentication") String authentication,
                                              @Query("language") String language);


    /*-----------------UPDATE PROVIDER NATIONAL ID-----------------*/
    @Multipart
    @POST("Auth/update_provider_nationalID")
    Call<ResponseBody> UPDATE_PROVIDER_NATIONALID_API_CALL(@Part("provider_id") RequestBody provider_id,
                                                           @Part("national_id") RequestBody national_id,
                                                           @Part("account_name") RequestBody account_name,
                                                           @Part("account_number") RequestBody account_number,
                                                           @Part("bank_name") RequestBody bank_name,
                                                           @Part("provider_description") RequestBody provider_description,
                                                           @Part ArrayList<MultipartBody.Part> national_id_image,
                                                           @Part("services") RequestBody services,
                                                           @Part("authentication") RequestBody authentication,
                                                           @Part("language") RequestBody language);


    /*------------------PROVIDER SUMMARY API----------------------*/
    @FormUrlEncoded
    @POST("Task/provider_summary")
    Call<ResponseBody> PROVIDER_SUMMARY_API_CALL(@Field("provider_id") String provider_id,
                                                 @Field("filter_type") String filter_type,
                                                 @Field("from_date") String from_date,
                                                 @Field("to_date") String to_date,
                                                 @Field("authentication") String authentication,
                                                 @Field("language") String language);


    /*------------------NOTIFICATION API----------------*/
    @FormUrlEncoded
    @POST("Task/notification_provider")
    Call<ResponseBody> NOTIFICATION_USER_API_CALL(@Field("provider_id") String provider_id,
                                                  @Field("date") String date,
                                                  @Field("authentication") String authentication,
                                                  @Field("language") String language);


    /*------------------REVIEW RATING API----------------*/
    @FormUrlEncoded
    @POST("Task/review_rating_provider")
    Call<ResponseBody> REVIEW_RATING_USER_API_CALL(@Field("provider_id") String provider_id,
                                                   @Field("authentication") String authentication,
                                                   @Field("language") String language);


    /*----------------MY SERVICE API-------------------*/
    @FormUrlEncoded
    @POST("Task/myservices")
    Call<ResponseBody> MYSERVICES_API_CALL(@Field("provider_id") String provider_id,
                                           @Field("authentication") String authentication,
                                           @Field("language") String language);

}
