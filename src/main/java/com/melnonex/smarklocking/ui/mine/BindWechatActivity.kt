/*
 * Loads the bound WeChat users into the adapter on open, and again after each successful unbind,
 * so the list follows the server. Both calls send the Android id and the TOKEN from the SLS
 * preferences file, run on the io scheduler and deliver on the main thread.
 */
package com.melnonex.smarklocking.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.WechatBindAdapter
import app.network.api.ApiService
import app.ui.BaseActivity
import com.core.network.BaseObserver
import com.core.network.RetrofitClient
import com.core.utils.SharedPreferencesUtil
import com.core.utils.StatusBarUtil
import com.hjq.toast.ToastUtils
import com.lxj.xpopup.XPopup
import com.melnonex.smarklocking.R
import com.melnonex.smarklocking.bean.response.RespWechatInfo
import com.melnonex.smarklocking.utils.OSUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/** 绑定微信: the WeChat users bound to the account; tapping one unbinds it after a confirm. */
class BindWechatActivity : BaseActivity() {
    /**
     * One adapter serves for the screen's whole life; setList replaces its rows on every load.
     */
    private val adapter = WechatBindAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_wechat)
        StatusBarUtil.setLightMode(this)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { finish() }
        // The QR code of the official account carries this account, so scanning it binds a WeChat user.
        findViewById<TextView>(R.id.tvAddWechat)?.setOnClickListener { FollowWechatQRActivity.Companion.start(this) }
        findViewById<RecyclerView>(R.id.rvList)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // position indexes adapter.data, the list set by the last load.
        adapter.setOnItemClickListener { _, _, position ->
            val user = adapter.data[position]
            // The unbind call runs only when the dialog is confirmed; cancelling does nothing.
            XPopup.Builder(this).asConfirm("解除绑定", "确定解除与微信“${user.nickname}”的绑定吗？") { unbind(user) }.show()
        }
        load()
    }

    /**
     * The token is read on each call, so one saved after this screen opened is used; an absent
     * token is sent as "".
     */
    private fun token() = SharedPreferencesUtil.getString(this, "SLS", "TOKEN", "")

    private fun load() {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .getWechatUsers(OSUtils.getAndroidId(), token())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<RespWechatInfo>>() {
                // Runs on the main thread through observeOn, so the adapter can be touched here.
                override fun onSuccess(model: List<RespWechatInfo>?) {
                    adapter.setList(model)
                }

                override fun onFailure(code: Int, msg: String?) {
                    // A null message shows as an empty toast.
                    ToastUtils.show(msg ?: "")
                }
            })
    }

    private fun unbind(user: RespWechatInfo) {
        RetrofitClient.getInstance().create(ApiService::class.java)
            .unbindWechatUser(OSUtils.getAndroidId(), token(), user.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccess(model: Any?) {
                    ToastUtils.show("解绑成功")
                    // Reloading rather than removing the row locally keeps the list equal to the
                    // server's.
                    load()
                }

                override fun onFailure(code: Int, msg: String?) {
                    ToastUtils.show(msg ?: "")
                }
            })
    }

    companion object {
        /**
         * JvmStatic lets Java call BindWechatActivity.start(context) without going through
         * Companion.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, BindWechatActivity::class.java))
        }
    }
}
