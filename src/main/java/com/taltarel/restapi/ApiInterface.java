/*
 * Declares the app's HTTP endpoints for Retrofit. Each method pairs a path, relative to the base
 * URL of the Retrofit instance that builds the proxy, with how its arguments are sent and the
 * model type the JSON reply is parsed into. Calling a method sends nothing. It returns a Call,
 * which the caller must execute or enqueue, and only then is the request sent and the reply
 * delivered as that model. Most calls send form fields from a map, a few send multipart uploads,
 * query values or headers, and three paths are declared twice so one endpoint can be read as two
 * reply shapes.
 */
package com.taltarel.restapi;

import com.taltarel.models.CMSModel;
import com.taltarel.models.CircleImInModel;
import com.taltarel.models.CommentsModel;
import com.taltarel.models.CommentsModelAdd;
import com.taltarel.models.CommonModel;
import com.taltarel.models.FeedbackTypeModel;
import com.taltarel.models.FilterMingleModel;
import com.taltarel.models.InterestModel;
import com.taltarel.models.LoadAppModel;
import com.taltarel.models.MatesModel;
import com.taltarel.models.MingleModel;
import com.taltarel.models.MingleModelAdd;
import com.taltarel.models.MyCircleModel;
import com.taltarel.models.NotificationModel;
import com.taltarel.models.RequestModel;
import com.taltarel.models.SelectCircleModel;
import com.taltarel.models.SignInModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("register")
    Call<CommonModel> register(@FieldMap HashMap<String, String> req);

    /**
     * login and socialLogin both return SignInModel, so either reply yields the token and the user
     * record from the same places.
     */
    @FormUrlEncoded
    @POST("login")
    Call<SignInModel> login(@FieldMap HashMap<String, String> req);

    @FormUrlEncoded
    @POST("socialLogin")
    Call<SignInModel> socialLogin(@FieldMap HashMap<String, String> req);

    @FormUrlEncoded
    @POST("forgotPassword")
    Call<CommonModel> forgotPassword(@FieldMap HashMap<String, String> req);

    /**
     * This is a POST with a form map, not a GET, and its reply is read as SignInModel, the same
     * shape as login.
     */
    @FormUrlEncoded
    @POST("userProfile")
    Call<SignInModel> userProfile(@FieldMap HashMap<String, String> req);


    /**
     * page is added to the query string, so "2" sends page=2. Retrofit leaves the parameter out
     * when page is null.
     */
    @GET("notification?")
    Call<NotificationModel> notification(@Query("page") String page);


    /**
     * Takes no arguments, and its reply is read as SignInModel, so the verification-step values
     * arrive in the Result fields.
     */
    @GET("checkAccountVerificationStep")
    Call<SignInModel> checkAccountVerificationStep();

    @Multipart
    @POST("sendAccountVerificationStepOne")
    Call<CommonModel> sendAccountVerificationStepOne(@PartMap HashMap<String, RequestBody> req, @Part MultipartBody.Part photo_front_view, @Part MultipartBody.Part photo_with_unique_code);

    @Multipart
    @POST("sendAccountVerificationStepTwo")
    Call<CommonModel> sendAccountVerificationStepTwo(@Part MultipartBody.Part image);


    @FormUrlEncoded
    @POST("appealForAccountVerification")
    Call<CommonModel> appealForAccountVerification(@FieldMap Map<String, String> req);

    @GET("interestList")
    Call<InterestModel> interestList();

    /**
     * Each list element is sent as its own field under the same name, so ["3","5"] becomes
     * interest_ids[]=3&interest_ids[]=5, URL-encoded, and an empty list adds no field.
     */
    @FormUrlEncoded
    @POST("manageInterest")
    Call<InterestModel> manageInterest(@FieldMap HashMap<String, String> req, @Field("interest_ids[]") ArrayList<String> interest_ids);

    @FormUrlEncoded
    @POST("manageCircle")
    Call<MyCircleModel> manageCircle(@FieldMap HashMap<String, String> req, @Field("circle_ids[]") ArrayList<String> circle_ids);

    @FormUrlEncoded
    @POST("getCircleForAddMates")
    Call<SelectCircleModel> getCircleForAddMates(@FieldMap HashMap<String, String> req);

    @FormUrlEncoded
    @POST("getMates")
    Call<MatesModel> getMates(@FieldMap HashMap<String, String> req);


    /**
     * Both lists are sent as repeated fields next to the map. A mate that appears in neither list
     * is not named in the request at all.
     */
    @FormUrlEncoded
    @POST("manageInnerCircle")
    Call<MyCircleModel> manageInnerCircle(@FieldMap HashMap<String, String> req, @Field("checked_mates[]") ArrayList<String> checked_mates, @Field("unchecked_mates[]") ArrayList<String> unchecked_mates);

    @FormUrlEncoded
    @POST("manageCircleMates")
    Call<MatesModel> manageCircleMates(@FieldMap HashMap<String, String> req);


    @FormUrlEncoded
    @POST("manageCircleRequest")
    Call<RequestModel> manageCircleRequest(@FieldMap HashMap<String, String> req);

    @FormUrlEncoded
    @POST("getCircleRequest")
    Call<RequestModel> getCircleRequest(@FieldMap HashMap<String, String> req);


    @FormUrlEncoded
    @POST("setPassword")
    Call<CommonModel> setPassword(@FieldMap Map<String, String> req);


    @FormUrlEncoded
    @POST("changePassword")
    Call<CommonModel> changePassword(@FieldMap Map<String, String> req);

    /**
     * A GET carries no body, so otp travels in the request URL as a query parameter.
     */
    @GET("deleteAccount")
    Call<CommonModel> deleteAccount(@Query("otp") String otp);


    @GET("loadApp")
    Call<LoadAppModel> loadApp(@HeaderMap HashMap<String, String> req);


    @FormUrlEncoded
    @POST("app_details")
    Call<CommonModel> appDetails(@FieldMap HashMap<String, String> req);


    @GET("getMyCircle")
    Call<MyCircleModel> getMyCircle();

    @GET("sendOTP")
    Call<CommonModel> sendOTP();

    @FormUrlEncoded
    @POST("managePrivacy")
    Call<CommonModel> managePrivacy(@FieldMap Map<String, String> req);


    @FormUrlEncoded
    @POST("manageNotification")
    Call<CommonModel> manageNotification(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("verifyEmail")
    Call<CommonModel> verifyEmail(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("updateLocation")
    Call<CommonModel> updateLocation(@FieldMap Map<String, String> req);


    @FormUrlEncoded
    @POST("logout")
    Call<CommonModel> logout(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("updateOnlineStatus")
    Call<CommonModel> updateOnlineStatus(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("getCms")
    Call<CMSModel> getCms(@FieldMap Map<String, String> req);

    /**
     * Sends the text fields as parts plus one image part, and reads the reply as SignInModel, the
     * same shape as login.
     */
    @Multipart
    @POST("editProfile")
    Call<SignInModel> editProfile(@PartMap HashMap<String, RequestBody> req, @Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("manageMingleParticipateRequests")
    Call<RequestModel> manageMingleParticipateRequests(@FieldMap HashMap<String, String> req);

    @FormUrlEncoded
    @POST("getMingleParticipateRequests")
    Call<RequestModel> getMingleParticipateRequests(@FieldMap HashMap<String, String> req);


    /**
     * The Java name differs from the path "manageMingle", so search by path when tracing this
     * endpoint.
     */
    @Multipart
    @POST("manageMingle")
    Call<MingleModelAdd> addMingle(@PartMap HashMap<String, RequestBody> req, @Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("deleteMingle")
    Call<CommonModel> deleteMingle(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("getMingle")
    Call<MingleModel> getMingle(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("circleImIn")
    Call<CircleImInModel> circleImIn(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("removeFromCircle")
    Call<CommonModel> removeFromCircle(@FieldMap Map<String, String> req);


    /**
     * This path is declared twice with different reply types. Use addAnnouncements when the reply
     * must be parsed into CommentsModelAdd, and this method when CommonModel is enough.
     */
    @FormUrlEncoded
    @POST("manageAnnouncements")
    Call<CommonModel> manageAnnouncements(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("manageAnnouncements")
    Call<CommentsModelAdd> addAnnouncements(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("getAnnouncements")
    Call<CommentsModel> getAnnouncements(@FieldMap Map<String, String> req);

    /**
     * manageComment posts to the same path. The caller chooses between the two only by which reply
     * model it wants.
     */
    @FormUrlEncoded
    @POST("manageComment")
    Call<CommentsModelAdd> addComment(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("manageComment")
    Call<CommonModel> manageComment(@FieldMap Map<String, String> req);

    /**
     * The reply is read as LoadAppModel, the same type loadApp returns.
     */
    @FormUrlEncoded
    @POST("chatPermission")
    Call<LoadAppModel> chatPermission(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("getComment")
    Call<CommentsModel> getComment(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("checkTermsAndCondition")
    Call<CommonModel> checkTermsAndCondition(@FieldMap HashMap<String, String> req);

    @FormUrlEncoded
    @POST("featureRequest")
    Call<CommonModel> featureRequest(@FieldMap Map<String, String> req);

    /**
     * The id value replaces {id} in the path after URL encoding. A null id makes Retrofit throw
     * when it builds the request.
     */
    @GET("getMingleDetails/{id}")
    Call<MingleModelAdd> getMingleDetails(@Path("id") String id);


    @FormUrlEncoded
    @POST("getBelnoNex")
    Call<MatesModel> getBelnoNex(@FieldMap HashMap<String, String> req);

    /**
     * Each interest value is sent as a repeated interest[] field alongside the map entries.
     */
    @FormUrlEncoded
    @POST("filterMingle")
    Call<FilterMingleModel> filterMingle(@FieldMap Map<String, String> req, @Field("interest[]") ArrayList<String> interest);

    @FormUrlEncoded
    @POST("addFeedback")
    Call<CommonModel> addFeedback(@FieldMap Map<String, String> req);

    @GET("getMingleFeedbackType")
    Call<FeedbackTypeModel> getMingleFeedbackType();

    @FormUrlEncoded
    @POST("submitMingleFeedback")
    Call<CommonModel> submitMingleFeedback(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("participatInMingle")
    Call<MingleModel> participatInMingle(@FieldMap Map<String, String> req);

    /**
     * This path is also declared as deleteParticipate with a CommonModel reply, and only the reply
     * type differs.
     */
    @FormUrlEncoded
    @POST("manageMingleParticipate")
    Call<CommentsModelAdd> addParticipate(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("manageMingleParticipate")
    Call<CommonModel> deleteParticipate(@FieldMap Map<String, String> req);

    @FormUrlEncoded
    @POST("getParticipate")
    Call<CommentsModel> getParticipate(@FieldMap Map<String, String> req);

    /**
     * Returns the same model as getCircleForAddMates, but as a GET with no parameters.
     */
    @GET("circleList")
    Call<SelectCircleModel> circleList();
}
