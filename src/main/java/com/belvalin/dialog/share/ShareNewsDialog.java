/*
 * Offers three share targets for one news item. Each tap shares through a SocialPresenter bound to
 * the main activity, queues a share event tagged topicNews with the medium name, and closes the
 * dialog. It needs no view setup. It makes no analytics call and has no favorite, copy or report
 * actions.
 */
package com.belvalin.dialog.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.beans.NewsItem;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.event2.Event;
import com.belvalin.dialog.base.BaseTemplateDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;

public class ShareNewsDialog extends BaseTemplateDialog implements View.OnClickListener {
    private NewsItem newsItem;
    private SocialPresenter socialPresenter;

    public ShareNewsDialog(Context context, NewsItem newsItem) {
        super(context, R.style.jm);
        this.newsItem = newsItem;
        initPresenter();
    }

    private void initPresenter() {
        socialPresenter = new SocialPresenter(MainActivity.getInstance());
        // Attached with a null view; only its share methods are used here.
        socialPresenter.attach(getContext(), null);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.c9;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.l1).setOnClickListener(this);
        findViewById(R.id.l0).setOnClickListener(this);
        findViewById(R.id.l2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String media = "";
        switch (v.getId()) {
            case R.id.l1:
                socialPresenter.shareNewsToFacebook(newsItem);
                media = "facebook";
                break;
            case R.id.l0:
                socialPresenter.shareToWhatsApp(newsItem);
                media = "whatsapp";
                break;
            case R.id.l2:
                socialPresenter.shareToTwitter(newsItem);
                media = "twitter";
                break;
        }
        // A click that matches none of the three ids leaves media empty, so nothing is logged, but
        // the dialog still closes. For example, tapping l0 queues a whatsapp share event for
        // newsItem.id.
        if (!TextUtils.isEmpty(media) && newsItem != null) {
            Event event = AppEvents.share(newsItem.id, "topicNews", media);
            NewsPreloader.getInstance().addNow(event);
        }
        dismiss();
    }
}
