/*
 * Shows the home screen: if a token is stored it shows the statistics block, otherwise a login
 * prompt, and then it loads ad banners, a scrolling article list and a daily summary from the
 * server in parallel. updateLoginState runs on every resume, after a logout event and after a
 * 401/403 reply; it refreshes the cached token and starts a load round through loadAll. Each round
 * creates a three-count latch that the three request callbacks count down, and a background thread
 * waits on that latch to close the loading dialog. The rest of the code sends taps to other
 * screens, with some of them gated behind login and a management password check.
 */
package app.device.stats

import io.reactivex.rxjava3.schedulers.Schedulers
import android.os.Bundle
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
import com.stx.xmarqueeview.XMarqueeView
import com.melnonex.smarklocking.APP
import com.melnonex.smarklocking.R
import com.melnonex.smarklocking.bean.response.HomeSummaryResp
import com.melnonex.smarklocking.bean.response.RespAdInfo
import com.melnonex.smarklocking.bean.response.RespArticle
import com.melnonex.smarklocking.bean.response.RespArticleList
import com.melnonex.smarklocking.rxbus.event.LogoutEvent
import com.melnonex.smarklocking.rxbus.event.SwitchControlTabEvent
import com.melnonex.smarklocking.ui.home.StatDetailActivity
import com.melnonex.smarklocking.ui.home.UserSettingActivity
import com.melnonex.smarklocking.ui.login.AddTerminalActivity
import com.melnonex.smarklocking.ui.login.LoginActivity
import com.melnonex.smarklocking.ui.mine.BindDeviceDetailActivity
import com.melnonex.smarklocking.ui.mine.CooperationActivity
import com.melnonex.smarklocking.ui.mine.ForgetManagerPsdActivity
import com.melnonex.smarklocking.ui.mine.ShareActivity
import com.melnonex.smarklocking.ui.web.JSWebViewActivity
import com.melnonex.smarklocking.ui.web.WebViewActivity
import com.melnonex.smarklocking.ui.widget.MyRelative
import com.melnonex.smarklocking.ui.widget.PasswordConfirmDialog
import com.melnonex.smarklocking.utils.IntentUtil
import com.melnonex.smarklocking.utils.OSUtils
import com.melnonex.smarklocking.utils.ParamsUtil
import app.adapter.ArticleMarqueeAdapter
import app.network.api.ApiService
import app.rxbus.RxBus
import app.rxbus.RxSubscriber
import app.ui.BaseFragment
import app.ui.styleables.ViewIds
import app.network.api.ApiServiceDefaults
import com.bumptech.glide.Glide
import com.hjq.toast.ToastUtils
import com.lxj.xpopup.XPopup
import java.util.concurrent.CountDownLatch

/**
 * 主页碎片
 */

class HomeFragment : BaseFragment() {

