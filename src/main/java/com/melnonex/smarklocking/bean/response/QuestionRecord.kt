package com.melnonex.smarklocking.bean.response

/**题库做题记录
 * createTime(string, optional): 完成时间 ,
 * endTime(string, optional): 结束时间 ,
 * id(string, optional): 答题记录唯一id ,
 * score(string, optional): 答题分数 ,
 * startTime(string, optional): 开始时间 ,
 * terminalId(string, optional): 终端编号 ,
 * terminalName(string, optional): 终端名称 ,
 * time(string, optional): 用时 ,
 * userId(string, optional): 用户id
 */
data class QuestionRecord(
    var id: String?,
    var userId: String?,
    var terminalId: String?,
    var terminalName: String?,
    var createTime: String?,
    var startTime: String?,
    var endTime: String?,
    var time: String?,
    var score: String?,
    var questionCount: String?,
    var correctCount: String?,
    var wrongCount: String?,
    var unlockRecord: List<UnLockRecord>?
) {

}
