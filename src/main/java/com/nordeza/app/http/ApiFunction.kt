/*
 * Declares the app's HTTP endpoints as a Retrofit service interface, so each method ties a path
 * constant from HttpConfig to a request encoding and a reply type wrapped in BaseBean. getPkey is
 * a plain GET, imgUpload and ossUpload send multipart bodies, and every other method is a
 * form-encoded POST built from a string map. Callers build the map, call the method to get a Call
 * that has not run yet, then execute or enqueue it and read the BaseBean. Replies typed Int carry
 * a count, List types carry rows, and Any marks calls whose data is not typed.
 */
package com.nordeza.app.http

import com.nordeza.app.bean.AboutUsBean
import com.nordeza.app.bean.AgentDetailBean
import com.nordeza.app.bean.Answer
import com.nordeza.app.bean.AnswerCommentsListBean
import com.nordeza.app.bean.AnswerListBean
import com.nordeza.app.bean.AppRenewBean
import com.nordeza.app.bean.BannerBean
import com.nordeza.app.bean.Bid
import com.nordeza.app.bean.BidListBean
import com.nordeza.app.bean.ClassifyBean
import com.nordeza.app.bean.Comments
import com.nordeza.app.bean.CommentsChildBean
import com.nordeza.app.bean.Course
import com.nordeza.app.bean.CourseListBean
import com.nordeza.app.bean.ExpertDetailBean
import com.nordeza.app.bean.History
import com.nordeza.app.bean.HistoryCountBean
import com.nordeza.app.bean.IntegralBean
import com.nordeza.app.bean.IntegralListBean
import com.nordeza.app.bean.InvitePeopleBean
import com.nordeza.app.bean.JoinStatusBean
import com.nordeza.app.bean.LoginAreaBean
import com.nordeza.app.bean.MemberIndexBean
import com.nordeza.app.bean.MemberMessageBean
import com.nordeza.app.bean.NewsDetailBean
import com.nordeza.app.bean.NewsListBean
import com.nordeza.app.bean.NoticeDetailBean
import com.nordeza.app.bean.NoticeListBean
import com.nordeza.app.bean.Phone
import com.nordeza.app.bean.Product
import com.nordeza.app.bean.ProductClassify
import com.nordeza.app.bean.ProductList
import com.nordeza.app.bean.Question
import com.nordeza.app.bean.QuestionListBean
import com.nordeza.app.bean.SearchCountBean
import com.nordeza.app.bean.SupplierDetailBean

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiFunction {
    /*
    * 获取公钥
    * */
    @GET(HttpConfig.PUBLIC_KEY)
    fun getPkey(): Call<BaseBean<String>>

    /*
 * 上传图片到阿里云
 * */
    @Multipart
    @POST(HttpConfig.OSS_IMG_UPLOAD)
    fun imgUpload(@Part("sy") sy: RequestBody, @Part file: MultipartBody.Part): Call<BaseBean<String>>


    /*
* 上传文件
* */

    @Multipart
    @POST(HttpConfig.OSS_UPLOAD)
    fun ossUpload(@Part("sy") sy: RequestBody, @Part file: MultipartBody.Part): Call<BaseBean<String>>

    /**
     * Sends the caller's map as form fields to APP_RENEW and parses the reply as
     * BaseBean<AppRenewBean>, which holds one object and not a list. As in every form method here,
     * the map's keys and values are non-null Strings, so the caller must convert any number with
     * toString() before building the call.
     */
    @FormUrlEncoded
    @POST(HttpConfig.APP_RENEW)
    fun appRenew(@FieldMap map: Map<String, String>): Call<BaseBean<AppRenewBean>>

    /*
* 获取回答的数量
* */
    @FormUrlEncoded
    @POST(HttpConfig.ANSWER_COUNT)
    fun answerCount(@FieldMap map: Map<String, String>): Call<BaseBean<Int>>

    /*
* 新闻分类
* */
    @FormUrlEncoded
    @POST(HttpConfig.NEWS_CLASSIFY)
    fun getNewsClassify(@FieldMap map: Map<String, String>): Call<BaseBean<List<ClassifyBean>>>

    /*
    * 新闻详情
    * */
    @FormUrlEncoded
    @POST(HttpConfig.NEWS_DETAILS)
    fun newsDetails(@FieldMap map: Map<String, String>): Call<BaseBean<NewsDetailBean>>


    /*
* 产品分类
* */
    @FormUrlEncoded
    @POST(HttpConfig.PRODUCT_CLASSIFY)
    fun getProductsClassify(@FieldMap map: Map<String, String>): Call<BaseBean<List<ProductClassify>>>


    /*
* 获取产品详情
* */
    @FormUrlEncoded
    @POST(HttpConfig.PRODUCTS_DETAIL)
    fun getProductsDetails(@FieldMap map: Map<String, String>): Call<BaseBean<Product>>

    /*
* 获取首页轮播
* */
    @FormUrlEncoded
    @POST(HttpConfig.HOME_BANNER)
    fun getBanner(@FieldMap map: Map<String, String>): Call<BaseBean<List<BannerBean>>>

    /*
* 查询地区信息
* */
    @FormUrlEncoded
    @POST(HttpConfig.GET_AREA)
    fun getArea(@FieldMap map: Map<String, String>): Call<BaseBean<List<LoginAreaBean>>>


    /*
* 关于我们
* */
    @FormUrlEncoded
    @POST(HttpConfig.ABOUT_US)
    fun aboutUs(@FieldMap map: Map<String, String>): Call<BaseBean<AboutUsBean>>


    /*
* 登录
* */
    @FormUrlEncoded
    @POST(HttpConfig.LOGIN)
    fun login(@FieldMap map: Map<String, String>): Call<BaseBean<String>>

    /*
* 获取验证码
* */
    @FormUrlEncoded
    @POST(HttpConfig.GET_CAPTCHA)
    fun getCaptcha(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 退出登录
* */
    @FormUrlEncoded
    @POST(HttpConfig.LOGIN_OUT)
    fun loginOut(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>


    /*
* 首页资讯数据
* */
    @FormUrlEncoded
    @POST(HttpConfig.INDEX_NEWS)
    fun indexNews(@FieldMap map: Map<String, String>): Call<BaseBean<List<NewsListBean>>>

    /*
* 首页知识资料数据
* */
    @FormUrlEncoded
    @POST(HttpConfig.INDEX_COURSE)
    fun indexKnowledget(@FieldMap map: Map<String, String>): Call<BaseBean<List<CourseListBean>>>

    /*
    * 首页招标数据
    * */
    @FormUrlEncoded
    @POST(HttpConfig.INDEX_BID)
    fun indexBid(@FieldMap map: Map<String, String>): Call<BaseBean<List<BidListBean>>>

    /*
    * 首页产品数据
    * */
    @FormUrlEncoded
    @POST(HttpConfig.INDEX_PRODUCT)
    fun indexProduct(@FieldMap map: Map<String, String>): Call<BaseBean<List<ProductList>>>

    /*
    * 加入供应商
    * */
    @FormUrlEncoded
    @POST(HttpConfig.JOIN_SUPPLIER)
    fun joinSupplier(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>


    /*
* 编辑供应商
* */
    @FormUrlEncoded
    @POST(HttpConfig.EDIT_SUPPLIER)
    fun editSupplier(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>


    /*
    * 加入专家
    * */
    @FormUrlEncoded
    @POST(HttpConfig.JOIN_EXPERT)
    fun joinExpert(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 编辑专家
* */
    @FormUrlEncoded
    @POST(HttpConfig.EDIT_EXPERT)
    fun editExpert(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
    * 公告详情
    * */
    @FormUrlEncoded
    @POST(HttpConfig.NOTICE_DETAILS)
    fun noticeDetails(@FieldMap map: Map<String, String>): Call<BaseBean<NoticeDetailBean>>

    /*
* 公告搜索
* */
    @FormUrlEncoded
    @POST(HttpConfig.SEARCH_NOTICE)
    fun searchNotice(@FieldMap map: Map<String, String>): Call<BaseBean<List<NoticeListBean>>>

    /*
* 获取浏览量
* */
    @FormUrlEncoded
    @POST(HttpConfig.VIEW_COUNT)
    fun viewCount(@FieldMap map: Map<String, String>): Call<BaseBean<List<HistoryCountBean>>>

    /*
* 获取浏览历史
* */
    @FormUrlEncoded
    @POST(HttpConfig.VIEW_LIST)
    fun viewList(@FieldMap map: Map<String, String>): Call<BaseBean<List<History>>>


    /*
    * 获取收藏历史
    * */
    @FormUrlEncoded
    @POST(HttpConfig.COLLECT_LIST)
    fun collectList(@FieldMap map: Map<String, String>): Call<BaseBean<List<History>>>

    /*
    * 增加收藏
    * */
    @FormUrlEncoded
    @POST(HttpConfig.COLLECT_ADD)
    fun addCollect(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 删除收藏
* */
    @FormUrlEncoded
    @POST(HttpConfig.COLLECT_DELETE)
    fun delCollect(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 增加观点
* */
    @FormUrlEncoded
    @POST(HttpConfig.ADD_COMMENT)
    fun addComment(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>


    /*
* 获取数量搜索
* */
    @FormUrlEncoded
    @POST(HttpConfig.SEARCH_COUNT)
    fun searchCount(@FieldMap map: Map<String, String>): Call<BaseBean<SearchCountBean>>

    /*
* 获取收藏数量
* */
    @FormUrlEncoded
    @POST(HttpConfig.COLLECT_COUNT)
    fun collectCount(@FieldMap map: Map<String, String>): Call<BaseBean<List<HistoryCountBean>>>

    /*
* 新闻搜索
* */
    @FormUrlEncoded
    @POST(HttpConfig.SEARCH_NEWS)
    fun searchNews(@FieldMap map: Map<String, String>): Call<BaseBean<List<NewsListBean>>>

    /*
* 产品搜索
* */
    @FormUrlEncoded
    @POST(HttpConfig.SEARCH_PRODUCT)
    fun productList(@FieldMap map: Map<String, String>): Call<BaseBean<List<ProductList>>>

    /*
* 供应商详情
* */
    @FormUrlEncoded
    @POST(HttpConfig.SUPPLIER_DETAIL)
    fun supplierDetail(@FieldMap map: Map<String, String>): Call<BaseBean<SupplierDetailBean>>


    /*
* 招标分类
* */
    @FormUrlEncoded
    @POST(HttpConfig.BID_CLASS)
    fun bidClassList(@FieldMap map: Map<String, String>): Call<BaseBean<List<ClassifyBean>>>

    /*
* 招标列表
* */
    @FormUrlEncoded
    @POST(HttpConfig.BID_LIST)
    fun bidList(@FieldMap map: Map<String, String>): Call<BaseBean<List<BidListBean>>>

    /*
* 招标详情
* */
    @FormUrlEncoded
    @POST(HttpConfig.BID_DETAIL)
    fun bidDetails(@FieldMap map: Map<String, String>): Call<BaseBean<Bid>>

    /*
    * 案列分类
    * */
    @FormUrlEncoded
    @POST(HttpConfig.COURSE_CLASS)
    fun courseClassList(@FieldMap map: Map<String, String>): Call<BaseBean<List<ClassifyBean>>>

    /*
* 案列列表
* */
    @FormUrlEncoded
    @POST(HttpConfig.COURSE_LIST)
    fun courseList(@FieldMap map: Map<String, String>): Call<BaseBean<List<CourseListBean>>>

    /*
* 案列详情
* */
    @FormUrlEncoded
    @POST(HttpConfig.COURSE_DETAIL)
    fun courseDetails(@FieldMap map: Map<String, String>): Call<BaseBean<Course>>


    /*
* 问答分类
* */
    @FormUrlEncoded
    @POST(HttpConfig.QA_CLASS)
    fun qaClassList(@FieldMap map: Map<String, String>): Call<BaseBean<List<ClassifyBean>>>
    /*
* 问答列表
* */
    @FormUrlEncoded
    @POST(HttpConfig.QA_LIST)
    fun qaList(@FieldMap map: Map<String, String>): Call<BaseBean<List<QuestionListBean>>>

    /*
    * 获取提问数量
    * */
    @FormUrlEncoded
    @POST(HttpConfig.QUESTION_COUNT)
    fun questionCount(@FieldMap map: Map<String, String>): Call<BaseBean<Int>>

    /*
* 问答详情
* */
    @FormUrlEncoded
    @POST(HttpConfig.QA_DETAIL)
    fun qaDetails(@FieldMap map: Map<String, String>): Call<BaseBean<Question>>

    /*
* 删除我的提问
* */
    @FormUrlEncoded
    @POST(HttpConfig.DEL_QUESTION)
    fun delQuestion(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
       * 我的回答详情
       * */
    @FormUrlEncoded
    @POST(HttpConfig.ANSWER_DETAIL)
    fun answerDetails(@FieldMap map: Map<String, String>): Call<BaseBean<Answer>>

    /*
* 提问
* */
    @FormUrlEncoded
    @POST(HttpConfig.RELEASE_QUESTION)
    fun releaseQuestion(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 点赞提问
* */
    @FormUrlEncoded
    @POST(HttpConfig.QUESTION_ZAN)
    fun questionZan(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 取消点赞提问
* */
    @FormUrlEncoded
    @POST(HttpConfig.DEL_QUESTION_ZAN)
    fun delQuestionZan(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 添加回答
* */
    @FormUrlEncoded
    @POST(HttpConfig.ADD_ANSWER)
    fun addAnswer(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
    * 采纳回答
    * */
    @FormUrlEncoded
    @POST(HttpConfig.ADOPTION_ANSWER)
    fun adoptionAnswer(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 点赞回答
* */
    @FormUrlEncoded
    @POST(HttpConfig.ANSWER_ZAN)
    fun answerZan(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 取消点赞回答
* */
    @FormUrlEncoded
    @POST(HttpConfig.DEL_ANSWER_ZAN)
    fun delAnswerZan(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 点赞观点
* */
    @FormUrlEncoded
    @POST(HttpConfig.COMMENT_ZAN)
    fun commentZan(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 取消点赞观点
* */
    @FormUrlEncoded
    @POST(HttpConfig.DEL_COMMENT_ZAN)
    fun delCommentZan(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>


    /*
* 观点列表
* */
    @FormUrlEncoded
    @POST(HttpConfig.COMMENT_LIST)
    fun commentList(@FieldMap map: Map<String, String>): Call<BaseBean<List<Comments>>>

    /*
    * 获取观点数量
    * */
    @FormUrlEncoded
    @POST(HttpConfig.COMMENT_COUNT)
    fun commentCount(@FieldMap map: Map<String, String>): Call<BaseBean<Int>>

    /*
* 回答列表
* */
    @FormUrlEncoded
    @POST(HttpConfig.ANSWER_LIST)
    fun answerList(@FieldMap map: Map<String, String>): Call<BaseBean<List<AnswerListBean>>>

    /*
* 观点详情
* */
    @FormUrlEncoded
    @POST(HttpConfig.COMMENT_DETAIL)
    fun commentDetails(@FieldMap map: Map<String, String>): Call<BaseBean<Comments>>

    /*
* 删除我的观点
* */
    @FormUrlEncoded
    @POST(HttpConfig.DEL_COMMENT)
    fun delComment(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 我的观点下的评论
* */
    @FormUrlEncoded
    @POST(HttpConfig.CHILD_COMMENT)
    fun childComment(@FieldMap map: Map<String, String>): Call<BaseBean<List<CommentsChildBean>>>

    /*
* 公告已读
* */
    @FormUrlEncoded
    @POST(HttpConfig.NOTICE_READ)
    fun noticeRead(@FieldMap map: Map<String, String>): Call<BaseBean<List<String>>>

    /*
* 专家详情
* */
    @FormUrlEncoded
    @POST(HttpConfig.EXPERT_DETAIL)
    fun expertDetail(@FieldMap map: Map<String, String>): Call<BaseBean<ExpertDetailBean>>

    /*
* 经纪人详情
* */
    @FormUrlEncoded
    @POST(HttpConfig.AGENT_DETAIL)
    fun agentDetail(@FieldMap map: Map<String, String>): Call<BaseBean<AgentDetailBean>>

    /*
* 我的回答的评论列表
* */
    @FormUrlEncoded
    @POST(HttpConfig.ANSWER_COMMENT_LIST)
    fun answerCommentList(@FieldMap map: Map<String, String>): Call<BaseBean<List<AnswerCommentsListBean>>>

    /*
    * 获取加入状态
    * */
    @FormUrlEncoded
    @POST(HttpConfig.JOIN_STATUS)
    fun joinStatus(@FieldMap map: Map<String, String>): Call<BaseBean<List<JoinStatusBean>>>

    /*
    * 个人信息
    * */
    @FormUrlEncoded
    @POST(HttpConfig.MEMBER_INDEX)
    fun memberIndex(@FieldMap map: Map<String, String>): Call<BaseBean<MemberIndexBean>>


    /*
* 获取电话号码
* */
    @FormUrlEncoded
    @POST(HttpConfig.GET_PHONE)
    fun getPhone(@FieldMap map: Map<String, String>): Call<BaseBean<Phone>>


    /*
* 产品留言
* */
    @FormUrlEncoded
    @POST(HttpConfig.PRODUCTS_MSG)
    fun addProductsMessage(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 经纪人加入
* */
    @FormUrlEncoded
    @POST(HttpConfig.JOIN_AGENT)
    fun joinAgent(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 编辑经纪人
* */
    @FormUrlEncoded
    @POST(HttpConfig.EDIT_AGENT)
    fun editAgent(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 验证手机号
* */
    @FormUrlEncoded
    @POST(HttpConfig.CHECK_PHONE)
    fun memberCheckPhone(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 修改手机号
* */
    @FormUrlEncoded
    @POST(HttpConfig.EDIT_PHONE)
    fun memberEditPhone(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>


    /*
* 编辑个人信息
* */
    @FormUrlEncoded
    @POST(HttpConfig.MEMBER_SAVE_INFORMATION)
    fun memberSaveInformation(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>


    /*
* 积分信息
* */
    @FormUrlEncoded
    @POST(HttpConfig.JF)
    fun memberIntegral(@FieldMap map: Map<String, String>): Call<BaseBean<IntegralBean>>

    /*
    * 积分流水
    * */
    @FormUrlEncoded
    @POST(HttpConfig.JF_LIST)
    fun memberIntegralLog(@FieldMap map: Map<String, String>): Call<BaseBean<List<IntegralListBean>>>


    /*
* 消息中心信息
* */
    @FormUrlEncoded
    @POST(HttpConfig.MEMBER_MESSAGE)
    fun memberMessage(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 消息中心列表
* */
    @FormUrlEncoded
    @POST(HttpConfig.MEMBER_MESSAGE_INDEX)
    fun memberMessageIndex(@FieldMap map: Map<String, String>): Call<BaseBean<List<MemberMessageBean>>>

    /*
* 邀请人信息
* */
    @FormUrlEncoded
    @POST(HttpConfig.INVITE_PEOPLE)
    fun getInvitePeople(@FieldMap map: Map<String, String>): Call<BaseBean<InvitePeopleBean>>


    /*
* 绑定许可证
* */
    @FormUrlEncoded
    @POST(HttpConfig.BIND_LICENSE)
    fun bandLicense(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>

    /*
* 分享回调
* */
    @FormUrlEncoded
    @POST("/api/share/callback")
    fun shareCallback(@FieldMap map: Map<String, String>): Call<BaseBean<Any>>
}
