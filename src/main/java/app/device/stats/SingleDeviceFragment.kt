package app.device.stats

import io.reactivex.rxjava3.schedulers.Schedulers
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DeviceListAdapter
import app.network.api.ApiService
import app.ui.BaseFragment
import app.ui.styleables.ViewIds
import com.core.network.BaseObserver
import com.core.network.RetrofitClient
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.core.utils.LogUtils
import com.core.utils.SharedPreferencesUtil
import com.highsoft.highcharts.core.HIChartView
import com.melnonex.smarklocking.R
import com.melnonex.smarklocking.bean.response.HomeChartScoreResp
import com.melnonex.smarklocking.bean.response.HomeChartUnlockResp
import com.melnonex.smarklocking.bean.response.HomeSummaryResp
import com.melnonex.smarklocking.bean.response.QuestionRecordsResp
import com.melnonex.smarklocking.bean.response.UserTerminalsResp
import com.melnonex.smarklocking.ui.home.AnswerRecordListActivity
import com.melnonex.smarklocking.ui.home.StatDetailActivity
import com.melnonex.smarklocking.utils.OSUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import e.i.a.a.b.a0
import e.i.a.a.b.d3
import e.i.a.a.b.f2
import e.i.a.a.b.f3
import e.i.a.a.b.h1
import e.i.a.a.b.m0
import e.i.a.a.b.m2
import e.i.a.a.b.q1
import e.i.a.a.b.r_2
import e.i.a.a.b.s
import e.i.a.a.b.t2
import e.i.a.a.b.v
import e.i.a.a.b.v0
import e.i.a.a.b.w
import e.i.a.a.b.x1
import e.i.a.a.b.y0
import e.i.a.a.b.y1
import e.i.a.a.b.z0
import com.hjq.toast.ToastUtils
import java.util.concurrent.CountDownLatch

class SingleDeviceFragment : BaseFragment() {

    private var homeSummary: HomeSummaryResp? = null
    private var chartScores: List<HomeChartScoreResp>? = null
    private var chartUnlocks: List<HomeChartUnlockResp>? = null
    private var questionRecords: QuestionRecordsResp? = null

