// Stand-in for Umeng share (com.umeng.socialize.bean.SHARE_MEDIA), which the package registry does not serve.
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    /**
     * Umeng's SHARE_MEDIA defines many more platforms than these four.
     */
    WEIXIN("wxsession", "微信"),
    WEIXIN_CIRCLE("wxtimeline", "微信朋友圈"),
    QQ("qq", "QQ"),
    DINGTALK("dingtalk", "钉钉");

    private final String keyword;
    private final String label;

    SHARE_MEDIA(String keyword, String label) {
        this.keyword = keyword;
        this.label = label;
    }

    public SnsPlatform toSnsPlatform() {
        SnsPlatform platform = new SnsPlatform();
        platform.mKeyword = keyword;
        platform.mShowWord = label;
        return platform;
    }
}
