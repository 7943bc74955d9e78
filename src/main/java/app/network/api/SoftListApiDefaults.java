/*
 * Lets Java code call getSoftList and updateWhiteList without the device id or token. The caller
 * passes a mask of omitted arguments and a null handler. Flagged arguments are replaced with
 * values read from the MMKV store at call time, and then the matching SoftListApi method builds
 * the request. No other parameter has a default bit.
 */
package app.network.api;

import com.core.network.BaseResponse;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.bean.request.ReqWhiteListUpdate;
import com.melnonex.smarklocking.bean.request.RespSoftList;

import io.reactivex.rxjava3.core.Observable;
import java.util.List;

/**
 * Default-argument helpers for {@link SoftListApi}, in the form of {@link ApiServiceDefaults}:
 * bit 1 of {@code mask} replaces deviceCode with the cached DEVICE_ID, bit 2 authorization with
 * the cached TOKEN.
 */
public final class SoftListApiDefaults {
   /**
    * terminalId and type always pass through as given. Mask 3 with null deviceCode and
    * authorization sends both cached values; mask 0 sends the caller's values, even when they are
    * null.
    */
   public static Observable<BaseResponse<List<RespSoftList>>> getSoftList$default(SoftListApi api, String deviceCode, String authorization, String terminalId, int type, int mask, Object handler) {
      // A non-null handler throws before any cached value is read.
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSoftList");
      } else {
         if ((mask & 1) != 0) {
            deviceCode = APP.Companion.get().getMmkv().decodeString("DEVICE_ID");
         }

         if ((mask & 2) != 0) {
            authorization = APP.Companion.get().getMmkv().decodeString("TOKEN");
         }

         return api.getSoftList(deviceCode, authorization, terminalId, type);
      }
   }

   /**
    * The body is always forwarded as given; only bits 1 and 2 have any effect.
    */
   public static Observable<BaseResponse<Object>> updateWhiteList$default(SoftListApi api, String deviceCode, String authorization, ReqWhiteListUpdate body, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateWhiteList");
      } else {
         if ((mask & 1) != 0) {
            deviceCode = APP.Companion.get().getMmkv().decodeString("DEVICE_ID");
         }

         if ((mask & 2) != 0) {
            authorization = APP.Companion.get().getMmkv().decodeString("TOKEN");
         }

         // The Observable is returned unsubscribed, so the caller must subscribe to send the
         // request.
         return api.updateWhiteList(deviceCode, authorization, body);
      }
   }
}
