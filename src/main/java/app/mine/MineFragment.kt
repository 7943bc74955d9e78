/*
 * Builds the account screen: a header showing login and membership state, a row of menu shortcuts,
 * a banner, and entries that open other screens. onViewCreated wires the click handlers, the menu
 * and a bus subscription. onResume re-reads the stored token through updateLoginState, which
 * either resets the header texts or starts loadData. loadData fires the banner and user-info
 * requests together and shares a CountDownLatch with them, so the loading dialog closes only after
 * both have answered. Entries that need an account check the token at click time, while security
 * entries go through checkPasswordThen; a bus logout request calls the server, clears preferences
 * and posts LogoutEvent.
 */
package app.mine

import io.reactivex.rxjava3.schedulers.Schedulers
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.core.network.BaseObserver
import com.core.network.RetrofitClient
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import com.core.utils.LogUtils
import com.core.utils.SharedPreferencesUtil
import com.lxj.xpopup.core.BasePopupView
import com.stx.xhb.androidx.XBanner
import com.melnonex.smarklocking.APP
import com.melnonex.smarklocking.R
import com.melnonex.smarklocking.bean.MineMenuBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import androidx.recyclerview.widget.RecyclerView
import com.melnonex.smarklocking.ui.setting.SettingActivity
import com.melnonex.smarklocking.bean.response.MyInfoResp
import com.melnonex.smarklocking.bean.response.RespAdInfo
import com.melnonex.smarklocking.rxbus.event.LogoutEvent
import com.melnonex.smarklocking.rxbus.event.ReqLogoutEvent
import com.melnonex.smarklocking.ui.login.LoginActivity
import com.melnonex.smarklocking.ui.mine.AboutActivity
import com.melnonex.smarklocking.ui.mine.BindWechatActivity
import com.melnonex.smarklocking.ui.mine.CooperationActivity
import com.melnonex.smarklocking.ui.mine.CouponListActivity
import com.melnonex.smarklocking.ui.mine.ForgetManagerPsdActivity
import com.melnonex.smarklocking.ui.mine.MemberActivity
import com.melnonex.smarklocking.ui.mine.ShareActivity
import com.melnonex.smarklocking.ui.mine.TerminalListActivity
import com.melnonex.smarklocking.ui.mine.UserActivity
import com.melnonex.smarklocking.ui.web.WebViewActivity
import com.melnonex.smarklocking.ui.widget.PasswordConfirmDialog
import com.melnonex.smarklocking.utils.IntentUtil
import com.melnonex.smarklocking.utils.OSUtils
import app.ui.BaseFragment
import app.network.api.ApiService
import app.rxbus.RxBus
import app.rxbus.RxSubscriber
import app.network.api.ApiServiceDefaults
import com.bumptech.glide.Glide
import com.hjq.toast.ToastUtils
import com.lxj.xpopup.XPopup
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

