/*
 * Retrofit declarations for the soft-list endpoints. Each call returns a cold Observable wrapping
 * a BaseResponse, and nothing is sent until that Observable is subscribed. Null header and query
 * values are left out of the request. The int type on getSoftList is a primitive, so it is always
 * sent.
 */
package app.network.api;

import com.core.network.BaseResponse;
import com.melnonex.smarklocking.bean.request.ReqUpdateAppList;
import com.melnonex.smarklocking.bean.request.ReqWhiteListUpdate;
import com.melnonex.smarklocking.bean.request.ReqWhiteUnlockRecord;
import com.melnonex.smarklocking.bean.request.RespSoftList;

import io.reactivex.rxjava3.core.Observable;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * A terminal's installed apps and its white list. The Java callers reach getSoftList and
 * updateWhiteList through {@link SoftListApiDefaults}, the Kotlin callers through ApiDefaults.kt.
 */
public interface SoftListApi {
   /** type 1: the white-listed apps only; 0: all apps of the terminal. */
   @GET("api/smartlocking/customer/soft/soft-list")
   Observable<BaseResponse<List<RespSoftList>>> getSoftList(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("terminalId") String terminalId, @Query("type") int type);

   /** The phone's apps: addList those the terminal's list lacks, deleteList the identities no longer installed. */
   @POST("api/smartlocking/customer/soft/soft-list")
   Observable<BaseResponse<Object>> updateAppList(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Query("terminalId") String terminalId, @Body ReqUpdateAppList body);

   /**
    * Unlike the calls around it, this one has no terminalId query; the headers and the body are
    * all that is sent.
    */
   @PUT("api/smartlocking/customer/soft/white-list")
   Observable<BaseResponse<Object>> updateWhiteList(@Header("Device-Code") String deviceCode, @Header("Authorization") String authorization, @Body ReqWhiteListUpdate body);

   /**
    * This is the only call without an Authorization header. Its terminalId comes first, ahead of
    * deviceCode, which is a different order from the other methods.
    */
   @POST("api/smartlocking/customer/soft/unlock-record")
   Observable<BaseResponse<Object>> reportUnlockRecord(@Query("terminalId") String terminalId, @Header("Device-Code") String deviceCode, @Body ReqWhiteUnlockRecord body);
}
