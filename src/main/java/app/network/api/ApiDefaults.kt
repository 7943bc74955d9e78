/*
 * Adds Kotlin extension overloads to the two Retrofit interfaces so that callers may leave out the
 * device and token arguments. Each body passes its arguments straight to the interface method and
 * returns that method's Observable.
 */
package app.network.api

import com.melnonex.smarklocking.APP
import com.melnonex.smarklocking.bean.response.ReqTerminalPermission

/*
 * Default arguments for the Kotlin callers of ApiService and SoftListApi (the Java callers use
 * ApiServiceDefaults and SoftListApiDefaults): deviceCode and authorization default to the cached
 * DEVICE_ID and TOKEN, read at call time. The results keep the Java declarations' types.
 */

fun SoftListApi.getSoftList(
    deviceCode: String? = APP.get().mmkv.decodeString("DEVICE_ID"),
    authorization: String? = APP.get().mmkv.decodeString("TOKEN"),
    terminalId: String?,
    type: Int
) = getSoftList(deviceCode, authorization, terminalId, type)

/**
 * token must always be passed. The two device arguments default to the same cached DEVICE_ID, and
 * terminalId defaults to null.
 */
fun ApiService.getUsrTerminalType(
    deviceCode: String? = APP.get().mmkv.decodeString("DEVICE_ID"),
    token: String?,
    terminalId: String? = null,
    terminalDeviceCode: String? = APP.get().mmkv.decodeString("DEVICE_ID")
) = getUserTerminal(deviceCode, token, terminalId, terminalDeviceCode)

/**
 * A member always wins over an extension with the same parameters. So this body, like getSoftList
 * above, calls the interface method rather than itself, and a call that passes all three arguments
 * never reaches this overload.
 */
fun ApiService.postTerminalPermission(
    deviceCode: String? = APP.get().mmkv.decodeString("DEVICE_ID"),
    authorization: String? = APP.get().mmkv.decodeString("TOKEN"),
    terminalPermission: ReqTerminalPermission
) = postTerminalPermission(deviceCode, authorization, terminalPermission)
