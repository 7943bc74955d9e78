/*
 * Shows and edits the lock-screen, question and app-list settings of one of the user's terminals,
 * and posts them back as a single request. On each resume or hidden-state change, loadAllData
 * fetches grades, subjects, areas and the terminal list in parallel. The terminal response picks
 * the current device and calls showTerminalInfo, which then fetches that terminal's lock config,
 * question config and app list. For each batch, a CountDownLatch is awaited on a plain thread, and
 * the loading indicator is hidden once every request of the batch has called back, whether it
 * succeeded or failed. Pickers and sheets write into both the views and private fields, and
 * onSaveClick reads from both to build the request.
 */
package app.ui.picker

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.api.ApiService
import app.network.api.SoftListApi
import app.network.api.getSoftList
import app.ui.BaseFragment
import app.adapter.DeviceListAdapter
import app.adapter.SoftListAdapter
import app.coupon.sheet.LockTimeOptionSheet
import app.coupon.sheet.MultipleChoiceSheet
import com.core.network.BaseObserver
import com.core.network.RetrofitClient
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.core.utils.LogUtils
import com.core.utils.SharedPreferencesUtil
import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener
import com.lljjcoder.bean.CustomCityData
import com.lljjcoder.citywheel.CustomConfig
import com.lljjcoder.style.citycustome.CustomCityPicker
import com.lxj.xpopup.core.BasePopupView
import com.melnonex.smarklocking.R
import com.melnonex.smarklocking.bean.request.ConfigReq
import com.melnonex.smarklocking.bean.request.LockConfigReq
import com.melnonex.smarklocking.bean.request.LockTimeReq
import com.melnonex.smarklocking.bean.request.QuestionConfigReq
import com.melnonex.smarklocking.bean.request.RespSoftList
import com.melnonex.smarklocking.bean.request.TerminalConfigReq
import com.melnonex.smarklocking.bean.response.CityConfigResp
import com.melnonex.smarklocking.bean.response.GradeInfoResp
import com.melnonex.smarklocking.bean.response.LockConfigResp
import com.melnonex.smarklocking.bean.response.LockTimeResp
import com.melnonex.smarklocking.bean.response.QuestionConfigResp
import com.melnonex.smarklocking.bean.response.SubjectsInfoResp
import com.melnonex.smarklocking.bean.response.UserTerminalsContentResp
import com.melnonex.smarklocking.bean.response.UserTerminalsResp
import com.melnonex.smarklocking.ui.widget.DoublePicker
import com.melnonex.smarklocking.ui.widget.MemberTipDialog
import com.melnonex.smarklocking.ui.widget.SinglePicker
import com.melnonex.smarklocking.ui.widget.WhiteListPicker
import com.melnonex.smarklocking.utils.OSUtils
import com.hjq.toast.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopupext.listener.CommonPickerListener
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.CountDownLatch

class ControlFragment : BaseFragment() {

    /**
     * Option strings of the picker opened most recently; each click handler rebuilds this list
     * before its picker is shown.
     */
    private var pickerItems :MutableList<String>? = null
    private var minutePickerItems :MutableList<String>? = null

    /**
     * Default position handed to the next single picker, and the hour position for the double
     * picker. A handler overwrites it only when a field's text equals one of its options, so
     * otherwise it keeps the value from whichever picker set it last.
     */
    private var selectedIndex = 0
    /**
     * Minute position for the double picker, equal to the minute divided by 5: a field showing
     * "35" opens at 7.
     */
    private var selectedMinuteIndex = 0
    private var lockTimeDialog: LockTimeOptionSheet? = null
    private var subjectDialog: MultipleChoiceSheet? = null
    /**
     * Subject ids allowed for the chosen grade, as one string. showSubjectSheet refuses to open
     * while this is null or empty, and it offers only subjects whose id occurs in it.
     */
    private var supportedSubjects: String? = null
    /**
     * Replaced for each batch of loads. Every success and failure callback counts it down once,
     * and a background thread waits on it before dismissing the loading indicator.
     */
    private var countDownLatch: CountDownLatch? = null
    /**
     * Membership code read from shared preferences in showTerminalInfo: "3" and "2" are the two
     * paid tiers, and anything else is shown as the basic tier. It decides when the member tip
     * dialog opens and is also passed to the subject sheet.
     */
    private var memberStr: String? = null
    private var softListAdapter: SoftListAdapter? = null
    private var singlePicker: SinglePicker? = null
    private var doublePicker: DoublePicker? = null
    private var whiteListPicker: BasePopupView? = null
    private var memberTipDialog: BasePopupView? = null
    private var customCityPicker: CustomCityPicker? = null
    private var province: CustomCityData? = null
    private var city: CustomCityData? = null
    private var deviceAdapter: DeviceListAdapter? = null

