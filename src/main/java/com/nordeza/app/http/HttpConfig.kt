/*
 * Holds the client's network settings as constants: three timeout values, two host strings and the
 * endpoint paths. Retrofit annotation arguments must be compile-time constants, so every path that
 * ApiFunction names is declared const val, and editing one changes the request of each method that
 * uses it.
 */
package com.nordeza.app.http

object HttpConfig {
    /**
     * The Long has no unit of its own, and 2 * 60 gives 120 in whatever unit the code using it
     * pairs it with.
     */
    const val CONNECT_TIMEOUT: Long = 2 * 60

    /**
     * Holds only a scheme and host with no trailing path, so a "/"-prefixed path below resolves
     * directly under this host.
     */
    const val BASE_URL =  "https://app.example"
    const val HTML_URL = "https://app.example"
    const val MEMBER_INFORMATION = "/api/member/information"
    const val MEMBER_SETTING = "/api/member/setting"
    const val READ_TIMEOUT: Long = 2 * 60//设置读取超时时间
    const val WRITE_TIMEOUT: Long = 2 * 60


    /**
     * Each constant from here on is only a path. The ApiFunction method that names it decides GET
     * or POST and the body encoding through its own annotations.
     */
    const val PUBLIC_KEY = "/api/getPkey"
    const val OSS_IMG_UPLOAD = "/common/ossImgUpload"
    const val OSS_UPLOAD = "/common/ossUpload"
    /**
     * ANSWER_COUNT, COMMENT_COUNT and QUESTION_COUNT back methods typed BaseBean<Int>, so each
     * result is one number and not a list.
     */
    const val ANSWER_COUNT = "/api/answerCount"
    const val COMMENT_COUNT = "/api/commentCount"
    const val QUESTION_COUNT = "/api/questionCount"
    const val GET_AREA = "/api/getArea"
    const val LOGIN = "/api/login"
    const val NEWS_CLASSIFY = "/api/newsClass"
    const val PRODUCT_CLASSIFY = "/api/productClass"
    const val PRODUCTS_DETAIL = "/api/productDetail"
    const val GET_CAPTCHA = "/api/sendMsg"
    const val HOME_BANNER = "/api/getBanner"
    const val LOGIN_OUT = "/api/logout"
    const val INDEX_NEWS = "/api/indexNewsList"
    const val INDEX_COURSE = "/api/indexKnowledgeList"
    const val INDEX_BID = "/api/indexBxList"
    const val INDEX_PRODUCT = "/api/indexproductList"
    const val JOIN_SUPPLIER = "/api/joinSupplier"
    const val EDIT_SUPPLIER = "/api/editSupplier"
    const val JOIN_EXPERT = "/api/joinExpert"
    const val EDIT_EXPERT = "/api/editExpert"
    const val NOTICE_DETAILS = "/api/placardDetail"
    const val SEARCH_NOTICE = "/api/placardList"
    /**
     * Unlike the three count paths above, VIEW_COUNT and COLLECT_COUNT back methods that return a
     * list of HistoryCountBean.
     */
    const val VIEW_COUNT = "/api/viewCount"
    const val VIEW_LIST = "/api/viewList"
    const val COLLECT_LIST = "/api/collectList"
    const val COLLECT_ADD = "/api/addCollect"
    const val COLLECT_DELETE = "/api/deleteCollect"
    const val ADD_COMMENT = "/api/addComment"
    const val SEARCH_COUNT = "/api/searchCount"
    const val COLLECT_COUNT = "/api/collectCount"
    const val SEARCH_NEWS = "/api/newsList"
    const val SEARCH_PRODUCT = "/api/productList"
    const val ABOUT_US = "/api/appAboutUs"
    const val SUPPLIER_DETAIL = "/api/supplierDetail"
    const val BID_CLASS = "/api/bxClass"
    const val BID_LIST = "/api/bxList"
    const val BID_DETAIL = "/api/bxDetail"
    const val COURSE_CLASS = "/api/knowledgeClass"
    const val COURSE_LIST = "/api/knowledgeList"
    const val COURSE_DETAIL = "/api/knowledgeDetail"
    const val QA_CLASS = "/api/questionClass"
    const val QA_LIST = "/api/questionList"
    const val QA_DETAIL = "/api/questionDetail"
    const val DEL_QUESTION = "/api/delQuestion"
    const val ANSWER_DETAIL = "/api/answerDetail"
    const val RELEASE_QUESTION = "/api/releaseQuestion"
    const val QUESTION_ZAN = "/api/questionZan"
    const val DEL_QUESTION_ZAN = "/api/delQuestionZan"
    const val ADD_ANSWER = "/api/addAnswer"
    const val ADOPTION_ANSWER = "/api/adoptionAnswer"
    const val ANSWER_ZAN = "/api/answerZan"
    const val DEL_ANSWER_ZAN = "/api/delAnswerZan"
    const val COMMENT_ZAN = "/api/commentZan"
    const val DEL_COMMENT_ZAN = "/api/delCommentZan"
    const val ANSWER_LIST = "/api/answerList"
    const val COMMENT_LIST = "/api/commentList"
    const val COMMENT_DETAIL = "/api/commentDetail"
    const val DEL_COMMENT = "/api/delCommnet"
    const val CHILD_COMMENT = "/api/childComment"
    const val NOTICE_READ = "/api/placardRead"
    const val EXPERT_DETAIL = "/api/expertDetail"
    const val AGENT_DETAIL = "/api/agentDetail"
    const val ANSWER_COMMENT_LIST = "/api/answerCommentList"
    const val JOIN_STATUS = "/api/joinStatus"
    const val MEMBER_INDEX = "/api/userInfo"
    const val GET_PHONE = "/api/getPhone"
    const val PRODUCTS_MSG = "/api/productMsg"
    const val JOIN_AGENT = "/api/joinAgent"
    const val EDIT_AGENT = "/api/editAgent"
    const val CHECK_PHONE = "/api/checkPhone"
    const val EDIT_PHONE = "/api/editPhone"
    const val MEMBER_SAVE_INFORMATION = "/api/editInfo"
    const val JF = "/api/jf"
    const val JF_LIST = "/api/jfList"
    const val MEMBER_MESSAGE = "/api/appMsg"
    const val MEMBER_MESSAGE_INDEX = "/api/appMsgList"
    const val INVITE_PEOPLE = "/api/getInvitePeople"
    const val BIND_LICENSE = "/api/bandLicense"
    const val APP_RENEW = "/api/appRenew"
    const val NEWS_DETAILS = "/api/newsDetail"
}
