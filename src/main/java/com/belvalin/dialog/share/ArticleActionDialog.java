/*
 * Offers an action sheet for one news item from a list: share to three networks, toggle favorite,
 * copy text, open an item menu, or report. The dialog also serves as the NewsDetailListView for
 * its NewsActionPresenter, so favorite state comes back through onChangeFavIcon. Share taps are
 * logged both as a queued event and through analytics before the dialog closes. The favorite tap
 * instead keeps the dialog open until the presenter answers. The item and its list position are
 * given at construction and reused for sharing, reporting and the item menu.
 */
package com.belvalin.dialog.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvalin.account.UserSession;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.event2.Event;
import com.belvalin.dialog.base.BaseTemplateDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionMenu;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailListView;
import com.belvalin.mvp.ui.report.NewsReportActivity;
import com.belvalin.utils.helper.ToastUtils;

public class ArticleActionDialog extends BaseTemplateDialog implements View.OnClickListener, NewsDetailListView {
    private NewsItem newsItem;
    private NewsActionPresenter actionPresenter;
    private NewsActionMenu actionHandler;
    private SocialPresenter socialPresenter;
    /**
     * Set only by the favorite tap. This keeps the first status query from setupViews from closing
     * the dialog: it only updates the icon.
     */
    private boolean favoriteRequested = false;
    private ImageView favoriteIcon;
    /**
     * The item's index in the list it came from; it is passed to the item menu and written into
     * the report record.
     */
    private int position;

    public ArticleActionDialog(Context context, NewsItem newsItem, int position) {
        super(context, R.style.jm);
        this.newsItem = newsItem;
        this.position = position;
        initPresenters();
    }

    private void initPresenters() {
        // Sharing goes through the main activity's instance rather than this dialog. The presenter
        // is attached with a null view.
        socialPresenter = new SocialPresenter(MainActivity.getInstance());
        socialPresenter.attach(getContext(), null);
        actionPresenter = new NewsActionPresenter();
        // Attaching this dialog as the view is what routes favorite results into onChangeFavIcon.
        actionPresenter.attach(getContext(), this);
        actionHandler = new NewsActionMenu(getContext());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ca;
    }

    @Override
    protected void setupViews() {
        favoriteIcon = (ImageView) findView(R.id.l5);
        String uid = UserSession.getInstance().getUser().id;
        // Asks for this item's favorite state for the signed-in user. The answer arrives through
        // onChangeFavIcon and sets the starting icon.
        actionPresenter.isNewsFavorited(uid, newsItem.id, false);
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.l1).setOnClickListener(this);
        findViewById(R.id.l0).setOnClickListener(this);
        findViewById(R.id.l2).setOnClickListener(this);
        findViewById(R.id.l4).setOnClickListener(this);
        findViewById(R.id.l8).setOnClickListener(this);
        findViewById(R.id.l6).setOnClickListener(this);
        findViewById(R.id.l7).setOnClickListener(this);
    }

    @Override
    public void onChangeFavIcon(boolean toFavorite, int pos, boolean afterToast) {
        // The item's top flag holds the favorite state. It is written on the NewsItem passed in,
        // so other holders of that object see the change.
        newsItem.top = toFavorite;
        favoriteIcon.setImageResource(newsItem.top ? R.drawable.in: R.drawable.im);
        // After a tap, the new icon stays visible for 500 ms before the dialog closes. The
        // isShowing check skips this when the dialog is already closed. The flag is cleared only
        // inside the delayed task.
        if (favoriteRequested && isShowing()) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    favoriteRequested = false;
                    dismiss();
                }
            }, 500);
        }
    }

    @Override
    public void onChangeLikeIcon(NewsItem value, boolean isLiked, boolean afterToast) {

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
            case R.id.l4:
                favoriteRequested = true;
                actionPresenter.doFavoriteWithNewItem(newsItem, false);
                // Returns instead of breaking, so the dialog stays open and no share is logged;
                // closing is left to onChangeFavIcon.
                return;
            case R.id.l8:
                copyLink();
                break;
            case R.id.l6:
                actionHandler.showItemMenu(newsItem, position);
                break;
            case R.id.l7:
                openReport();
                break;
        }
        // Only the three share cases set media, so copy, menu and report skip logging but still
        // close the dialog. For example, tapping l2 logs a share with source articleList and
        // medium twitter.
        if (!TextUtils.isEmpty(media) && newsItem != null) {
            Event event = AppEvents.share(newsItem.id, "articleList", media);
            NewsPreloader.getInstance().addNow(event);
            AnalyticsEvents.logShare("list", media, newsItem.template);
        }
        dismiss();
    }

    private void copyLink() {
        ClipboardManager manager = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The item's subtitle is what lands on the clipboard, as plain text with no label.
        ClipData data = ClipData.newPlainText(null, newsItem.subtitle);
        manager.setPrimaryClip(data);
        ToastUtils.showShortToast(getContext(), R.string.in);
    }

    private void openReport() {
        NewsReadRecord record = new NewsReadRecord();
        record.newsId = newsItem.id;
        record.template = newsItem.template;
        record.position = position;

        Intent intent = new Intent(getContext(), NewsReportActivity.class);
        intent.putExtra("news_read_record", record);
        // The full item is handed over through NewsItemResolver before the activity starts; the
        // intent carries only the read record.
        NewsItemResolver.postNewsItem(newsItem);
        getContext().startActivity(intent);
    }
}
