/*
 * Shows a statistics screen from data that the host StatDetailActivity already holds: it reads a
 * summary, score points, unlock points and question records when attached, then fills text views,
 * builds two Highcharts charts and adds one row per record. onAttach copies the data into fields,
 * and onViewCreated draws each section only when its field is non-null, so a missing data set just
 * leaves its part of the layout as inflated. Each chart has one HIOptions field that its setup
 * method fills before it is handed to an HIChartView and reloaded.
 */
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

import com.highsoft.highcharts.common.HIColor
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

class StatChartFragment : BaseFragment() {
    /**
     * Copied from the host activity in onAttach; a null value means that section is skipped in
     * onViewCreated.
     */
    private var summary: HomeSummaryResp? = null
    private var scoreList: List<HomeChartScoreResp>? = null
    private var unlockList: List<HomeChartUnlockResp>? = null
    private var recordsResp: QuestionRecordsResp? = null

    /**
     * Filled in place by setupScoreChart and setupUnlockChart, then passed to the chart views;
     * each setter call replaces the earlier setting on the same object.
     */
    private val scoreChartOptions = HIOptions()
    private val unlockChartOptions = HIOptions()

    /**
     * Opens the full answer record list; the clicked view is not used.
     */
    private fun onRecordsClick(v: View) {
        AnswerRecordListActivity.companion.start(requireContext())
    }

