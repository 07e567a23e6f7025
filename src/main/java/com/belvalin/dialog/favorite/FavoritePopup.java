/*
 * Shows a small popup next to a list item offering one favorite action, and places it above or
 * below that item depending on where the item sits on screen. Building the popup tints the anchor
 * item's background, and a dismiss listener restores the saved drawable. A caller must pass the
 * item with setNewsItem before the entry is tapped, then call showAtAnchor once the anchor has
 * been measured. Each tap asks the presenter to favorite the item and dismisses the popup; offline
 * taps on top items also post a count event and save the item id first.
 */
package com.belvalin.dialog.favorite;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.lite.R;
import com.belvalin.mvp.base.NewsPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.FavoritePresenter;
import com.belvalin.utils.DeviceUtils;

import de.greenrobot.event.EventBus;

public class FavoritePopup extends PopupWindow {
    Context context;
    View view;
    /**
     * Attached in the constructor with a null view; in this class it is used for its network check
     * and its favorite request.
     */
    private FavoritePresenter presenter = new FavoritePresenter();
    NewsItem newsItem;

    public FavoritePopup(Context context, View view) {
        super(context);
        this.context = context;
        this.view = view;
        initContent();
        this.presenter.attach(this.context, null);
    }

    private void setupPopup(View contentView, int width) {
        setContentView(contentView);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set so the outside-touch dismissal set above can take effect;
        // the transparent color leaves the layout's own look.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    View arrowView;

    private void initContent() {
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.cf, null);
        // The anchor's current background is captured before tinting so the dismiss listener can
        // put it back.
        final Drawable background = view.getBackground();
        view.setBackgroundColor(context.getResources().getColor(R.color.b7));
        // Arrow view whose drawable showAtAnchor swaps depending on whether the popup opens below
        // or above the anchor.
        arrowView = contentView.findViewById(R.id.lf);

        // Fixed width of 100dp; showAtAnchor reads it back through getWidth to center the popup
        // horizontally.
        setupPopup(contentView, DeviceUtils.dpToPx(context, 100.0F));
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                view.setBackgroundDrawable(background);
            }
        });
        TextView textView = (TextView) contentView.findViewById(R.id.ih);
        textView.setText(R.string.gb);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The else branch runs only when offline and the item is a top item; it posts
                // count type 5 and saves the id before making the same favorite request as the
                // first branch.
                if (presenter.hasNetwork() || !newsItem.top) {
                    presenter.doFavorite(newsItem, true);
                } else {
                    notifyFavorite(newsItem, 5);
                    NewsPresenter.getInstance().save(newsItem.id);
                    presenter.doFavorite(newsItem, true);
                }
                dismiss();
            }
        });
    }

    /**
     * Needs the anchor laid out, since every offset comes from its measured size and its screen
     * position.
     */
    public void showAtAnchor() {
        int screenHeight = DeviceUtils.getScreenHeight(context);
        // Centers the popup on the anchor: a 300 px anchor with a 200 px popup (100dp at density
        // 2) gives 150 - 100 = 50.
        int leftMargin = view.getMeasuredWidth() / 2 - getWidth() / 2;
        // Upward shift used for the above-anchor placements: half the anchor's height plus 25dp.
        int topMargin = view.getMeasuredHeight() / 2 + DeviceUtils.dpToPx(context, 25.0F);
        int[] screenLoc = new int[2];
        view.getLocationOnScreen(screenLoc);
        // Near-top case: the anchor's vertical middle, less 25dp, falls within the status bar
        // height from the screen top.
        if (Math.abs(screenLoc[1]) + (view.getMeasuredHeight() / 2 - DeviceUtils.dpToPx(context, 25.0F)) <= DeviceUtils.dpToPx(context, DeviceUtils.getStatusBarHeight())) {
            // Drops below the anchor with arrow drawable i only if at least 60dp of screen remain
            // under the anchor's bottom edge; otherwise it is shifted up by topMargin.
            if ((screenHeight - Math.abs(screenLoc[1] + view.getMeasuredHeight())) >= DeviceUtils.dpToPx(context, 60.0F)) {
                arrowView.setBackgroundResource(R.drawable.i);
                showAsDropDown(view, leftMargin, 0);
            } else {
                arrowView.setBackgroundResource(R.drawable.j);
                showAsDropDown(view, leftMargin, -topMargin);
            }
        } else if ((screenHeight - Math.abs(screenLoc[1])) < topMargin) {
            arrowView.setBackgroundResource(R.drawable.j);
            showAsDropDown(view, leftMargin, -(view.getMeasuredHeight() + DeviceUtils.dpToPx(context, 40.0F)));
        } else {
            arrowView.setBackgroundResource(R.drawable.j);
            showAsDropDown(view, leftMargin, -topMargin);
        }
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    /**
     * Posts the item on the event bus with countType stored in the request's index field; what the
     * count means is left to subscribers.
     */
    protected void notifyFavorite(NewsItem newsItem, int countType) {
        NewsItemRequest newsItemRequest = new NewsItemRequest(newsItem);
        newsItemRequest.index = countType;
        EventBus.getDefault().post(newsItemRequest);
    }
}
