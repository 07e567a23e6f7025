/*
 * Title text view for the news detail header. create inflates it from a layout and renders the
 * title string as HTML, and applyStyle then adds a 10 dp top padding and a fixed text appearance.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.SpannableHelper;

public class NewsTitleHeaderView extends TextView {
    public NewsTitleHeaderView(Context context) {
        super(context);
    }

    public NewsTitleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsTitleHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static NewsTitleHeaderView create(ViewGroup parent, String title) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The layout's root must be a NewsTitleHeaderView or the cast fails; attachToRoot is
        // false, so adding the view is left to the caller.
        NewsTitleHeaderView view = (NewsTitleHeaderView) inflater.inflate(R.layout.c0, parent, false);
        view.setText(SpannableHelper.getInstance().fromHtml(title));
        return view;
    }

    public void applyStyle(Context context) {
        setPadding(0, DeviceUtils.dpToPx(context, 10.0F), 0, 0);
        setTextAppearance(context, R.style.jp);
    }
}
