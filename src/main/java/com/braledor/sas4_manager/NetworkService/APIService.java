/*
 * Declares the HTTP endpoints of an admin API as a Retrofit interface, so each method returns a
 * Call that the caller runs with execute or enqueue. Paths are relative to the base URL of
 * whatever Retrofit instance builds this interface. Most endpoints take the token through the
 * lowercase authorization header; if that argument is null, Retrofit omits the header. Write
 * operations POST a PayloadBody, and several different operations decode into the same ChargeModel
 * type.
 */
package com.braledor.sas4_manager.NetworkService;

import com.braledor.sas4_manager.Activities.Cards.CardsManagersModel;
import com.braledor.sas4_manager.Models.ActivateDetailsModel;
import com.braledor.sas4_manager.Models.AuthModel;
import com.braledor.sas4_manager.Models.Cards.CardsModel;
import com.braledor.sas4_manager.Models.Cards.CardsSeriesModel;
import com.braledor.sas4_manager.Models.ChangeProfileModel;
import com.braledor.sas4_manager.Models.ChargeModel;
import com.braledor.sas4_manager.Models.CheckCardModel;
import com.braledor.sas4_manager.Models.CodeDataModel;
import com.braledor.sas4_manager.Models.DashboardModel;
import com.braledor.sas4_manager.Models.ExtensionUserOverviewModel;
import com.braledor.sas4_manager.Models.ExtensionsModel;
import com.braledor.sas4_manager.Models.LicenceCheck.LicenceCheckModel;
import com.braledor.sas4_manager.Models.LicenceModel;
import com.braledor.sas4_manager.Models.LoginModel;
import com.braledor.sas4_manager.Models.OneExtensionModel;
import com.braledor.sas4_manager.Models.ProfileViewModel;
import com.braledor.sas4_manager.Models.SpeedMonitor.ProfilesSpeedModel;
import com.braledor.sas4_manager.Models.SyestemStatusModel;
import com.braledor.sas4_manager.Models.UserModel;
import com.braledor.sas4_manager.Models.UsersAvailableProfilesModel;
import com.braledor.sas4_manager.Models.UsersListModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIService {


    /**
     * The charge, add_user and change_profile methods each POST a PayloadBody and differ only in
     * path; charge and add_user share the ChargeModel response type.
     */
    @POST("admin/api/index.php/api/user/activate")
    Call<ChargeModel> charge(@Body PayloadBody body ,
                             @Header("authorization") String authorization);

    @POST("admin/api/index.php/api/user")
    Call<ChargeModel> add_user(@Body PayloadBody body ,
                               @Header("authorization") String authorization);

    @POST("admin/api/index.php/api/user/changeProfile")
    Call<ChangeProfileModel> change_profile(@Body PayloadBody body ,
                                            @Header("authorization") String authorization);


    /**
     * Status is read with a plain GET, while restart, stop and start below each POST a PayloadBody
     * to their own path under systemService.
     */
    @GET("admin/api/index.php/api/systemService/status")
    Call<SyestemStatusModel> get_service_status(@Header("authorization") String authorization);

    @POST("admin/api/index.php/api/systemService/restart")
    Call<ChargeModel> restart_service(@Body PayloadBody body ,
                                      @Header("authorization") String authorization);

    @POST("admin/api/index.php/api/systemService/stop")
    Call<ChargeModel> stop_service(@Body PayloadBody body ,
                                   @Header("authorization") String authorization);

    @POST("admin/api/index.php/api/systemService/start")
    Call<ChargeModel> start_service(@Body PayloadBody body ,
                                    @Header("authorization") String authorization);

    /**
     * This PUT targets the same user/{id} path that get_user_personal_data reads with GET. The id
     * is URL-encoded into the path, so an id of "42" sends the request to user/42.
     */
    @PUT("admin/api/index.php/api/user/{id}")
    Call<ChargeModel> edit(@Body PayloadBody body ,
                           @Header("authorization") String authorization,
                           @Path("id") String id);

    @POST("admin/api/index.php/api/user/extend")
    Call<ActivateDetailsModel> extend(@Body PayloadBody body ,
                                      @Header("authorization") String authorization);

    /**
     * The change_speed POST and the get_profiles_speed GET share the bandwidthController path, so
     * only the HTTP method picks the operation.
     */
    @POST("admin/api/index.php/api/bandwidthController")
    Call<ChargeModel> change_speed(@Body PayloadBody body ,
                                   @Header("authorization") String authorization);

    /**
     * The user list is fetched with a POST, so filters travel in the PayloadBody rather than as
     * query parameters.
     */
    @POST("admin/api/index.php/api/index/user")
    Call<UsersListModel> getUsersList( @Body PayloadBody body ,
                                       @Header("authorization") String authorization);

    /**
     * This is the only method here that sends a body without an authorization header, so it can
     * run before any token exists.
     */
    @POST("admin/api/index.php/api/login")
    Call<LoginModel>getKey( @Body PayloadBody body);

    @GET("admin/api/index.php/api/auth")
    Call<AuthModel>getAuth(@Header("authorization") String authorization);

    /**
     * The {path} value is URL-encoded as one segment, so a value containing a slash is sent as %2F
     * rather than splitting into two segments.
     */
    @GET("admin/api/index.php/api/widgetData/internal/{path}")
    Call<DashboardModel>getDashboard(@Header("authorization") String authorization,
                                     @Path("path") String path);

    @GET("admin/api/index.php/api/user/{id}")
    Call<UserModel>get_user_personal_data(@Header("authorization") String authorization,
                                          @Path("id") String id);


    @GET("admin/api/index.php/api/user/overview/{id}")
    Call<ProfileViewModel>get_overview_data(@Header("authorization") String authorization,
                                            @Path("id") String id);

    @GET("admin/api/index.php/api/user/extensionData/{id}")
    Call<ExtensionUserOverviewModel>get_user_extension_data(@Header("authorization") String authorization,
                                                            @Path("id") String id);

    @GET("admin/api/index.php/api/user/activationData/{id}")
    Call<ActivateDetailsModel>get_activate_data(@Header("authorization") String authorization,
                                                @Path("id") String id);

    @GET("admin/api/index.php/api/allowedExtensions/{id}")
    Call<ExtensionsModel>get_user_extensions(@Header("authorization") String authorization,
                                             @Path("id") String id);


    @GET("admin/api/index.php/api/profile/{id}")
    Call<OneExtensionModel>get_one_extension_data(@Header("authorization") String authorization,
                                                  @Path("id") String id);


    @GET("admin/api/index.php/api/list/profile/{id}")
    Call<UsersAvailableProfilesModel>get_user_profiles(@Header("authorization") String authorization,
                                                       @Path("id") String id);



    @POST("admin/api/index.php/api/user/deposit")
    Call<ChargeModel>send_money( @Body PayloadBody body ,
                               @Header("authorization") String authorization);

    @GET("admin/api/index.php/api/bandwidthController")
    Call<ProfilesSpeedModel>get_profiles_speed(@Header("authorization") String Authorization);

    @GET("admin/api/index.php/api/license")
    Call<LicenceCheckModel>get_licence_date(@Header("authorization") String authorization);

    @POST("admin/api/index.php/api/card/generate")
    Call<ChargeModel>generate_cards(@Body PayloadBody body ,
                                    @Header("authorization") String authorization);

    /**
     * Combines a POST body with an {id} path segment, so the body and the id must both be supplied
     * for each page of cards.
     */
    @POST("admin/api/index.php/api/index/card/{id}")
    Call<CardsModel>get_cards_list(@Body PayloadBody body ,
                                   @Header("authorization") String authorization,
                                   @Path("id") String id);

    /**
     * Like getCodeData and downloadFileWithDynamicUrlSync, this call sends no authorization
     * header.
     */
    @GET("admin/api/index.php/api/resources/login")
    Call<LicenceModel>getLicence();


    @POST("admin/api/index.php/api/cards/search")
    Call<CheckCardModel>get_card_data(@Body PayloadBody body ,
                                      @Header("authorization") String authorization);

    /**
     * Retrofit matches path parameters by name, not by argument order. With id "7" and oper "x",
     * the request goes to series/x/7, even though id is passed first.
     */
    @GET("admin/api/index.php/api/series/{oper}/{id}")
    Call<ChargeModel>release_suspend_series(@Header("authorization") String Authorization,
                                            @Path("id") String id,
                                            @Path("oper")String oper);

    @POST("admin/api/index.php/api/index/series")
    Call<CardsSeriesModel>get_list_cards_list(@Body PayloadBody body ,
                                              @Header("authorization") String authorization);


    /**
     * Uses a different path prefix from the other endpoints. The argument is sent as the code
     * query parameter, so a file_name of "a" requests api/code/?code=a.
     */
    @GET("sas/backend/public/api/code/")
    Call<CodeDataModel>getCodeData(@Query("code") String file_name);


    @GET("admin/api/index.php/api/series/download/{file_name}/{id}")
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Path("file_name") String file_name,
                                                      @Path("id") String id);

    /**
     * Takes only the header, with no body or paging parameters.
     */
    @GET("admin/api/index.php/api/index/manager")
    Call<CardsManagersModel>get_managers(@Header("authorization") String authorization);

}
