/*
 * Application setup runs in order: the optional base URL, then MMKV, toasts, the greenDAO session,
 * the WeChat API and crash reporting, and last the request headers read from MMKV. The companion's
 * lateinit fields hold these singletons for the whole process.
 */
package com.melnonex.smarklocking

import android.app.Activity
import android.app.Application
import com.core.network.HeaderConfig
import com.core.network.NetWork
import com.hjq.toast.ToastUtils
import com.melnonex.smarklocking.utils.OSUtils
import com.melnonex.smartlocking.greendao.DaoMaster
import com.melnonex.smartlocking.greendao.DaoSession
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV

/**
 * The application: one key-value store (mmkv), the greenDAO session, the WeChat API and the
 * stack of open activities. The server address comes from the system property
 * "smarklocking.baseUrl" when it is set.
 */
class APP : Application() {
    lateinit var mmkv: MMKV

    override fun onCreate() {
        super.onCreate()
        app = this
        instance = this
        System.getProperty("smarklocking.baseUrl")?.let { NetWork.INSTANCE.setBASE_URL(it) }
        // Must run before defaultMMKV and before the header values below are read from the store.
        MMKV.initialize(this)
        mmkv = MMKV.defaultMMKV()
        ToastUtils.init(this)
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises.
        daoSession = DaoMaster(DaoMaster.DevOpenHelper(this, "smartlocking.db").writableDb).newSession()
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true)
        wxApi.registerApp(WX_APP_ID)
        CrashReport.initCrashReport(applicationContext, BUGLY_APP_ID, false)
        // TOKEN and TERMINAL_ID are absent before the first login, so these headers start as null.
        HeaderConfig.INSTANCE.setAuthorization(mmkv.decodeString("TOKEN"))
        HeaderConfig.INSTANCE.setDeviceCode(OSUtils.getAndroidId())
        HeaderConfig.INSTANCE.setDeviceApVersion("1.0.3.4")
        HeaderConfig.INSTANCE.setTerminalId(mmkv.decodeString("TERMINAL_ID"))
    }

    companion object {
        const val WX_APP_ID = "wx0000000000000000"
        const val BUGLY_APP_ID = "0000000000"

        @JvmField
        val companion = this

        lateinit var app: APP
        lateinit var instance: APP
        lateinit var daoSession: DaoSession
        lateinit var wxApi: IWXAPI
        /**
         * Activities stay referenced here until removeActivity is called with them. Duplicates are
         * allowed, and remove drops one occurrence.
         */
        val activities = mutableListOf<Activity>()

        fun get(): APP = instance

        fun addActivity(activity: Activity) {
            activities.add(activity)
        }

        fun removeActivity(activity: Activity) {
            activities.remove(activity)
        }
    }
}
