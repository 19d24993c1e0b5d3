// Stand-in for Matisse (com.zhihu.matisse.internal.entity.CaptureStrategy), which the package registry does not serve.
package com.zhihu.matisse.internal.entity;

/** Where camera captures would go (public storage or not, FileProvider authority); kept only. */
public class CaptureStrategy {
    private final boolean isPublic;
    private final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
