// Stand-in for AndroidTagView (co.lujun.androidtagview.TagView), which the package registry does not serve.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/** One tag: a rounded, outlined label. */
public class TagView extends TextView {
    /**
     * The style is fixed here, unlike AndroidTagView, where each tag takes its colors and sizes
     * from its container.
     */
    public TagView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int h = (int) (8 * density), v = (int) (3 * density);
        setPadding(h, v, h, v);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(12);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(12 * density);
        bg.setStroke(Math.max(1, (int) density), 0xFFCCCCCC);
        bg.setColor(0xFFF5F5F5);
        setBackground(bg);
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }
}
