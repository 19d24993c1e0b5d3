// Stand-in for Umeng share (com.umeng.socialize.PlatformConfig), which the package registry does not serve.
// Umeng is an outside service: this only keeps the keys it is given.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String> configs = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        configs.put("weixin.id", appId);
        configs.put("weixin.secret", appSecret);
    }

    public static void setWXFileProvider(String authority) {
        configs.put("weixin.provider", authority);
    }

    public static void setQQZone(String appId, String appKey) {
        configs.put("qq.id", appId);
        configs.put("qq.key", appKey);
    }

    public static void setQQFileProvider(String authority) {
        configs.put("qq.provider", authority);
    }

    public static void setDing(String appKey) {
        configs.put("ding.key", appKey);
    }

    public static void setDingFileProvider(String authority) {
        configs.put("ding.provider", authority);
    }
}
