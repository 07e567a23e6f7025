/*
 * Hosts a pull-to-refresh news list: onCreateView inflates the layout, registers with EventBus,
 * binds the XRecyclerView and a new adapter, lets the subclass's initContent set up its content,
 * then gives the presenter the category and attaches it to this NewsListView. Refresh and
 * load-more requests arm a 30-second fallback message on the shared FragmentHandler, and the
 * completion callbacks cancel it; the same handler fades out tip text shown by showTip.
 * Main-thread EventBus events update, remove or insert list items. Visibility changes post Label
 * events and release YouTube players for the "youtubes" category. onDestroyView undoes the
 * registration, clears the handler queue and the adapter, and drops the fade animator so the next
 * view builds its own.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.GotoTopButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.event.Action;
import com.belvalin.event.IntBox;
import com.belvalin.event.Label;
import com.belvalin.event.MediaEntry;
import com.belvalin.event.NavigationState;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.lite.R;
import com.belvalin.listener.ClickListener;
import com.belvalin.mvp.base.NewsPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.BaseNewsPresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.SwipeDetector;
import com.belvalin.mvp.ui.main.newslist.view.NewsListView;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.WebVideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.network2.NetworkManager;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.media.YouTubeVideoManager;
import com.belvalin.receiver.update.InstallApkReceiver;
import com.belvalin.social.impl.EventTracker;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.Logger;
import com.belvalin.utils.helper.ClickGuard;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.utils.leak.LeakCanaryHelper;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.BelvaLinHeaderView;
import com.belvalin.widgets.ptr.pulse.BelvaLinFooter;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseNewsListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, NewsListView {

    /**
     * Runs on the main looper and reaches the fragment only through a weak reference, so queued
     * messages do not keep a destroyed fragment alive; what 1 fades out the tip, 456 hides the
     * go-to-top button and 1111 forces the load-more or refresh completion chosen by the Boolean
     * in obj.
     */
    static class FragmentHandler extends Handler {
        /**
         * Raw WeakReference; handleMessage casts its referent back to the fragment and treats null
         * as collected.
         */
        WeakReference fragmentRef;

        public FragmentHandler(BaseNewsListFragment fragment) {
            // Bound to the main looper explicitly, so view work in handleMessage and in runnables
            // posted through this handler runs on the UI thread.
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference(fragment);
        }

        private void hideGotoTop(BaseNewsListFragment fragment) {
            fragment.setGotoTopVisibility(View.GONE);
        }

        /**
         * The listener hides tipView only when the whole set, the 300 ms fade-in and then the 1800
         * ms fade-out, has ended; createFadeAnimatorSet makes a new set for every tip, so
         * listeners are not stacked on one set.
         */
        private void fadeOutTip(final BaseNewsListFragment fragment, AnimatorSet animatorSet) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fragment.tipView.setVisibility(View.GONE);
                }
            });
            animatorSet.start();
        }

        @Override
        public void handleMessage(Message msg) {
            BaseNewsListFragment fragment = (BaseNewsListFragment) fragmentRef.get();
            // Once the fragment has been collected, every pending message and callback is dropped,
            // not only this one.
            if (fragment == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            if (msg.what == 1) {
                fadeOutTip(fragment, (AnimatorSet) msg.obj);
            } else if (msg.what == 456) {
                hideGotoTop(fragment);
            } else {
                // Messages with any other what fall through untouched. Example: obj true after a
                // loadMore timeout ends load-more, while false after onRefresh ends the refresh.
                if (msg.what == 1111) {
                    if ((Boolean) msg.obj) {
                        fragment.onLoadMoreComplete();
                    } else {
                        fragment.onRefreshComplete();
                    }
                }

            }

        }
    }

    /**
     * Shared 1800 ms fade from alpha 1.0 to 0.1, built lazily against the current tipView;
     * onDestroyView cancels and nulls it.
     */
    private ObjectAnimator fadeAnimator;
    protected BaseNewsPresenter presenter;
    protected TextView tipView;
    protected XRecyclerView recyclerView;
    protected NewsItemAdapter adapter;
    protected LoadingImageView loadingView;
    private ViewStub placeholderStub;
    /**
     * Receives root-view touches only while the empty view is showing and a recycler view check
     * passes; a swipe up it reports at ACTION_UP starts doRefresh.
     */
    protected SwipeDetector touchTracker = new SwipeDetector();
    /**
     * One handler per fragment carries the tip fade, the load fallback and the delayed attach and
     * scroll-bar runnables; onStop and onDestroyView clear all of it.
     */
    protected FragmentHandler handler = new FragmentHandler(this);
    /**
     * Channel this list shows, compared with NewsItem.channel to filter events and with "rec" and
     * "youtubes" for special handling; it starts empty rather than null because equals and
     * equalsIgnoreCase are called on it.
     */
    protected String category = "";

    protected View emptyView;
    protected boolean isLoadingMore = false;
    protected GotoTopButton gotoTopButton;
    protected View rootView;
    /**
     * Set when a delayed attach is scheduled and reset only in onDestroyView, so at most one
     * attach runnable is queued per view.
     */
    boolean attachPending = false;
    /**
     * Sent as news_source with opened details; getSource substitutes "main" when it is unset or
     * empty.
     */
    private String source;

    /**
     * Schedules, 10 ms later, attaching the presenter if it is not attached yet and the fragment
     * still has an activity, then a tryRefresh while the adapter still reports placeholders. It
     * schedules only when the adapter is missing or still has placeholders, so a list with real
     * items is left alone.
     */
    private void attachPresenterDelayed() {
        if (!attachPending && (adapter == null || adapter.hasPlaceholders())) {
            attachPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((BaseNewsListFragment.this.presenter != null) && (!BaseNewsListFragment.this.presenter.isAttached()) && (BaseNewsListFragment.this.getActivity() != null)) {
                        BaseNewsListFragment.this.presenter.attach(BaseNewsListFragment.this.getActivity(), BaseNewsListFragment.this);
                    }
                    if (BaseNewsListFragment.this.adapter.hasPlaceholders()) {
                        BaseNewsListFragment.this.tryRefresh();
                    }
                }
            }, 10L);
        }
    }

    /**
     * Scroll bars are enabled 2 s after setup and awakened, so they show briefly once the list has
     * settled.
     */
    private void showScrollBarDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseNewsListFragment.this.recyclerView.setVerticalScrollBarEnabled(true);
                BaseNewsListFragment.this.recyclerView.awakenScrollBars();
            }
        }, 2000L);
    }

    /**
     * Posts IntBox(0), the same event onRefreshComplete posts, so listeners of that event are
     * notified the same way when startRefresh stops early for lack of network.
     */
    private void postResetEvent() {
        EventBus.getDefault().post(new IntBox(0));
    }

    /**
     * Builds a fresh set per tip: the tip first animates from its current alpha to fully opaque in
     * 300 ms, then fades to 0.1 over 1800 ms, 2100 ms in all before fadeOutTip hides it.
     */
    private AnimatorSet createFadeAnimatorSet() {
        ensureFadeAnimator();
        // With a single value, ObjectAnimator takes the starting alpha from the view, so a tip
        // caught mid-fade is brought back to 1.0 first.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.tipView, "alpha", new float[] {
                1.0F
        });
        alphaAnimator.setDuration(300L);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        // The shared fade starts only when the fade-in has ended.
        animatorSet.play(fadeAnimator).after(alphaAnimator);
        return animatorSet;
    }

    /**
     * Built once per view, against the tipView bound at that time.
     */
    private void ensureFadeAnimator() {
        if (this.fadeAnimator == null) {
            this.fadeAnimator = ObjectAnimator.ofFloat(this.tipView, "alpha", new float[] {
                    1.0F, 0.1F
            });
            this.fadeAnimator.setDuration(1800L);
            this.fadeAnimator.setInterpolator(new AccelerateInterpolator());
        }
    }

    /**
     * Removes the last item of type 36, since the loop keeps overwriting i and so ends on the
     * highest index. This applies only to the "rec" category without loading placeholders.
     */
    private void removeForUItem() {
        if ((this.adapter != null) && (this.adapter.getItems().size() > 0) && (this.category.equalsIgnoreCase("rec"))
                && (!this.adapter.hasPlaceholders())) {
            int i = -1;
            for (int n = 0; n < this.adapter.getItems().size(); n++) {
                if (((NewsItem) this.adapter.getItems().get(n)).type == 36) {
                    i = n;
                }
            }
            // i stays -1 when no item has type 36, and then the list and adapter are left
            // untouched.
            if (i != -1) {
                this.adapter.getItems().remove(i);
                this.adapter.notifyChanged();
            }
        }
    }

    private void onResumeHook() {

    }

    private void onPauseHook() {

    }

    /**
     * Handles a NavigationState with requestCode 1: in the "rec" category, with more than three
     * items and no placeholders, it puts one type-36 item at position 2. Example: five items, none
     * of type 36, become six with the new item third.
     */
    private void insertForUItem(NavigationState state) {
        if ((!TextUtils.isEmpty(this.category)) && (this.category.equalsIgnoreCase("rec"))
                && (this.adapter.getItems().size() > 3) && (!this.adapter.hasPlaceholders())) {
            NewsItem item = NewsItem.create();
            item.type = 36;
            item.id = "FOR_U_LOCATION_TYPE";
            // Any item equal to the new one by NewsItem.equals is removed before the insert, so a
            // repeated event replaces rather than adds when equals matches them; remove does
            // nothing if none is present.
            this.adapter.getItems().remove(item);
            this.adapter.getItems().add(2, item);
            // The adapter gets a copy carrying the event's type, title and subtitle with
            // requestCode 2, leaving the posted event unchanged.
            NavigationState copy = new NavigationState();
            copy.type = state.type;
            copy.requestCode = 2;
            copy.title = state.title;
            copy.subtitle = state.subtitle;
            this.adapter.setDisplayConfig(copy);
            this.adapter.notifyChanged();
        }
    }

    /** 发送加载消息 **/
    private void sendLoadMessage(boolean isLoadMore) {
        // Loads nothing itself: it queues message 1111 for 30 s later, and unless
        // onLoadMoreComplete or onRefreshComplete removes it first, handleMessage calls the
        // completion matching isLoadMore. Several calls queue several messages;
        // removeMessages(1111) cancels them all.
        Message message = this.handler.obtainMessage();
        message.what = 1111;
        message.obj = Boolean.valueOf(isLoadMore);
        this.handler.sendMessageDelayed(message, 30000L);
    }

    /**
     * initAdapter sets the adapter on recyclerView, so initRecyclerView must run first.
     */
    private void setupViews(View view) {
        initRecyclerView(view);
        initAdapter();
    }

    private boolean isYoutubeCategory() {
        return "youtubes".equals(this.category);
    }

    @Override
    public void scrollToTopAfterRefresh() {
        this.recyclerView.scrollToPosition(0);
    }

    @Override
    public void onRefresh() {
        // The refresh is tracked only when checkNetwork passes, and a failed check has already
        // shown the tip and ended the refresh; the 30 s fallback is armed either way.
        if (checkNetwork()) {
            EventTracker.track(BelvaLinApp.getInstance(), LanguageManager
                    .getInstance().getLanguageId(BelvaLinApp.getInstance()),
                    ChannelManager.getInstance().getSelectedChannelId());
        }
        sendLoadMessage(false);
    }

    @Override
    public void setGotoTopVisibility(int visibility) {
        // Only View.VISIBLE shows the button; INVISIBLE and GONE both hide it.
        if (visibility == View.VISIBLE) {
            gotoTopButton.show();
        } else {
            gotoTopButton.hide();
        }
    }

    protected void reportVisibleRange(LinearLayoutManager manager) {
        // Only the page on screen holds the playing slot; a page the pager keeps beside it that
        // lays out again must not release that slot and take its player's container away.
        if (getUserVisibleHint()) {
            YouTubeVideoManager.releaseOutsideRange(manager.findFirstVisibleItemPosition(),
                    manager.findLastVisibleItemPosition());
        }
    }

    protected void bindViews(View rootView) {
        tipView = (TextView) rootView.findViewById(R.id.m9);
        loadingView = (LoadingImageView) rootView.findViewById(R.id.h6);
        // The root consumes every touch by returning true; events reach touchTracker only while
        // the empty view is showing and the recycler view check passes, and an ACTION_UP for which
        // the tracker reports a swipe up starts doRefresh.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if ((BaseNewsListFragment.this.emptyView.isShown())
                        && (!BaseNewsListFragment.this.recyclerView.w())) {
                    BaseNewsListFragment.this.touchTracker.onTouchEvent(event);
                }
                if ((event.getAction() == MotionEvent.ACTION_UP)
                        && (BaseNewsListFragment.this.touchTracker.isSwipeUp())) {
                    BaseNewsListFragment.this.doRefresh();
                }
                return true;
            }
        });
        // emptyView is bound after the listener above, which still works because the listener
        // reads the field only when a touch arrives.
        this.emptyView = rootView.findViewById(R.id.ep);
        this.gotoTopButton = ((GotoTopButton) rootView.findViewById(R.id.ma));
        this.gotoTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseNewsListFragment.this.scrollToTop();
            }
        });
        // After the fixed views, setupViews inflates the recycler view and sets a new adapter on
        // it.
        setupViews(rootView);
    }

    protected void onItemClick(NewsItem item) {
        // Default click action opens the detail screen; ForUNewsFragment adds read tracking on top
        // of it.
        openDetail(item);
    }

    /**
     * Empty hook for request indexes 4 and 5, receiving the item's position from updateItemIndex.
     */
    protected void onItemEvent(NewsItemRequest request, int itemIndex) {}

    /** 不是请求的一组内容 **/
    protected boolean isNotSameCategory(NewsItemRequest newsItemRequest) {
        // Requests for another channel are ignored; the item's channel must be non-null, because
        // equals is called on it.
        return !newsItemRequest.newsItem.channel.equals(this.category);
    }

    protected NewsItemAdapter createAdapter() {
        // Factory called once per view from initAdapter; subclasses can return another adapter.
        return new NewsItemAdapter();
    }

    @Override
    public void showLoadMoreError(int code) {
        // Shows or hides the empty view according to the list, then a tip whose text depends on
        // code as in buildTipText.
        showError();
        showTip(buildTipText(code));
    }

    /** 初始化RecyclerView **/
    protected void initRecyclerView(View rootView) {
        // A ViewStub inflates only once; if the layout has no such stub, recyclerView stays unset
        // and nothing below runs.
        placeholderStub = (ViewStub) rootView.findViewById(R.id.m8);
        if (placeholderStub != null) {
            recyclerView = (XRecyclerView) placeholderStub.inflate().findViewById(R.id.op);
            FixedLinearLayoutManager layoutManager =
                    new FixedLinearLayoutManager(this.getActivity().getApplicationContext());
            this.recyclerView.setLayoutManager(layoutManager);
            // With no item animator, list updates appear without RecyclerView's default item
            // animations.
            this.recyclerView.setItemAnimator(null);
            showScrollBarDelayed();
            recyclerView.setVisibility(View.VISIBLE);
            // setElevation exists from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                recyclerView.setElevation(0);
            }
            this.recyclerView.setRefreshEnabled(true);
            this.recyclerView.setLoadMoreEnabled(true);
            this.recyclerView.setRefreshHeaderView(new BelvaLinHeaderView(getActivity()));
            this.recyclerView.setLoadMoreFooterView(new BelvaLinFooter(getActivity()));
            // Pull-to-refresh and load-more from the list route to onRefresh and loadMore, each of
            // which arms the 30 s fallback.
            this.recyclerView
                    .setOnRefreshListener(new com.aspsine.irecyclerview.d.b_2() {
                        @Override
                        public void a() {
                            BaseNewsListFragment.this.onRefresh();
                        }
                    });
            this.recyclerView
                    .setOnLoadMoreListener(new com.aspsine.irecyclerview.d.a_2() {
                        @Override
                        public void a() {
                            BaseNewsListFragment.this.loadMore();
                        }
                    });

            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // When scrolling stops, the preloader is asked to flush later, as openDetail
                    // also does.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        NewsPreloader.getInstance().flushLater();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx,
                        int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Each scroll step reports the visible range through reportVisibleRange.
                    BaseNewsListFragment.this.reportVisibleRange(layoutManager);
                }

            });
            // The tag takes category as it stands in onCreateView, before initContent and
            // presenter.setCategory run.
            this.recyclerView.setTag(this.category);
        }
    }

    protected void openDetail(NewsItem newsItem) {
        if (!ClickGuard.isRapidClick()) {// 处理快速点击的问题
            NewsPreloader.getInstance().flushLater();
            Intent intent = new Intent();
            // Video items open VideoDetailActivity when the YouTube app package is enabled, else
            // WebVideoDetailActivity; all other items open NewsDetailActivity.
            if (newsItem.isVideo()) {
                if (DeviceUtils.isAppEnabled(getActivity(), "com.google.android.youtube")) {
                    intent.setClass(getActivity(), VideoDetailActivity.class);
                } else {
                    intent.setClass(getActivity(), WebVideoDetailActivity.class);
                }
            } else {
                intent.setClass(getActivity(), NewsDetailActivity.class);
            }
            // list_pos is the item's first position by indexOf, or -1 if it is no longer listed,
            // and onActivityResult ignores negative positions. The item itself is passed through
            // NewsItemResolver, and 1000 is the only request code onActivityResult accepts.
            intent.putExtra("list_pos", this.adapter.getItems().indexOf(newsItem));
            intent.putExtra("news_source", getSource());
            NewsItemResolver.postNewsItem(newsItem);
            startActivityForResult(intent, 1000);
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void showNews(List items) {}

    /** 构建提示的语句 **/
    protected String buildTipText(int count) {
        // Example: -1 gives R.string.eu, 0 gives R.string.et, and 7 is formatted into R.string.ei.
        // The first two use Fragment.getString, which needs the fragment attached; the count
        // message reads the application's resources.
        if (count < 0) {
            return getString(R.string.eu);
        }
        if (count == 0) {
            return getString(R.string.et);
        }
        return String.format(BelvaLinApp.getInstance().getResources()
                .getString(R.string.ei), count);
    }

    /**
     * Called from onCreateView after the views are bound; it must leave presenter set, since
     * onCreateView then calls setCategory and attach on it.
     */
    protected abstract void initContent();

    protected void installApp(NewsItem item) {
        // Explicit broadcast to InstallApkReceiver carrying the item's appInfo; the data URI holds
        // the current time in milliseconds, so successive broadcasts differ in their data. The
        // confirmation is then logged with the package name and "article_list".
        Intent intent = new Intent(BelvaLinApp.getInstance(), InstallApkReceiver.class);
        intent.setAction("com.install.apk");
        intent.putExtra("app_info", item.appInfo);
        intent.setData(Uri.parse("install://" + System.currentTimeMillis()));
        getActivity().sendBroadcast(intent);
        AnalyticsEvents.logUpdateConfirm(item.appInfo.packageName,
                "article_list");
    }

    /** 显示提示语句 **/
    protected void showTip(String text) {
        // The tip appears at once while the fade set is sent as message 1, so the fade starts on a
        // later pass of the main loop; each call starts another set, even while one is running.
        this.tipView.setText(text);
        this.tipView.setVisibility(View.VISIBLE);
        AnimatorSet set = createFadeAnimatorSet();
        Message message = Message.obtain(this.handler);
        message.what = 1;
        message.obj = set;
        handler.sendMessage(message);
    }

    protected void tryRefresh() {
        // Unlike onRefresh, this only records the tracking event and arms no fallback.
        if (checkNetwork())
            EventTracker.track(BelvaLinApp.getInstance(), LanguageManager
                    .getInstance().getLanguageId(BelvaLinApp.getInstance()),
                    ChannelManager.getInstance().getSelectedChannelId());
    }

    protected void openSpecialNews(NewsItem item) {
        // The topic screen always gets "topic" as its source instead of getSource, and no result
        // is requested.
        Intent intent = new Intent(getActivity(), SpecialNewsActivity.class);
        intent.putExtra("news_source", "topic");
        NewsItemResolver.postNewsItem(item);
        startActivity(intent);
    }

    protected int updateItemIndex(NewsItem newsItem) {
        // Finds the first item with the same id and copies index, rank, hot and top onto that list
        // object, returning its position or -1; null items are skipped.
        int count = adapter.getItems().size();
        int index = -1;
        for (int i = 0; i < count; i++) {
            NewsItem item = (NewsItem) adapter.getItem(i);
            if (item != null && item.id.equals(newsItem.id)) {
                item.index = newsItem.index;
                item.rank = newsItem.rank;
                item.hot = newsItem.hot;
                item.top = newsItem.top;
                index = i;
                break;
            }
        }
        return index;
    }

    public String getSource() {
        // Null or empty source both give "main".
        return (TextUtils.isEmpty(this.source)) ? "main" : this.source;
    }

    protected NewsItem findItem(NewsItem newsItem) {

        // Same id scan as updateItemIndex, but returns the list's own item, or null.
        int count = adapter.getItems().size();
        for (int i = 0; i < count; i++) {
            NewsItem item = (NewsItem) adapter.getItem(i);
            if (item != null && item.id.equals(newsItem.id)) {
                return item;
            }
        }
        return null;
    }

    protected void initAdapter() {
        adapter = createAdapter();
        // Each clicked object is cast to NewsItem, and null is ignored before onItemClick.
        adapter.setClickListener(new ClickListener() {
            public void handleItem(NewsItem newsItem) {
                if (newsItem != null) {
                    BaseNewsListFragment.this.onItemClick(newsItem);
                }
            }

            @Override
            public void onClick(Object item) {
                handleItem((NewsItem) item);
            }
        });
        // Needs recyclerView, which initRecyclerView sets only when the layout has its stub.
        recyclerView.setAdapter(adapter);
    }

    /** 增加更多的显示 **/
    public void loadMore() {
        // Only arms the 30 s fallback with isLoadMore true; handleMessage later calls
        // onLoadMoreComplete unless it has already run.
        sendLoadMessage(true);
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getActivity();
    }

    /** BaseNewsList的布局界面设置 **/
    protected int getLayoutId() {
        return R.layout.co;
    }

    /** 执行一次刷新 **/
    protected void doRefresh() {
        // Restores the list view, possibly with placeholders, shows the refresh spinner, then
        // takes the same path as a pull.
        ensureVisibleContent();
        this.recyclerView.setRefreshing(true);
        onRefresh();
    }

    protected void showPlaceHolder() {
        // presenter may not exist yet; this runs from onResume and ensureVisibleContent.
        if (this.presenter != null) {
            this.presenter.showPlaceHolderItems();
        }
    }

    /** 判断网络 **/
    protected boolean checkNetwork() {
        // Fails only when the presenter reports no network and NetworkManager does not report
        // offline mode; it then shows the negative-code tip and ends the refresh.
        if ((!this.presenter.hasNetwork()) && (!NetworkManager.getInstance().isOffline())) {
            showTip(buildTipText(-1));
            onRefreshComplete();
            return false;
        }
        return true;
    }

    public void startRefresh() {
        // Without network it shows the tip, posts IntBox(0) and returns. Otherwise, only when the
        // two recycler view checks allow, it scrolls to the top, shows the refresh spinner and
        // posts IntBox(1).
        if (!this.presenter.hasNetwork()) {
            showTip(buildTipText(-1));
            postResetEvent();
            return;
        }
        if ((!this.recyclerView.w()) && (this.recyclerView.t())) {
            scrollToTop();
            this.recyclerView.setRefreshing(true);
            EventBus.getDefault().post(new IntBox(1));
        }
    }

    public void stopLoadMore() {
        this.recyclerView.u();
    }

    /** 加载更多和刷新都完成的接口 **/
    @Override
    public void onLoadMoreComplete() {
        // Stops the refresh spinner and cancels every pending 1111 fallback; isLoadingMore is
        // cleared 500 ms later rather than at once.
        this.recyclerView.setRefreshing(false);
        this.recyclerView.v();
        handler.removeMessages(1111);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseNewsListFragment.this.isLoadingMore = false;
            }
        }, 500L);
    }

    public void scrollToTop() {
        this.recyclerView.scrollToPosition(0);
    }

    /** NewsDetailActivity,VideoDetailActivity的回调 **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1000 with RESULT_OK and data are handled. list_pos
        // defaults to 0 when absent, and only a position inside the list gets hot, index and rank
        // from the returned item before the adapter is notified.
        if ((data == null) || (resultCode != Activity.RESULT_OK) || (requestCode != 1000)) {
            return;
        }
        int itemPos = data.getIntExtra("list_pos", 0);
        NewsItem nItem = NewsItemResolver.getNewsItem(data);
        List items = this.adapter.getItems();
        if ((itemPos >= 0) && (items != null) && (items.size() > itemPos)) {
            ((NewsItem) items.get(itemPos)).hot = nItem.hot;
            ((NewsItem) items.get(itemPos)).index = nItem.index;
            ((NewsItem) items.get(itemPos)).rank = nItem.rank;
            adapter.notifyChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        // Registers the onEventMainThread methods below, which EventBus calls on the main thread;
        // onDestroyView unregisters, so events reach the fragment only while it has a view.
        EventBus.getDefault().register(this);
        bindViews(this.rootView);
        initContent();
        // Runs after initContent because the presenter must exist by now.
        this.presenter.setCategory(category);
        this.presenter.attach(getActivity(), this);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to LeakCanaryHelper to watch.
        LeakCanaryHelper.watchObject(this);
    }

    @Override
    public void onDestroyView() {
        if (this.presenter != null) {
            this.presenter.detach();
        }
        // Clearing the queue cancels pending fallbacks, tip fades and the delayed attach;
        // attachPending is reset so the next view can schedule its own attach.
        handler.removeCallbacksAndMessages(null);
        attachPending = false;
        EventBus.getDefault().unregister(this);
        // Clears the image loader's shared memory cache, not only this list's images.
        ImageLoader.getInstance().clearMemoryCache();
        setGotoTopVisibility(View.GONE);
        if (adapter != null) {
            adapter.clearItems();
        }
        if (recyclerView != null && recyclerView.getRecycledViewPool() != null) {
            recyclerView.getRecycledViewPool().clear();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            // Nulling it makes ensureFadeAnimator build a new animator for the next view's
            // tipView.
            fadeAnimator = null;
        }
        if (adapter != null) {
            adapter.releaseVideo();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null) {
            adapter.clearItems();
        }
        // Logs each detach together with the fragment's toString.
        Logger.logError("", "### " + this + ", on detach!");
    }

    public void onEventMainThread(Action action) {
        // Kind 1 clears the list at once, then 400 ms later clears the presenter's placeholder
        // flag and shows the refresh spinner; other kinds are ignored. The runnable is posted on
        // recyclerView, so clearing the handler does not cancel it.
        switch (action.kind) {
            case 1:
                if (this.adapter != null) {
                    this.adapter.clearItems();
                    this.recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BaseNewsListFragment.this.presenter.isPlaceHolderShowed = false;
                            BaseNewsListFragment.this.recyclerView.setRefreshing(true);
                        }
                    }, 400L);
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(NavigationState state) {
        // requestCode 1 inserts the type-36 item and 3 removes the last one; other codes,
        // including the 2 set on the adapter's copy, do nothing here.
        if (state.requestCode == 1) {
            insertForUItem(state);
        } else if (state.requestCode == 3) {
            removeForUItem();
        }

    }

    public void onEventMainThread(NewsItemRequest newsItemRequest) {
        if ((newsItemRequest.newsItem == null) || (isNotSameCategory(newsItemRequest))) {
            return;
        }

        int itemIndex = updateItemIndex(newsItemRequest.newsItem); // 更新数据；
        // A request for an item not in the list ends here; past this point findItem returns that
        // same first match, so foundItem is non-null.
        if (itemIndex < 0) {
            return;
        }

        NewsItem foundItem = findItem(newsItemRequest.newsItem);
        switch (newsItemRequest.index) {
            default:
                return;
            case 1:
                // Removes by the request's position, not itemIndex, then passes the item to
                // presenter.deleteAfterReport.
                this.adapter.removeItemAt(newsItemRequest.position);
                this.presenter.deleteAfterReport(newsItemRequest.newsItem);
                return;

            case 2:
            case 3:
            case 6:
                // Cases 2, 3 and 6 copy index, hot and rank onto the listed item and redraw.
                foundItem.index = newsItemRequest.newsItem.index;
                foundItem.hot = newsItemRequest.newsItem.hot;
                foundItem.rank = newsItemRequest.newsItem.rank;
                adapter.notifyChanged();

                break;
            case 4:
            case 5:
                onItemEvent(newsItemRequest, itemIndex);
                break;
            case 8:
            case 11:
                // Cases 8 and 11 remove with List.remove(Object), matching the request's item by
                // NewsItem.equals, delete it from the presenter's cache, and save items marked top
                // through NewsPresenter.
                NewsItem newsItem = newsItemRequest.newsItem;
                if (newsItem != null) {
                    adapter.getItems().remove(newsItem);
                    adapter.notifyChanged();
                    this.presenter.deleteNewsFromCache(newsItem);
                    if (newsItem.top) {
                        NewsPresenter.getInstance().save(newsItem);
                    }
                }
                break;
            case 10:
                // Case 10 copies json and liked without notifying the adapter.
                foundItem.json = newsItemRequest.newsItem.json;
                foundItem.liked = newsItemRequest.newsItem.liked;

                break;
            // Cases 12 and 13 copy the ad fields through copyAdFields and then redraw.
            case 12:
            case 13:
                // 更新
                foundItem.copyAdFields(newsItemRequest.newsItem);
                adapter.notifyChanged();
                break;
        }

    }

    public void onEventMainThread(MediaEntry mediaEntry) {
        // Only count 1 is forwarded to the presenter.
        switch (mediaEntry.count) {
            case 1:
                presenter.updateMediaState(mediaEntry);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a "youtubes" list posts Label(4), as setUserVisibleHint and onRefreshComplete
        // also do.
        if ((!hidden) && (isYoutubeCategory())) {
            EventBus.getDefault().post(new Label(4));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseHook();
    }

    @Override
    public void onRefreshComplete() {
        // The UI work waits 20 ms on recyclerView while the 1111 fallback is cancelled at once;
        // showError then shows the empty view only if the list is empty or holds placeholders.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseNewsListFragment.this.recyclerView.setRefreshing(false);
                BaseNewsListFragment.this.recyclerView.v();
                EventBus.getDefault().post(new IntBox(0));
                BaseNewsListFragment.this.showError();
            }
        }, 20);

        handler.removeMessages(1111);
        if (isYoutubeCategory()) {
            EventBus.getDefault().post(new Label(4));
        }
    }

    @Override
    public void onRefreshStart() {
        // Load-more is stopped only when the adapter has items.
        if (this.adapter.getItemCount() > 0) {
            stopLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Placeholders are requested on every resume; the delayed attach is scheduled only when
        // this page is the visible one.
        showPlaceHolder();
        if (getUserVisibleHint()) {
            attachPresenterDelayed();
        }
        onResumeHook();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops every pending message and runnable of the handler, including the 1111 fallback and
        // the delayed attach.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public NewsItemAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void showEmpty() {
        // Reports emptiness as a tip, not through the empty view.
        showTip(getString(R.string.hh));
    }

    @Override
    public void showError() {
        // A list holding loading placeholders counts as empty, so the empty view shows with them.
        if (isListEmpty()) {
            // In the empty case the presenter's placeholder items are also cleared; either way the
            // loading image is hidden and the list shown.
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            presenter.clearPlaceHolderItems();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /** 确保是正常的显示 **/
    protected boolean ensureVisibleContent() {
        // Hides the empty view and shows the list; when the device is online and the adapter has
        // no items, it clears the presenter's isPlaceHolderShowed flag, requests placeholders and
        // returns false. true means content was left as is, which a null adapter also gives.
        boolean isSuccess = true;
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (DeviceUtils.isNetworkConnected(BelvaLinApp.getInstance()) && adapter != null
                && adapter.getItems().size() <= 0) {
            if (presenter != null) {
                presenter.isPlaceHolderShowed = false;
            }
            showPlaceHolder();
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Can run before onCreateView, while adapter is null; the attach is then skipped and
        // onResume schedules it. Hiding a "youtubes" list releases every YouTube player and posts
        // Label(5).
        super.setUserVisibleHint(isVisibleToUser);
        if ((isVisibleToUser) && (isYoutubeCategory())) {
            EventBus.getDefault().post(new Label(4));
        }

        if ((isVisibleToUser) && (this.adapter != null)) {
            attachPresenterDelayed();
        } else if ((!isVisibleToUser) && (this.adapter != null) && (isYoutubeCategory())) {
            YouTubeVideoManager.releaseAll();
            EventBus.getDefault().post(new Label(5));
        }
    }

    /** 当然数据列表是否为空 **/
    protected boolean isListEmpty() {
        // A null adapter counts as not empty, so showError takes the non-empty branch before
        // setup. Example: two placeholder items give true.
        return (adapter != null)
                && ((adapter.getItemCount() == 0) || (adapter.hasPlaceholders()));
    }

    public void showLoading() {
        // The list and empty view stay hidden while the loading view runs; hideLoading reverses
        // this.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    @Override
    public void hideLoading() {
        emptyView.setVisibility(View.GONE);
        loadingView.resetView();
        recyclerView.setVisibility(View.VISIBLE);
    }

    protected void showToastMessage() {
        ToastUtils.showPersistentToast(getActivity(),
                getString(R.string.es));
    }

    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void stopRefreshing() {
        this.recyclerView.setRefreshing(false);
    }

    @Override
    public void onNewsLoaded() {}

    @Override
    public void fetchNews() {}

    @Override
    public void loadCachedWeather() {}

    @Override
    public void showGifOrList(int showWhat) {}

    @Override
    public void showNewsCount(int count) {
        // Example: a count of 0 shows the R.string.et message.
        showTip(buildTipText(count));
    }

    @Override
    public void onTopNewsUpdated() {}

}
