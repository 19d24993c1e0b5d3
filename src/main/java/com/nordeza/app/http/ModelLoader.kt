/*
 * Turns each server endpoint into a suspend function that returns the decoded payload or throws.
 * Each public method builds its request, passes a map through AesEncryptMap (encryptMap, or
 * encryptMapAny for productList, with null where there is nothing to send), takes a Call from
 * RetrofitFactory.getInstence().api() and hands it to the private await. await suspends the
 * coroutine, enqueues the call, and resumes with a field picked from the BaseBean envelope, or
 * fails with an SThrowable that carries a code and a user-facing message. A ResultException
 * mentioning 登录失败 and a body with error 10000 both clear the same seven SPUtils login keys and
 * open LoginActivity before the caller sees the exception.
 */
package com.nordeza.app.http

import android.content.Intent
import com.google.gson.JsonSyntaxException
import com.nordeza.app.base.NordeZaApplication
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
import com.nordeza.app.ui.activity.LoginActivity
import com.nordeza.app.util.AesEncryptMap
import com.nordeza.app.util.SPUtils
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine


/**
 * Holds no fields: each method asks RetrofitFactory for the api again and creates a new Call, so
 * one request's outcome never affects another, and nothing is cached or retried here.
 */
class ModelLoader
{
    /**
     * 公钥
     */
    suspend fun getPkey(  ): String
    {
        // Sends no parameters and does not go through AesEncryptMap; the String it returns is
        // whichever envelope field await picks, in the order info, token, result.
        return await(
            RetrofitFactory.getInstence().api().getPkey()
        )
    }

    // Multipart upload: sy and part are built by the caller and reach the API unchanged, without
    // AesEncryptMap; the returned String follows await's info, token, result order.
    suspend fun imgUpload( sy: RequestBody, part: MultipartBody.Part  ): String
    {
        return await(
            RetrofitFactory.getInstence().api().imgUpload(sy,part)
        )
    }

    // Same shape as imgUpload, but it targets the ossUpload endpoint, so a caller switching
    // between them only changes the method name.
    suspend fun ossUpload( sy: RequestBody, part: MultipartBody.Part  ): String
    {
        return await(
            RetrofitFactory.getInstence().api().ossUpload(sy,part)
        )
    }


    // Shows the wrap-then-await pattern that every map-taking method below repeats: the map goes
    // through AesEncryptMap.encryptMap, then await decodes the envelope. A new endpoint added in
    // the same way gets the same error mapping and session-expiry handling.
    suspend fun appRenew( map: Map<String,String> )
    :AppRenewBean
    {
        return await( RetrofitFactory.getInstence().api().appRenew(AesEncryptMap.encryptMap(map)) )
    }

    // Keys in map, such as paging or filters, are whatever the caller supplies; no method in this
    // class adds defaults or checks them.
    suspend fun getBanner( map: Map<String,String> )
            :List<BannerBean>
    {
        return await( RetrofitFactory.getInstence().api().getBanner(AesEncryptMap.encryptMap(map)) )
    }


