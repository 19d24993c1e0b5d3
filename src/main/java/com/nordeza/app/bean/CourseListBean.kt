/*
 * Holds one course entry that Gson decodes from JSON and that Java serialization can write, since
 * the class implements Serializable.
 */
package com.nordeza.app.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable, so a key missing from the JSON leaves it null; not being a data
 * class, it gets no generated equals.
 */
class CourseListBean(@SerializedName("id") val id:Int?,
                     @SerializedName("title") val title:String?,
                     @SerializedName("fj") val fj:String?,
                     @SerializedName("view_count") val viewCount:Int?,
                     @SerializedName("add_time") val addTime:Long?,
                     @SerializedName("introduction") val introduction:String?,
                     @SerializedName("img") val img:String?,
                     @SerializedName("video") val video:String?,
                     @SerializedName("is_h5") val isH5:Int?,
                     @SerializedName("url") val url:String?):Serializable{

}