    /**
     * Position in deviceAdapter of the terminal currently shown. selectId holds that terminal's
     * id, which every per-terminal request and the save use.
     */
    private var selectIndex = 0
    private var selectId: String? = null
    /**
     * "1" when the parent-side radio is checked and "0" for the other one; sent as
     * terminal.controller.
     */
    private var controller: String? = null
    /**
     * Difficulty "1" to "3", matching the three radios; converted with toInt on save.
     */
    private var level: String? = null
    /**
     * Grade id kept as a string; onSaveClick converts it with toInt.
     */
    private var gradeId: String? = null
    /**
     * Id of the picked city, not of its province; filled from the question config or from the city
     * picker.
     */
    private var areaId: String? = null
    private var provinceName: String? = null
    private var cityName: String? = null
    /**
     * Province-to-city tree for the city picker, rebuilt by loadCityData; the picker does not open
     * while this is empty.
     */
    private var cityList: MutableList<CustomCityData>? = mutableListOf()
    /**
     * Tree of 24 two-digit hours, each holding 60 two-digit minutes, built by loadAllData.
     */
    private var provinceList: MutableList<CustomCityData>? = mutableListOf()
    private var gradeList: List<GradeInfoResp>? = mutableListOf()
    /**
     * Selected subject ids. Filled from the question config's subjectSet or from the subject
     * sheet, cleared when the grade or terminal changes, and sent as integers.
     */
    private var subjectIds: List<String?>? = mutableListOf()
    /**
     * Every subject from loadSubject; their selectStatus flags carry the current choice into the
     * subject sheet.
     */
    private var subjectList: ArrayList<SubjectsInfoResp> = arrayListOf()
    /**
     * Lock periods of the shown terminal. Each row in lockTimeContainer is tied to one entry here,
     * and deleting a row removes its entry, so the list sent on save matches the rows on screen.
     */
    private var lockTimes: MutableList<LockTimeResp>? = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_control, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Wires each field to its handler and sets up the two lists; this runs on every view creation,
     * before any data has arrived.
     */
    private fun initView() {
        view?.findViewById<TextView>(R.id.gradeSelect)?.setOnClickListener { v -> onGradeClick(v) }
        view?.findViewById<TextView>(R.id.subjectSelect)?.setOnClickListener { v -> onSubjectFieldClick(v) }
        view?.findViewById<TextView>(R.id.citySelect)?.setOnClickListener { v -> onCityFieldClick(v) }
        view?.findViewById<ImageView>(R.id.addLockTimeButton)?.setOnClickListener { v -> onLockTimeAddClick(v) }
        view?.findViewById<TextView>(R.id.saveButton)?.setOnClickListener { v -> onSaveClick(v) }
        view?.findViewById<ImageView>(R.id.whiteListButton)?.setOnClickListener { v -> onWhiteListFieldClick(v) }

        // These listeners also fire when code checks a radio or clears a group, so loading a
        // terminal rewrites level and controller through them as well.
        view?.findViewById<RadioGroup>(R.id.difficultyGroup)?.setOnCheckedChangeListener { group, checkedId -> onDifficultyChanged(group, checkedId) }
        view?.findViewById<RadioGroup>(R.id.controllerGroup)?.setOnCheckedChangeListener { group, checkedId -> onControllerChanged(group, checkedId) }
        initTimeClicks()
        initAdapter()
    }

    //初始化时间区域点击事件
    @SuppressLint("SetTextI18n")
    private fun initTimeClicks() {
        view?.findViewById<TextView>(R.id.unlockScore)?.setOnClickListener { v -> onUnlockScoreClick(v) }
        view?.findViewById<LinearLayout>(R.id.unlockTimeLayout)?.setOnClickListener { v -> onUnlockTimeClick(v) }
        view?.findViewById<TextView>(R.id.dailyUnlockCount)?.setOnClickListener { v -> onDailyUnlockCountClick(v) }
        view?.findViewById<TextView>(R.id.urgentUnlockTime)?.setOnClickListener { v -> onUrgentUnlockTimeClick(v) }
        view?.findViewById<TextView>(R.id.urgentUnlockCount)?.setOnClickListener { v -> onUrgentUnlockCountClick(v) }
        view?.findViewById<TextView>(R.id.terminalSelect)?.setOnClickListener { v -> onTerminalSelectClick(v) }
    }

    /**
     * Lets SelectCallback, a nested class, read and set private state of a given fragment.
     */
    companion object {
        fun getSinglePicker(fragment: ControlFragment) = fragment.singlePicker
        fun setGradeId(fragment: ControlFragment, gradeId: String?) { fragment.gradeId = gradeId }
        fun setSupportedSubjects(fragment: ControlFragment, subjects: String?) { fragment.supportedSubjects = subjects }
        fun getSelectedTerminalPos(fragment: ControlFragment) = fragment.selectIndex
    }

    /** The fragment's views, for SelectCallback. */
    val rootView: View?
        get() = view

    /**
     * Grade list from loadGrade; null or empty until that request succeeds.
     */
    fun getGrades(): List<GradeInfoResp>? = gradeList

