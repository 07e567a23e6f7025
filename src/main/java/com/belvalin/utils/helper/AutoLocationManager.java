/*
 * Decides, when the recommended channel is shown, whether to start a location lookup, upload a
 * known city, or add a region card of type 36 to the news list. It keeps the location status, city
 * name and city key in one SharedPreferences file. Every key is prefixed by the current language
 * id, so each language has its own state. The status string is either a marker such as the failed
 * marker or a comma-separated title and subtitle for the card. The status is also cached in
 * memory, and clearLocation empties that cache but not the stored status.
 */
package com.belvalin.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.NavigationState;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.LanguageManager;

import java.util.List;

/**
 * 自动定位实现。
 */
public class AutoLocationManager {

    /**
     * Created lazily by getInstance; nothing else here assigns it.
     */
    public static AutoLocationManager instance;
    private LocationPresenter locationPresenter = new LocationPresenter();
    /**
     * Empty means "not loaded". An empty stored status is therefore re-read from preferences on
     * every getLocationStatus call.
     */
    private String cachedStatus = "";

    private AutoLocationManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AutoLocationManager getInstance() {
        if (instance == null) {
            instance = new AutoLocationManager();
        }

        return instance;
    }

    /**
     * 插入自动定位卡
     */
    private void insertLocationItem(NewsItemAdapter adapter) {
        NavigationState state = buildLocationState();
        // The card is only inserted into lists with more than three items and no placeholders;
        // otherwise the adapter is left untouched.
        if (adapter.getItems().size() > 3 && !adapter.hasPlaceholders()) {
            NewsItem item = NewsItem.create();
            item.type = 36;// “地区”卡类型
            item.id = "FOR_U_LOCATION_TYPE";
            adapter.getItems().remove(item);// 先删除再插入
            // Index 2 is always in range here, because the list held more than three items when it
            // was checked.
            adapter.getItems().add(2, item);
            state.requestCode = 2;
            adapter.setDisplayConfig(state);
        }
    }

    /**
     * 是否有地区频道。
     */
    private boolean hasLocalChannel() {
        boolean localChannelShown = false;
        List<ChannelItem> otherChannels = ChannelManager.getInstance().getOtherChannels();

        int selectedIndex = -1;
        if (CollectionUtils.isNotEmpty(otherChannels)) {
            for (int i = 0; i < otherChannels.size(); i++) {
                // The key match ignores case, so "LOCAL" also counts. The loop keeps the last
                // matching index, but any match is enough to return true.
                if ("local".equalsIgnoreCase(otherChannels.get(i).key)
                        && otherChannels.get(i).selected) {
                    selectedIndex = i;
                }
            }
        }
        if (selectedIndex != -1) {
            localChannelShown = true;
        }

        return localChannelShown;
    }

    /**
     * 构建导航来源。
     */
    private NavigationState buildLocationState() {
        NavigationState status = new NavigationState();
        // The failure marker wins. If the status is neither failed nor parsable, type is left as
        // NavigationState sets it.
        if (isLocationFailed()) {
            status.type = 2;
        } else if (parseLocationStatus() != null) {
            // Example: a stored status of "Beijing,Chaoyang" gives title "Beijing", subtitle
            // "Chaoyang" and type 1.
            String[] parts = parseLocationStatus();
            if (null != parts && parts.length > 1) {
                status.title = parts[0];
                status.subtitle = parts[1];
                status.type = 1;
            } else {
                status.type = 2;
            }
        }
        return status;
    }

    /**
     * 是否定位失败。
     */
    private boolean isLocationFailed() {
        // Exact, case-sensitive match, whereas isLocationAlreadyDone ignores case.
        return "_auto_location_failed".equals(getLocationStatus());
    }

    /**
     * 是否定位成功。
     */
    private boolean isLocationAlreadyDone() {
        return "_auto_location_aleady".equalsIgnoreCase(getLocationStatus());
    }

    /**
     * 解析定位状态字符串成数组。
     */
    private String[] parseLocationStatus() {
        String languageId = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        // Reads preferences directly rather than cachedStatus, so it always sees the stored value.
        String statusStr = getPrefs().getString(languageId
                + "_auto_location_status", "");

        if (!TextUtils.isEmpty(statusStr)) {
            // split drops trailing empty parts. For example, "Beijing," yields one element, and
            // the method returns null.
            String[] status = statusStr.split(",");
            if (null != status && status.length > 1) {
                return status;
            }
        }

        return null;
    }

