/*
 * Turns a banner tap into navigation by building an Intent from a BannerBean's type and url and
 * starting it from the given context. advIntent picks a detail screen for types 1 to 4 and a web
 * page for any other type, then adds the title and image to every Intent. toUrl always opens the
 * web screen with values the caller passes in.
 */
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
    /**
     * A null banner, or one with a null or empty url, starts nothing. For types 1 to 4 the url
     * field must hold an integer string, because it is parsed with toInt and sent as the "id"
     * extra.
     */
    fun advIntent(context: Context, data: BannerBean?) {
        if (data != null){
            if (data.url.isNullOrEmpty())
                return
            var intent :Intent
            when(data.type){
                1 ->{
                    intent = Intent(context, ProductDetailActivity::class.java)
                    intent.putExtra("id", data.url.toInt())
                }
                2 ->{
                    intent = Intent(context, QaDetailActivity::class.java)
                    intent.putExtra("id", data.url.toInt())
                }
                3 ->{
                     intent = Intent(context, CourseDetailActivity::class.java)
                    intent.putExtra("id", data.url.toInt())
                    intent.putExtra("type", "course")
                }
                4 ->{
                    intent = Intent(context, NewsDetailActivity::class.java)
                    intent.putExtra("id", data.url.toInt())
                    intent.putExtra("type", "news")
                }
                else ->{
                    intent = Intent(context, DetailWebActivity::class.java)
                    intent.putExtra("url", data.url)
                    intent.putExtra("type", "ad")
                }
            }
            intent.putExtra("title", data.title)
            intent.putExtra("img", data.img)
            context.startActivity(intent)
        }
    }

    fun toUrl(context: Context, url: String, type: String, title:String, img:String, id: Int) {
        val intent = Intent(context, DetailWebActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("type", type)
        intent.putExtra("title", title)
        intent.putExtra("img", img)
        intent.putExtra("id", id)
        context.startActivity(intent)
    }
}
