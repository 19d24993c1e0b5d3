// Stand-in for BottomNavigationViewEx (com.ittianyu.bottomnavigationviewex), which the package registry does not serve.
// Material's BottomNavigationView with the app's setters mapped onto its own API or onto its item views.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import java.util.ArrayList;
import java.util.List;

public class BottomNavigationViewEx extends BottomNavigationView {
    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** false: the selected label keeps the unselected label's size, so nothing grows on selection. */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        for (ViewGroup item : items()) {
            List<TextView> labels = new ArrayList<>();
            collect(item, TextView.class, labels);
            for (TextView label : labels) {
                if (!enable) label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labels.get(0).getTextSize());
            }
        }
        return this;
    }

    /** false: every item shows its label (LABELED); true: only the selected one (SELECTED). */
    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        return this;
    }

    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    public BottomNavigationViewEx setIconSize(float dp) {
        setItemIconSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
        return this;
    }

    public BottomNavigationViewEx setTextSize(float sp) {
        List<TextView> labels = new ArrayList<>();
        collect(this, TextView.class, labels);
        for (TextView label : labels) label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /**
     * Puts each icon px below its item's top. Material resets the icon's own margin on every selection,
     * so the difference to that margin goes into the item's top padding.
     */
    public BottomNavigationViewEx setIconsMarginTop(int px) {
        for (ViewGroup item : items()) {
            List<ImageView> icons = new ArrayList<>();
            collect(item, ImageView.class, icons);
            if (icons.isEmpty() || !(icons.get(0).getLayoutParams() instanceof MarginLayoutParams)) continue;
            int margin = ((MarginLayoutParams) icons.get(0).getLayoutParams()).topMargin;
            item.setPadding(item.getPaddingLeft(), px - margin, item.getPaddingRight(), item.getPaddingBottom());
        }
        return this;
    }

    /** The item views: the children of the menu view (this view's first child). */
    private List<ViewGroup> items() {
        List<ViewGroup> items = new ArrayList<>();
        ViewGroup menu = (ViewGroup) getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof ViewGroup) items.add((ViewGroup) menu.getChildAt(i));
        }
        return items;
    }

    private static <V extends View> void collect(View view, Class<V> type, List<V> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
