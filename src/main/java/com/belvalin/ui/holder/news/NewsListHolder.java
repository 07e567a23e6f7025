/*
 * Full news-list row. On bind it creates a NewsActionHolder once, then applies title size and read
 * state color, and fills source and time text, a count, a status label for pinned or collected
 * items, a tip for commented items and a liked badge. Clicking marks the item selected and greys
 * its title before the listener runs. The padding and the two title colors are static and resolved
 * by the first holder constructed.
 */
package com.belvalin.ui.holder.news;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.utils.time.CompactTimeFormatter;
import com.belvalin.ui.action.NewsActionHolder;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.FontSizeHelper;

public class NewsListHolder extends NewsItemHolder {
    public TextView sourceView = null;
    public TextView timeView;
    public View extraView = null;
    public TextView tipView;
    public TextView extraTextView;
    public TextView countView;
    public TextView topicView;
    protected NewsActionHolder cardHelper;
    protected boolean sourceHidden = false;
    /**
     * Static caches filled by the first constructor, with -1 meaning unset. defaultPadding is 13
     * dp converted to pixels.
     */
    private static int defaultPadding = -1;
    protected static int unreadColor = -1;
    protected static int readColor = -1;

    public NewsListHolder(View view) {
        super(view);
        sourceView = (TextView) findChildView(R.id.p7);
        extraView = findChildView(R.id.ln);
        timeView = (TextView) findChildView(R.id.p8);
        tipView = (TextView) findChildView(R.id.p4);
        extraTextView = (TextView) findChildView(R.id.p6);
        countView = (TextView) findChildView(R.id.dt);
        topicView = (TextView) findChildView(R.id.pq);
        if (defaultPadding < 0)
            defaultPadding = DeviceUtils.dpToPx(getContext(), 13F);
        // readColor is set only inside this check, so both colors load together.
        if (unreadColor == -1) {
            unreadColor = getContext().getResources().getColor(R.color.cf);
            readColor = Color.parseColor("#999999");
        }
    }

    /**
     * collected wins over pinned when both are set. A null context or item, or neither flag set,
     * gives an empty string.
     */
    private static String getStatusLabel(Context c, NewsItem item) {
        if (c == null || item == null)
            return "";
        if (item.collected)
            return c.getString(R.string.hn);
        if (item.pinned)
            return c.getString(R.string.da);
        else
            return "";
    }

    private void applyTitleColor(TextView titleView, NewsItem item) {
        titleView.setTextColor(item.selected ? readColor : unreadColor);
    }

    private void showTip(NewsItem item) {
        if (tipView != null)
            if (longPressEnabled || !shouldShowTip(item)) {
                tipView.setVisibility(View.GONE);
            } else {
                String tip = getContext().getString(R.string.f7);
                if (!TextUtils.isEmpty(item.region))
                    tip = (new StringBuilder()).append(tip).append(" - ").append(item.region).toString();
                else
                    tip = (new StringBuilder()).append(tip).append(" - ").append(getContext().getString(R.string.cz)).toString();
                tipView.setText(tip);
                tipView.setVisibility(View.VISIBLE);
            }
    }

    private boolean shouldShowTip(NewsItem item) {
        // All three must hold: hasComments, a channel exactly equal to "rec", and a non-empty
        // region.
        return item.hasComments && "rec".equals(item.channel) && !TextUtils.isEmpty(item.region);
    }

    private void bindBadge(NewsItem item) {
        // The badge is touched only while statusVisible. liked is a Boolean, so null counts as not
        // liked.
        if (topicView != null && statusVisible)
            topicView.setVisibility(item.liked != null && item.liked.booleanValue() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(int pos, NewsItem item) {
        // The helper is created and bound to the views once per holder, then reused across
        // recycles.
        if (cardHelper == null) {
            cardHelper = createHelper();
            cardHelper.bindLateViews(itemView);
        }
        (CompactTimeFormatter.getInstance()).setContext(MainActivity.getInstance());
        // The time formatter's context is set just before this, ahead of bindSource formatting the
        // time. longPressEnabled is what gets passed to setFavoriteList.
        cardHelper.bindItem(item, pos);
        cardHelper.setFavoriteList(longPressEnabled);
        // The base bind sets the title text, and size and color are applied to the title after it.
        super.bind(pos, item);
        FontSizeHelper.getInstance().applyTextSize(titleView);
        applyTitleColor(titleView, item);
        // Subclasses can set sourceHidden to skip the source, time and count.
        if (!sourceHidden)
            bindSource(item);
        if (extraTextView != null)
            bindExtraInfo(item);
        showTip(item);
        bindBadge(item);
    }

    // Lets the first view take two lines only when it needs them; the second gets the rest.
    protected void balanceLines(final TextView leftView, final TextView rightView) {
        if (rightView != null && leftView != null)
            leftView.post(new Runnable() {
                @Override
                public void run() {
                    if (leftView.getLineCount() >= 2) {
                        leftView.setMaxLines(2);
                        rightView.setMaxLines(1);
                    } else {
                        leftView.setMaxLines(1);
                        rightView.setMaxLines(2);
                    }
                }
            });
    }

    protected void bindExtraInfo(NewsItem item) {
        // Shown only for pinned or collected items, using the label from getStatusLabel.
        if (!item.pinned && !item.collected) {
            extraTextView.setVisibility(View.GONE);
        } else {
            extraTextView.setText(getStatusLabel(getContext(), item));
            extraTextView.setVisibility(View.VISIBLE);
        }
    }

    protected void bindSource(NewsItem item) {
        if (sourceView != null) {
            // sourceView shows item.imageUrl, timeView shows the localized item.summary, and rank
            // feeds the count. timeView is used without a check, so it must exist whenever
            // sourceView does.
            sourceView.setText(item.imageUrl);
            sourceView.setGravity(Gravity.LEFT | 0x10);
            timeView.setText(CompactTimeFormatter.getInstance().localize(item.summary));
            bindCount(item.rank);
        }
    }

    @Override
    protected void handleClick(NewsItem item, ClickListener listener) {
        // The item is marked read before the listener runs, so the listener already sees it as
        // selected.
        markRead(item);
        super.handleClick(item, listener);
    }

    protected void markRead(NewsItem item) {
        item.selected = true;
        // Items whose getType() is 4 keep their title color, although selected is still set.
        if (item.getType() != 4)
            titleView.setTextColor(readColor);
    }

    @Override
    public void setExtraVisibility(int visible) {
        if (extraView != null)
            extraView.setVisibility(visible);
    }

    protected void bindCount(int count) {
        // Zero or negative counts hide the view; positive counts show the number.
        if (countView != null)
            if (count > 0) {
                countView.setText(String.valueOf(count));
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setVisibility(View.GONE);
            }
    }

    /**
     * Subclasses may return a different helper; bind calls this once per holder.
     */
    protected NewsActionHolder createHelper() {
        return new NewsActionHolder(itemView);
    }
}
