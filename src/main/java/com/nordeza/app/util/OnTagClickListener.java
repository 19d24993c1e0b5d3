package com.nordeza.app.util;

import android.content.Context;

import java.util.List;

/**
 * 富文本中图片、链接的点击回调（HtmlTextUtil）
 * Java, so that Kotlin may override onImageClick with List<String>? as well as MutableList<String>?.
 */
public interface OnTagClickListener {

    /** imageUrlList holds every image of the text in order; position is the tapped one. */
    void onImageClick(Context context, List<String> imageUrlList, int position);

    void onLinkClick(Context context, String url);
}
