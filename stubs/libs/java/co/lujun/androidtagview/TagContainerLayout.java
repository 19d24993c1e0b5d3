// Stand-in for AndroidTagView (co.lujun.androidtagview.TagContainerLayout), which the package registry does not serve.
// Tags wrap onto new lines through the served FlexboxLayout.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends FlexboxLayout {
    private final List<String> tags = new ArrayList<>();
    private TagView.OnTagClickListener listener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the wrap is set here, and attributes in attrs are not read, unlike AndroidTagView,
        // whose container styles its tags from its XML attributes.
        setFlexWrap(FlexWrap.WRAP);
    }

    public List<String> getTags() {
        return new ArrayList<>(tags);
    }

    public void setTags(List<String> newTags) {
        removeAllTags();
        if (newTags == null) return;
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < newTags.size(); i++) {
            final int position = i;
            final String text = newTags.get(i);
            tags.add(text);
            TagView tag = new TagView(getContext());
            tag.setText(text);
            tag.setOnClickListener(v -> {
                if (listener != null) listener.onTagClick(position, text);
            });
            tag.setOnLongClickListener(v -> {
                if (listener != null) listener.onTagLongClick(position, text);
                return listener != null;
            });
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, gap, gap * 2, gap);
            addView(tag, lp);
        }
    }

    public void removeAllTags() {
        tags.clear();
        removeAllViews();
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }
}
