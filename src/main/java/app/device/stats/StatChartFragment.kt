package app.device.stats

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.highsoft.highcharts.core.HIChartView
import com.melnonex.smarklocking.R
import com.melnonex.smarklocking.bean.response.HomeChartScoreResp
import com.melnonex.smarklocking.bean.response.HomeChartUnlockResp
import com.melnonex.smarklocking.bean.response.HomeSummaryResp
import com.melnonex.smarklocking.bean.response.QuestionRecordsResp
import com.melnonex.smarklocking.ui.home.AnswerRecordListActivity
import com.melnonex.smarklocking.ui.home.StatDetailActivity

import app.ui.styleables.ViewIds
import app.ui.BaseFragment

import e.i.a.a.a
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

class StatChartFragment : BaseFragment() {
    private var summary: HomeSummaryResp? = null
    private var scoreList: List<HomeChartScoreResp>? = null
    private var unlockList: List<HomeChartUnlockResp>? = null
    private var recordsResp: QuestionRecordsResp? = null

    private val scoreChartOptions = h1()
    private val unlockChartOptions = h1()

    private fun onRecordsClick(v: View) {
        AnswerRecordListActivity.start(requireContext())
    }

    private fun setupScoreChart() {
        scoreChartOptions.g(w())
        scoreChartOptions.c().d(false)

        scoreChartOptions.h(m0())
        scoreChartOptions.d().d(false)

        val title = t2().apply { d("") }
        val subtitle = m2().apply { d("") }
        scoreChartOptions.n(title)
        scoreChartOptions.m(subtitle)

        val column = d3().apply {
            d(scoreList?.map { it.monthDay } as ArrayList<String?>)
        }
        scoreChartOptions.o(object : ArrayList<d3>() {
            init {
                add(column)
            }
        })

        val xAxis = f3().apply {
            f(t2())
            d().d("")
            e(10)
        }
        scoreChartOptions.p(ArrayList(listOf(xAxis)))

        val legend = y0().apply {
            e("vertical")
            d("right")
            f("middle")
        }
        scoreChartOptions.i(legend)

        scoreChartOptions.j(q1().apply {
            e(f2())
            d().i(v0())
            d().e().d(false)
            d().k(0)
            d().d(a0())
        })

        val seriesHigh = z0().apply {
            j("")
            g(a.b(""))
            h(scoreList?.map { it.maxScore?.toFloat() ?: 0 } as ArrayList<*>)
        }
        val seriesLow = z0().apply {
            g(a.b(""))
            j("")
            h(scoreList?.map { it.minScore?.toFloat() ?: 0 } as ArrayList<*>)
        }
        scoreChartOptions.k(x1().apply {
            d(
                ArrayList(
                    listOf(
                        y1().apply {
                            f(v())
                            c().d(500)
                            e(HashMap<String, Any>().apply {
                                put(
                                    "legend",
                                    HashMap<String, String>().apply {
                                        put("layout", "horizontal")
                                        put("align", "center")
                                        put("verticalAlign", "bottom")
                                    })
                            })
                        }
                    )
                )
            )
        })
        scoreChartOptions.l(ArrayList(listOf(seriesHigh, seriesLow)))
    }

    private fun setupUnlockChart() {
        unlockChartOptions.g(w())
        unlockChartOptions.c().d(false)

        unlockChartOptions.h(m0())
        unlockChartOptions.d().d(false)

        val title = t2().apply { d("") }
        val subtitle = m2().apply { d("") }
        unlockChartOptions.n(title)
        unlockChartOptions.m(subtitle)

        val legend = y0().apply {
            e("vertical")
            d("right")
            f("middle")
        }
        unlockChartOptions.i(legend)

        unlockChartOptions.j(q1().apply {
            e(f2())
            d().i(v0())
            d().e().d(false)
            d().k(0)
            d().d(a0())
        })

        unlockChartOptions.k(x1().apply {
            d(
                ArrayList(
                    listOf(
                        y1().apply {
                            f(v())
                            c().d(500)
                            e(HashMap<String, Any>().apply {
                                put(
                                    "legend",
                                    HashMap<String, String>().apply {
                                        put("layout", "horizontal")
                                        put("align", "center")
                                        put("verticalAlign", "bottom")
                                    })
                            })
                        }
                    )
                )
            )
        })

        unlockChartOptions.f(r_2().apply {
            d("column")
        })
        val column = d3().apply {
            d(ArrayList(unlockList?.map { it.weekMonday } as ArrayList<String?>))
        }
        unlockChartOptions.o(object : ArrayList<d3>() {
            init {
                add(column)
            }
        })

        val xAxis = f3().apply {
            f(t2())
            d().d("")
            e(2)
        }
        unlockChartOptions.p(ArrayList(listOf(xAxis)))

        val seriesBar = s().apply {
            j("")
            g(a.b(""))
            h(unlockList?.map { it.unlockTime?.toFloat() ?: 0 } as ArrayList<*>)
        }
        unlockChartOptions.l(ArrayList(listOf(seriesBar)))
    }

