/*
 * Gathers stored key names as constants; every value equals its own name, so a renamed constant
 * must keep its old string or entries saved earlier can no longer be found.
 */
package com.nordeza.app.config

object SharedPreferencesFinal {

    //显示昵称
    const val NICK_NAME="NICK_NAME"
    //显示真实姓名
    const val REAL_NAME="REAL_NAME"
    const val USER_NAME="USER_NAME"
    //保存token
    const val TOKEN="TOKEN"
    const val YJJ="YJJ"
    //历史搜索
    const val HISTORY_SEARCH="HISTORY_SEARCH"
    //用户ID
    const val USER_ID="USER_ID"
    //是否第一次启动app
    const val IS_FIRST_OPEN="IS_FIRST_OPEN"
    //我的推广码
    const val SHARE_CODE="SHARE_CODE"
    //公钥
    const val PUBLIC_KEY="PUBLIC_KEY"
    const val MY_HEADER="MY_HEADER"
    //存储下载文件
    const val DOWNLOAD_FILE="DOWNLOAD_FILE"
    //存储收货地址
    const val ADDRESS_LIST="ADDRESS_LIST"


}
