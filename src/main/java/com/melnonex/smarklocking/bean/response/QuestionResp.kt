package com.melnonex.smarklocking.bean.response

/**
 * 试题列表
 *
 */
data class QuestionResp(
        var id: String?,

        //图片url访问地址 无需隔层
        var imgBaseUrl: String?,

        //选项个数
        var options: Int?,

        //题目
        var topic: String?,

        //选项A
        var optionA: String?,

        //选项B
        var optionB: String?,

        //选项C
        var optionC: String?,

        //选项D
        var optionD: String?,

        //选项E
        var optionE: String?,

        //纯文字答案
        var pureAnswer: String?,

        //答案标签(A/B)
        var labelAnswer: String?,

        //解析内容
        var parsing: String?,

        //题目类型（填空/选择）
        var type: String?,

        //试题难度
        var level: String?,

        //年级id
        var gradeId: String?,

        //科目id
        var subjectId: String?,

        //年份
        var year: String?,

        //考点
        var knowledge: String?,

        //做题结果
        var result: String?,

        //默认空 正常颜色 对错的时候修改
        var resultFlag: String?,

        var standby: Boolean?,

        //难度
        var showLevel: Int?,

        //年级
        var showGradeId: Int?,

        //来源
        var platform: String?
)
