package com.nordeza.app.util

import android.content.Context
import android.content.Intent
import com.nordeza.app.bean.BannerBean
import com.nordeza.app.ui.activity.CourseDetailActivity
import com.nordeza.app.ui.activity.DetailWebActivity
import com.nordeza.app.ui.activity.NewsDetailActivity
import com.nordeza.app.ui.activity.ProductDetailActivity
import com.nordeza.app.ui.activity.QaDetailActivity

object AdvUtils {
    fun advIntent(content: Context, data: BannerBean?) {
        if (data != null){
            if (data.url.isNullOrEmpty())
                return
            var intent :Intent
            when(data.type){
                1 ->{
                    intent = Intent(content, ProductDetailActivity::class.java)
                    intent.putExtra("id", data.url.toInt())
                }
                2 ->{
                    intent = Intent(content, QaDetailActivity::class.java)
                    intent.putExtra("id", data.url.toInt())
                }
                3 ->{
                     intent = Intent(content, CourseDetailActivity::class.java)
                    intent.putExtra("id", data.url.toInt())
                    intent.putExtra("type", "course")
                }
                4 ->{
                    intent = Intent(content, NewsDetailActivity::class.java)
                    intent.putExtra("id", data.url.toInt())
                    intent.putExtra("type", "news")
                }
                else ->{
                    intent = Intent(content, DetailWebActivity::class.java)
                    intent.putExtra("url", data.url)
                    intent.putExtra("type", "ad")
                }
            }
            intent.putExtra("title", data.title)
            intent.putExtra("img", data.img)
            content.startActivity(intent)
        }
    }

    fun toUrl(content: Context, url: String, type: String, title:String, img:String, id: Int) {
        val intent = Intent(content, DetailWebActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("type", type)
        intent.putExtra("title", title)
        intent.putExtra("img", img)
        intent.putExtra("id", id)
        content.startActivity(intent)
    }
}
