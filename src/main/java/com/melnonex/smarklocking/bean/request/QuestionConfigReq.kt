package com.melnonex.smarklocking.bean.request

/**
 * Quiz settings of a terminal: grade, difficulty level, area and the chosen subject ids.
 */
data class QuestionConfigReq(
    var terminalId: String? = null,
    var gradeId: Int? = null,
    var level: Int? = null,
    var areaId: Int? = null,
    var provinceName: String? = null,
    var cityName: String? = null,
    var subjectSet: List<Int?>? = null
)