    /**
     * 获取终端列表
     */
    private fun getUserTerminals() {
        // Requests page 1 with up to 100 terminals, passing this device's Android id and the
        // stored token.
        RetrofitClient.getInstance().create(ApiService::class.java).getUserTerminals(
            OSUtils.getAndroidId(),SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", ""),
            1,100)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<UserTerminalsResp?>() {
                override fun onSuccess(data: UserTerminalsResp?) {
                    // Counted down before the empty check, so the batch latch still completes when
                    // the list is empty.
                    countDownLatch?.countDown()
                    if(data?.content.isNullOrEmpty()) {
                        return
                    }
                    // The terminal whose deviceCode equals this device's Android id is marked and
                    // becomes the current one. With several matches the last one wins; with none,
                    // selectIndex keeps its earlier value, which starts at 0.
                    data?.content?.forEachIndexed{i,item->
                        if(item.deviceCode == OSUtils.getAndroidId()) {
                            item.selectStatus = true
                            selectId = item.id
                            selectIndex = i
                        }
                    }
                    // The chosen entry is read back from the adapter by position, and its details
                    // are loaded through showTerminalInfo.
                    deviceAdapter?.setList(data?.content)
                    val bean = deviceAdapter?.data?.get(selectIndex)
                    showTerminalInfo(bean)
                }

                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    countDownLatch?.countDown()
                }
            })
    }

    //预加载-多线程数据回调-刷新界面
    private fun showTerminalInfo(bean: UserTerminalsContentResp?) {
        // The title is the model followed by the remark in parentheses: model "X1" with remark
        // "kids" gives "X1(kids)", and a null remark gives "X1()". A missing model clears the
        // title.
        if(bean?.deviceModel != null) {
            view?.findViewById<TextView>(R.id.terminalTitle)?.text = "${bean?.deviceModel}" + "(${bean?.remark?:""})"
        }else{
            view?.findViewById<TextView>(R.id.terminalTitle)?.text = null
        }

        // Read again each time a terminal is shown, so the member label and the tip checks follow
        // the stored value.
        memberStr = SharedPreferencesUtil.getString(requireActivity(), "SLS", "USER_MEMBER", "")
        when (memberStr) {
            "3" -> view?.findViewById<TextView>(R.id.memberLevelText)?.text = "超级VIP会员"
            "2" -> view?.findViewById<TextView>(R.id.memberLevelText)?.text = "VIP会员"
            else -> view?.findViewById<TextView>(R.id.memberLevelText)?.text = "普通会员"
        }

        // 显示终端数据
        controller = bean?.controller
        // Checking a radio fires onControllerChanged whenever the check state actually changes,
        // which rewrites controller to "1" or "0". If the radios already show the wanted state,
        // controller keeps the raw value just read.
        if(bean?.controller == "1") {
            view?.findViewById<RadioButton>(R.id.controllerParentRadio)?.isChecked = true
            view?.findViewById<RadioButton>(R.id.controllerSelfRadio)?.isChecked = false
        }else{
            view?.findViewById<RadioButton>(R.id.controllerParentRadio)?.isChecked = false
            view?.findViewById<RadioButton>(R.id.controllerSelfRadio)?.isChecked = true
        }

        view?.findViewById<TextView>(R.id.deviceModelText)?.text = bean?.deviceModel?:""
        view?.findViewById<EditText>(R.id.remarkEdit)?.setText(bean?.remark?:"")
        // The three loads below form one batch; the loading indicator stays up until all three
        // have called back.
        showLoading()

        // getLockConfig
        loadLockConfig(bean?.id)
        // getTerminalBaseConfig
        loadQuestionInfo(bean?.id)
        //刷新适配器数据  显示软件列表
        loadSoftList(bean?.id)

        // Created after the requests start but before any callback can run. Results are delivered
        // on the main thread, which stays busy in this method until it returns.
        countDownLatch = CountDownLatch(3)
        // Waits off the main thread so the UI keeps running; the dismissal is posted back to the
        // UI thread.
        Thread {
            try {
                countDownLatch?.await()
            } catch (e: Exception) {
                LogUtils.e("ControlFragment",e.message.toString())
            }
            requireActivity().runOnUiThread {
                dismissLoading()
            }
        }.start()
    }

    //end 预加载-多线程数据回调-刷新界面

    //region 获取锁屏基础设置
    private fun loadLockConfig(terminalId: String?) {
        // Fetches the lock config of the given terminal and rebuilds the lock fields and rows from
        // it.
        RetrofitClient.getInstance().create(ApiService::class.java).getLockConfig(OSUtils.getAndroidId(),SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", ""),terminalId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<LockConfigResp?>() {

                override fun onSuccess(lockData: LockConfigResp?) {
                    // The failure path counts down as well, so each request of the batch counts
                    // once whatever its outcome.
                    countDownLatch?.countDown()
                    view?.findViewById<TextView>(R.id.unlockScore)?.text = lockData?.goal?:""
                    view?.findViewById<TextView>(R.id.dailyUnlockCount)?.text = if (lockData?.unlockDayLimit == 0) "0" else lockData?.unlockDayLimit.toString()
                    view?.findViewById<TextView>(R.id.urgentUnlockCount)?.text = (lockData?.urgentDayLimit?:0).toString()
                    view?.findViewById<TextView>(R.id.urgentUnlockTime)?.text = (lockData?.urgentTime?:0).toString()
                    // useTime is a count of minutes, split here into hour and minute: "150" shows
                    // 2 and 30. onSaveClick recombines them as hour × 60 + minute.
                    view?.findViewById<TextView>(R.id.useHour)?.text = lockData?.useTime?.let { Integer.parseInt(it) / 60 }.toString()
                    view?.findViewById<TextView>(R.id.useMinute)?.text = lockData?.useTime?.let { Integer.parseInt(it) % 60 }.toString()
                    // A status of 1 turns the lock switch on; save writes 1 or 0 back from the
                    // switch.
                    view?.findViewById<Switch>(R.id.lockSwitch)?.setChecked(lockData?.status == 1)

                    // Keeps the response's own list, so the adds and deletes below change that
                    // list, and that list is what save sends.
                    lockTimes = lockData?.lockTimeList
                    // Cleared first so a reload does not stack rows from the previous terminal or
                    // an earlier load.
                    view?.findViewById<LinearLayout>(R.id.lockTimeContainer)?.removeAllViews()
                    lockTimes?.forEach { item ->
                        val itemView = LayoutInflater.from(requireActivity()).inflate(R.layout.include_lock_time, null, false)

                        itemView.findViewById<TextView>(R.id.tvLockTimesType)?.text = holidayTypeText(item.type)
                        itemView.findViewById<TextView>(R.id.tvLockTimesStart)?.text = item.start
                        itemView.findViewById<TextView>(R.id.tvLockTimesEnd)?.text = item.end

                        // Deleting drops the entry and its row together, keeping lockTimes and the
                        // shown rows in step.
                        itemView.findViewById<ImageView>(R.id.btnDelete)?.setOnClickListener {
                            lockTimes?.remove(item)
                            view?.findViewById<LinearLayout>(R.id.lockTimeContainer)?.removeView(itemView)
                        }
                        // Each row spans the container's width at a fixed height taken from a
                        // dimension resource.
                        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.qb_px_40).toInt())
                        itemView.layoutParams = lp
                        view?.findViewById<LinearLayout>(R.id.lockTimeContainer)?.addView(itemView)
                    }
                }

                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    countDownLatch?.countDown()
                }
            })
    }

    /**
     * Label for a lock-period type from 1 to 4; any other value, null included, gets the type 1
     * label.
     */
    private fun holidayTypeText(type:Int?) = when (type) {
            1 -> "寒暑假"
            2 -> "节假日"
            3 -> "休息日"
            4 -> "工作日"
            else -> "寒暑假"
        }
    //endregion



    //region 获取终端的答题配置信息
    private fun loadQuestionInfo(terminalId: String?) {
        // Fetches the grade, subject, difficulty and area config of the given terminal, and stores
        // it both in the views and in the fields save reads.
        RetrofitClient.getInstance().create(ApiService::class.java).getQuestionConfig(OSUtils.getAndroidId(),SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", ""),terminalId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<QuestionConfigResp?>() {

                override fun onSuccess(data: QuestionConfigResp?) {
                    countDownLatch?.countDown()

                    // Looks the grade up in gradeList by id. If loadGrade has not filled the list
                    // yet, nothing matches and supportedSubjects keeps its old value.
                    val gradesTemp = gradeList?.filter {item->item.id == data?.gradeId?.toString()}
                    if(!gradesTemp.isNullOrEmpty()) {
                        view?.findViewById<TextView>(R.id.gradeSelect)?.text = gradesTemp[0].name
                    }

                    // Joins the subject names with a trailing space after each: subjects Math and
                    // Art give "Math Art ".
                    val builder = StringBuilder()
                    data?.subjectList.orEmpty().forEach {
                        val word = it.name
                        builder.append(word).append(" ")
                    }

                    view?.findViewById<TextView>(R.id.subjectSelect)?.text = builder.toString()
                    // Checking a radio triggers onDifficultyChanged, which sets level and, for a
                    // basic member at level 2 or 3, opens the member tip; level is set from the
                    // response again below. For any other level value, no radio is touched.
                    when (data?.level) {
                        1 -> {
                            view?.findViewById<RadioButton>(R.id.difficultyRadio1)?.isChecked = true
                        }
                        2 -> {
                            view?.findViewById<RadioButton>(R.id.difficultyRadio2)?.isChecked = true
                        }
                        3 -> {
                            view?.findViewById<RadioButton>(R.id.difficultyRadio3)?.isChecked = true
                        }
                        else -> {
                        }
                    }

                    // From here on, values are also stored for onSaveClick, and the grade text set
                    // above is replaced by the response's gradeName.
                    view?.findViewById<TextView>(R.id.citySelect)?.text = data?.areaName

                    //为后续数据提交做准备
                    view?.findViewById<TextView>(R.id.gradeSelect)?.text = data?.gradeName
                    gradeId = data?.gradeId?.toString()
                    if (!gradesTemp.isNullOrEmpty()) {
                        supportedSubjects = gradesTemp[0].supportedSubjects
                    }
                    level = data?.level?.toString()
                    areaId = data?.areaId?.toString()
                    provinceName = data?.provinceName
                    cityName = data?.areaName
                    // The ids become strings so they can be compared with subjectList's ids in
                    // showSubjectSheet.
                    subjectIds = data?.subjectSet?.map { it.toString() } // 初始化科目选择
                }

                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    countDownLatch?.countDown()
                }
            })
    }


    /**
     * Fetches app list type 1 for a terminal into the soft list adapter. It runs both as part of
     * the terminal batch and after the white-list picker reports a change.
     */
    private fun loadSoftList(id: String?) {
        val softListApi = RetrofitClient.getInstance().create(SoftListApi::class.java)
        softListApi.getSoftList(terminalId = id, type = 1)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<RespSoftList>?>() {
                override fun onSuccess(data: List<RespSoftList>?) {
                    countDownLatch?.countDown()
                    softListAdapter?.setList(data)
                }

                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    countDownLatch?.countDown()
                }
            })
    }
    //endregion 软件列表


    /************************** 自定义方法  ************************/
    private fun initAdapter() {
        // init softList
        softListAdapter = SoftListAdapter(false)
        view?.findViewById<RecyclerView>(R.id.softListRecycler)?.adapter = softListAdapter
        // init terminalList
        view?.findViewById<RecyclerView>(R.id.terminalRecycler)?.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        // Terminal chips go in a horizontal list; a tap passes the tapped position to
        // onTerminalItemClick.
        deviceAdapter = DeviceListAdapter()
        view?.findViewById<RecyclerView>(R.id.terminalRecycler)?.adapter = deviceAdapter
        deviceAdapter?.setOnItemClickListener { adapter, view, position ->
            onTerminalItemClick(view, position)
        }
    }

    private fun onLockTimeAddClick(v: View) {
        addLockTime()
    }

    //切换控制方
    private fun onControllerChanged(group: RadioGroup, checkedId: Int) {
        // The parent radio maps to "1"; any other id, including -1 from a cleared group, maps to
        // "0".
        controller = if (checkedId == R.id.controllerParentRadio) {
            "1"
        } else {
            "0"
        }
    }

    /** 保存配置 */
    private fun onSaveClick(v: View) {
        // Builds one request from the terminal, lock and question sections plus the lock periods.
        // It takes the lock numbers from the text shown and everything else from the stored
        // fields.
        val req = ConfigReq()
        req.terminal = TerminalConfigReq()
        req.terminal?.remark = view?.findViewById<EditText>(R.id.remarkEdit)?.text?.toString()
        req.terminal?.controller = controller

        req.lockConfig = LockConfigReq()
        req.lockConfig?.status = if (view?.findViewById<Switch>(R.id.lockSwitch)?.isChecked == true) 1 else 0
        req.lockConfig?.terminalId = selectId
        val hour = view?.findViewById<TextView>(R.id.useHour)?.text?.toString() ?: "0"
        val minute = view?.findViewById<TextView>(R.id.useMinute)?.text?.toString() ?: "0"
        // 空白或非数字按0处理
        val useTime = (hour.toIntOrNull() ?: 0) * 60 + (minute.toIntOrNull() ?: 0)
        // Hour "2" and minute "30" give "150", the same value loadLockConfig splits back into two
        // fields.
        req.lockConfig?.useTime = useTime.toString()
        // The lock numbers are sent as the text shown; goal falls back to "0" only when the view
        // is missing.
        req.lockConfig?.goal = view?.findViewById<TextView>(R.id.unlockScore)?.text?.toString() ?: "0"
        req.lockConfig?.unlockDayLimit = view?.findViewById<TextView>(R.id.dailyUnlockCount)?.text?.toString()
        req.lockConfig?.urgentDayLimit = view?.findViewById<TextView>(R.id.urgentUnlockCount)?.text?.toString()
        req.lockConfig?.urgentTime = view?.findViewById<TextView>(R.id.urgentUnlockTime)?.text?.toString()

        // Copies each remaining lock period into a request object holding its type, start and end.
        req.lockTimeList = ArrayList()
        lockTimes?.forEach {
            val lockTime = LockTimeReq()
            lockTime.type = it.type
            lockTime.start = it.start
            lockTime.end = it.end
            req.lockTimeList?.add(lockTime)
        }

        req.questionConfig = QuestionConfigReq()
        req.questionConfig?.terminalId = selectId
        // toInt throws NumberFormatException on a non-numeric string, while null stays null; this
        // holds for the grade, level, area and subject ids alike.
        req.questionConfig?.gradeId = gradeId?.toInt()
        req.questionConfig?.level = level?.toInt()
        req.questionConfig?.areaId = areaId?.toInt()
        req.questionConfig?.provinceName = provinceName
        req.questionConfig?.cityName = cityName
        req.questionConfig?.subjectSet = subjectIds?.map { it?.toInt() }

        // Posted for selectId. A failure toasts the server's message, and a success toasts a fixed
        // message.
        RetrofitClient.getInstance().create(ApiService::class.java).postTerminalBaseConfig(OSUtils.getAndroidId(),SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", ""),selectId, req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<Any?>() {
                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    ToastUtils.show(message.toString())
                }

                override fun onSuccess(data: Any?) {
                    ToastUtils.show("成功")
                }
            })
    }

    /**
     * Creates a new single picker on each call and keeps it in singlePicker so the listeners can
     * dismiss it; defaultPos must not be null. Id 100 routes picks to SelectCallback, and every
     * other id goes to the inline listener below.
     */
    private fun showSinglePicker(id: Int, title: String?, label: String?, items: MutableList<String>?, defaultPos: Int?) {
        singlePicker = SinglePicker(requireActivity())
        singlePicker?.apply {
            setItems(items)
            setTitle(title)
            setLabel(label)
            setSelectedIndex(defaultPos!!)
            setListener(if (id == 100) SelectCallback(id, this@ControlFragment) else object : CommonPickerListener {
                override fun onCancel() { singlePicker?.dismiss() }
                override fun onItemSelected(selectedIndex: Int, selectedTitle: String) {
                    // The id names the field that receives the pick: 1 is the unlock score, 2 the
                    // urgent time, 4 the daily count, 5 the urgent count and 10 the grade.
                    when(id) {
                        // 解锁分数
                        1 -> {
                            this@ControlFragment.view?.findViewById<TextView>(R.id.unlockScore)?.text = selectedTitle?.dropLast(1)
                        }
                        // 紧急解锁时间
                        2 -> {
                            this@ControlFragment.view?.findViewById<TextView>(R.id.urgentUnlockTime)?.text = selectedTitle?.dropLast(2)
                        }
                        // 单日解锁次数
                        4 -> {
                            this@ControlFragment.view?.findViewById<TextView>(R.id.dailyUnlockCount)?.text = selectedTitle?.dropLast(1)
                        }
                        // 紧急解锁次数
                        5 -> {
                            this@ControlFragment.view?.findViewById<TextView>(R.id.urgentUnlockCount)?.text = selectedTitle?.dropLast(1)
                        }

                        // 选择年级
                        10 -> {
                            this@ControlFragment.view?.findViewById<TextView>(R.id.gradeSelect)?.text = selectedTitle
                            // The grade id is taken as position + 1: picking the third grade sets
                            // "3", and that grade's supportedSubjects are then looked up in
                            // gradeList by this id. The subject choice is emptied because the new
                            // grade may not allow the old subjects.
                            gradeId = (selectedIndex + 1).toString()
                            supportedSubjects = gradeList?.firstOrNull { item -> item.id == gradeId }?.supportedSubjects
                            // 清除已选中的科目
                            subjectIds = ArrayList()
                            this@ControlFragment.view?.findViewById<TextView>(R.id.subjectSelect)?.text = ""
                        }
                    }
                    // Dismissed after every pick, whatever the id.
                    singlePicker?.dismiss()
                }
            })
        }
        XPopup.Builder(requireActivity())
            .asCustom(singlePicker)
            .show()
    }

    /**
     * Neither index may be null. The chosen strings go straight into the hour and minute fields,
     * which onSaveClick parses.
     */
    private fun showDoublePicker(title: String, firstSelectLabel: String, secondSelectLabel: String, firstList: MutableList<String>?, secondList: MutableList<String>?, firstIndex: Int?, secondIndex: Int?) {
        doublePicker = DoublePicker(this.requireActivity())
        doublePicker?.apply {
            setTitle(title)
            setLabels(firstSelectLabel, secondSelectLabel)
            setItems(firstList, secondList)
            setCurrentIndexes(firstIndex!!, secondIndex!!)
            setOnPickListener(object : DoublePicker.PickerListener {
                override fun onCancel() {
                    doublePicker?.dismiss()
                }
                @SuppressLint("SetTextI18n")
                override fun onConfirm(firstCurrent: Int, firstContent: String?, secondCurrent: Int, secondContent: String?) {
                    this@ControlFragment.view?.findViewById<TextView>(R.id.useHour)?.text = firstContent
                    this@ControlFragment.view?.findViewById<TextView>(R.id.useMinute)?.text = secondContent
                    doublePicker?.dismiss()
                }
            })
        }
        XPopup.Builder(requireActivity())
            .asCustom(doublePicker)
            .show()
    }

    //end customer method

    //region  Picker

    private fun showCustomCityPicker() {
        // Opens only after loadCityData has filled cityList; until then the tap does nothing.
        if (!cityList.isNullOrEmpty()) {
            customCityPicker = CustomCityPicker(context)
            // The province and city shown first are the stored names from the question config or
            // from the previous pick.
            val customConfig: CustomConfig = CustomConfig.Builder()
                .title("选择城市")
                .titleBackgroundColor("#FFEEF6F5") // 标题背景色
                .confirTextColor("#FF09D0B2") // 确定按钮文字颜色
                .cancelTextColor("#FF09D0B2") // 取消按钮文字颜色
                .visibleItemsCount(5) // 设置可见条目数
                .setCityData(cityList) // 自己的数据
                .province(this.provinceName) // 默认显示的省
                .city(this.cityName) // 默认显示的市
                .provinceCyclic(false)
                .cityCyclic(false)
                .setCustomItemLayout(R.layout.item_custome_city)
                .setCustomItemTextViewId(R.id.item_custome_city_name_tv)
                .drawShadows(false)
                .setLineColor("#FF09D0B2") // 中间横线的颜色
                .setLineHeigh(5) // 中间横线的高度
                .setCityWheelType(CustomConfig.WheelType.PRO_CITY)
                .build()
            customCityPicker?.setCustomConfig(customConfig)
            customCityPicker?.setOnCustomCityPickerItemClickListener(object : OnCustomCityPickerItemClickListener() {
                override fun onSelected(province: CustomCityData?, city: CustomCityData?, county: CustomCityData?) {
                    when {
                        // A pick is taken only when both the province and the city are set; areaId
                        // gets the city's id.
                        province != null && city != null -> {
                            areaId = city.id
                            provinceName = province.name
                            cityName = city.name
                            view?.findViewById<TextView>(R.id.citySelect)!!.text = city.name
                        }
                    }
                }
            })
            customCityPicker?.showCityPicker()
        }
    }

    private fun onWhiteListFieldClick(v: View) {
        showWhiteListPicker()
    }

    private fun showWhiteListPicker() {
        // The popup is kept when dismissed and cannot be dragged; it is given the current
        // terminal's id.
        whiteListPicker = XPopup.Builder(requireActivity()).dismissOnTouchOutside(true).dismissOnBackPressed(true).isDestroyOnDismiss(false).enableDrag(false).autoOpenSoftInput(false)
            .asCustom(WhiteListPicker(requireActivity(), "白名单", selectId, true, object : WhiteListPicker.ResultListener {
                override fun onResult(hasResult: Boolean) {
                    // Reloads the selected terminal's soft list only when the white-list picker reports a change.
                    if (hasResult == false) return
                    loadSoftList(selectId)
                }
            }))
        whiteListPicker?.show()
    }

    private fun showMemberTipDialog(type: Int) {
        // type chooses the dialog's content; both callers pass 2.
        memberTipDialog = XPopup.Builder(requireActivity()).dismissOnTouchOutside(true).dismissOnBackPressed(true).isDestroyOnDismiss(false).enableDrag(false).autoOpenSoftInput(false)
            .asCustom(MemberTipDialog(requireActivity(), type))
        memberTipDialog?.show()
    }

    private fun onDifficultyChanged(group: RadioGroup, checkedId: Int) {
        // memberStr is null until showTerminalInfo has run, so no tip shows before then. A member
        // with code "1" gets the tip for levels 2 and 3, and code "2" only for level 3. clearCheck
        // reports -1, which falls to the last branch and resets level to "1".
        when (checkedId) {
            R.id.difficultyRadio1 ->
                level = "1"
            R.id.difficultyRadio2 -> {
                level = "2"
                //普通会员弹出会员提示
                if ("1" == memberStr) {
                    showMemberTipDialog(2)
                }
            }
            R.id.difficultyRadio3 -> {
                level = "3"
                //普通会员和VIP会员弹出会员提示
                if ("1" == memberStr || "2" == memberStr) {
                    showMemberTipDialog(2)
                }
            }
            else -> level = "1"
        }
    }

    /**选择年级 */
    private fun onGradeClick(v: View) {
        // Grade names in gradeList order; a null gradeList gives a null option list.
        val optionList = gradeList?.map { gradeInfoResp -> gradeInfoResp.name ?: "" } as MutableList<String>?
        this.pickerItems = optionList
        // Reverse of the mapping in showSinglePicker: grade "3" opens at index 2. A non-numeric
        // gradeId throws here.
        val defaultIndex = if (gradeId != null) Integer.valueOf(gradeId!!) - 1 else 0
        showSinglePicker( 10,"选择年级","", optionList, defaultIndex)
    }

    /** 选择科目 */
    private fun onSubjectFieldClick(v: View) {
        showSubjectSheet()
    }

    /** 选择城市 */
    private fun onCityFieldClick(v: View) {
        showCustomCityPicker()
    }
    /************************** General Method  ************************/
    private fun showSubjectSheet() {
        //未选择年级时无可选科目
        if (supportedSubjects.isNullOrEmpty()) {
            // No subject can be offered until a grade with a subject list has been set.
            ToastUtils.show("请选择年级后，再配置科目信息！")
            return
        }

        // This only marks subjects as selected; the flags are cleared in resetDataView.
        subjectList.forEachIndexed { index, subjectsInfoResp ->
            if (subjectIds?.contains(subjectsInfoResp.id) == true) subjectsInfoResp.selectStatus = true
        }

        // Keeps subjects whose id occurs in supportedSubjects as a substring, ignoring case; every
        // subject id must be non-null. memberStr is passed to the sheet as well.
        subjectDialog = MultipleChoiceSheet.newInstance(requireFragmentManager(), subjectList.filter { supportedSubjects?.contains(it.id!!, true) == true }, "选择科目", memberStr)
        subjectDialog?.setListener(object : MultipleChoiceSheet.OnSelectListener {
            override fun onSelected(selectedItems: List<SubjectsInfoResp>?) {
                // The sheet's picks replace subjectIds, and the field text is rebuilt from their
                // names, each followed by a space.
                subjectIds = selectedItems?.map { it.id }
                val builder = StringBuilder()
                selectedItems.orEmpty().forEach {
                    val word = it.name
                    builder.append(word).append(" ")
                }
                view?.findViewById<TextView>(R.id.subjectSelect)?.text = builder.toString()
            }
        })
    }


    @SuppressLint("SetTextI18n")
    private fun onUnlockTimeClick(v: View) {
        // Offers hours 0 to 23 and minutes 0 to 55 in steps of 5, with the current field texts
        // choosing the start positions: "7" and "35" open at 7 and 7.
        pickerItems = mutableListOf()
        minutePickerItems = mutableListOf()
        for (i in 0..23) {
            pickerItems?.add("${i}")
            val text = view?.findViewById<TextView>(R.id.useHour)?.text
            if(text.toString() == "${i}") selectedIndex = i
        }
        // The also block runs once for each minute value, right after that value is added.
        for (i in 0..55 step 5) minutePickerItems?.add("${i}").also {
            val text = view?.findViewById<TextView>(R.id.useMinute)?.text
            if(text.toString() == "${i}") selectedMinuteIndex = i / 5
        }
        showDoublePicker("解锁时间", "时", "分", pickerItems, minutePickerItems, selectedIndex, selectedMinuteIndex)
    }

    private fun onUnlockScoreClick(v: View) {
        pickerItems = mutableListOf()
        // 101 options from 0 to 100, so a score's value equals its position.
        for (i in 0..100) pickerItems?.add("${i}").also {
            val text = view?.findViewById<TextView>(R.id.unlockScore)?.text
            if(text.toString() == "${i}") selectedIndex = i
        }
        showSinglePicker( 1,"解锁分数","分", pickerItems, selectedIndex)
    }

    private fun onUrgentUnlockTimeClick(v: View) {
        pickerItems = mutableListOf()
        // 25 options from 0 to 120 in steps of 5; a field showing "30" opens at 6.
        for (i in 0..120 step 5) pickerItems?.add("${i}").also {
            val text = view?.findViewById<TextView>(R.id.urgentUnlockTime)?.text
            if(text.toString() == "${i}") selectedIndex = i / 5
        }
        showSinglePicker( 2,"紧急解锁时间","分钟", pickerItems, selectedIndex)
    }

    private fun onDailyUnlockCountClick(v: View) {
        pickerItems = mutableListOf()
        // 11 options from 0 to 10, so a count's value equals its position.
        for (i in 0..10) pickerItems?.add("${i}").also {
            val text = view?.findViewById<TextView>(R.id.dailyUnlockCount)?.text
            if(text.toString() == "${i}") selectedIndex = i
        }
        showSinglePicker( 4,"单日解锁次数","次", pickerItems, selectedIndex)
    }

    private fun onUrgentUnlockCountClick(v: View) {
        pickerItems = mutableListOf()
        for (i in 0..10) pickerItems?.add("${i}").also {
            val text = view?.findViewById<TextView>(R.id.urgentUnlockCount)?.text
            if(text.toString() == "${i}") selectedIndex = i
        }
        showSinglePicker( 5,"紧急解锁次数","次", pickerItems, selectedIndex)
    }

    /**
     * The options are the device models of the adapter's terminals in list order, so a pick's
     * position is also a position in deviceAdapter. Picks go through SelectCallback as id 100.
     */
    private fun onTerminalSelectClick(v: View) {
        //显示终端弹窗-
        pickerItems = mutableListOf()
        val size = deviceAdapter?.data?.size ?: 0
        for (i in 0 until size) {
            pickerItems?.add(deviceAdapter?.data?.get(i)?.deviceModel ?: "")
            val text = view?.findViewById<TextView>(R.id.terminalSelect)?.text
            // The field text is compared with the position written as a string.
            if(text.toString() == "${i}") selectedIndex = i
        }
        showSinglePicker(100,"选择终端","", pickerItems, selectedIndex)
    }

    /**
     * Allows at most 12 lock periods; a null list counts as 0.
     */
    private fun addLockTime() {
        if ((lockTimes?.size ?: 0) >= 12) {
            ToastUtils.show("锁屏时间设置已达上限")
        } else {
            // The sheet receives the current periods. Each period it returns is shown as a row and
            // appended to lockTimes.
            lockTimeDialog = LockTimeOptionSheet.newInstance(requireFragmentManager(), lockTimes as ArrayList<LockTimeResp>?)
            lockTimeDialog?.setListener(object : LockTimeOptionSheet.LockTimeListener {
                override fun onLockTimeSelected(item: LockTimeResp) {
                    //动态布局
                    val itemView = LayoutInflater.from(requireActivity()).inflate(R.layout.include_lock_time, null, false)

                    itemView.findViewById<TextView>(R.id.tvLockTimesType)?.text = holidayTypeText(item.type)
                    itemView.findViewById<TextView>(R.id.tvLockTimesStart)?.text = item.start
                    itemView.findViewById<TextView>(R.id.tvLockTimesEnd)?.text = item.end

                    itemView.findViewById<ImageView>(R.id.btnDelete)?.setOnClickListener {
                        // Row and entry are removed together, as in loadLockConfig.
                        itemView.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.lockTimeContainer)?.removeView(itemView)
                        lockTimes?.remove(item)
                    }
                    val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.qb_px_40).toInt())
                    itemView.layoutParams = lp
                    view?.findViewById<LinearLayout>(R.id.lockTimeContainer)?.addView(itemView)
                    // The entry is appended after its row is added, so lockTimes and the rows grow
                    // in step.
                    lockTimes?.add(item)
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadGrade() {
        RetrofitClient.getInstance().create(ApiService::class.java).getGrades(OSUtils.getAndroidId(),SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", "")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<GradeInfoResp>?>() {
                // gradeList changes only on success; on failure the previous list stays.
                override fun onSuccess(data: List<GradeInfoResp>?) {
                    countDownLatch?.countDown()
                    gradeList = data
                }

                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    countDownLatch?.countDown()
                }
            })
    }

    //region 科目列表
    private fun loadSubject() {
        RetrofitClient.getInstance().create(ApiService::class.java).getSubjects(OSUtils.getAndroidId(),SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", "")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<SubjectsInfoResp>?>() {
                override fun onSuccess(data: List<SubjectsInfoResp>?) {
                    countDownLatch?.countDown()
                    // Replaces subjectList as a whole, so selection flags set on the old objects
                    // are dropped; data must be an ArrayList for the cast to succeed.
                    subjectList = data as ArrayList<SubjectsInfoResp>
                }

                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    countDownLatch?.countDown()
                }
            })
    }

    private fun loadAllData() {
        // Builds 24 hour entries from "00" to "23", each holding 60 minute entries from "00" to
        // "59"; values below 10 get a leading zero, so hour 7 becomes "07".
        for (i in 0..23)  {
            province = CustomCityData()
            province?.id = if (i < 10)  "0${i}" else "$i"
            province?.name = if (i < 10) "0${i}" else "$i"
            var data: CustomCityData?
            for (j in 0..59)  {
                data = CustomCityData()
                data.id = if (j < 10) "0${j}" else "$j"
                data.name = if (j < 10) "0${j}" else "$j"
                city = data
                province?.list?.add(city)
            }
            provinceList?.add(province!!)
        }

        // Starts the four-request batch. The terminal response then starts its own three-request
        // batch through showTerminalInfo.
        showLoading()
        loadGrade()
        loadSubject()
        loadCityData()
        getUserTerminals()

        // Set before any callback runs, because callbacks are delivered on the main thread only
        // after this method returns.
        countDownLatch = CountDownLatch(4)
        Thread {
            try {
                countDownLatch?.await()
            } catch (e: InterruptedException) {
                LogUtils.e("ControlFragment",e.toString())
            }
            requireActivity().runOnUiThread {
                dismissLoading()
            }
        }.start()
    }

    /**
     * Reloads on both hiding and showing, because hidden is not checked.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        loadAllData()
    }

    /**
     * Reloads everything on every resume; the responses overwrite the field texts, so edits that
     * were not saved are replaced.
     */
    override fun onResume() {
        super.onResume()
        loadAllData()
    }

    /**
     * Tapping the current terminal does nothing. Otherwise the fields are blanked, the selection
     * flags of the old and new items are swapped and redrawn, selectIndex and selectId move, and
     * the new terminal's data is loaded.
     */
    private fun onTerminalItemClick(view: View, position: Int) {
        //1、初始化数据
            if(position == selectIndex)
                return

            resetDataView()

            //注意取消  和 新选中的设备
            deviceAdapter?.data?.get(selectIndex)?.selectStatus = false
            deviceAdapter?.notifyItemChanged(selectIndex)

            deviceAdapter?.data?.get(position)?.selectStatus = true
            selectId = deviceAdapter?.data?.get(position)?.id

            deviceAdapter?.notifyItemChanged(position)
            selectIndex = position

            //显示数据
            showTerminalInfo(deviceAdapter?.data?.get(position))
    }

    /**
     * Blanks every field shown for a terminal, along with the subject choice. Clearing
     * difficultyGroup reports -1, so onDifficultyChanged sets level to "1". gradeId,
     * supportedSubjects and controller are left unchanged here.
     */
    private fun resetDataView() {
        view?.findViewById<TextView>(R.id.terminalSelect)?.setText("不使用")
        view?.findViewById<TextView>(R.id.deviceModelText)?.setText("")
        view?.findViewById<EditText>(R.id.remarkEdit)?.setText("")
        view?.findViewById<TextView>(R.id.gradeSelect)?.setText("")
        view?.findViewById<TextView>(R.id.subjectSelect)?.setText("")
        view?.findViewById<RadioGroup>(R.id.difficultyGroup)?.clearCheck()
        view?.findViewById<TextView>(R.id.citySelect)?.setText("")
        view?.findViewById<TextView>(R.id.unlockScore)?.setText("")
        view?.findViewById<TextView>(R.id.useHour)?.setText("")
        view?.findViewById<TextView>(R.id.useMinute)?.setText("")
        view?.findViewById<TextView>(R.id.dailyUnlockCount)?.setText("")
        view?.findViewById<TextView>(R.id.urgentUnlockCount)?.setText("")
        view?.findViewById<TextView>(R.id.urgentUnlockTime)?.setText("")
        view?.findViewById<LinearLayout>(R.id.lockTimeContainer)?.removeAllViews()

        //剩下的字段为后续数据提交而储存
        subjectIds = mutableListOf()
        areaId = null
        provinceName = null
        cityName = null

        subjectList.forEachIndexed { index, subjectsInfoResp ->
            subjectsInfoResp.selectStatus = false
        }

    }

    //region 城市数据
    private fun loadCityData() {
        RetrofitClient.getInstance().create(ApiService::class.java).getAreas(OSUtils.getAndroidId(),SharedPreferencesUtil.getString(requireActivity(), "SLS", "TOKEN", ""), -1, -1)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<CityConfigResp>?>() {
                override fun onSuccess(data: List<CityConfigResp>?) {
                    countDownLatch?.countDown()
                    // Cleared before rebuilding, so repeated loads do not duplicate provinces.
                    cityList?.clear()
                    data?.forEach {pro->
                        if(pro.cityList.isNullOrEmpty())
                            return@forEach
                        val pros = CustomCityData().apply {
                            id = pro.id
                            name = pro.name
                        }
                        pro.cityList.orEmpty().forEach {completedCity->
                            val cities = CustomCityData().apply {
                                id = completedCity.id
                                name = completedCity.name
                            }
                            pros.list?.add(cities)
                        }
                        cityList?.add(pros)
                    }
                }

                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    countDownLatch?.countDown()
                }
            })
    }

	/**
	 * Picker listener that reaches the fragment only through its public members and the companion
	 * helpers; type selects the target field, with the same ids as showSinglePicker.
	 */
	class SelectCallback(private val type: Int, private val fragment: ControlFragment)
		: CommonPickerListener
	{
		override fun onCancel()
		{
			getSinglePicker(fragment)?.dismiss()
		}
		
		// Cases 1, 2, 4 and 5 write the item text unchanged. Case 10 takes the id and
		// supportedSubjects of the gradeList entry at the picked position.
		override fun onItemSelected(pos: Int, item: String)
		{
			when (type)
			{
				1 -> fragment.rootView?.findViewById<TextView>(R.id.unlockScore)?.text = item
				2 -> fragment.rootView?.findViewById<TextView>(R.id.urgentUnlockTime)?.text = item
				4 -> fragment.rootView?.findViewById<TextView>(R.id.dailyUnlockCount)?.text = item
				5 -> fragment.rootView?.findViewById<TextView>(R.id.urgentUnlockCount)?.text = item
				10 ->
				{
					fragment.rootView?.findViewById<TextView>(R.id.gradeSelect)?.text = item
					setGradeId(fragment, fragment.getGrades()?.get(pos)?.id)
					setSupportedSubjects(fragment, fragment.getGrades()?.get(pos)?.supportedSubjects)
				}
				100 ->
				{
					fragment.rootView?.findViewById<TextView>(R.id.terminalSelect)?.text = item
					// Picking the terminal that is already selected leaves the picker open
					if (getSelectedTerminalPos(fragment) == pos) return
					// Loads the terminal at the picked position exactly as a tap in the list
					// would.
					fragment.onTerminalItemClick(fragment.requireView(), pos)
					// onTerminalItemClick blanks the fields, this one included
					fragment.rootView?.findViewById<TextView>(R.id.terminalSelect)?.text = item
				}
			}
			// Reached after every case except a pick of the terminal already shown.
			getSinglePicker(fragment)?.dismiss()
		}
	}
}