    private fun renderRecords() {
        if (recordsResp != null) {
            recordsResp!!.content?.forEach {
                val itemView =
                    LayoutInflater.from(requireContext()).inflate(R.layout.include_question_record, null, false)

                itemView.findViewById<TextView>(R.id.tvDeviceName)?.text = it.terminalName
                itemView.findViewById<TextView>(R.id.tvRecordDetail)?.text =
                    "" + it.correctCount + "" + it.wrongCount + ""
                itemView.findViewById<TextView>(R.id.tvDate)?.text = it.createTime
                itemView.findViewById<TextView>(R.id.tvTime)?.text = "" + it.time + ""
                itemView.findViewById<TextView>(R.id.tvScore)?.text = "" + it.score

                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.apply {
                    topMargin = resources.getDimension(R.dimen.qb_px_10).toInt()
                    leftMargin = resources.getDimension(R.dimen.qb_px_10).toInt()
                    rightMargin = resources.getDimension(R.dimen.qb_px_10).toInt()
                }

                itemView.layoutParams = lp

                view?.findViewById<LinearLayout>(ViewIds.recordContainer)?.addView(itemView)
            }
        }

        view?.findViewById<LinearLayout>(ViewIds.recordContainer)?.apply {
            setOnClickListener {
                onRecordsClick(it)
            }
        }
    }

    private fun renderSummary() {
        view?.findViewById<TextView>(ViewIds.goalText)?.apply {
            text = "${summary?.answerOverview?.goal ?: 0}分"
        }
        view?.findViewById<TextView>(ViewIds.dayMaxScoreText)?.apply {
            text = "${summary?.answerOverview?.dayMaxScore ?: 0}分"
        }
        view?.findViewById<TextView>(ViewIds.dayMinScoreText)?.apply {
            text = "${summary?.answerOverview?.dayMinScore ?: 0}分"
        }
        view?.findViewById<TextView>(ViewIds.historyMaxScoreText)?.apply {
            text = "${summary?.answerOverview?.historyMaxScore ?: 0}分"
        }
        view?.findViewById<TextView>(ViewIds.historyMinScoreText)?.apply {
            text = "${summary?.answerOverview?.historyMinScore ?: 0}分"
        }

        view?.findViewById<TextView>(ViewIds.dayUnlockCountText)?.apply {
            text = "${summary?.unlockOverview?.dayUnlockCount ?: "0"}"
        }
        view?.findViewById<TextView>(ViewIds.historyUnlockCountText)?.apply {
            text = "${summary?.unlockOverview?.historyUnlockCount ?: "0"}"
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as StatDetailActivity).apply {
            summary = getSummary()
            scoreList = getScoreChart()
            unlockList = getUnlockChart()
            recordsResp = getQuestionRecords()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (summary != null) {
            renderSummary()
        }
        if (scoreList != null) {
            setupScoreChart()
            this.view?.findViewById<HIChartView>(ViewIds.scoreChart)?.apply {
                setOptions(scoreChartOptions)
                j()
            }
        }

        if (unlockList != null) {
            setupUnlockChart()
            this.view?.findViewById<HIChartView>(ViewIds.unlockChart)?.apply {
                setOptions(unlockChartOptions)
                j()
            }
        }

        if (recordsResp != null) {
            renderRecords()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_all_device, container, false)
    }

}