    /**
     * Only called when scoreList is non-null, because the casts below turn the mapped lists into
     * ArrayList and would fail on null.
     */
    private fun setupScoreChart() {
        // Turns off the Highcharts credits label and the export menu on this chart.
        scoreChartOptions.setCredits(HICredits())
        scoreChartOptions.getCredits().setEnabled(false)

        scoreChartOptions.setExporting(HIExporting())
        scoreChartOptions.getExporting().setEnabled(false)

        val title = HITitle().apply { setText("") }
        val subtitle = HISubtitle().apply { setText("") }
        scoreChartOptions.setTitle(title)
        scoreChartOptions.setSubtitle(subtitle)

        // One category per score entry, in list order, so category i lines up with point i of both
        // line series.
        val xAxis = HIXAxis().apply {
            setCategories(scoreList?.map { it.monthDay } as ArrayList<String?>)
        }
        // An anonymous ArrayList subclass whose init block adds the single axis, giving the same
        // one-element list that the y axis gets below.
        scoreChartOptions.setXAxis(object : ArrayList<HIXAxis>() {
            init {
                add(xAxis)
            }
        })

        val yAxis = HIYAxis().apply {
            setTitle(HITitle())
            getTitle().setText("")
            // A grid line every 10 score units.
            setTickInterval(10)
        }
        scoreChartOptions.setYAxis(ArrayList(listOf(yAxis)))

        val legend = HILegend().apply {
            setLayout("vertical")
            setAlign("right")
            setVerticalAlign("middle")
        }
        scoreChartOptions.setLegend(legend)

        // Defaults for every series: points start at category index 0, series labels draw no
        // connector, and each series gets a default data-label object.
        scoreChartOptions.setPlotOptions(HIPlotOptions().apply {
            setSeries(HISeries())
            getSeries().setLabel(HILabel())
            getSeries().getLabel().setConnectorAllowed(false)
            getSeries().setPointStart(0)
            getSeries().setDataLabels(HIDataLabels())
        })

        // Each entry's maxScore becomes a Float point and a null score becomes 0, so entries with
        // scores 85 and null give points 85.0 and 0.
        val seriesHigh = HILine().apply {
            setName("")
            setColor(HIColor.initWithHexValue(""))
            setData(scoreList?.map { it.maxScore?.toFloat() ?: 0 } as ArrayList<*>)
        }
        val seriesLow = HILine().apply {
            setColor(HIColor.initWithHexValue(""))
            setName("")
            setData(scoreList?.map { it.minScore?.toFloat() ?: 0 } as ArrayList<*>)
        }
        // When the chart is at most 500 px wide, this rule moves the legend below the plot,
        // centered and horizontal, instead of the vertical right-hand legend set above.
        scoreChartOptions.setResponsive(HIResponsive().apply {
            setRules(
                ArrayList(
                    listOf(
                        HIRules().apply {
                            setCondition(HICondition())
                            getCondition().setMaxWidth(500)
                            setChartOptions(HashMap<String, Any>().apply {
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
        // The max-score line is series 0 and the min-score line is series 1.
        scoreChartOptions.setSeries(ArrayList(listOf(seriesHigh, seriesLow)))
    }

    /**
     * Builds the same credits, title, legend and responsive settings as the score chart, but as a
     * column chart over unlockList; it is only called when unlockList is non-null.
     */
    private fun setupUnlockChart() {
        unlockChartOptions.setCredits(HICredits())
        unlockChartOptions.getCredits().setEnabled(false)

        unlockChartOptions.setExporting(HIExporting())
        unlockChartOptions.getExporting().setEnabled(false)

        val title = HITitle().apply { setText("") }
        val subtitle = HISubtitle().apply { setText("") }
        unlockChartOptions.setTitle(title)
        unlockChartOptions.setSubtitle(subtitle)

        val legend = HILegend().apply {
            setLayout("vertical")
            setAlign("right")
            setVerticalAlign("middle")
        }
        unlockChartOptions.setLegend(legend)

        unlockChartOptions.setPlotOptions(HIPlotOptions().apply {
            setSeries(HISeries())
            getSeries().setLabel(HILabel())
            getSeries().getLabel().setConnectorAllowed(false)
            getSeries().setPointStart(0)
            getSeries().setDataLabels(HIDataLabels())
        })

        unlockChartOptions.setResponsive(HIResponsive().apply {
            setRules(
                ArrayList(
                    listOf(
                        HIRules().apply {
                            setCondition(HICondition())
                            getCondition().setMaxWidth(500)
                            setChartOptions(HashMap<String, Any>().apply {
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

        unlockChartOptions.setChart(HIChart().apply {
            // Makes column the default series type for this chart.
            setType("column")
        })
        val xAxis = HIXAxis().apply {
            // One category per unlock entry, taken from weekMonday, copied into a new ArrayList.
            setCategories(ArrayList(unlockList?.map { it.weekMonday } as ArrayList<String?>))
        }
        unlockChartOptions.setXAxis(object : ArrayList<HIXAxis>() {
            init {
                add(xAxis)
            }
        })

        val yAxis = HIYAxis().apply {
            setTitle(HITitle())
            getTitle().setText("")
            // A grid line every 2 unlock units.
            setTickInterval(2)
        }
        unlockChartOptions.setYAxis(ArrayList(listOf(yAxis)))

        val seriesBar = HIColumn().apply {
            setName("")
            setColor(HIColor.initWithHexValue(""))
            // Column height is unlockTime per entry, with null treated as 0.
            setData(unlockList?.map { it.unlockTime?.toFloat() ?: 0 } as ArrayList<*>)
        }
        unlockChartOptions.setSeries(ArrayList(listOf(seriesBar)))
    }

    /**
     * Adds one inflated row per record to recordContainer after any children it already has, then
     * makes the whole container open the record list.
     */
    private fun renderRecords() {
        if (recordsResp != null) {
            recordsResp!!.content?.forEach {
                // Inflated with no parent, so the row's own root layout params are not applied;
                // the LinearLayout params set below provide width and margins instead.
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
                    // The dimension is resolved to pixels and truncated to an Int for each of the
                    // three margins; the bottom margin stays 0.
                    topMargin = resources.getDimension(R.dimen.qb_px_10).toInt()
                    leftMargin = resources.getDimension(R.dimen.qb_px_10).toInt()
                    rightMargin = resources.getDimension(R.dimen.qb_px_10).toInt()
                }

                itemView.layoutParams = lp

                // If the fragment's view is already gone, the row is built but never added.
                view?.findViewById<LinearLayout>(ViewIds.recordContainer)?.addView(itemView)
            }
        }

        // The listener is set even when there are no records, so the container can still open the
        // full list.
        view?.findViewById<LinearLayout>(ViewIds.recordContainer)?.apply {
            setOnClickListener {
                onRecordsClick(it)
            }
        }
    }

    /**
     * Each value falls back to 0 when summary, its overview object or the field itself is null;
     * score values get the 分 suffix, while unlock counts are shown as bare numbers.
     */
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

    /**
     * The host must be a StatDetailActivity; any other context fails the cast here. The data is
     * read once, on attach, and is not refreshed later.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as StatDetailActivity).apply {
            // The qualified reference makes sure the assignment goes to the fragment's field and
            // not to a member of the activity receiver of apply.
            this@StatChartFragment.summary = getSummary()
            scoreList = getScoreChart()
            unlockList = getUnlockChart()
            recordsResp = getQuestionRecords()
        }
    }

    /**
     * Each section is drawn only when its data arrived in onAttach; a chart's options are fully
     * set before reload() draws it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (summary != null) {
            renderSummary()
        }
        if (scoreList != null) {
            setupScoreChart()
            // Here this.view is the view returned by onCreateView, so lookups match the inflated
            // layout; a missing chart view makes the lookup return null and skips the chart.
            this.view?.findViewById<HIChartView>(ViewIds.scoreChart)?.apply {
                setOptions(scoreChartOptions)
                reload()
            }
        }

        if (unlockList != null) {
            setupUnlockChart()
            this.view?.findViewById<HIChartView>(ViewIds.unlockChart)?.apply {
                setOptions(unlockChartOptions)
                reload()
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

        // The ViewIds lookups in the render methods look for their views in this layout and
        // silently skip any that are missing.
        return inflater.inflate(R.layout.fragment_all_device, container, false)
    }

}
