// Stand-in for SmartRefreshLayout 1.x (footer.ClassicsFooter), which the package registry does not serve.
// A progress spinner plus a text label that SmartRefreshLayout shows while loading more.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {
    public static String REFRESH_FOOTER_PULLING = "上拉加载更多";
    public static String REFRESH_FOOTER_RELEASE = "释放立即加载";
    public static String REFRESH_FOOTER_LOADING = "正在加载...";
    public static String REFRESH_FOOTER_REFRESHING = "正在刷新...";
    public static String REFRESH_FOOTER_FINISH = "加载完成";
    public static String REFRESH_FOOTER_FAILED = "加载失败";
    public static String REFRESH_FOOTER_NOTHING = "没有更多数据了";

    private final ProgressBar progress;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = dp(10);
        setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(dp(20), dp(20)));
        TextView text = new TextView(context);
        // The label keeps REFRESH_FOOTER_PULLING for good in this stub, unlike
        // SmartRefreshLayout's ClassicsFooter, which changes its text as the loading state
        // changes.
        text.setText(REFRESH_FOOTER_PULLING);
        text.setPadding(pad, 0, 0, 0);
        addView(text);
    }

    /** Size of the progress drawable, in dp. */
    public ClassicsFooter setDrawableSize(float dp) {
        int px = dp(dp);
        progress.setLayoutParams(new LayoutParams(px, px));
        return this;
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
