/*
 * Declares the customer-facing HTTP endpoints as a Retrofit interface, so a Retrofit instance can
 * generate an implementation whose methods each build one request and return it as an RxJava 3
 * Observable of BaseResponse wrapping the decoded body. The interface holds no state, so callers
 * pass every value each time. The two login calls, the SMS call, the write-off call and
 * getMemberEndInfo declare no headers. Every other method takes the same Device-Code and
 * Authorization header pair first, so callers must supply both values on each call. Nothing is
 * sent until an Observable is subscribed, and each subscription makes a new request.
 */
package app.network.api;

import com.core.network.BaseResponse;
import com.melnonex.smarklocking.bean.request.AnswerRequestBody;
import com.melnonex.smarklocking.bean.request.ConfigReq;
import com.melnonex.smarklocking.bean.request.LoginRequestBody;
import com.melnonex.smarklocking.bean.request.OrderReq;
import com.melnonex.smarklocking.bean.request.OrderResp;
import com.melnonex.smarklocking.bean.request.ReqLoginCode;
import com.melnonex.smarklocking.bean.request.ReqLogoff;
import com.melnonex.smarklocking.bean.request.ReqUrgentUnlock;
import com.melnonex.smarklocking.bean.request.SmsRequestBody;
import com.melnonex.smarklocking.bean.request.UserSecretReq;
import com.melnonex.smarklocking.bean.request.UsrTerminalTypeReq;
import com.melnonex.smarklocking.bean.request.ValidateSecretReq;
import com.melnonex.smarklocking.bean.response.CityConfigResp;
import com.melnonex.smarklocking.bean.response.CouponListResp;
import com.melnonex.smarklocking.bean.response.GradeInfoResp;
import com.melnonex.smarklocking.bean.response.HomeChartScoreResp;
import com.melnonex.smarklocking.bean.response.HomeChartUnlockResp;
import com.melnonex.smarklocking.bean.response.HomeSummaryResp;
import com.melnonex.smarklocking.bean.response.LockConfigResp;
import com.melnonex.smarklocking.bean.response.LoginResponse;
import com.melnonex.smarklocking.bean.response.MemberGoodsResp;
import com.melnonex.smarklocking.bean.response.MemberInfoResp;
import com.melnonex.smarklocking.bean.response.MyInfoResp;
import com.melnonex.smarklocking.bean.response.QuestionBaseResp;
import com.melnonex.smarklocking.bean.response.QuestionConfigResp;
import com.melnonex.smarklocking.bean.response.QuestionRecordDetail;
import com.melnonex.smarklocking.bean.response.QuestionRecordsResp;
import com.melnonex.smarklocking.bean.response.QuestionResp;
import com.melnonex.smarklocking.bean.response.ReqErrorQuestion;
import com.melnonex.smarklocking.bean.response.ReqTerminalPermission;
import com.melnonex.smarklocking.bean.response.RespAdInfo;
import com.melnonex.smarklocking.bean.response.RespArticle;
import com.melnonex.smarklocking.bean.response.RespArticleDetail;
import com.melnonex.smarklocking.bean.response.RespBiometric;
import com.melnonex.smarklocking.bean.response.RespLoginCode;
import com.melnonex.smarklocking.bean.response.RespPermissionList;
import com.melnonex.smarklocking.bean.response.RespStarupMemberInfo;
import com.melnonex.smarklocking.bean.response.RespUserSetting;
import com.melnonex.smarklocking.bean.response.RespVersion;
import com.melnonex.smarklocking.bean.response.RespWechatInfo;
import com.melnonex.smarklocking.bean.response.SmsResponse;
import com.melnonex.smarklocking.bean.response.SubjectsInfoResp;
import com.melnonex.smarklocking.bean.response.TodayPeriodConfigResp;
import com.melnonex.smarklocking.bean.response.UserTerminalsContentResp;
import com.melnonex.smarklocking.bean.response.UserTerminalsResp;

import io.reactivex.rxjava3.core.Observable;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Returning Observable only works when Retrofit's RxJava 3 call adapter is registered on the
 * builder; without it, calling these methods fails because Retrofit cannot adapt the call.
 */
