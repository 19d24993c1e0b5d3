// Stand-in for Umeng share (com.umeng.socialize.shareboard.ShareBoardConfig), which the package registry does not serve.
// Keeps what it is given; ShareAction.open uses the title.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_CIRCULAR = 1;

    public String mTitleText;
    private int mMenuItemBackgroundShape;
    private int mShareboardBackgroundColor;
    private boolean mIndicatorVisibility = true;

    public ShareBoardConfig() {
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        mMenuItemBackgroundShape = shape;
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        mShareboardBackgroundColor = color;
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        mIndicatorVisibility = visible;
        return this;
    }

    public ShareBoardConfig setTitleText(String title) {
        mTitleText = title;
        return this;
    }
}
