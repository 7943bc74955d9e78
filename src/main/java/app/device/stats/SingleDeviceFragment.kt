/*
 * A statistics screen for one device, filled first from data the host activity hands over in
 * onAttach and then from four network requests each time another device is picked. onViewCreated
 * draws whatever data is already held and loads the device list. A tap on another device calls
 * loadData, which starts the summary, score-chart, unlock-chart and question-record requests
 * together. Each request stores its result in a field and counts down a shared CountDownLatch of
 * four. A background thread waits on that latch and then redraws every part that has data, on the
 * UI thread.
 */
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
import com.highsoft.highcharts.common.HIColor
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
import com.highsoft.highcharts.common.hichartsclasses.HIDataLabels
import com.highsoft.highcharts.common.hichartsclasses.HIXAxis
import com.highsoft.highcharts.common.hichartsclasses.HISeries
import com.highsoft.highcharts.common.hichartsclasses.HIYAxis
import com.highsoft.highcharts.common.hichartsclasses.HIOptions
import com.highsoft.highcharts.common.hichartsclasses.HIExporting
import com.highsoft.highcharts.common.hichartsclasses.HISubtitle
import com.highsoft.highcharts.common.hichartsclasses.HIPlotOptions
import com.highsoft.highcharts.common.hichartsclasses.HIChart
import com.highsoft.highcharts.common.hichartsclasses.HIColumn
import com.highsoft.highcharts.common.hichartsclasses.HITitle
import com.highsoft.highcharts.common.hichartsclasses.HICondition
import com.highsoft.highcharts.common.hichartsclasses.HILabel
import com.highsoft.highcharts.common.hichartsclasses.HICredits
import com.highsoft.highcharts.common.hichartsclasses.HIResponsive
import com.highsoft.highcharts.common.hichartsclasses.HILegend
import com.highsoft.highcharts.common.hichartsclasses.HIRules
import com.highsoft.highcharts.common.hichartsclasses.HILine
import com.hjq.toast.ToastUtils
import java.util.concurrent.CountDownLatch

/**
 * The host must be a StatDetailActivity, because onAttach casts its context to that type and would
 * throw a ClassCastException for any other activity.
 */
class SingleDeviceFragment : BaseFragment() {

    /**
     * Data fields are set in onAttach from the activity, and later by the request callbacks. A
     * null field means that part of the screen is not drawn.
     */
    private var homeSummary: HomeSummaryResp? = null
    private var chartScores: List<HomeChartScoreResp>? = null
    private var chartUnlocks: List<HomeChartUnlockResp>? = null
    private var questionRecords: QuestionRecordsResp? = null