public interface ApiService {
   /**
    * Declares no headers, unlike most methods below, so it can be called before the caller holds
    * any authorization value.
    */
   @POST("api/smartlocking/customer/auth/loginByVerifyCode")
   Observable<BaseResponse<LoginResponse>> loginByVerifyCode(@Body LoginRequestBody body);

   /**
    * Uses the same LoginRequestBody and LoginResponse types as loginByVerifyCode. Only the path
    * differs, so the endpoint decides which body fields are used.
    */
   @POST("api/smartlocking/customer/auth/loginByLoginCode")
   Observable<BaseResponse<LoginResponse>> loginByLoginCode(@Body LoginRequestBody body);

   @POST("api/smartlocking/customer/sms/sendSms")
   Observable<BaseResponse<SmsResponse>> sendSms(@Body SmsRequestBody body);

   /**
    * Both headers are plain String arguments. Retrofit leaves out a header whose value is null
    * rather than sending it empty, so a missing token produces a request with no Authorization
    * header at all.
    */
   @GET("api/smartlocking/customer/common/my-info/obj")
   Observable<BaseResponse<MyInfoResp>> getMyInfo(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   @GET("api/smartlocking/customer/usr/wechat-users")
   Observable<BaseResponse<List<RespWechatInfo>>> getWechatUsers(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   /**
    * Retrofit fills the {id} segment with the URL-encoded id. A null id makes Retrofit throw when
    * it builds the request, before anything is sent.
    */
   @DELETE("api/smartlocking/customer/usr/wechat-user/unbind/{id}")
   Observable<BaseResponse<Object>> unbindWechatUser(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Path("id") String id);

   /**
    * Unlike logout below, this carries no headers, so from this declaration only the ReqLogoff
    * body reaches the server.
    */
   @POST("api/smartlocking/customer/auth/write-off")
   Observable<BaseResponse<Object>> postWriteOff(@Body ReqLogoff body);

   @POST("api/smartlocking/customer/auth/logout")
   Observable<BaseResponse<Object>> logout(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   /**
    * Reads and writes share one path, and the PUT below sends the same RespBiometric type back. A
    * value fetched here can therefore be changed and returned through putBiometricSecret.
    */
   @GET("api/smartlocking/customer/usr/terminal/biometric-secret")
   Observable<BaseResponse<RespBiometric>> getBiometricSecret(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   @PUT("api/smartlocking/customer/usr/terminal/biometric-secret")
   Observable<BaseResponse<Object>> putBiometricSecret(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body RespBiometric body);

   @POST("api/smartlocking/customer/usr/wechat/public-account/qrcode")
   Observable<BaseResponse<String>> createWechatQrCode(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   @GET("api/smartlocking/customer/mem/member-info")
   Observable<BaseResponse<MemberInfoResp>> getMemberInfo(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   @GET("api/smartlocking/customer/mem/member-info/goods")
   Observable<BaseResponse<MemberGoodsResp>> getMemberGoods(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   @POST("api/smartlocking/customer/auth/createLoginCode")
   Observable<BaseResponse<RespLoginCode>> createLoginCode(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body ReqLoginCode body);

   /**
    * start and end go out exactly as given, because no date format is checked here. Any of
    * terminalId, start or end that is null is dropped from the query string.
    */
   @GET("api/smartlocking/customer/statistics/chart/score")
   Observable<BaseResponse<List<HomeChartScoreResp>>> getHomeChartScore(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("terminalId") String terminalId, @Query("start") String start, @Query("end") String end);

   @GET("api/smartlocking/customer/statistics/chart/unlock")
   Observable<BaseResponse<List<HomeChartUnlockResp>>> getHomeChartUnlock(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("terminalId") String terminalId);

   @GET("api/smartlocking/customer/statistics/home-page-overview/summary")
   Observable<BaseResponse<HomeSummaryResp>> getHomeSummary(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("terminalId") String terminalId);

   @GET("api/smartlocking/customer/que/subjects")
   Observable<BaseResponse<List<SubjectsInfoResp>>> getSubjects(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   @GET("api/smartlocking/customer/que/grades")
   Observable<BaseResponse<List<GradeInfoResp>>> getGrades(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   /**
    * The leading slash makes Retrofit resolve this path from the host root, ignoring any path
    * segment in the base URL, unlike the relative paths elsewhere. level and parentId are
    * primitives, so both are always sent; level 2 with parentId 0 yields ?level=2&parentId=0.
    */
   @GET("/api/smartlocking/customer/que/areas")
   Observable<BaseResponse<List<CityConfigResp>>> getAreas(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("level") int level, @Query("parentId") int parentId);

   /**
    * The request body is UserSecretReq, but the response is decoded as RespBiometric, the same
    * type the biometric-secret endpoints use.
    */
   @PUT("api/smartlocking/customer/usr/user/secret")
   Observable<BaseResponse<RespBiometric>> putUserSecret(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body UserSecretReq body);

   /**
    * platform and position are boxed Integers, so passing null removes that filter from the query
    * instead of sending a value.
    */
   @GET("api/smartlocking/customer/sys/ad-infos/platform")
   Observable<BaseResponse<List<RespAdInfo>>> getAdInfos(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("platform") Integer platform, @Query("position") Integer position);

   @GET("api/smartlocking/customer/sys/period-configs/today")
   Observable<BaseResponse<List<TodayPeriodConfigResp>>> getTodayPeriodConfigs(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   /**
    * page and pageSize are ints and always sent as p_page and p_size. terminalId and
    * withUnlockFlag are omitted when null.
    */
   @GET("api/smartlocking/customer/que/question-records")
   Observable<BaseResponse<QuestionRecordsResp>> getQuestionRecords(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("p_page") int page, @Query("p_size") int pageSize, @Query("terminalId") String terminalId, @Query("withUnlockFlag") String withUnlockFlag);

   @GET("api/smartlocking/customer/que/questions/base")
   Observable<BaseResponse<QuestionBaseResp>> getQuestionBase(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   /**
    * The result is a list of lists of QuestionResp, so callers must iterate both levels. The
    * grouping comes from the server's response shape.
    */
   @GET("api/smartlocking/customer/que/questions")
   Observable<BaseResponse<List<List<QuestionResp>>>> getQuestions(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   /**
    * The result type is Object, so callers can only act on the BaseResponse wrapper, not on a
    * typed payload.
    */
   @POST("api/smartlocking/customer/que/question-record")
   Observable<BaseResponse<Object>> postQuestionRecord(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body AnswerRequestBody body);

   @GET("api/smartlocking/customer/que/question-record/{id}/items")
   Observable<BaseResponse<QuestionRecordDetail>> getQuestionRecordItems(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Path("id") String id);

   @POST("api/smartlocking/customer/que/question/error-question")
   Observable<BaseResponse<Object>> postErrorQuestion(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body ReqErrorQuestion body);

   @GET("api/smartlocking/customer/que/question-config")
   Observable<BaseResponse<QuestionConfigResp>> getQuestionConfig(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("terminalId") String terminalId);

   @GET("api/smartlocking/customer/loc/lock-config")
   Observable<BaseResponse<LockConfigResp>> getLockConfig(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("terminalId") String terminalId);

   /**
    * This is the only purchase call here, and it is the one that returns an OrderResp for the
    * order it creates.
    */
   @POST("api/smartlocking/customer/mem/member-info/buy")
   Observable<BaseResponse<OrderResp>> postMemberBuy(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body OrderReq body);

   /**
    * This and putOwnedTerminalPermission send the same ReqTerminalPermission body type; only the
    * HTTP method and path distinguish creating from updating.
    */
   @POST("api/smartlocking/customer/loc/terminal-permissions")
   Observable<BaseResponse<Object>> postTerminalPermission(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body ReqTerminalPermission body);

   @PUT("api/smartlocking/customer/loc/terminal-permissions/owned/update")
   Observable<BaseResponse<Object>> putOwnedTerminalPermission(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body ReqTerminalPermission body);

   /**
    * terminalId sits in the path here, whereas the statistics and config calls send it as a query
    * parameter, so a null value throws instead of being omitted.
    */
   @GET("api/smartlocking/customer/loc/terminal-permissions/{terminalId}")
   Observable<BaseResponse<List<RespPermissionList>>> getTerminalPermissions(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Path("terminalId") String terminalId);

   /**
    * Paging uses primitive ints, so both p_page and p_size are always present. Compare
    * getArticles, where null Integers drop them.
    */
   @GET("api/smartlocking/customer/usr/terminals")
   Observable<BaseResponse<UserTerminalsResp>> getUserTerminals(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("p_page") int page, @Query("p_size") int pageSize);

   /**
    * The Device-Code header comes from deviceCode, while the deviceCode query parameter comes from
    * terminalDeviceCode. These are separate arguments that share a wire name in different places.
    * A null id or terminalDeviceCode is left out of the query.
    */
   @GET("api/smartlocking/customer/usr/terminal")
   Observable<BaseResponse<UserTerminalsContentResp>> getUserTerminal(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("id") String id, @Query("deviceCode") String terminalDeviceCode);

   @DELETE("api/smartlocking/customer/usr/terminal/unbind/{id}")
   Observable<BaseResponse<Object>> unbindTerminal(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Path("id") String id);

   /**
    * The id fills the path and ConfigReq forms the body, so the terminal is identified by the URL,
    * not by the body.
    */
   @POST("api/smartlocking/customer/usr/terminal/{id}/base-config")
   Observable<BaseResponse<Object>> postTerminalBaseConfig(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Path("id") String id, @Body ConfigReq body);

   @PUT("api/smartlocking/customer/usr/terminal/controller")
   Observable<BaseResponse<Object>> putTerminalController(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body UsrTerminalTypeReq body);

   /**
    * All three query values are nullable Integers; for example, categoryId null with page 1 and
    * size 10 sends only ?p_page=1&p_size=10.
    */
   @GET("api/smartlocking/customer/sys/articles")
   Observable<BaseResponse<RespArticle>> getArticles(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("categoryId") Integer categoryId, @Query("p_page") Integer page, @Query("p_size") Integer pageSize);

   @GET("api/smartlocking/customer/sys/article/{id}")
   Observable<BaseResponse<RespArticleDetail>> getArticleDetail(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Path("id") String id);

   /**
    * Any of channel, versionCode, version or platform that is null is dropped. For example,
    * channel null, versionCode 12, version null and platform android send
    * ?versionCode=12&platform=android.
    */
   @GET("api/smartlocking/customer/sys/app-version/latest")
   Observable<BaseResponse<RespVersion>> getLatestAppVersion(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("channel") String channel, @Query("versionCode") Integer versionCode, @Query("version") String version, @Query("platform") String platform);

   /**
    * Like getAreas, the leading slash resolves this path from the host root rather than under the
    * base URL's path.
    */
   @POST("/api/smartlocking/customer/loc/unlock/urgent")
   Observable<BaseResponse<Object>> urgentUnlock(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body ReqUrgentUnlock body);

   @GET("api/smartlocking/customer/usr/user-logs/setting")
   Observable<BaseResponse<RespUserSetting>> getUserSetting(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("p_page") Integer page, @Query("p_size") Integer pageSize);

   /**
    * The body is a bare Integer inside BaseResponse. Its meaning is defined by the server, not
    * here.
    */
   @GET("api/smartlocking/customer/usr/user/checkSecret")
   Observable<BaseResponse<Integer>> checkSecret(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization);

   /**
    * The server's verdict arrives as a Boolean in the wrapper. A null payload is possible with a
    * boxed type, so unboxing it directly can throw.
    */
   @POST("api/smartlocking/customer/usr/user/validateSecret")
   Observable<BaseResponse<Boolean>> validateSecret(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body ValidateSecretReq body);

   /**
    * The only authenticated-looking path with neither headers nor parameters. From this
    * declaration, the request carries nothing but the path.
    */
   @GET("api/smartlocking/customer/mem/member-info/end-info")
   Observable<BaseResponse<RespStarupMemberInfo>> getMemberEndInfo();

   /**
    * Every filter is nullable and omitted when null. For example, status 1 and page 1 with size
    * 20, with all others null, send ?status=1&p_page=1&p_size=20.
    */
   @GET("api/smartlocking/customer/cou/coupon-users")
   Observable<BaseResponse<CouponListResp>> getCouponUsers(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("id") String id, @Query("status") Integer status, @Query("display") Integer display, @Query("ruleType") String ruleType, @Query("refId") String refId, @Query("p_page") Integer page, @Query("p_size") Integer pageSize);
}