    /**
     * 触发隐式定位。
     */
    public void onChannelShown(Context context, String channelName, NewsItemAdapter activity) {
        // channelName must be non-null. The three guards require the "rec" channel in any case, a
        // language that is not "other", and a selected local channel.
        if (!channelName.equalsIgnoreCase("rec")) {
            return;
        }
        if (LanguageManager.getInstance().isOtherLanguage(context)) {
            return;
        }
        if (!hasLocalChannel()) {
            return;
        }

        // With a known city and no status, the city is uploaded. With no city and no status,
        // automatic location starts. With no city but a status, the card is added unless the
        // status is the done marker. A known city that has a status does nothing.
        if (!TextUtils.isEmpty(getCityName())) {
            if (TextUtils.isEmpty(getLocationStatus())) {
                locationPresenter.attach(context, null);
                // The city key defaults to "" when none is stored, so an empty key is uploaded in
                // that case.
                locationPresenter.uploadLocationCity(getCityKey().toLowerCase(), getCityName(),
                        false);
            }
        } else {
            if (TextUtils.isEmpty(getLocationStatus())) {
                locationPresenter.attach(context, null);
                locationPresenter.setAutoLocated(true); //设置为自动定位
                // Throws ClassCastException unless context is an Activity.
                locationPresenter.fetchCitiesAndLocation((Activity) context);
            } else {
                if (!isLocationAlreadyDone()) {//未定位成功，则插入“地区”卡
                    insertLocationItem(activity);
                }
            }
        }
    }

    /**
     * 移除本地新闻。
     */
    public void removeLocationItem(NewsItemAdapter adapter) {
        // A null adapter or an empty list is left unchanged. Only the last card of type 36 is
        // removed.
        if (null != adapter && adapter.getItems().size() > 0) {
            int localItemPos = -1;
            for (int i = 0; i < adapter.getItems().size(); i++) {//多个“地区”卡中，取最后一个
                if (36 == ((NewsItem) adapter.getItems().get(i)).type) {
                    localItemPos = i;
                }
            }
            if (localItemPos != -1) {
                adapter.removeItemAt(localItemPos);
            }
        }
    }

    /**
     * 保存定位状态
     */
    public void setLocationStatus(String status) {
        String languageId = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        getPrefs().edit()
                .putString(languageId + "_auto_location_status",
                        status)
                .apply();
        // The cache is updated at once, while apply writes to disk asynchronously, so
        // getLocationStatus returns the new value immediately.
        cachedStatus = status;
    }

    /**
     * 读取定位状态。
     */
    public String getLocationStatus() {
        if (TextUtils.isEmpty(cachedStatus)) {
            String languageId = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
            cachedStatus = getPrefs().getString(languageId
                    + "_auto_location_status", "");
        }
        return cachedStatus;
    }

    /**
     * 设置城市名。
     */
    public void setCityName(String cityName) {
        String languageId = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        getPrefs().edit()
                .putString(languageId + "_city_name",
                        cityName)
                .apply();
    }

    /**
     * 清除定位。
     */
    public void clearLocation() {
        // Only the in-memory status is cleared. The stored status stays and is reloaded by the
        // next getLocationStatus call.
        cachedStatus = "";
        setCityKey("");
        setCityName("");
    }

    /**
     * 设置城市编号
     */
    public void setCityKey(String cityKey) {
        String languageId = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        getPrefs().edit()
                .putString(languageId + "_city_key",
                        cityKey)
                .apply();
    }

    /**
     * 读取城市名称。
     */
    public String getCityName() {
        String languageId = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        return getPrefs().getString(languageId + "_city_name",
                "");
    }

    /**
     * 读取城市ID。
     */
    public String getCityKey() {
        String languageId = LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance());
        return getPrefs().getString(languageId + "_city_key",
                "");
    }

    /**
     * 获取SharedPreferences。
     */
    public SharedPreferences getPrefs() {
        // Every location key lives in this single private preferences file.
        return BelvaLinApp.getInstance().getSharedPreferences("auto_location_file", Context.MODE_PRIVATE);
    }

    public void stopLocating() {
        // onChannelShown calls attach again before each request, so detaching here does not block
        // later lookups.
        locationPresenter.detach();
    }
}