    // Declared String, so the server must put a string in whichever field await picks. The cast in
    // await is unchecked, so a payload of another type surfaces as a ClassCastException, not as an
    // SThrowable.
    suspend fun login( map: Map<String,String> )
    :String
    {
        return await( RetrofitFactory.getInstence().api().login(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun getArea( map: Map<String,String> )
            :List<LoginAreaBean>
    {
        return await( RetrofitFactory.getInstence().api().getArea(AesEncryptMap.encryptMap(map)) )
    }


    // Returns Any because callers only need to know whether the call succeeded or threw an
    // SThrowable; the same holds for the other Any-returning actions below.
    suspend fun getCaptcha( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().getCaptcha(AesEncryptMap.encryptMap(map)) )
    }

    // Endpoints with no inputs still pass encryptMap(null) rather than skipping the wrapper, so
    // they are sent the same way as the endpoints that take parameters.
    suspend fun memberIndex()
            :MemberIndexBean
    {
        return await( RetrofitFactory.getInstence().api().memberIndex(AesEncryptMap.encryptMap(null)) )
    }

    // The count is the T of BaseBean<Int>; with error 0 and both info and token null, result is
    // returned as the Int.
    suspend fun questionCount()
            :Int
    {
        return await( RetrofitFactory.getInstence().api().questionCount(AesEncryptMap.encryptMap(null)) )
    }
    // Same pattern as questionCount, for answers.
    suspend fun answerCount()
            :Int
    {
        return await( RetrofitFactory.getInstence().api().answerCount(AesEncryptMap.encryptMap(null)) )
    }
    suspend fun commentCount()
            :Int
    {
        return await( RetrofitFactory.getInstence().api().commentCount(AesEncryptMap.encryptMap(null)) )
    }
    suspend fun getInvitePeople()
            :InvitePeopleBean
    {
        return await( RetrofitFactory.getInstence().api().getInvitePeople(AesEncryptMap.encryptMap(null)) )
    }

    // Only sends the request; it does not remove the SPUtils login keys itself, unlike the two
    // session-expiry paths in await.
    suspend fun loginOut()
    :Any
    {
        return await( RetrofitFactory.getInstence().api().loginOut(AesEncryptMap.encryptMap(null)) )
    }

    // Action endpoint: the saved fields come from map, and success is only the absence of an
    // exception.
    suspend fun memberSaveInformation( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().memberSaveInformation(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun aboutUs(  )
            :AboutUsBean
    {
        return await( RetrofitFactory.getInstence().api().aboutUs(AesEncryptMap.encryptMap(null)) )
    }

    suspend fun memberCheckPhone( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().memberCheckPhone(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun memberEditPhone( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().memberEditPhone(AesEncryptMap.encryptMap(map)) )
    }

    // Returns a list for one page of the log; which page is requested depends on what the caller
    // puts in map.
    suspend fun memberIntegralLog( map: Map<String,String> )
            :List<IntegralListBean>
    {
        return await( RetrofitFactory.getInstence().api().memberIntegralLog(AesEncryptMap.encryptMap(map)) )
    }
    suspend fun memberIntegral( map: Map<String,String> )
            :IntegralBean
    {
        return await( RetrofitFactory.getInstence().api().memberIntegral(AesEncryptMap.encryptMap(map)) )
    }

    // Shares CourseListBean with courseList, so both can feed the same list item type.
    suspend fun indexKnowledget( map: Map<String,String> )
            :List<CourseListBean>
    {
        return await( RetrofitFactory.getInstence().api().indexKnowledget(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun courseList( map: Map<String,String> )
            :List<CourseListBean>
    {
        return await( RetrofitFactory.getInstence().api().courseList(AesEncryptMap.encryptMap(map)) )
    }

    // Classification lists (course, bid, qa, news) take no inputs and pass encryptMap(null).
    suspend fun courseClassList()
            :List<ClassifyBean>
    {
        return await( RetrofitFactory.getInstence().api().courseClassList(AesEncryptMap.encryptMap(null)) )
    }

    // Detail lookups take the item's identifying keys in map and return a single bean; a missing
    // item arrives as a non-zero error and becomes an SThrowable.
    suspend fun courseDetails( map: Map<String,String> )
            :Course
    {
        return await( RetrofitFactory.getInstence().api().courseDetails(AesEncryptMap.encryptMap(map)) )
    }

    // Shares BidListBean with bidList, so both can feed the same list item type.
    suspend fun indexBid( map: Map<String,String> )
            :List<BidListBean>
    {
        return await( RetrofitFactory.getInstence().api().indexBid(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun bidList( map: Map<String,String> )
            :List<BidListBean>
    {
        return await( RetrofitFactory.getInstence().api().bidList(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun bidClassList()
            :List<ClassifyBean>
    {
        return await( RetrofitFactory.getInstence().api().bidClassList(AesEncryptMap.encryptMap(null)) )
    }

    suspend fun bidDetails( map: Map<String,String> )
            :Bid
    {
        return await( RetrofitFactory.getInstence().api().bidDetails(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun qaList( map: Map<String,String> )
            :List<QuestionListBean>
    {
        return await( RetrofitFactory.getInstence().api().qaList(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun qaClassList()
            :List<ClassifyBean>
    {
        return await( RetrofitFactory.getInstence().api().qaClassList(AesEncryptMap.encryptMap(null)) )
    }

    suspend fun qaDetails( map: Map<String,String> )
            :Question
    {
        return await( RetrofitFactory.getInstence().api().qaDetails(AesEncryptMap.encryptMap(map)) )
    }

    // Returns counts for a search; the matching lists come from searchNews and searchNotice.
    suspend fun searchCount( map: Map<String,String> )
            :SearchCountBean
    {
        return await( RetrofitFactory.getInstence().api().searchCount(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun searchNews( map: Map<String,String> )
            :List<NewsListBean>
    {
        return await( RetrofitFactory.getInstence().api().searchNews(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun indexNews( map: Map<String,String> )
            :List<NewsListBean>
    {
        return await( RetrofitFactory.getInstence().api().indexNews(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun newsDetails( map: Map<String,String> )
            :NewsDetailBean
    {
        return await( RetrofitFactory.getInstence().api().newsDetails(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun answerList( map: Map<String,String> )
            :List<AnswerListBean>
    {
        return await( RetrofitFactory.getInstence().api().answerList(AesEncryptMap.encryptMap(map)) )
    }
    // The answer to adopt is named by keys in map; this method returns nothing beyond success or
    // failure.
    suspend fun adoptionAnswer( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().adoptionAnswer(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun addAnswer( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().addAnswer(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun addComment( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().addComment(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun answerDetails( map: Map<String,String> )
            :Answer
    {
        return await( RetrofitFactory.getInstence().api().answerDetails(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun commentDetails( map: Map<String,String> )
            :Comments
    {
        return await( RetrofitFactory.getInstence().api().commentDetails(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun answerCommentList( map: Map<String,String> )
            :List<AnswerCommentsListBean>
    {
        return await( RetrofitFactory.getInstence().api().answerCommentList(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun childComment( map: Map<String,String> )
            :List<CommentsChildBean>
    {
        return await( RetrofitFactory.getInstence().api().childComment(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun commentList( map: Map<String,String> )
            :List<Comments>
    {
        return await( RetrofitFactory.getInstence().api().commentList(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun searchNotice( map: Map<String,String> )
            :List<NoticeListBean>
    {
        return await( RetrofitFactory.getInstence().api().searchNotice(AesEncryptMap.encryptMap(map)) )
    }

    // Unlike the other notice calls it decodes to List<String>, so the server must send an array
    // of strings in the chosen field.
    suspend fun noticeRead( map: Map<String,String> )
            :List<String>
    {
        return await( RetrofitFactory.getInstence().api().noticeRead(AesEncryptMap.encryptMap(map)) )
    }
    suspend fun noticeDetails( map: Map<String,String> )
            :NoticeDetailBean
    {
        return await( RetrofitFactory.getInstence().api().noticeDetails(AesEncryptMap.encryptMap(map)) )
    }


    suspend fun getNewsClassify(  )
            :List<ClassifyBean>
    {
        return await( RetrofitFactory.getInstence().api().getNewsClassify(AesEncryptMap.encryptMap(null)) )
    }

    // Returns the same ProductList type as productList, but sends its map through encryptMap.
    suspend fun indexProduct( map: Map<String,String> )
            :List<ProductList>
    {
        return await( RetrofitFactory.getInstence().api().indexProduct(AesEncryptMap.encryptMap(map)) )
    }

    // The only method that takes Map<String, Any?> and uses encryptMapAny, so values may be
    // non-strings or null; how they are turned into the request is up to encryptMapAny.
    suspend fun productList( map: Map<String,Any?> )
            :List<ProductList>
    {
        return await( RetrofitFactory.getInstence().api().productList(AesEncryptMap.encryptMapAny(map)) )
    }

    suspend fun joinStatus( map: Map<String,String> )
            :List<JoinStatusBean>
    {
        return await( RetrofitFactory.getInstence().api().joinStatus(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun memberMessageIndex( map: Map<String,String> )
            :List<MemberMessageBean>
    {
        return await( RetrofitFactory.getInstence().api().memberMessageIndex(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun memberMessage( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().memberMessage(AesEncryptMap.encryptMap(map)) )
    }

    // joinExpert, joinSupplier and joinAgent share one shape: the form fields go in map and only
    // success or an SThrowable comes back.
    suspend fun joinExpert( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().joinExpert(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun joinSupplier( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().joinSupplier(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun joinAgent( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().joinAgent(AesEncryptMap.encryptMap(map)) )
    }

    // The three detail calls for expert, agent and supplier send no parameters, so the server
    // decides whose record to return.
    suspend fun expertDetail()
            :ExpertDetailBean
    {
        return await( RetrofitFactory.getInstence().api().expertDetail(AesEncryptMap.encryptMap(null)) )
    }

    suspend fun agentDetail()
            :AgentDetailBean
    {
        return await( RetrofitFactory.getInstence().api().agentDetail(AesEncryptMap.encryptMap(null)) )
    }

    suspend fun supplierDetail()
            :SupplierDetailBean
    {
        return await( RetrofitFactory.getInstence().api().supplierDetail(AesEncryptMap.encryptMap(null)) )
    }

    // Edit calls mirror the join calls and return Any; the caller reloads the detail call if it
    // needs the stored values.
    suspend fun editAgent( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().editAgent(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun editSupplier( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().editSupplier(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun editExpert( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().editExpert(AesEncryptMap.encryptMap(map)) )
    }

    // Reports a share; a failure here still reaches the caller as an SThrowable, so the caller has
    // to catch it even if it ignores the outcome.
    suspend fun shareCallback( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().shareCallback(AesEncryptMap.encryptMap(map)) )
    }

    // Takes a map, unlike the other classification calls, so the caller can narrow which product
    // categories come back.
    suspend fun getProductsClassify( map: Map<String,String> )
            :List<ProductClassify>
    {
        return await( RetrofitFactory.getInstence().api().getProductsClassify(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun getProductsDetails( map: Map<String,String> )
            :Product
    {
        return await( RetrofitFactory.getInstence().api().getProductsDetails(AesEncryptMap.encryptMap(map)) )
    }

    // No inputs; the result is decoded into a single Phone bean.
    suspend fun getPhone(  )
            :Phone
    {
        return await( RetrofitFactory.getInstence().api().getPhone( AesEncryptMap.encryptMap(null)) )
    }

    suspend fun addProductsMessage( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().addProductsMessage(AesEncryptMap.encryptMap(map)) )
    }

    // delCollect and addCollect are separate endpoints; nothing here records whether an item is
    // currently collected, so the caller chooses which one to call.
    suspend fun delCollect( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().delCollect(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun addCollect( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().addCollect(AesEncryptMap.encryptMap(map)) )
    }

    // releaseQuestion and delQuestion are plain action calls; the question content or id travels
    // in map.
    suspend fun releaseQuestion( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().releaseQuestion(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun delQuestion( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().delQuestion(AesEncryptMap.encryptMap(map)) )
    }

    // Each like has a matching removal endpoint (questionZan and delQuestionZan, answerZan and
    // delAnswerZan, commentZan and delCommentZan), and the caller picks one from its own state.
    suspend fun delQuestionZan( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().delQuestionZan(AesEncryptMap.encryptMap(map)) )
    }
    suspend fun questionZan( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().questionZan(AesEncryptMap.encryptMap(map)) )
    }
    suspend fun delAnswerZan( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().delAnswerZan(AesEncryptMap.encryptMap(map)) )
    }
    suspend fun answerZan( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().answerZan(AesEncryptMap.encryptMap(map)) )
    }
    suspend fun delCommentZan( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().delCommentZan(AesEncryptMap.encryptMap(map)) )
    }


    // Removes a comment named in map; it is separate from delCommentZan, which only removes the
    // like.
    suspend fun delComment( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().delComment(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun commentZan( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().commentZan(AesEncryptMap.encryptMap(map)) )
    }

    // collectCount and viewCount send no inputs and return per-category counts; collectList and
    // viewList fetch the matching items with map.
    suspend fun collectCount(  )
            :List<HistoryCountBean>
    {
        return await( RetrofitFactory.getInstence().api().collectCount(AesEncryptMap.encryptMap(null)) )
    }

    suspend fun collectList( map: Map<String,String> )
            :List<History>
    {
        return await( RetrofitFactory.getInstence().api().collectList(AesEncryptMap.encryptMap(map)) )
    }

    suspend fun viewCount(  )
            :List<HistoryCountBean>
    {
        return await( RetrofitFactory.getInstence().api().viewCount(AesEncryptMap.encryptMap(null)) )
    }

    suspend fun viewList( map: Map<String,String> )
            :List<History>
    {
        return await( RetrofitFactory.getInstence().api().viewList(AesEncryptMap.encryptMap(map)) )
    }

    // Last action endpoint; like the others, it returns Any and relies on await for all error
    // handling.
    suspend fun bandLicense( map: Map<String,String> )
            :Any
    {
        return await( RetrofitFactory.getInstence().api().bandLicense(AesEncryptMap.encryptMap(map)) )
    }


    /**
     *  处理请求结果
     */
    private suspend fun <T> await( call: Call<BaseBean<T>> ): T {
        // suspendCoroutine hands over a Continuation that must be resumed exactly once; each
        // branch below resumes it once. It is not cancellable, so cancelling the caller's scope
        // neither cancels the Call nor resumes early.
        return suspendCoroutine {
            // enqueue runs the request off the calling thread and Retrofit invokes exactly one of
            // the two callbacks.
            call.enqueue(object : Callback<BaseBean<T>> {
                // Reached for transport failures and for exceptions thrown while converting the
                // body; each one becomes a single user-facing text sent on with code "-1".
                override fun onFailure(call: Call<BaseBean<T>>, throwable: Throwable) {
                    // The trace is printed first because the SThrowable passed on is built from
                    // only a code and a text.
                    throwable.printStackTrace()


                    // The checks run in order and the first matching type wins: ResultException,
                    // SocketTimeoutException, HttpException, JSON parse errors,
                    // UnknownHostException, then a fallback. For example, a DNS failure is an
                    // UnknownHostException and gets the network-error text, while a
                    // ConnectException matches none of these and gets the fallback.
                    val errorText: String? = if( throwable is ResultException ){
                        // A ResultException whose message contains 登录失败 is treated like error
                        // 10000 in onResponse: the same keys are removed and the login screen
                        // opens, and the message is still passed on.
                        if(throwable.message!!.contains("登录失败")){
                            // These seven keys must stay in step with the list in the error-10000
                            // branch so that both paths leave the same logged-out state.
                            SPUtils.getInstance().remove("TOKEN")
                            SPUtils.getInstance().remove("USER_NAME")
                            SPUtils.getInstance().remove("NICK_NAME")
                            SPUtils.getInstance().remove("REAL_NAME")
                            SPUtils.getInstance().remove("USER_ID")
                            SPUtils.getInstance().remove("SHARE_CODE")
                            SPUtils.getInstance().remove("MY_HEADER")
                            val intent = Intent(NordeZaApplication.mContext, LoginActivity::class.java)
                            // Android needs FLAG_ACTIVITY_NEW_TASK to start an Activity from a
                            // Context that is not an Activity, and this intent is built from
                            // NordeZaApplication.mContext.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            NordeZaApplication.mContext.startActivity(intent)
                            // The server's own text becomes the error text, so the caller receives
                            // it after the login screen has already been started.
                            throwable.message
                        }else{
                            throwable.message
                        }
                    }else if(throwable is SocketTimeoutException){
                        "请求超时"
                    }else if( throwable is HttpException ){
                        // Only 404 and 500 get fixed texts; any other status, for example 403,
                        // keeps HttpException's own message.
                        when( throwable.code() ){
                            404->"请求服务不存在，请稍后再试"
                            500->"服务器内部错误，请稍后再试"
                            else->throwable.message
                        }
                    }else if(throwable is JSONException || throwable is JsonSyntaxException){
                        "数据解析异常，请稍后再试"
                    }else if(throwable is UnknownHostException){
                        "网络异常，请稍后再试"
                    }else{
                        "服务器连接超时，请稍后再试"
                    }
                    // Every failure here uses code "-1", so callers can tell these cases apart
                    // only by their text; server errors from onResponse carry the server's error
                    // number instead.
                    it.resumeWithException(SThrowable("-1",errorText))
                }

                override fun onResponse(call: Call<BaseBean<T>>, response: Response<BaseBean<T>>) {
                    // Retrofit gives a null body for a non-2xx status and when there is no body;
                    // both end in the final else.
                    val body = response.body()
                    if( body != null ){
                        // error 0 means success, and the payload is chosen as info if non-null,
                        // else token, else result. For example, a reply with error 0, no info and
                        // a token resumes with the token even when result is set.
                        if( body.error == 0 ){
                            if( body.info == null ){
                                if( body.token!= null ){
                                   // The cast to T is unchecked because of erasure, so a field
                                   // holding a different type passes here and fails only where the
                                   // value is used.
                                   it.resume( body.token as T )
                                }else{
                                    // result is returned only when info and token are both null.
                                    it.resume( body.result as T )
                                }
                            }else{
                                // A non-null info takes priority over token and result, even when
                                // they are also set.
                                it.resume( body.info as T )
                            }
                        }else{
                            // For an error the text comes from result, unless result prints as an
                            // empty string; then it comes from info. For example, error 3 with an
                            // empty result and info "bad param" gives "bad param".
                            val message = if( body.result.toString().isEmpty() ) body.info.toString() else body.result.toString()

                            // Error code 10000 is handled as an expired session. The stored login
                            // keys are cleared and the login screen is opened before the coroutine
                            // fails.
                            if(body.error==10000){
                                SPUtils.getInstance().remove("TOKEN")
                                SPUtils.getInstance().remove("USER_NAME")
                                SPUtils.getInstance().remove("NICK_NAME")
                                SPUtils.getInstance().remove("REAL_NAME")
                                SPUtils.getInstance().remove("USER_ID")
                                SPUtils.getInstance().remove("SHARE_CODE")
                                SPUtils.getInstance().remove("MY_HEADER")
                                val intent = Intent(NordeZaApplication.mContext, LoginActivity::class.java)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                NordeZaApplication.mContext.startActivity(intent)
                                it.resumeWithException(SThrowable(body.error.toString(),message))
                            }else{
                                // Any other non-zero error keeps the session and fails with the
                                // server's number as the code; for example, error 2 becomes code
                                // "2".
                                it.resumeWithException(SThrowable(body.error.toString(),message))
                            }

                        }
                    }else{
                        // A missing body gets the same text and code as the onFailure fallback, so
                        // the caller cannot tell it apart from a failed connection.
                        it.resumeWithException(SThrowable("-1","服务器连接超时，请稍后再试"))
                    }
                }
            })
        }
    }
}
