// Stand-in for ChipsLayoutManager (com.beloo.widget.chipslayoutmanager), which the package registry does not serve.
// The wrapping ("chips") layout is done by the served FlexboxLayoutManager.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.JustifyContent;

public class ChipsLayoutManager extends com.google.android.flexbox.FlexboxLayoutManager {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    public static final int STRATEGY_DEFAULT = 1;

    private boolean scrollingEnabled = true;

    private ChipsLayoutManager(Context context) {
        super(context, FlexDirection.ROW, FlexWrap.WRAP);
        setJustifyContent(JustifyContent.FLEX_START);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollingEnabled && super.canScrollHorizontally();
    }

    public static class Builder {
        private final ChipsLayoutManager manager;

        private Builder(Context context) {
            manager = new ChipsLayoutManager(context);
        }

        public Builder setScrollingEnabled(boolean enabled) {
            manager.scrollingEnabled = enabled;
            return this;
        }

        /** HORIZONTAL lays chips out in rows, VERTICAL in columns. */
        public Builder setOrientation(int orientation) {
            manager.setFlexDirection(orientation == VERTICAL ? FlexDirection.COLUMN : FlexDirection.ROW);
            return this;
        }

        /** Only STRATEGY_DEFAULT (rows packed to the start) is known here. */
        public Builder setRowStrategy(int strategy) {
            manager.setJustifyContent(JustifyContent.FLEX_START);
            return this;
        }

        /** The last row is laid out like the others. */
        public Builder withLastRow(boolean withLastRow) {
            return this;
        }

        public ChipsLayoutManager build() {
            return manager;
        }
    }
}
