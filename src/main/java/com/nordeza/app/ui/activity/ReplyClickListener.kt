/*
 * Sends a reply to a comment on an answer from the detail screen's reply box. On click it checks
 * the typed text. Inside the activity's launch block it uploads each picked image one after
 * another, posts the reply with the collected image URLs, then resets the reply list, image picker
 * and popup. The loading dialog is shown before launch and dismissed by both the success and the
 * error callback.
 */
package com.nordeza.app.ui.activity

import android.view.View
import android.widget.CheckBox

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.app.widget.ScrollEditText

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ReplyClickListener(
    private val activity: AnswerDetailActivity,
    private val tvReplyContent: ScrollEditText,
    private val cbIsAnonymity: CheckBox,
    private val qId: Int,
    private val aid: Int,
    private val pids: Int
) : View.OnClickListener {

    /**
     * 回复评论
     */
    override fun onClick(v: View?) {
        // Empty text and text longer than 2000 characters are rejected with a toast before any
        // dialog or request, so exactly 2000 characters passes.
        val replyContent = tvReplyContent.text.toString()
        if (replyContent.isEmpty()) {
            ToastUtils.showShort("请输入回复内容")
            return
        }
        if (replyContent.length > 2000) {
            ToastUtils.showShort("回复内容不能超过2000字")
            return
        }

        val isAnonymity = when (cbIsAnonymity.isChecked) {
            true -> 1
            else -> 0  //是否匿名 值为1和0  1匿名操作 0不是
        }
        activity.requestDialogBg.show()
        activity.launch({

            // Uploads run in order, each with the type field "0". An upload that returns null is
            // left out, so the reply still goes through with fewer images.
            val imgUrls = arrayListOf<String>()
            activity.imageList.forEach { path ->
                val file = File(path)
                val requestBody: RequestBody? = RequestBody.create(
                    MediaType.parse("image/*"), file
                )
                val formData = MultipartBody.Part.createFormData(
                    "photo", file.name,
                    requestBody
                )
                val imgType =
                    RequestBody.create(MediaType.parse("text/plain"), "0")
                val image = activity.modelLoader.imgUpload(imgType, formData)
                image?.let { imgUrls.add(it) }
            }

            val commitHashMap: MutableMap<String, String> = mutableMapOf<String, String>().apply {
                put("q_id", qId.toString())
                put("a_id", aid.toString())
                put("pid", pids.toString())
                put("content", replyContent)
                put("video", "")
                put("is_anonymity", isAnonymity.toString())
            }
            // The img key is only sent when at least one upload returned a URL, so URLs a and b
            // become "a,b".
            if (imgUrls.size > 0) {
                commitHashMap["img"] = imgUrls.joinToString(",")
            }
            activity.modelLoader.addComment(commitHashMap)
            ToastUtils.showShort("评论成功，审核中…")
            tvReplyContent.setText("")

            // The input, list and images are cleared only after addComment returns. If it fails,
            // the error callback leaves the typed text and picked images in place for another try.
            activity.dataList.clear()
            activity.adapter.notifyDataSetChanged()
            activity.loadDetail()
            activity.imageList.clear()
            activity.imageAdapter.notifyDataSetChanged()
            activity.replyPopWindow!!.dissmiss()
            activity.requestDialogBg.dismiss()
        }, {
            ToastUtils.showShort(it.msg)
            activity.requestDialogBg.dismiss()
        })
    }
}
