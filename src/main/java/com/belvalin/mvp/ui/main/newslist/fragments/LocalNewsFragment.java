/*
 * A news list for one city: the server category is the city key from AutoLocationManager. A
 * LocationPresenter fetches weather, which the LocalNewsAdapter header shows. When the header is
 * ready and no city name is stored, a SelectCityFragment replaces the list. createFadeAnimatorSet
 * runs the city-change sequence: it reattaches the presenter, clears the weather and items,
 * refetches news, logs the choice and hides the picker. locationFixed is set during that sequence
 * and cleared on view destruction. While it is set, tryRefresh skips the inherited refresh.
 */
package com.belvalin.mvp.ui.main.newslist.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.localnews.CityEntry;
import com.belvalin.mvp.ui.localnews.WeatherInfo;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.mvp.ui.main.newslist.presenter.NewsListPresenter;
import com.belvalin.mvp.ui.search.fragment.SelectCityFragment;
import com.belvalin.newslist.adapter.LocalNewsAdapter;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.utils.helper.AutoLocationManager;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.utils.LanguageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalNewsFragment extends NewsListFragment implements LocalNewsView {

    private LocalNewsAdapter localNewsAdapter;
    private LinearLayout cityPickerLayout;
    private LocationPresenter locationPresenter;
    private SelectCityFragment citySelectFragment;
    /**
     * Set by ensureFadeAnimator during a city change and cleared in onDestroyView. While true,
     * tryRefresh does nothing.
     */
    private boolean locationFixed = false;

    @Override
    protected NewsItemAdapter createAdapter() {
        // Once the header is ready, a missing city name shows the picker; otherwise the header is
        // shown and pull-to-refresh is enabled. refreshCity runs in both cases.
        localNewsAdapter = new LocalNewsAdapter(new LocalNewsAdapter.HeaderReadyListener() {
            @Override
            public void onHeaderReady() {
                if (TextUtils.isEmpty(AutoLocationManager.getInstance().getCityName())) {
                    showCityPicker();
                } else {
                    attachPresenterDelayed();
                }
                localNewsAdapter.refreshCity();
            }
        });
        return localNewsAdapter;
    }

    @Override
    protected void initContent() {
        super.initContent();
        ((NewsListPresenter) presenter).setLocalNews(true);
    }

    @Override
    protected void tryRefresh() {
        //处理更改城市后的自动刷新
        if (locationFixed) return;
        // Reached only while no city change has fixed the location.
        super.tryRefresh();
    }

    @Override
    protected void fetchServerNews(String category) {
        // The category argument is ignored; the stored city key is always sent instead.
        super.fetchServerNews(AutoLocationManager.getInstance().getCityKey());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cj;
    }

    @Override
    public void fetchNews() {
        // A non-empty key is lowercased, so "Paris" becomes "paris". An empty or null key is
        // passed on unchanged.
        category = AutoLocationManager.getInstance().getCityKey();
        if (!TextUtils.isEmpty(category)) {
            category = category.toLowerCase();
        }
        presenter.setCategory(category);
        // Load-more is stopped before the new fetch starts.
        stopLoadMore();
        super.fetchNews();
        // Needs locationPresenter, which bindViews creates. Weather is refetched whenever news is
        // fetched.
        locationPresenter.fetchWeather(true);
    }

    @Override
    public void showMessage(String message) {
        // An empty message clears the weather header and stores nothing.
        if (TextUtils.isEmpty(message)) {
            localNewsAdapter.clearLocalNews();
            return;
        }
        // The message must contain a hyphen, as "name-key". For "Paris-paris" the name is "Paris"
        // and the key is "paris"; text after a second hyphen is dropped.
        String[] split = message.split("-");
        String cityName = split[0];
        String cityKey = split[1];
        saveLocationAndFetch(cityName, cityKey);
    }

    @Override
    public void showCityList(boolean success, List cityList) {

    }

    @Override
    public void showCityInfo(CityEntry cityEntry) {
    }

    @Override
    public void showWeather(WeatherInfo cityInfo) {
        // Null weather clears the header without saving anything.
        if (cityInfo == null) {
            localNewsAdapter.clearLocalNews();
            return;
        }
        // The weather is saved, then shown in the header, then logged.
        locationPresenter.saveWeather(cityInfo);
        localNewsAdapter.setLocalNewsData(cityInfo);
        FlurryAgent.logEvent("show_weather");
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void showNoData() {
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        // The same container id is the target into which showCityPicker places SelectCityFragment.
        cityPickerLayout = (LinearLayout) root.findViewById(R.id.lp);
        // Creates the location presenter here (a re-created view attaches it again), so later calls
        // such as fetchNews and loadCachedWeather find it set.
        onPauseHook();
    }

    @Override
    protected void showPlaceHolder() {
        // Placeholders appear only once a city name is stored.
        if (hasCity()) {
            super.showPlaceHolder();
        }
    }

    @Override
    public void startRefresh() {
        // Without a city, a toast is shown instead of refreshing.
        if (hasCity()) {
            super.startRefresh();
        } else {
            ToastUtils.showShortToast(getActivity(), R.string.bd);
        }
    }

    private boolean hasCity() {
        return !TextUtils.isEmpty(AutoLocationManager.getInstance().getCityName());
    }

    public void ensureFadeAnimator() {
        locationFixed = true;
    }

    @Override
    protected String showScrollBarDelayed() {
        // Overrides the parent, which reads the "category" argument: this returns the lowercased
        // stored city key.
        return AutoLocationManager.getInstance().getCityKey().toLowerCase();
    }

    /**
     * Refreshes the city shown in the header and logs it under a language-specific event name.
     */
    public void postResetEvent() {
        ((LocalNewsAdapter) getAdapter()).refreshCity();
        logCityEvent(showScrollBarDelayed());
    }

    @Override
    public void onDestroyView() {
        // Cleared so a re-created view refreshes normally again. The presenter is detached before
        // the parent destroys the view.
        locationFixed = false;
        if (locationPresenter != null) {
            locationPresenter.detach();
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden and no city key is stored, the picker's search is cleared if the
        // picker is still attached.
        if (!isVisibleToUser && localNewsAdapter != null) {
            if (TextUtils.isEmpty(AutoLocationManager.getInstance().getCityKey()) && citySelectFragment != null && !citySelectFragment.isDetached()) {
                citySelectFragment.clearSearch();
            }
        }
    }

    /**
     * Order matters here. The presenter is attached first because clearWeather and fetchNews use
     * it. The flag is set before fetching, so tryRefresh returns early from that point on. The
     * picker is hidden last.
     */
    public void createFadeAnimatorSet() {
        onPauseHook();
        clearWeather();
        ensureFadeAnimator();
        getAdapter().clear();
        attachPresenterDelayed();
        fetchNews();
        postResetEvent();
        logCityChoice();
        hideCityPicker();
    }

    /**
     * The presenter is created once, but it is reattached to the current activity and this view on
     * every call.
     */
    private void onPauseHook() {
        if (locationPresenter == null) {
            locationPresenter = new LocationPresenter();
        }
        locationPresenter.attach(getActivity(), this);
    }

    private void saveLocationAndFetch(String cityName, String cityKey) {
        locationPresenter.saveLocationInfo(cityName, cityKey);
        locationPresenter.fetchWeather(false);
    }

    private void clearWeather() {
        locationPresenter.saveWeather(null);
        localNewsAdapter.clearLocalNews();
    }

    private void showCityPicker() {
        recyclerView.setVisibility(View.GONE);
        cityPickerLayout.setVisibility(View.VISIBLE);
        citySelectFragment = SelectCityFragment.newInstance(2);
        // commitAllowingStateLoss lets the picker be added even after state is saved; the
        // transaction may then be lost on restore.
        getFragmentManager().beginTransaction().replace(R.id.lp, citySelectFragment).commitAllowingStateLoss();
    }

    private void hideCityPicker() {
        recyclerView.setVisibility(View.VISIBLE);
        cityPickerLayout.setVisibility(View.GONE);

        if (citySelectFragment != null && !citySelectFragment.isDetached()) {
            // Removes the picker only if it exists and is still attached.
            getFragmentManager().beginTransaction().remove(citySelectFragment).commit();
        }
    }

    /**
     * Sends the same lowercased city key to two analytics services.
     */
    private void logCityChoice() {
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("city", showScrollBarDelayed());
        FlurryAgent.logEvent("choose_city_m", eventParams);
        AnalyticsEvents.logLocalChoose(showScrollBarDelayed());
    }

    private void logCityEvent(String currentCity) {
        // Skips logging when detached or when no city is set. The event name is "choose_city_"
        // plus the language id.
        if (getActivity() == null || TextUtils.isEmpty(currentCity)) return;
        String temp = "choose_city_" + LanguageManager.getInstance().getLanguageId(getActivity());
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("city", currentCity.toLowerCase());
        FlurryAgent.logEvent(temp, eventParams);
    }

    @Override
    public void loadCachedWeather() {
        super.loadCachedWeather();
        // Cached weather is requested after the parent's cache load; this needs locationPresenter
        // to be set.
        locationPresenter.fetchWeatherFromCache();
    }

    /**
     * Used by the header listener and by createFadeAnimatorSet. It shows the header and re-enables
     * pull-to-refresh.
     */
    public void attachPresenterDelayed() {
        if (localNewsAdapter != null) {
            localNewsAdapter.showHeader();
        }
        recyclerView.setRefreshEnabled(true);
    }
}