    /**
     * Marquee adapter, created with an empty list in onViewCreated; loadArticles replaces its data
     * only when the server returns articles.
     */
    private var adapter: ArticleMarqueeAdapter? = null
    /**
     * Token cached by updateLoginState and read by all three loaders; the click handlers re-read
     * storage through checkLoginStatus instead.
     */
    private var token: String? = null
    /**
     * Latch of the latest load round; loadAll replaces it each time, so any code that counts down
     * must hold its own copy.
     */
    private var latch: CountDownLatch? = null
    private var dialog: BasePopupView? = null
    /**
     * Subscription to logout events, captured in doOnSubscribe and disposed in onDestroyView.
     */
    private var logoutEvents: Disposable? = null

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The marquee is bound to an empty list here, and articles arrive later through setData.
        adapter = ArticleMarqueeAdapter(requireActivity(), ArrayList<RespArticleList>())
        this.view?.findViewById<XMarqueeView>(ViewIds.marqueeView)?.setAdapter(adapter)
        bindClickListeners()
        // Subscribed once per view; onDestroyView disposes it, so a recreated view subscribes
        // again without leaving the old subscription running.
        observeLogoutEvent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        logoutEvents?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from login or settings re-reads the token and
        // reloads all three blocks.
        updateLoginState()
    }

    override fun onStart() {
        super.onStart()
        // Flipping follows start and stop, so the marquee scrolls only while the fragment is
        // started.
        view?.findViewById<XMarqueeView>(ViewIds.marqueeView)?.startFlipping()
    }

    override fun onStop() {
        super.onStop()
        view?.findViewById<XMarqueeView>(ViewIds.marqueeView)?.stopFlipping()
    }

    private fun updateLoginState() {
        // The empty default means no token, and an empty or missing value selects the logged-out
        // layout.
        token = SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", "")
        if (token.isNullOrEmpty()) {
            view?.findViewById<LinearLayout>(ViewIds.statLayout)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(ViewIds.loginLayout)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(ViewIds.tvBindAccount)?.text = "绑定已有账号"
        } else {
            view?.findViewById<LinearLayout>(ViewIds.statLayout)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(ViewIds.loginLayout)?.visibility = View.GONE
            view?.findViewById<TextView>(ViewIds.tvBindAccount)?.text = ""
        }
        // Both branches reload; with no token the summary request is skipped, but banners and
        // articles still load.
        loadAll()
    }

    // ── 数据加载 ──

    private fun loadAll() {
        showLoading()
        // The count of 3 matches the three loaders below, and each counts down in its success or
        // failure callback (loadSummary also does so when there is no token). The field must be
        // assigned before they run, because each one captures it at call time; otherwise they
        // would count down the previous round's latch and this round's waiter would wait forever.
        latch = CountDownLatch(3)
        loadAdBanners()
        loadArticles()
        loadSummary()
        // 三个请求都结束后关闭加载框
        // This thread and each request keep their own round's latch: a reload (a resume, or a
        // 401) puts a new one in the field while these are still out.
        val latch = latch
        // A plain thread blocks on await so the main thread is not held; dismissLoading is posted
        // back to the UI thread and is skipped when the fragment has no activity.
        Thread {
            try {
                latch?.await()
            } catch (e: Exception) {
                LogUtils.e("HomeFragment", e.message.toString())
            }
            activity?.runOnUiThread { dismissLoading() }
        }.start()
    }

    private fun loadSummary() {
        // Captured before the early return and the async callbacks, so a later round replacing the
        // field does not redirect this request's countdown.
        val latch = latch
        // With no token no request is sent, but the count still has to drop or the loading dialog
        // would stay open.
        if (token.isNullOrEmpty()) {
            latch?.countDown()
            return
        }
        val terminalId = SharedPreferencesUtil.getString(requireActivity(), "SLS", "TERMINAL_ID", "")
        RetrofitClient.getInstance().create(ApiService::class.java)
            .getHomeSummary(APP.app.mmkv.decodeString("DEVICE_ID"), token, terminalId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<HomeSummaryResp>() {
                override fun onSuccess(resp: HomeSummaryResp?) {
                    // Counted before the null check, so an empty response still releases the
                    // latch.
                    latch?.countDown()
                    if (resp == null) return
                    // The score view gets the day's max score between two fixed arguments, or 0
                    // when the overview is missing; the count texts below fall back to "0".
                    view?.findViewById<MyRelative>(ViewIds.scoreView)?.setValues(
                        100, resp.answerOverview?.dayMaxScore ?: 0, 1000
                    )
                    view?.findViewById<TextView>(ViewIds.tvDayAnswerCount)
                        ?.text = resp.answerOverview?.dayAnswerCount ?: "0"
                    view?.findViewById<TextView>(ViewIds.tvDayActiveCount)
                        ?.text = resp.dayActiveCount ?: "0"
                    view?.findViewById<TextView>(ViewIds.tvUseDay)
                        ?.text = resp.useDay ?: "0"
                    view?.findViewById<TextView>(ViewIds.tvGoal)
                        ?.text = "${resp.answerOverview?.goal ?: "0"}分"
                }

                override fun onFailure(code: Int, errorMessage: String?) {
                    super.onFailure(code, errorMessage)
                    latch?.countDown()
                    ToastUtils.show("$errorMessage")
                    // On 401 or 403 the stored token is dropped and updateLoginState starts a new
                    // round in the logged-out layout. isAdded is checked because updateLoginState
                    // calls requireActivity, which throws once the fragment is detached. Any other
                    // code only resets the score view to zero.
                    if (code == 401 || code == 403) {
                        SharedPreferencesUtil.removeKeyName(APP.app, "SLS", "TOKEN")
                        if (isAdded) updateLoginState()
                    } else {
                        view?.findViewById<MyRelative>(ViewIds.scoreView)?.setValues(100, 0, 1000)
                    }
                }
            })
    }

    private fun loadAdBanners() {
        // Own copy of the round's latch, as in loadSummary.
        val latch = latch
        RetrofitClient.getInstance().create(ApiService::class.java)
            .let { ApiServiceDefaults.`getAdInfo$default`(it, OSUtils.getAndroidId(), token, null, 211, 4, null) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<RespAdInfo>>() {
                override fun onSuccess(list: List<RespAdInfo>?) {
                    latch?.countDown()
                    // A null or empty list leaves the banner unchanged after the latch is
                    // released.
                    if (list.isNullOrEmpty()) return
                    val banner = view?.findViewById<XBanner>(ViewIds.banner)
                    banner?.setBannerData(list)
                    // Each page loads its image with Glide and shows the bundled banner drawable
                    // while loading and on error.
                    banner?.loadImage { _, _, view, position ->
                        Glide.with(requireActivity()).load(list[position].imgUrl)
                            .placeholder(R.drawable.ic_home_banner)
                            .error(R.drawable.ic_home_banner)
                            .into(view as ImageView)
                    }
                    banner?.setOnItemClickListener { _, _, _, position ->
                        if (list[position].needLogin == true) {
                            val tk = APP.app.mmkv.decodeString("TOKEN")
                            if (tk.isNullOrEmpty()) {
                                LoginActivity.start(activity)
                                return@setOnItemClickListener
                            }
                        }
                        // type selects the target: 2 opens the plain web view, 3 the JS web view,
                        // and 1 hands jumpUrl to IntentUtil along with the current login state;
                        // any other value does nothing.
                        when (list[position].type) {
                            2 -> WebViewActivity.launcher.launch(
                                activity, 1, null, list[position].jumpUrl
                            )
                            3 -> JSWebViewActivity.launcher.launch(
                                activity, list[position].jumpUrl
                            )
                            1 -> IntentUtil.INSTANCE.open(
                                requireActivity(), list[position].jumpUrl, checkLoginStatus()
                            )
                        }
                    }
                }

                override fun onFailure(code: Int, errorMessage: String?) {
                    super.onFailure(code, errorMessage)
                    // Failure only releases the latch, and the banner keeps whatever it already
                    // showed.
                    latch?.countDown()
                }
            })
    }

    /**
     * Reads storage on each call, so a token removed after a 401 or a logout is seen at once,
     * unlike the cached field.
     */
    private fun checkLoginStatus(): Boolean =
        !SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", "").isNullOrEmpty()

    private fun loadArticles() {
        val latch = latch
        RetrofitClient.getInstance().create(ApiService::class.java)
            .let { ApiServiceDefaults.`getArticle$default`(it, OSUtils.getAndroidId(), token, null, null, null, 28, null) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<RespArticle>() {
                override fun onSuccess(article: RespArticle?) {
                    latch?.countDown()
                    // Only a non-empty list replaces the marquee data; null or empty content keeps
                    // the previous articles.
                    if (article?.content?.isNotEmpty() == true) {
                        adapter?.setData(article.content)
                    }
                }

                override fun onFailure(code: Int, errorMessage: String?) {
                    super.onFailure(code, errorMessage)
                    latch?.countDown()
                }
            })
    }

    // ── 点击监听 ──

    private fun bindClickListeners() {
        // Listeners are attached once per view, and the layout swap in updateLoginState only
        // changes visibility, so both layouts keep their handlers.
        view?.findViewById<LinearLayout>(ViewIds.statLayout)?.setOnClickListener { onStatClick(it) }
        view?.findViewById<RelativeLayout>(ViewIds.loginLayout)?.setOnClickListener { onLoginClick(it) }
        view?.findViewById<LinearLayout>(ViewIds.scoreLayout)?.setOnClickListener { onScoreClick(it) }
        view?.findViewById<LinearLayout>(ViewIds.serviceLayout)?.setOnClickListener { onServiceClick(it) }
        view?.findViewById<LinearLayout>(ViewIds.helpLayout)?.setOnClickListener { onHelpClick(it) }
        view?.findViewById<ImageView>(ViewIds.ivDeviceBind)?.setOnClickListener { onDeviceBindClick(it) }
        view?.findViewById<TextView>(ViewIds.tvBindAccount)?.setOnClickListener { onDeviceInfoClick(it) }
        bindSecondaryClicks()
    }

    private fun onStatClick(view: View) {
        StatDetailActivity.starter.start(activity)
    }

    private fun onLoginClick(view: View) {
        LoginActivity.start(activity)
    }

    private fun onScoreClick(view: View) {
        if (checkLoginStatus()) {
            // A logged-in user goes through the password check with 5 as fromWhere; anyone else is
            // sent to login.
            requirePasswordConfirm(5)
        } else {
            LoginActivity.start(activity)
        }
    }

    private fun onServiceClick(view: View) {
        WebViewActivity.launcher.launch(activity, 3, "", null)
    }

    private fun onHelpClick(view: View) {
        WebViewActivity.launcher.launch(activity, 10, "", null)
    }

    private fun onDeviceBindClick(view: View) {
        // A logged-in user sees the bound-device details; otherwise the add-terminal flow opens.
        if (checkLoginStatus()) {
            BindDeviceDetailActivity.launcher.start(requireActivity(), null)
        } else {
            AddTerminalActivity.Companion.start(requireActivity())
        }
    }

    private fun onDeviceInfoClick(view: View) {
        if (checkLoginStatus()) {
            BindDeviceDetailActivity.launcher.start(requireActivity(), null)
        } else {
            AddTerminalActivity.Companion.start(requireActivity())
        }
    }

    private fun bindSecondaryClicks() {
        view?.findViewById<LinearLayout>(ViewIds.cooperationLayout)?.setOnClickListener { onCooperationClick(it) }
        view?.findViewById<LinearLayout>(ViewIds.shareLayout)?.setOnClickListener { onShareClick(it) }
        view?.findViewById<LinearLayout>(ViewIds.passwordLayout)?.setOnClickListener { onPasswordClick(it) }
        view?.findViewById<LinearLayout>(ViewIds.settingsLayout)?.setOnClickListener { onSettingsClick(it) }
    }

    private fun onCooperationClick(view: View) {
        CooperationActivity.start(requireActivity())
    }

    private fun onShareClick(view: View) {
        ShareActivity.launcher.start(activity)
    }

    private fun onPasswordClick(view: View) {
        if (checkLoginStatus()) {
            // Same gate as onScoreClick, with 2 as fromWhere.
            requirePasswordConfirm(2)
        } else {
            LoginActivity.start(activity)
        }
    }

    private fun onSettingsClick(view: View) {
        if (checkLoginStatus()) {
            UserSettingActivity.starter.start(requireActivity())
        } else {
            LoginActivity.start(activity)
        }
    }

    // ── 密码确认 ──

    private fun requirePasswordConfirm(fromWhere: Int) {
        // Only a stored value of exactly 1 counts as a set password; the default -1 and any other
        // value lead to the prompt below.
        val isSetPassword = SharedPreferencesUtil.getInt(requireActivity(), "SLS", "SECRET", -1) == 1
        if (isSetPassword) {
            // When this global flag is set, no dialog is shown and a SwitchControlTabEvent is
            // posted on RxBus instead.
            if (ParamsUtil.STATUS_PSD_DIALOG) {
                RxBus.getInstance().post(SwitchControlTabEvent())
            } else {
                // The dialog closes on an outside touch or on back and does not open the keyboard
                // itself; it receives the device id, the token read fresh from storage, and
                // fromWhere.
                dialog = XPopup.Builder(requireActivity())
                    .dismissOnTouchOutside(true)
                    .dismissOnBackPressed(true)
                    .autoOpenSoftInput(false)
                    .asCustom(
                        PasswordConfirmDialog(
                            requireActivity(),
                            OSUtils.getAndroidId(),
                            SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", ""),
                            fromWhere,
                        )
                    )
                dialog?.show()
            }
        } else {
            // With no password set, a confirm popup asks the user to set one; confirming opens
            // ForgetManagerPsdActivity, and cancelling does nothing.
            XPopup.Builder(requireActivity())
                .asConfirm("", "防止任意修改软件设置的行为，\n请设置管理密码", "", "",
                    { openForgetPassword() }, { onPasswordCancel() }, true)
                .show()
        }
    }

    private fun openForgetPassword() {
        ForgetManagerPsdActivity.launcher.start(requireActivity(), false)
    }

    private fun onPasswordCancel() {}

    private fun observeLogoutEvent() {
        // Events are delivered on the main thread because the handler updates views.
        RxBus.getInstance().toObservable(LogoutEvent::class.java)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { logoutEvents = it }
            .subscribe(object : RxSubscriber<LogoutEvent>() {
                override fun onEvent(event: LogoutEvent) {
                    // The token is removed before updateLoginState runs, so the reload reads an
                    // empty token and shows the logged-out layout.
                    SharedPreferencesUtil.removeKeyName(requireActivity(), "SLS", "TOKEN")
                    updateLoginState()
                }
            })
    }
}