    private var deviceAdapter: DeviceListAdapter? = null
    private var selectedPosition = 0
    private var selectedTerminalId: String? = null
    private var latch: CountDownLatch? = null
    private val scoreChart = h1()
    private val unlockChart = h1()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_single_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (homeSummary != null) {
            bindSummary()
        }
        if (chartScores != null) {
            buildScoreChart()
            this.view?.findViewById<HIChartView?>(ViewIds.scoreChartView)?.setOptions(scoreChart)
            this.view?.findViewById<HIChartView?>(ViewIds.scoreChartView)?.j()
        }
        if (chartUnlocks != null) {
            buildUnlockChart()
            this.view?.findViewById<HIChartView?>(ViewIds.unlockChartView)?.setOptions(unlockChart)
            this.view?.findViewById<HIChartView?>(ViewIds.unlockChartView)?.j()
        }
        if (questionRecords != null) {
            renderQuestionRecords()
        }
        setupDeviceList()
    }

    private fun loadData() {
        val androidId =
            OSUtils.getAndroidId()
        val token =
            SharedPreferencesUtil.getString(requireActivity(), "", "TOKEN","")
        showLoading()
        requestSummary(androidId, token, selectedTerminalId)
        requestScores(androidId, token, selectedTerminalId)
        requestUnlocks(androidId, token, selectedTerminalId)
        requestQuestionRecords(androidId, token, selectedTerminalId)
        // Each of the four requests counts down once, on success or failure
        latch = CountDownLatch(4)
        Thread {
            try {
                latch?.await()
            } catch (e: Exception) {
                LogUtils.e("SingleDeviceFragment", e.message.toString())
            }
            requireActivity().runOnUiThread {
                dismissLoading()
                if (homeSummary != null) {
                    bindSummary()
                }
                if (chartScores != null) {
                    buildScoreChart()
                    view?.findViewById<HIChartView?>(ViewIds.scoreChartView)?.setOptions(scoreChart)
                    view?.findViewById<HIChartView?>(ViewIds.scoreChartView)?.j()
                }
                if (chartUnlocks != null) {
                    buildUnlockChart()
                    view?.findViewById<HIChartView?>(ViewIds.unlockChartView)?.setOptions(unlockChart)
                    view?.findViewById<HIChartView?>(ViewIds.unlockChartView)?.j()
                }
                if (questionRecords != null) {
                    renderQuestionRecords()
                }
            }
        }.start()
    }


    private fun requestScores(
        androidId: String?,
        token: String?,
        terminalId: String?
    ) {
        val service = RetrofitClient.instance.create(ApiService::class.java)
        service.getHomeChartScore(androidId, token, terminalId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<HomeChartScoreResp>>() {
                override fun onSuccess(resp: List<HomeChartScoreResp>?) {
                    chartScores = resp
                    latch?.countDown()
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    latch?.countDown()
                }
            })
    }

    private fun requestUnlocks(
        androidId: String?,
        token: String?,
        terminalId: String?
    ) {
        val service = RetrofitClient.instance.create(ApiService::class.java)
        service.getHomeChartUnlock(androidId, token, terminalId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<HomeChartUnlockResp>>() {
                override fun onSuccess(resp: List<HomeChartUnlockResp>?) {
                    chartUnlocks = resp
                    latch?.countDown()
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    latch?.countDown()
                }
            })
    }

    private fun requestSummary(
        androidId: String?,
        token: String?,
        terminalId: String?
    ) {
        val service = RetrofitClient.instance.create(ApiService::class.java)
        service.getHomeSummary(androidId, token, terminalId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<HomeSummaryResp?>() {
                override fun onSuccess(resp: HomeSummaryResp?) {
                    homeSummary = resp
                    latch?.countDown()
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    latch?.countDown()
                    ToastUtils.show(msg.toString())
                }
            })
    }

    /**
     * 加载答题记录
     */
    private fun requestQuestionRecords(
        androidId: String?,
        token: String?,
        terminalId: String?
    ) {
        val service = RetrofitClient.instance.create(ApiService::class.java)
        service.queryQuestionRecords(
            androidId,
            token,
            1,
            4,
            terminalId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<QuestionRecordsResp?>() {
                override fun onSuccess(resp: QuestionRecordsResp?) {
                    questionRecords = resp
                    latch?.countDown()
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    latch?.countDown()
                    ToastUtils.show(msg.toString())
                }
            })
    }

    private fun buildScoreChart() {
        scoreChart.g(w())
        scoreChart.c().d(false)
        scoreChart.h(m0())
        scoreChart.d().d(false)
        scoreChart.n(t2().apply { d("") })
        scoreChart.m(m2().apply { d("") })
        val xAxis = d3().apply {
            d(chartScores?.map { it.monthDay } as ArrayList<String?>)
        }
        scoreChart.o(
            object : ArrayList<d3>() {
                init {
                    add(xAxis)
                }
            }
        )
        scoreChart.p(
            arrayListOf(
                f3().apply {
                    f(t2())
                    d().d("")
                    e(10)
                }
            )
        )
        scoreChart.i(y0().apply {
            e("vertical")
            d("right")
            f("middle")
        })
        scoreChart.j(
            q1().apply {
                e(f2())
                d().i(v0())
                d().e().d(false)
                d().k(0)
                d().d(a0())
            }
        )
        scoreChart.l(
            arrayListOf(
                z0().apply {
                    j("")
                    g(e.i.a.a.a.b(""))
                    h(
                        chartScores?.map {
                            it.maxScore?.toFloat() ?: 0
                        } as ArrayList<*>
                    )
                },
                z0().apply {
                    j("")
                    g(e.i.a.a.a.b(""))
                    h(
                        chartScores?.map {
                            it.minScore?.toFloat() ?: 0
                        } as ArrayList<*>
                    )
                }
            )
        )
        scoreChart.k(
            x1().apply {
                d(
                    arrayListOf(
                        y1().apply {
                            f(v())
                            c().d(500)
                            e(
                                HashMap<String, Any>().apply {
                                    put("legend", HashMap<String, Any>().apply {
                                        put("layout", "horizontal")
                                        put("align", "center")
                                        put("verticalAlign", "bottom")
                                    })
                                }
                            )
                        }
                    )
                )
            }
        )
    }

    private fun buildUnlockChart() {
        unlockChart.g(w())
        unlockChart.c().d(false)
        unlockChart.h(m0())
        unlockChart.d().d(false)
        unlockChart.n(t2().apply { d("") })
        unlockChart.m(m2().apply { d("") })
        unlockChart.i(y0().apply {
            e("vertical")
            d("right")
            f("middle")
        })
        unlockChart.j(q1().apply {
            e(f2())
            d().i(v0())
            d().e().d(false)
            d().k(0)
            d().d(a0())
        })
        unlockChart.k(x1().apply {
            d(
                arrayListOf(
                    y1().apply {
                        f(v())
                        c().d(500)
                        e(
                            HashMap<String, Any>().apply {
                                put("legend", HashMap<String, Any>().apply {
                                    put("layout", "horizontal")
                                    put("align", "center")
                                    put("verticalAlign", "bottom")
                                })
                            }
                        )
                    }
                )
            )
        })
        unlockChart.f(
            r_2().apply {
                d("column")
            }
        )
        val xAxis = d3().apply {
            d(ArrayList(chartUnlocks?.map {
                it.weekMonday
            } as ArrayList<String?>))
        }
        unlockChart.o(
            object : ArrayList<d3>() {
                init {
                    add(xAxis)
                }
            }
        )
        unlockChart.p(
            arrayListOf(
                f3().apply {
                    f(t2())
                    d().d("")
                    e(2)
                }
            )
        )
        unlockChart.l(
            arrayListOf(
                s().apply {
                    j("")
                    g(e.i.a.a.a.b(""))
                    h(
                        chartUnlocks?.map {
                            it.unlockTime?.toFloat() ?: 0
                        } as ArrayList<*>
                    )
                }
            )
        )
    }

    private fun loadDevices() {
        showLoading()
        val api = RetrofitClient.instance.create(ApiService::class.java)
        val androidId =
            OSUtils.getAndroidId()
        val token =
            SharedPreferencesUtil.getString(requireActivity(), "", "TOKEN","")
        api.getUserTerminals(androidId, token, 1, 100)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<UserTerminalsResp?>() {
                override fun onSuccess(resp: UserTerminalsResp?) {
                    dismissLoading()
                    resp?.content?.forEachIndexed { index, userTerminalsContentResp ->
                        if (OSUtils.getAndroidId() == userTerminalsContentResp.deviceCode) {
                            userTerminalsContentResp.selectStatus = true
                            selectedTerminalId = userTerminalsContentResp.id
                            selectedPosition = index
                        }
                    }
                    deviceAdapter?.Y(resp?.content)
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    dismissLoading()
                    ToastUtils.show("" + msg)
                }
            })
    }

    private fun renderQuestionRecords() {
        view?.findViewById<LinearLayout?>(ViewIds.questionRecordList)?.removeAllViews()
        questionRecords?.content?.forEach { item ->
            val v = LayoutInflater.from(requireActivity())
                .inflate(R.layout.include_question_record, null, false)
            v.findViewById<TextView?>(R.id.tvDeviceName)?.text = item.terminalName
            v.findViewById<TextView?>(R.id.tvRecordDetail)?.text =
                "${item.correctCount}${item.wrongCount}"
            v.findViewById<TextView?>(R.id.tvDate)?.text = item.createTime
            v.findViewById<TextView?>(R.id.tvTime)?.text = "${item.time}"
            v.findViewById<TextView?>(R.id.tvScore)?.text = "${item.score}"
            val layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )

            layoutParams.topMargin =
                resources.getDimension(R.dimen.qb_px_10).toInt()
            layoutParams.leftMargin =
                resources.getDimension(R.dimen.qb_px_10).toInt()
            layoutParams.rightMargin =
                resources.getDimension(R.dimen.qb_px_10).toInt()
            v.layoutParams = layoutParams
            view?.findViewById<LinearLayout?>(ViewIds.questionRecordList)?.addView(v)
        }
        view?.findViewById<LinearLayout?>(ViewIds.questionRecordList)?.setOnClickListener(View.OnClickListener { view ->
            openAnswerRecords(view)
        })

    }

    private fun openAnswerRecords(view: View) {
        AnswerRecordListActivity.start(requireActivity())
    }

    private fun setupDeviceList() {
        view?.findViewById<RecyclerView?>(ViewIds.deviceList)?.layoutManager = LinearLayoutManager(
            requireActivity(),
            RecyclerView.HORIZONTAL,
            false
        )
        deviceAdapter = DeviceListAdapter()
        view?.findViewById<RecyclerView?>(ViewIds.deviceList)?.adapter = deviceAdapter
        deviceAdapter?.d0 { adapter, view, position ->
            onDeviceSelected(adapter, view, position)
        }
        loadDevices()
    }

    private fun onDeviceSelected(
        adapter: BaseQuickAdapter<*, *>, view: View,
        position: Int
    ) {
        if (position != selectedPosition) {
            deviceAdapter?.u()?.get(selectedPosition)?.selectStatus = false
            deviceAdapter?.notifyItemChanged(selectedPosition)

            deviceAdapter?.u()?.get(position)?.selectStatus = true
            selectedTerminalId = deviceAdapter?.u()?.get(position)?.id
            deviceAdapter?.notifyItemChanged(position)
            selectedPosition = position
            loadData()
        }
    }

    private fun bindSummary() {
        val answerOverview = homeSummary?.answerOverview
        val unlockOverview = homeSummary?.unlockOverview
        view?.findViewById<TextView?>(ViewIds.tvGoal)?.text =
            "" + (answerOverview?.goal ?: 0) + "分"
        view?.findViewById<TextView?>(ViewIds.tvDayMaxScore)?.text =
            "" + (answerOverview?.dayMaxScore ?: 0) + "分"
        view?.findViewById<TextView?>(ViewIds.tvDayMinScore)?.text =
            "" + (answerOverview?.dayMinScore ?: 0) + "分"
        view?.findViewById<TextView?>(ViewIds.tvHistoryMaxScore)?.text =
            "" + (answerOverview?.historyMaxScore ?: 0) + "分"
        view?.findViewById<TextView?>(ViewIds.tvHistoryMinScore)?.text =
            "" + (answerOverview?.historyMinScore ?: 0) + "分"
        view?.findViewById<TextView?>(ViewIds.tvDayUnlockCount)?.text = "${unlockOverview?.dayUnlockCount ?: "0"}"
        view?.findViewById<TextView?>(ViewIds.tvHistoryUnlockCount)?.text = "${unlockOverview?.historyUnlockCount ?: "0"}"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        homeSummary = (context as StatDetailActivity).getTerminalSummary()
        chartScores = (context as StatDetailActivity).getTerminalScoreChart()
        chartUnlocks =
            (context as StatDetailActivity).getTerminalUnlockChart()
        questionRecords =
            (context as StatDetailActivity).getTerminalQuestionRecords()
    }

    companion object
}
