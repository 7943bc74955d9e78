package com.melnonex.smarklocking.bean.response

/**
 * selectStatus is nullable despite its false default; changing it or any var alters equals and
 * hashCode, so avoid mutating instances held in hashed collections.
 */
data class UserTerminalsContentResp(
    var id: String?,            //  id
    var userId: String?,        //  用户id
    var controller: String?,    //  安卓id
    var platform: Int?,         //  设备平台
    var systemInfo: String?,    //  系统版本
    var deviceModel: String?,   //  设备型号
    var terminalName: String?,  //  名称
    var deviceCode: String?,    //   长连接id
    var nickname: String?,       //  昵称
    val loginCode: String?,      //  登录code
    val remark: String?,
    var headImg: String?,       //  头像
    var birthday: String?,       //  出生年月
    var gender: String?,         //  性别
    var createTime: String?,     //  创建时间
    var createlastLoginTimeTime: String?,//  操作登录时间
    var selectStatus: Boolean? = false,        /* 是否选中 */
)
