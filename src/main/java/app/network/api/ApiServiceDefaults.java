/*
 * Gives Java callers default-argument versions of the ApiService calls. Each static method takes
 * the service, the explicit arguments, a bit mask of the omitted arguments and a handler that must
 * be null. It overwrites each flagged argument with its default and then makes one service call,
 * returning that Observable unchanged. A default is either a fixed literal, null (so Retrofit
 * leaves the parameter out of the request), or the DEVICE_ID or TOKEN read from the app's MMKV
 * store at call time. A bit for a parameter that has no default has no effect.
 */
package app.network.api;

import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.bean.request.UsrTerminalTypeReq;
import com.melnonex.smarklocking.bean.response.ReqErrorQuestion;
import com.melnonex.smarklocking.bean.response.ReqTerminalPermission;

import io.reactivex.rxjava3.core.Observable;
/**
 * Default-argument helpers for {@link ApiService}: each set bit in {@code mask} replaces
 * the matching parameter with its default value before the call is made.
 */
public final class ApiServiceDefaults {
   public static Observable checkVersion$default(ApiService api, String deviceCode, String authorization, String channel, Integer versionCode, String version, String platform, int mask, Object handler) {
      // A non-null handler is always rejected before any default is applied. Every method in this
      // class follows the same pattern.
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: checkVersion");
      } else {
         // Bit 1 << n marks the n-th parameter after api: 1 is deviceCode, 2 is authorization and
         // 4 is the third parameter. Here 4 selects channel and 32 selects platform. Bits 1 and 2
         // have no default in this method.
         if ((mask & 4) != 0) {
            channel = "Andr00000000007";
         }

         // versionCode and version are separate literals, so changing one default leaves the other
         // as it is.
         if ((mask & 8) != 0) {
            versionCode = 1034;
         }

         if ((mask & 16) != 0) {
            version = "1.0.3.4";
         }

         if ((mask & 32) != 0) {
            platform = "2";
         }

         // The request goes to getLatestAppVersion, not to a service method named checkVersion.
         return api.getLatestAppVersion(deviceCode, authorization, channel, versionCode, version, platform);
      }
   }

   /**
    * With mask 4 the request carries platform 2. Bits 1 and 2 have no effect here either.
    */
   public static Observable getAdInfo$default(ApiService api, String deviceCode, String authorization, Integer platform, Integer position, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAdInfo");
      } else {
         if ((mask & 4) != 0) {
            platform = 2;
         }

         // A null position is dropped from the query string by Retrofit, so the request carries no
         // position at all.
         if ((mask & 8) != 0) {
            position = null;
         }

         // The request goes to getAdInfos.
         return api.getAdInfos(deviceCode, authorization, platform, position);
      }
   }

   /**
    * An unflagged level or parentId is sent as whatever int the caller passed, including 0,
    * because a primitive can never be left out.
    */
   public static Observable getAreasConfig$default(ApiService api, String deviceCode, String authorization, int level, int parentId, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAreasConfig");
      } else {
         // With mask 12, level and parentId both become -1. They are primitive ints, so the query
         // always carries level=-1&parentId=-1.
         if ((mask & 4) != 0) {
            level = -1;
         }

         if ((mask & 8) != 0) {
            parentId = -1;
         }

         return api.getAreas(deviceCode, authorization, level, parentId);
      }
   }

   /**
    * Mask 28 (4+8+16) requests categoryId 5, page 1 and pageSize 6. deviceCode and authorization
    * always pass through as given.
    */
   public static Observable getArticle$default(ApiService api, String deviceCode, String authorization, Integer categoryId, Integer page, Integer pageSize, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getArticle");
      } else {
         if ((mask & 4) != 0) {
            categoryId = 5;
         }

         if ((mask & 8) != 0) {
            page = 1;
         }

         if ((mask & 16) != 0) {
            pageSize = 6;
         }

         // The request goes to getArticles.
         return api.getArticles(deviceCode, authorization, categoryId, page, pageSize);
      }
   }

   /**
    * Bit 128 (page) has no default in this method: page always passes through as given, even when
    * its bit is set.
    */
   public static Observable getCouponList$default(ApiService api, String deviceCode, String authorization, String id, Integer status, Integer display, String ruleType, String refId, Integer page, Integer pageSize, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCouponList");
      } else {
         // Mask 380 (4+8+16+32+64+256) clears all five filters and sets pageSize to 10, so the
         // query carries only page and pageSize.
         if ((mask & 4) != 0) {
            id = null;
         }

         if ((mask & 8) != 0) {
            status = null;
         }

         if ((mask & 16) != 0) {
            display = null;
         }

         if ((mask & 32) != 0) {
            ruleType = null;
         }

         if ((mask & 64) != 0) {
            refId = null;
         }

         // Only pageSize gets a non-null default here. Every other defaulted filter is null and is
         // left out of the query.
         if ((mask & 256) != 0) {
            pageSize = 10;
         }

         // The request goes to getCouponUsers.
         return api.getCouponUsers(deviceCode, authorization, id, status, display, ruleType, refId, page, pageSize);
      }
   }

   /**
    * Bit 4 (terminalId) has no default, so terminalId is always used as given.
    */
   public static Observable getHomeChartScore$default(ApiService api, String deviceCode, String authorization, String terminalId, String start, String end, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getHomeChartScore");
      } else {
         // Mask 24 (8+16) clears both bounds, so the request carries neither start nor end.
         if ((mask & 8) != 0) {
            start = null;
         }

         if ((mask & 16) != 0) {
            end = null;
         }

         return api.getHomeChartScore(deviceCode, authorization, terminalId, start, end);
      }
   }

   /**
    * Mask 3 fills both headers from the cache. With mask 0 the caller's values are sent unchanged,
    * so a caller that wants the cached values must set the bits.
    */
   public static Observable getMemberGoods$default(ApiService api, String deviceCode, String authorization, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMemberGoods");
      } else {
         // The cached DEVICE_ID and TOKEN are read on each call, so the defaults use whatever the
         // cache holds at that moment.
         if ((mask & 1) != 0) {
            deviceCode = APP.Companion.get().getMmkv().decodeString("DEVICE_ID");
         }

         if ((mask & 2) != 0) {
            authorization = APP.Companion.get().getMmkv().decodeString("TOKEN");
         }

         return api.getMemberGoods(deviceCode, authorization);
      }
   }

   /**
    * Uses the same cached defaults as getMemberGoods. Mask 1 fills only deviceCode and keeps the
    * caller's authorization.
    */
   public static Observable getMemberInfo$default(ApiService api, String deviceCode, String authorization, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMemberInfo");
      } else {
         if ((mask & 1) != 0) {
            deviceCode = APP.Companion.get().getMmkv().decodeString("DEVICE_ID");
         }

         if ((mask & 2) != 0) {
            authorization = APP.Companion.get().getMmkv().decodeString("TOKEN");
         }

         return api.getMemberInfo(deviceCode, authorization);
      }
   }

   /**
    * terminalId has no default bit and is always sent as given.
    */
   public static Observable getTerminalPermission$default(ApiService api, String deviceCode, String authorization, String terminalId, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getTerminalPermission");
      } else {
         if ((mask & 1) != 0) {
            deviceCode = APP.Companion.get().getMmkv().decodeString("DEVICE_ID");
         }

         if ((mask & 2) != 0) {
            authorization = APP.Companion.get().getMmkv().decodeString("TOKEN");
         }

         // The request goes to getTerminalPermissions.
         return api.getTerminalPermissions(deviceCode, authorization, terminalId);
      }
   }

   /**
    * Mask 12 (4+8) requests page 1 with pageSize 10. deviceCode and authorization always pass
    * through.
    */
   public static Observable getUserSettings$default(ApiService api, String deviceCode, String authorization, Integer page, Integer pageSize, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getUserSettings");
      } else {
         if ((mask & 4) != 0) {
            page = 1;
         }

         if ((mask & 8) != 0) {
            pageSize = 10;
         }

         // The request goes to getUserSetting.
         return api.getUserSetting(deviceCode, authorization, page, pageSize);
      }
   }

   /**
    * Bit 2 (authorization) has no default here, unlike deviceCode. With mask 9, deviceCode and
    * terminalDeviceCode both take the cached DEVICE_ID, so the header and the deviceCode query
    * name the same device.
    */
   public static Observable getUsrTerminalType$default(ApiService api, String deviceCode, String authorization, String id, String terminalDeviceCode, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getUsrTerminalType");
      } else {
         if ((mask & 1) != 0) {
            deviceCode = APP.Companion.get().getMmkv().decodeString("DEVICE_ID");
         }

         // Bit 4 clears id, so the request leaves that query out.
         if ((mask & 4) != 0) {
            id = null;
         }

         if ((mask & 8) != 0) {
            terminalDeviceCode = APP.Companion.get().getMmkv().decodeString("DEVICE_ID");
         }

         // The request goes to getUserTerminal, which is the same method ApiDefaults.kt reaches.
         return api.getUserTerminal(deviceCode, authorization, id, terminalDeviceCode);
      }
   }

   /**
    * The question body has no default bit. Mask 3 sends it with the cached device id and token.
    */
   public static Observable postErrorQuestion$default(ApiService api, String deviceCode, String authorization, ReqErrorQuestion question, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: postErrorQuestion");
      } else {
         if ((mask & 1) != 0) {
            deviceCode = APP.Companion.get().getMmkv().decodeString("DEVICE_ID");
         }

         if ((mask & 2) != 0) {
            authorization = APP.Companion.get().getMmkv().decodeString("TOKEN");
         }

         return api.postErrorQuestion(deviceCode, authorization, question);
      }
   }

   /**
    * Has the same two cached defaults; the permission body is always forwarded as given.
    */
   public static Observable postTerminalPermission$default(ApiService api, String deviceCode, String authorization, ReqTerminalPermission permission, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: postTerminalPermission");
      } else {
         if ((mask & 1) != 0) {
            deviceCode = APP.Companion.get().getMmkv().decodeString("DEVICE_ID");
         }

         if ((mask & 2) != 0) {
            authorization = APP.Companion.get().getMmkv().decodeString("TOKEN");
         }

         return api.postTerminalPermission(deviceCode, authorization, permission);
      }
   }

   /**
    * The defaults match postTerminalPermission, but the request is a PUT through
    * putOwnedTerminalPermission.
    */
   public static Observable putTerminalPermission$default(ApiService api, String deviceCode, String authorization, ReqTerminalPermission permission, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: putTerminalPermission");
      } else {
         if ((mask & 1) != 0) {
            deviceCode = APP.Companion.get().getMmkv().decodeString("DEVICE_ID");
         }

         if ((mask & 2) != 0) {
            authorization = APP.Companion.get().getMmkv().decodeString("TOKEN");
         }

         return api.putOwnedTerminalPermission(deviceCode, authorization, permission);
      }
   }

   /**
    * authorization has no default here, so bit 2 has no effect and the caller's value is always
    * sent.
    */
   public static Observable putUsrTerminalType$default(ApiService api, String deviceCode, String authorization, UsrTerminalTypeReq req, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: putUsrTerminalType");
      } else {
         // Unlike the other methods here, the default deviceCode is null rather than the cached
         // DEVICE_ID, so Retrofit leaves the Device-Code header out of the request.
         if ((mask & 1) != 0) {
            deviceCode = null;
         }

         // The request goes to putTerminalController.
         return api.putTerminalController(deviceCode, authorization, req);
      }
   }

   /**
    * Bit 4 (page) has no default, so page is used as given. With mask 56, pageSize becomes 10 and
    * terminalId and withUnlockFlag become null, and Retrofit omits those two from the query.
    */
   public static Observable queryQuestionRecords$default(ApiService api, String deviceCode, String authorization, int page, int pageSize, String terminalId, String withUnlockFlag, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: queryQuestionRecords");
      } else {
         if ((mask & 8) != 0) {
            pageSize = 10;
         }

         if ((mask & 16) != 0) {
            terminalId = null;
         }

         if ((mask & 32) != 0) {
            withUnlockFlag = null;
         }

         // The request goes to getQuestionRecords. deviceCode and authorization pass through as
         // given, because bits 1 and 2 have no default.
         return api.getQuestionRecords(deviceCode, authorization, page, pageSize, terminalId, withUnlockFlag);
      }
   }
}