class MineFragment : BaseFragment() {
    /**
     * The last password dialog built by checkPasswordThen; it is replaced on every call that gets
     * past the management-password check.
     */
    var popupView: BasePopupView? = null
    /**
     * The latch of the most recent loadData round; loadBanner and loadUserInfo copy it into a
     * local when they start, so a later round replacing it does not redirect their countDown
     * calls.
     */
    var latch: CountDownLatch? = null
    /**
     * Set through doOnSubscribe in registerLogoutEvent and disposed in onDestroyView, so bus
     * events stop reaching a fragment whose view is gone.
     */
    private var logoutEvents: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState:
    Bundle?): View {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindClickListeners and initMenu look views up through the fragment's view, which exists
        // only once onCreateView has returned, so they must run here and not earlier.
        bindClickListeners()
        initMenu()
        registerLogoutEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        logoutEvents?.dispose()
    }

    fun isLoggedIn(): Boolean {
        // The token is read with an empty default, so a missing key and an empty string both count
        // as logged out.
        val token = SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", "")
        return !token.isNullOrEmpty()
    }

    fun registerLogoutEvent() {
        // Each ReqLogoutEvent posted anywhere triggers a server logout; the subscription lives
        // from view creation until onDestroyView.
        RxBus.getDefault().toObservable(ReqLogoutEvent::class.java).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { logoutEvents = it }.subscribe(object : RxSubscriber<ReqLogoutEvent>() {
            override fun onEvent(t: ReqLogoutEvent) {
                requestLogout()
            }
        })
    }

    fun requestLogout() {
        // Sends the Android id and the stored token; on failure only a toast is shown, and the
        // stored token and header stay as they were.
        RetrofitClient.getInstance().create(ApiService::class.java).logout(OSUtils.getAndroidId(), SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", null)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseObserver<Any?>() {
            override fun onSuccess(data: Any?) {
                ToastUtils.show("退出成功")
                // Stored preferences are cleared before updateLoginState re-reads the token, so
                // the header switches to the logged-out texts (while the fragment is attached). LogoutEvent is posted last, so its
                // subscribers run after the local state is already cleared.
                IntentUtil.INSTANCE.clearSP()
                if (isAdded) updateLoginState()
                RxBus.getDefault().post(LogoutEvent())
            }

            override fun onFailure(code: Int, message: String?) {
                super.onFailure(code, message)
                ToastUtils.show("退出失败：$message")
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so a login or logout done in another activity shows
        // up here and the header data is fetched again.
        updateLoginState()
    }

    fun updateLoginState() {
        // Same token key as isLoggedIn. When logged out only the name, member-info text and tag
        // are reset; grade, expiry and counters keep whatever the last successful load wrote.
        val token = SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", "")
        if (token.isNullOrEmpty()) {
            // 未登录
            view!!.findViewById<TextView>(R.id.tv_user_name)?.text = "未登录"
            view!!.findViewById<TextView>(R.id.tv_member_info)?.text = "未登录"
            view?.findViewById<ImageView>(R.id.iv_member_tag)?.visibility = View.GONE
        } else {
            // 已登录
            view?.findViewById<ImageView>(R.id.iv_member_tag)?.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_member_info)?.text = "续费"

            // When logged in, the name, grade, expiry and counters are filled in later by
            // loadUserInfo, not here.
            loadData(token)
        }
    }

    fun initMenu() {
        val menus = ArrayList<MineMenuBean>()
        // Pairs icons with titles by index, so menuTitles must have at least as many entries as
        // menuIcons or this throws.
        for ((index, icon) in menuIcons.withIndex()) {
            menus.add(MineMenuBean(icon, menuTitles[index]))
        }
        // The menu shows as a row of shortcuts: free VIP by sharing, VIP purchase, coupons, permissions.
        val menuAdapter = object : BaseQuickAdapter<MineMenuBean, BaseViewHolder>(R.layout.item_mine_menu, menus) {
            override fun convert(holder: BaseViewHolder, item: MineMenuBean) {
                holder.setImageResource(R.id.iv_menu_icon, item.icon).setText(R.id.tv_menu_name, item.name)
            }
        }
        menuAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> openShare()
                1 -> if (isLoggedIn()) MemberActivity.Companion().start(requireActivity()) else LoginActivity.start(activity)
                2 -> if (isLoggedIn()) CouponListActivity.Companion.start(requireActivity()) else LoginActivity.start(activity)
                3 -> SettingActivity.launch(requireActivity())
            }
        }
        // If the view is not available, the adapter is simply not set.
        view?.findViewById<RecyclerView>(R.id.rv_menu)?.adapter = menuAdapter
    }

    fun bindClickListeners() {
        // Every lookup is null-safe, so an id missing from the layout just leaves that control
        // without a handler.
        view?.findViewById<TextView>(R.id.tv_web)?.setOnClickListener { v: View? -> onWebClick(v) }
        view?.findViewById<ImageView>(R.id.iv_member_tag)?.setOnClickListener { v: View?
            ->
            onSecurityClick(v)
        }

        val btnMember = view?.findViewById<RelativeLayout>(R.id.rl_membership)
        btnMember?.setOnClickListener {
            // 跳转到会员页，未登录时先登录
            if (!isLoggedIn()) {
                LoginActivity.start(requireActivity())
            } else {
                MemberActivity.Companion().start(requireActivity())
            }
        }
        view?.findViewById<TextView>(R.id.tv_member_info)?.setOnClickListener { v: View?
            ->
            onMemberInfoClick(v)
        }

        // 头像/昵称点击 -> 用户信息页面
        view?.findViewById<ImageView>(R.id.iv_avatar)?.setOnClickListener { _ -> openUserPage() }
        view?.findViewById<TextView>(R.id.tv_user_name)?.setOnClickListener { _ ->
            openUserPage()
        }
        // Both password-protected entries open the same confirmation dialog; only the type number
        // handed to PasswordConfirmDialog differs: 0 here, 6 for device lock and 3 for the member
        // tag.
        view?.findViewById<LinearLayout>(R.id.layout_password)?.setOnClickListener {
            if (isLoggedIn()) {
                checkPasswordThen(0)
            } else {
                LoginActivity.start(activity)
            }
        }

        view?.findViewById<LinearLayout>(R.id.layout_device_lock)?.setOnClickListener {
            if (isLoggedIn()) {
                checkPasswordThen(6)
            } else {
                LoginActivity.start(requireActivity())
            }
        }

        // Share, cooperation and about open without a login check, while coupons, terminals and
        // WeChat binding require one.
        view?.findViewById<LinearLayout>(R.id.layout_share)?.setOnClickListener {
            openShare()
        }

        view?.findViewById<LinearLayout>(R.id.layout_cooperation)?.setOnClickListener {
            CooperationActivity.start(requireActivity())
        }

        view?.findViewById<LinearLayout>(R.id.layout_coupon)?.setOnClickListener {
            if (isLoggedIn()) {
                CouponListActivity.Companion.start(requireActivity())
            } else {
                LoginActivity.start(activity)
            }
        }

        view?.findViewById<LinearLayout>(R.id.layout_about)?.setOnClickListener {
            AboutActivity.Companion().start(requireActivity())
        }

        view?.findViewById<LinearLayout>(R.id.layout_my_terminal)?.setOnClickListener {
            if (isLoggedIn()) {
                TerminalListActivity.launcher.start(requireActivity())
            } else {
                LoginActivity.start(activity)
            }
        }

        view?.findViewById<LinearLayout>(R.id.layout_bind_vx)?.setOnClickListener {
            if (isLoggedIn()) {
                BindWechatActivity.start(requireActivity())
            } else {
                LoginActivity.start(activity)
            }
        }

    }

    fun loadData(token: String) {
        showLoading()
        // 等待广告和用户信息两个请求都结束后再关闭加载框
        latch = CountDownLatch(2)
        // Both requests start at once; neither waits for the other, and the order of their answers
        // does not matter to the latch.
        loadBanner()
        loadUserInfo(token)
        // The wait runs on a separate thread so await never blocks the main thread. The dismiss is
        // posted back to the UI thread, while the fragment is still attached. This thread and each
        // request keep their own round's latch: a resume puts a new one in the field while these
        // are still out.
        val latch = latch
        Thread {
            try {
                // If the wait is interrupted, the error is logged and the dialog is dismissed all
                // the same.
                latch?.await()
            } catch (e: Exception) {
                LogUtils.e("MineFragment", e.message.toString())
            }
            activity?.runOnUiThread {
                dismissLoading()
            }
        }.start()
    }

    fun loadBanner() {
        val latch = latch
        val service = RetrofitClient.getInstance().create(ApiService::class.java)
        // Requires DEVICE_ID in mmkv; the !! throws if it was never stored.
        val deviceCode = APP.app.mmkv.decodeString("DEVICE_ID")!!
        // The stored token, with an empty default, goes along with the device code; the remaining
        // literal arguments are passed as they stand.
        ApiServiceDefaults.`getAdInfo$default`(service, deviceCode, SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", ""), null, 221, 4, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            BaseObserver<List<RespAdInfo>?>() {
            override fun onSuccess(data: List<RespAdInfo>?) {
                // Counted down before the data check, so an empty or null list still releases the
                // loading dialog.
                latch?.countDown()
                if (!data.isNullOrEmpty()) {
                    view?.findViewById<XBanner>(R.id.banner)?.setBannerData(data)
                    // Glide loads each slide's imgUrl, falling back to the bundled banner drawable
                    // while loading and on error.
                    view?.findViewById<XBanner>(R.id.banner)?.loadImage { _, _, itemView, position ->
                        Glide.with(requireActivity()).load(data[position].imgUrl).placeholder(R.drawable.ic_home_banner)
                            .error(R.drawable.ic_home_banner).into(itemView as ImageView)
                    }
                    view?.findViewById<XBanner>(R.id.banner)?.setOnItemClickListener { _, _, _, position ->
                        // 类型 2 在应用内网页打开，类型 1 交给 IntentUtil 处理
                        val type = data[position].type
                        // Types other than 1 and 2 make the tap do nothing.
                        if (type == 2) {
                            WebViewActivity.launcher.launch(activity, 1, null, data[position].jumpUrl)
                        } else if (type == 1) {
                            IntentUtil.INSTANCE.open(requireActivity(), data[position].jumpUrl, isLoggedIn())
                        }
                    }
                }
            }

            override fun onFailure(code: Int, message: String?) {
                super.onFailure(code, message)
                // A failed banner request still counts down, so a failing ad request does not keep
                // the loading dialog open.
                latch?.countDown()
            }
        })
    }

    fun loadUserInfo(token: String) {
        val latch = latch
        val service = RetrofitClient.getInstance().create(ApiService::class.java)
        val deviceCode = APP.app.mmkv.decodeString("DEVICE_ID")!!
        service.getMyInfo(deviceCode, token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            BaseObserver<MyInfoResp?>() {
            override fun onSuccess(data: MyInfoResp?) {
                // Counted down before the null check, so an empty body still counts as an answer.
                latch?.countDown()
                if (data == null) return
                // Example: username u1, terminal remark desk and device brand B give "u1 B(desk)";
                // without a terminal remark the brackets stay empty.
                view?.findViewById<TextView>(R.id.tv_user_name)?.text = "${data.user?.username} ${Build.BRAND}(${data.terminal?.remark ?: ""})"
                view?.findViewById<TextView>(R.id.tv_user_name)?.ellipsize = TextUtils.TruncateAt.MARQUEE
                // The marquee scrolls only while the TextView is selected, hence isSelected after
                // setting ellipsize.
                view?.findViewById<TextView>(R.id.tv_user_name)?.isSelected = true
                // Level 3 maps to super VIP and 2 to VIP; anything else, including a missing
                // memberInfo, gets the ordinary label.
                if (data.memberInfo?.level == 3) {
                    view?.findViewById<TextView>(R.id.tv_user_grade)?.text = "超级VIP会员"
                } else if (data.memberInfo?.level == 2){
                    view?.findViewById<TextView>(R.id.tv_user_grade)?.text = "VIP会员"
                } else{
                    view?.findViewById<TextView>(R.id.tv_user_grade)?.text = "普通会员"
                }
                var vipTime = ""
                if (!data.memberInfo?.endTimeLevel2.isNullOrEmpty()) {
                    vipTime = "VIP" + ":" + data.memberInfo?.endTimeLevel2 + "到期"
                }
                var superVipTime = ""
                if (!data.memberInfo?.endTimeLevel3.isNullOrEmpty()) {
                    superVipTime = "超级VIP" + ":" + data.memberInfo?.endTimeLevel3 + "到期"
                }
                // Example: VIP ending at T2 and super VIP at T3 give two lines. Only T3 gives the
                // super VIP line alone. Only T2 gives the VIP line followed by a newline and an
                // empty second line, and neither gives empty text.
                if (vipTime.isEmpty()) {
                    view?.findViewById<TextView>(R.id.tv_member_time)?.text = superVipTime
                } else {
                    view?.findViewById<TextView>(R.id.tv_member_time)?.text = vipTime +"\n"+ superVipTime
                }
                // Missing counts show as 0.
                view?.findViewById<TextView>(R.id.tv_share_count)?.text = "分享数：${data.memberInfo?.shareNum ?: 0}"
                view?.findViewById<TextView>(R.id.tv_points)?.text = "积 分：${data.memberInfo?.integralNum ?: 0}"
            }

            override fun onFailure(code: Int, message: String?) {
                super.onFailure(code, message)
                latch?.countDown()
                ToastUtils.show(message.toString())
                // Only 401 and 403 are treated as an invalid session. The header switches to the
                // logged-out texts and just the token key is removed, so the next isLoggedIn
                // returns false; other failure codes only show the toast.
                if (code == 401 || code == 403) {
                    view?.findViewById<TextView>(R.id.tv_user_name)?.text = "未登录"
                    view?.findViewById<TextView>(R.id.tv_member_info)?.text = "未登录"
                    SharedPreferencesUtil.removeKeyName(APP.app, "SLS", "TOKEN")
                }
            }
        })
    }

    fun openShare() {
        // Opens without a login check, both from menu position 0 and from the share entry.
        ShareActivity.launcher.start(activity)
    }

    fun openUserPage() {
        // Shared by the avatar click and the user-name click.
        if (isLoggedIn()) {
            UserActivity.launcher.start(activity)
        } else {
            LoginActivity.start(activity)
        }
    }

    private fun onWebClick(v: View?) {
        // Passes 100 and two null arguments, where banner taps of type 2 pass 1 and the slide's
        // jump URL.
        WebViewActivity.launcher.launch(requireActivity(), 100, null, null)
    }

    private fun onSecurityClick(v: View?) {
        checkPasswordThen(3)
    }

    fun checkPasswordThen(type: Int) {
        // Only the stored value 1 counts as a management password being set; the default -1 and
        // any other value lead to the prompt.
        var secretStatus = SharedPreferencesUtil.getInt(requireActivity(), "SLS", "SECRET", -1)
        if (1 != secretStatus) {
            // 未设置管理密码时提示先去设置
            XPopup.Builder(requireActivity())
                .asConfirm(
                    "提示", "防止任意修改软件设置的行为，\n" + "请设置管理密码", "取消", "去设置",

                    {
                        // Confirm opens the password-reset screen and cancel does nothing; in both
                        // cases the requested action is not run.
                        forgetPassword()
                    },
                    { },
                    true
                ).show()

            return
        } else {
            // The dialog gets the device code, the stored token and the caller's type, and the
            // soft keyboard is not opened automatically.
            popupView = XPopup.Builder(requireActivity())
                .autoOpenSoftInput(false).asCustom(
                    PasswordConfirmDialog(
                        requireActivity(),
                        APP.app.mmkv.decodeString("DEVICE_ID")!!,
                        SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", ""),
                        type
                    )
                )
            popupView?.show()
        }
    }

    private fun forgetPassword() {
        // Reached only from the confirm button of the prompt in checkPasswordThen.
        ForgetManagerPsdActivity.launcher.start(requireActivity(), false)
    }

    private fun onMemberInfoClick(v: View?) {
        // Same login gate as the membership row and menu position 1.
        if (isLoggedIn()) {
            MemberActivity.Companion().start(requireActivity())
        } else {
            LoginActivity.start(requireActivity())
        }
    }


    companion object {
        /**
         * initMenu reads icons and titles in pairs by index, and menu click positions 0 to 3
         * follow this order, so reordering either array changes what each shortcut opens.
         */
        private val menuIcons = arrayOf(
            R.drawable.ic_mine_menu_vip1,
            R.drawable.ic_mine_menu_vip2,
            R.drawable.ic_mine_menu_coupon,
            R.drawable.ic_mine_menu_permission
        )
        private val menuTitles = arrayOf("免费VIP", "兑换VIP", "优惠券", "权限设置")
    }
}