    /**
     * Created in setupDeviceList, so it is null until the view exists, and every use goes through
     * a safe call.
     */
    private var deviceAdapter: DeviceListAdapter? = null
    /**
     * Index of the highlighted device in the adapter's data. It starts at 0 and is set by
     * loadDevices and onDeviceSelected.
     */
    private var selectedPosition = 0
    /**
     * Terminal id sent with all four statistics requests. It stays null until loadDevices finds
     * this device in the list or the user picks one.
     */
    private var selectedTerminalId: String? = null
    /**
     * Replaced by a fresh latch of four on each loadData call. Requests and the waiting thread
     * copy it into a local val, so a later round cannot change what they count down or wait on.
     */
    private var latch: CountDownLatch? = null
    /**
     * Both option objects are kept for the fragment's life and refilled in place by the build
     * methods before each setOptions and reload.
     */
    private val scoreChart = HIOptions()
    private val unlockChart = HIOptions()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_single_device, container, false)
    }

    /**
     * Draws the data taken from the activity in onAttach without any request, then sets up the
     * device list, which triggers loadDevices.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (homeSummary != null) {
            bindSummary()
        }
        if (chartScores != null) {
            buildScoreChart()
            // setOptions alone does not redraw, so reload is called after it on the same chart
            // view.
            this.view?.findViewById<HIChartView?>(ViewIds.scoreChartView)?.setOptions(scoreChart)
            this.view?.findViewById<HIChartView?>(ViewIds.scoreChartView)?.reload()
        }
        if (chartUnlocks != null) {
            buildUnlockChart()
            this.view?.findViewById<HIChartView?>(ViewIds.unlockChartView)?.setOptions(unlockChart)
            this.view?.findViewById<HIChartView?>(ViewIds.unlockChartView)?.reload()
        }
        if (questionRecords != null) {
            renderQuestionRecords()
        }
        // This runs last, so the adapter exists before loadDevices fills it.
        setupDeviceList()
    }

    /**
     * Only onDeviceSelected calls this. The device id and stored token go with every request,
     * together with the current selectedTerminalId.
     */
    private fun loadData() {
        val androidId =
            OSUtils.getAndroidId()
        val token =
            SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN","")
        showLoading()
        // Each of the four requests counts down once, on success or failure
        latch = CountDownLatch(4)
        requestSummary(androidId, token, selectedTerminalId)
        requestScores(androidId, token, selectedTerminalId)
        requestUnlocks(androidId, token, selectedTerminalId)
        requestQuestionRecords(androidId, token, selectedTerminalId)
        // This thread and each request keep their own round's latch: picking another device puts a
        // new one in the field while these are still out.
        val latch = latch
        // The wait runs off the main thread because every countDown happens in a callback on the
        // main thread. Waiting there would block the callbacks it needs and never return.
        Thread {
            try {
                // The exception is only logged, and the refresh below still runs with whatever the
                // fields hold.
                latch?.await()
            } catch (e: Exception) {
                LogUtils.e("SingleDeviceFragment", e.message.toString())
            }
            // If the fragment is no longer attached, activity is null and the whole refresh,
            // including dismissLoading, is skipped.
            activity?.runOnUiThread {
                dismissLoading()
                // A failed request leaves its field unchanged, so that part is redrawn with the
                // value it held before this round.
                if (homeSummary != null) {
                    bindSummary()
                }
                if (chartScores != null) {
                    buildScoreChart()
                    view?.findViewById<HIChartView?>(ViewIds.scoreChartView)?.setOptions(scoreChart)
                    view?.findViewById<HIChartView?>(ViewIds.scoreChartView)?.reload()
                }
                if (chartUnlocks != null) {
                    buildUnlockChart()
                    view?.findViewById<HIChartView?>(ViewIds.unlockChartView)?.setOptions(unlockChart)
                    view?.findViewById<HIChartView?>(ViewIds.unlockChartView)?.reload()
                }
                if (questionRecords != null) {
                    renderQuestionRecords()
                }
            }
        }.start()
    }


    /**
     * Fetches the score-chart points for terminalId. On success chartScores is replaced, even by
     * null, and a failure goes to BaseObserver's handling. Either way, the latch is counted down
     * once.
     */
    private fun requestScores(
        androidId: String?,
        token: String?,
        terminalId: String?
    ) {
        val latch = latch
        val service = RetrofitClient.instance.create(ApiService::class.java)
        // The two trailing arguments are passed as null.
        service.getHomeChartScore(androidId, token, terminalId, null, null)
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
        val latch = latch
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

    /**
     * Same pattern for the summary request, except a failure also shows msg in a toast. A null msg
     * shows as the text "null".
     */
    private fun requestSummary(
        androidId: String?,
        token: String?,
        terminalId: String?
    ) {
        val latch = latch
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
        // Same latch pattern. The fixed arguments 1 and 4 and a null last argument go with the
        // terminal id.
        val latch = latch
        val service = RetrofitClient.instance.create(ApiService::class.java)
        service.getQuestionRecords(
            androidId,
            token,
            1,
            4,
            terminalId, null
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

    /**
     * Refills scoreChart as a line chart with two series over the same x categories. Each point's
     * x category is its monthDay. Callers check chartScores for null first, because casting a null
     * map result to ArrayList would throw.
     */
    private fun buildScoreChart() {
        scoreChart.setCredits(HICredits())
        scoreChart.getCredits().setEnabled(false)
        scoreChart.setExporting(HIExporting())
        scoreChart.getExporting().setEnabled(false)
        scoreChart.setTitle(HITitle().apply { setText("") })
        scoreChart.setSubtitle(HISubtitle().apply { setText("") })
        val xAxis = HIXAxis().apply {
            setCategories(chartScores?.map { it.monthDay } as ArrayList<String?>)
        }
        scoreChart.setXAxis(
            object : ArrayList<HIXAxis>() {
                init {
                    add(xAxis)
                }
            }
        )
        // A single y axis with an empty title, and ticks every 10 units.
        scoreChart.setYAxis(
            arrayListOf(
                HIYAxis().apply {
                    setTitle(HITitle())
                    getTitle().setText("")
                    setTickInterval(10)
                }
            )
        )
        scoreChart.setLegend(HILegend().apply {
            setLayout("vertical")
            setAlign("right")
            setVerticalAlign("middle")
        })
        // Shared plot options: series labels never draw connectors, points start at index 0, and
        // data labels are attached with default settings.
        scoreChart.setPlotOptions(
            HIPlotOptions().apply {
                setSeries(HISeries())
                getSeries().setLabel(HILabel())
                getSeries().getLabel().setConnectorAllowed(false)
                getSeries().setPointStart(0)
                getSeries().setDataLabels(HIDataLabels())
            }
        )
        // The first series holds each point's maxScore and the second its minScore, in the same
        // order as the categories.
        scoreChart.setSeries(
            arrayListOf(
                HILine().apply {
                    setName("")
                    setColor(HIColor.initWithHexValue(""))
                    setData(
                        chartScores?.map {
                            // A missing score becomes the Int 0 rather than a Float. For example,
                            // maxScore values 90, null and 75 give data 90.0, 0, 75.0.
                            it.maxScore?.toFloat() ?: 0
                        } as ArrayList<*>
                    )
                },
                HILine().apply {
                    setName("")
                    setColor(HIColor.initWithHexValue(""))
                    setData(
                        chartScores?.map {
                            it.minScore?.toFloat() ?: 0
                        } as ArrayList<*>
                    )
                }
            )
        )
        // Highcharts applies this rule when the chart is at most 500 px wide, moving the legend
        // from the right-hand vertical column to a centred horizontal row at the bottom.
        scoreChart.setResponsive(
            HIResponsive().apply {
                setRules(
                    arrayListOf(
                        HIRules().apply {
                            setCondition(HICondition())
                            getCondition().setMaxWidth(500)
                            setChartOptions(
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

    /**
     * Refills unlockChart with the same credits, exporting, title, legend, plot and responsive
     * settings as the score chart. It differs in using the column type, taking its categories from
     * weekMonday, and plotting one series. chartUnlocks must be non-null for the same cast reason.
     */
    private fun buildUnlockChart() {
        unlockChart.setCredits(HICredits())
        unlockChart.getCredits().setEnabled(false)
        unlockChart.setExporting(HIExporting())
        unlockChart.getExporting().setEnabled(false)
        unlockChart.setTitle(HITitle().apply { setText("") })
        unlockChart.setSubtitle(HISubtitle().apply { setText("") })
        unlockChart.setLegend(HILegend().apply {
            setLayout("vertical")
            setAlign("right")
            setVerticalAlign("middle")
        })
        unlockChart.setPlotOptions(HIPlotOptions().apply {
            setSeries(HISeries())
            getSeries().setLabel(HILabel())
            getSeries().getLabel().setConnectorAllowed(false)
            getSeries().setPointStart(0)
            getSeries().setDataLabels(HIDataLabels())
        })
        unlockChart.setResponsive(HIResponsive().apply {
            setRules(
                arrayListOf(
                    HIRules().apply {
                        setCondition(HICondition())
                        getCondition().setMaxWidth(500)
                        setChartOptions(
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
        unlockChart.setChart(
            HIChart().apply {
                setType("column")
            }
        )
        val xAxis = HIXAxis().apply {
            // The mapped list is cast to ArrayList and then copied into a new ArrayList before it
            // is set as the categories.
            setCategories(ArrayList(chartUnlocks?.map {
                it.weekMonday
            } as ArrayList<String?>))
        }
        unlockChart.setXAxis(
            object : ArrayList<HIXAxis>() {
                init {
                    add(xAxis)
                }
            }
        )
        unlockChart.setYAxis(
            arrayListOf(
                HIYAxis().apply {
                    setTitle(HITitle())
                    getTitle().setText("")
                    // Ticks every 2 units on the y axis.
                    setTickInterval(2)
                }
            )
        )
        unlockChart.setSeries(
            arrayListOf(
                HIColumn().apply {
                    setName("")
                    setColor(HIColor.initWithHexValue(""))
                    setData(
                        chartUnlocks?.map {
                            // Each week's unlockTime becomes a Float, and a missing one becomes
                            // the Int 0.
                            it.unlockTime?.toFloat() ?: 0
                        } as ArrayList<*>
                    )
                }
            )
        )
    }

    /**
     * Loads the user's terminals with the fixed arguments 1 and 100 and shows them in the
     * horizontal list. The loading indicator is cleared on both success and failure.
     */
    private fun loadDevices() {
        showLoading()
        val api = RetrofitClient.instance.create(ApiService::class.java)
        val androidId =
            OSUtils.getAndroidId()
        val token =
            SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN","")
        api.getUserTerminals(androidId, token, 1, 100)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<UserTerminalsResp?>() {
                override fun onSuccess(resp: UserTerminalsResp?) {
                    dismissLoading()
                    // Marks the entry whose deviceCode equals this device's Android id. If several
                    // match, the last one wins. If none match, selectedPosition and
                    // selectedTerminalId keep their earlier values.
                    resp?.content?.forEachIndexed { index, userTerminalsContentResp ->
                        if (OSUtils.getAndroidId() == userTerminalsContentResp.deviceCode) {
                            userTerminalsContentResp.selectStatus = true
                            selectedTerminalId = userTerminalsContentResp.id
                            selectedPosition = index
                        }
                    }
                    // The list is set after the loop, so the selected flag is already on the item
                    // when the adapter binds it.
                    deviceAdapter?.setList(resp?.content)
                }

                override fun onFailure(code: Int, msg: String?) {
                    super.onFailure(code, msg)
                    dismissLoading()
                    ToastUtils.show("" + msg)
                }
            })
    }

    /**
     * Rebuilds the question-record rows from questionRecords.content, one inflated row per item,
     * inside the questionRecordList container.
     */
    private fun renderQuestionRecords() {
        // Clearing first lets repeated calls from onViewCreated and loadData replace the rows
        // instead of adding to them.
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

            // The same dimension is read three times to give each row equal top, left and right
            // margins.
            layoutParams.topMargin =
                resources.getDimension(R.dimen.qb_px_10).toInt()
            layoutParams.leftMargin =
                resources.getDimension(R.dimen.qb_px_10).toInt()
            layoutParams.rightMargin =
                resources.getDimension(R.dimen.qb_px_10).toInt()
            v.layoutParams = layoutParams
            view?.findViewById<LinearLayout?>(ViewIds.questionRecordList)?.addView(v)
        }
        // The listener is on the whole container, not on single rows, and is set again on each
        // render, replacing the earlier one.
        view?.findViewById<LinearLayout?>(ViewIds.questionRecordList)?.setOnClickListener(View.OnClickListener { view ->
            openAnswerRecords(view)
        })

    }

    /**
     * The view argument is not used. Any tap on the list opens the full answer-record list.
     */
    private fun openAnswerRecords(view: View) {
        AnswerRecordListActivity.companion.start(requireActivity())
    }

    /**
     * The list scrolls horizontally. A new adapter is created each time this runs, and the item
     * click is wired before loadDevices fills it.
     */
    private fun setupDeviceList() {
        view?.findViewById<RecyclerView?>(ViewIds.deviceList)?.layoutManager = LinearLayoutManager(
            requireActivity(),
            RecyclerView.HORIZONTAL,
            false
        )
        deviceAdapter = DeviceListAdapter()
        view?.findViewById<RecyclerView?>(ViewIds.deviceList)?.adapter = deviceAdapter
        deviceAdapter?.setOnItemClickListener { adapter, view, position ->
            onDeviceSelected(adapter, view, position)
        }
        loadDevices()
    }

    /**
     * Moves the highlight from selectedPosition to the tapped position and reloads all statistics
     * for the new terminal id.
     */
    private fun onDeviceSelected(
        adapter: BaseQuickAdapter<*, *>, view: View,
        position: Int
    ) {
        // Tapping the device that is already selected does nothing, so no request is sent again.
        if (position != selectedPosition) {
            // The get call assumes selectedPosition is still a valid index in the adapter's
            // current data.
            deviceAdapter?.data?.get(selectedPosition)?.selectStatus = false
            deviceAdapter?.notifyItemChanged(selectedPosition)

            deviceAdapter?.data?.get(position)?.selectStatus = true
            selectedTerminalId = deviceAdapter?.data?.get(position)?.id
            deviceAdapter?.notifyItemChanged(position)
            selectedPosition = position
            // This runs after selectedTerminalId is updated, because loadData reads the field when
            // it builds its requests.
            loadData()
        }
    }

    /**
     * Fills the score and unlock totals from homeSummary. Any missing overview or value is shown
     * as 0.
     */
    private fun bindSummary() {
        val answerOverview = homeSummary?.answerOverview
        val unlockOverview = homeSummary?.unlockOverview
        // Each score is built by string concatenation with a fixed unit suffix. A null goal, for
        // example, shows as "0" followed by that suffix.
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
        // The unlock counts have no suffix, and a missing count shows the string "0".
        view?.findViewById<TextView?>(ViewIds.tvDayUnlockCount)?.text = "${unlockOverview?.dayUnlockCount ?: "0"}"
        view?.findViewById<TextView?>(ViewIds.tvHistoryUnlockCount)?.text = "${unlockOverview?.historyUnlockCount ?: "0"}"
    }

    /**
     * Copies the activity's data before any view exists, so onViewCreated can draw it at once
     * without waiting for a request.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        homeSummary = (context as StatDetailActivity).getTerminalSummary()
        chartScores = context.getTerminalScoreChart()
        chartUnlocks =
            context.getTerminalUnlockChart()
        questionRecords =
            context.getTerminalQuestionRecords()
    }

    companion object
}
