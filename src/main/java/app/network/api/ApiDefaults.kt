package app.network.api

import com.core.network.BaseResponse
import com.melnonex.smarklocking.APP
import com.melnonex.smarklocking.bean.request.RespSoftList
import com.melnonex.smarklocking.bean.response.ReqTerminalPermission
import com.melnonex.smarklocking.bean.response.UserTerminalsContentResp
import io.reactivex.rxjava3.core.Observable

/*
 * Default arguments for the Kotlin callers of ApiService and SoftListApi (the Java callers use
 * ApiServiceDefaultsKt and SoftListApiKt): deviceCode and authorization default to the cached
 * DEVICE_ID and TOKEN, read at call time.
 */

fun SoftListApi.getSoftList(
    deviceCode: String? = APP.get().mmkv.decodeString("DEVICE_ID"),
    authorization: String? = APP.get().mmkv.decodeString("TOKEN"),
    terminalId: String?,
    type: Int
): Observable<BaseResponse<List<RespSoftList>>> = getSoftList(deviceCode, authorization, terminalId, type)

fun ApiService.getUsrTerminalType(
    deviceCode: String? = APP.get().mmkv.decodeString("DEVICE_ID"),
    token: String?,
    terminalId: String? = null,
    terminalDeviceCode: String? = APP.get().mmkv.decodeString("DEVICE_ID")
): Observable<BaseResponse<UserTerminalsContentResp>> = getUserTerminal(deviceCode, token, terminalId, terminalDeviceCode)

fun ApiService.postTerminalPermission(
    deviceCode: String? = APP.get().mmkv.decodeString("DEVICE_ID"),
    authorization: String? = APP.get().mmkv.decodeString("TOKEN"),
    terminalPermission: ReqTerminalPermission
): Observable<BaseResponse<Any>> = postTerminalPermission(deviceCode, authorization, terminalPermission)
