/*
 * Resolves the user's city for the local news screen and keeps weather data for that city. City
 * lists come from a cache and then from the network into cityList. Locating runs through
 * LocationFinder when no permission prompt is needed, and falls back to an IP lookup whose city
 * must match an entry of that list. A resolved city is either shown (auto mode) or recorded and
 * uploaded. Permission results return through the PermissionCallback method and activity results
 * through EventBus, so attach registers for events and detach stops the locator and unregisters;
 * weather is kept in WeatherPrefs and refreshed by stored coordinates.
 */
package com.belvalin.mvp.ui.localnews.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.LocationApi;
import com.belvalin.api.parse.CityParser;
import com.belvalin.config.PermissionConfig;
import com.belvalin.dialog.NoticeDialog;
import com.belvalin.event.NavigationState;
import com.belvalin.listener.EventHandler;
import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.localnews.CityEntry;
import com.belvalin.mvp.ui.localnews.WeatherInfo;
import com.belvalin.mvp.ui.localnews.citycache.CityJsonCache;
import com.belvalin.mvp.ui.localnews.location.LocationFinder;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.mvp.ui.localnews.weather.WeatherPrefs;
import com.belvalin.network.ApiError;
import com.belvalin.permissions.PermissionCallback;
import com.belvalin.permissions.PermissionManager;
import com.belvalin.permissions.PermissionUtils;
import com.belvalin.ui.viewholder.local.LocalNewsViewHolder;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.helper.AutoLocationManager;
import com.belvalin.utils.helper.ToastUtils;
import com.simple.database.listener.ResultCallback;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each view call is guarded by a null check on getView(), because network, cache and location
 * answers can arrive when no view is attached.
 */
public class LocationPresenter extends BasePresenter<LocalNewsView> implements PermissionCallback {
    /**
     * Matched in the switch of onRequestPermissionsResults to recognise the answer to this
     * presenter's own request.
     */
    public static final int REQUEST_PERMISSION_LOCATION = 34;
    /**
     * One API instance serves the city list, IP lookup, weather, geocoding and city upload.
     */
    private LocationApi dataService = ApiFactory.createLocationApi();
    /**
     * Created lazily on the first locate, reused afterwards, and stopped in detach.
     */
    private LocationFinder locator;
    /**
     * True from locateWithActivity until the GPS path resolves or the IP lookup answers; while
     * set, startLocating returns at once.
     */
    public boolean isLocating = false;
    /**
     * Sent with the city upload; when true, a successful upload also stores the city key and name
     * and broadcasts them.
     */
    private boolean autoLocated = false;

    /**
     * Holds the presenter weakly, so LocationFinder holding this callback does not keep the
     * presenter reachable; once the presenter is collected the result is dropped.
     */
    public static class LocationCallback implements LocationFinder.WeatherCallback {
        WeakReference presenterRef;
        /**
         * The mode chosen when locating started, handed on to whichever path produces the answer.
         */
        boolean autoLocate;

        public LocationCallback(LocationPresenter presenter, boolean autoLocate) {
            this.presenterRef = new WeakReference(presenter);
            this.autoLocate = autoLocate;
        }

        @Override
        public void onWeatherLoaded(CityEntry city) {
            // Null once the presenter has been garbage collected.
            LocationPresenter presenter = (LocationPresenter) presenterRef.get();
            if (presenter != null) {
                // Fall back to IP based location when no city was found.
                if (city == null || TextUtils.isEmpty(city.cityId)) {
                    presenter.locateByIp(this.autoLocate);
                } else {
                    presenter.onLocationResolved(city, this.autoLocate);
                }
            }
        }
    }

    /**
     * Weak so the activity can be collected; set by every fetch and locate entry, read by
     * isActivityGone and logChooseCity, and cleared in detach.
     */
    private WeakReference activityRef;

    /**
     * Starts the GPS path; the result reaches onLocationResolved, or locateByIp when no usable
     * city comes back.
     */
    private void locateWithActivity(Activity activity, boolean autoLocate) {
        activityRef = new WeakReference(activity);

        // Set before start() so a second startLocating call returns early. It is cleared in
        // onLocationResolved or once the IP lookup answers.
        isLocating = true;
        if (locator == null) {
            locator = new LocationFinder(activity);
        }

        // A fresh callback on each start, so the answer carries this call's autoLocate mode rather
        // than an earlier one.
        locator.setCallback(new LocationCallback(this, autoLocate));
        locator.start();
    }

    /**
     * Forwards every response, together with its error, to the given callback.
     */
    private void requestLocationData(EventHandler callback) {
        // With a null callback the answer is discarded.
        dataService.getCityByIp(new EventHandler<JSONObject>() {
            @Override
            public void handle(ApiError error, JSONObject data) {
                if (callback != null) {
                    callback.handle(error, data);
                }
            }
        });
    }

    /**
     * Success path of the GPS locate: logs the city, applies it in the requested mode, then frees
     * locating again.
     */
    private void onLocationResolved(CityEntry city, boolean autoLocate) {
        logLocatedCity(city.cityName);
        logChooseCity(city.cityName);
        applyLocation(city, autoLocate);

        AnalyticsEvents.logLocalCityName(city.cityName);

        isLocating = false;
    }

    /**
     * Fallback lookup by network address, used when GPS gives no city or the user has refused the
     * permission for good.
     */
    private void locateByIp(boolean autoLocate) {
        AnalyticsEvents.logLocalIpStart();
        requestLocationData(new EventHandler<JSONObject>() {
            @Override
            public void handle(ApiError error, JSONObject object) {
                // An empty JSON object is treated like an error, so the caller sees a failure
                // rather than a blank city.
                if (error != null || object == null || object.length() <= 0) {
                    isLocating = false;
                    onLocateFailed(autoLocate);
                } else {
                    // Cleared before parsing, so a parse failure or a non-matching city still
                    // leaves locating free to restart.
                    isLocating = false;
                    try {
                        CityEntry city = new CityParser().parseCity(object);
                        // Both the name and a match in cityList are required; for example "Oslo"
                        // found against an entry named "OSLO" is applied, while a name absent from
                        // the list goes to onLocateFailed.
                        if (!TextUtils.isEmpty(city.cityName) && isCityMatched(city.cityName)) {
                            logLocatedIpCity(city.cityName);
                            applyLocation(city, autoLocate);
                        } else {
                            onLocateFailed(autoLocate);
                        }
                    } catch (Exception ex) {
                        // Any exception while parsing or matching ends in the same failure path as
                        // a failed request.
                        ex.printStackTrace();
                        onLocateFailed(autoLocate);
                    }

                }
            }

        });
    }

    /**
     * Auto mode only displays the city; manual mode records it and uploads it, and the view is
     * then updated through the upload's answer.
     */
    private void applyLocation(CityEntry city, boolean autoLocate) {
        if (city != null) {
            if (autoLocate) {
                if(getView() != null){
                    ((LocalNewsView) getView()).showCityInfo(city);
                }

            } else {
                // Stored as id and name joined by a comma, e.g. id "12" and name "Oslo" give
                // "12,Oslo".
                AutoLocationManager.getInstance().setLocationStatus(city.cityId + "," + city.cityName);
                // No progress dialog here, and since uploadLocationCity checks the network only
                // when showing progress, the request is sent even when offline.
                uploadLocationCity(city.cityId, city.cityName, false);
            }
        }
    }

    /**
     * Shows the empty state in both modes; manual mode additionally posts a navigation event and
     * stores the failure status.
     */
    private void onLocateFailed(boolean autoLocate) {
        if(getView() != null){
            ((LocalNewsView) getView()).showNoData();
        }

        FlurryAgent.logEvent("Locate_failed");
        AnalyticsEvents.logEvent("Locate_failed");

        if (!autoLocate) {
            NavigationState state = new NavigationState();
            state.type = 2;
            state.requestCode = 1;
            EventBus.getDefault().post(state);

            AutoLocationManager.getInstance().setLocationStatus("_auto_location_failed");
        }
    }

    /**
     * Counts as gone when no activity was recorded, it was collected, or it is finishing.
     */
    private boolean isActivityGone() {
        return activityRef == null || activityRef.get() == null || ((Activity)activityRef.get()).isFinishing();
    }

    /**
     * Raw list of CityEntry, filled by fetchCities or fetchCitiesAndLocation and read by
     * isCityMatched; while null no city can match.
     */
    private List cityList;

    /**
     * Compares the name case-insensitively with both the id and the name of each entry; when
     * several entries match, the last one wins.
     */
    private boolean isCityMatched(String city) {
        String matchedId = "";
        String matchedName = "";

        if (cityList != null) {
            String lowerCity = city.toLowerCase();
            for (Object item : cityList) {
                CityEntry cityItem = (CityEntry) item;
                if (lowerCity.equals(cityItem.cityId.toLowerCase()) ||
                        lowerCity.equals(cityItem.cityName.toLowerCase())) {
                    matchedId = cityItem.cityId;
                    matchedName = cityItem.cityName;
                }
            }
        }

        // Logged only when nothing matched, with the city as received.
        if (TextUtils.isEmpty(matchedName) && TextUtils.isEmpty(matchedId)) {
            Map params = new HashMap();
            params.put("city", city);
            FlurryAgent.logEvent("city_not_match", params);
        }

        // Success is decided by the matched id alone.
        return !TextUtils.isEmpty(matchedId);
    }

    /**
     * Announces a city change with request code 3 to EventBus subscribers.
     */
    private void postCityChanged() {
        NavigationState event = new NavigationState();
        event.requestCode = 3;
        EventBus.getDefault().post(event);
    }

    /**
     * Returns null when the stored update time is 0, which is what saveWeather(null) writes, so a
     * cleared cache reads back as no weather.
     */
    private WeatherInfo loadCachedWeather() {
        WeatherInfo weather = null;

        long updateTime = WeatherPrefs.getInstance().getUpdateTime();
        if (updateTime != 0) {
            weather = new WeatherInfo();
            weather.updateTime = updateTime;
            weather.code = WeatherPrefs.getInstance().getCode();
            weather.normalizedCode = WeatherPrefs.getInstance().getRawCode();
            weather.weatherPage = WeatherPrefs.getInstance().getPage();
            weather.temp = WeatherPrefs.getInstance().getTemp();
            weather.high = WeatherPrefs.getInstance().getHighTemp();
            weather.low = WeatherPrefs.getInstance().getLowTemp();
        }

        return weather;
    }

    @Override
    public void attach(Context context, LocalNewsView view) {
        // greenrobot EventBus throws when the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.attach(context, view);
    }

    @Override
    public void detach() {
        // Unregistering first stops activity results from reaching a locator that is about to
        // stop.
        EventBus.getDefault().unregister(this);
        if (locator != null) {
            locator.stop();
        }

        activityRef = null;
        // Drops the pending permission callback so a late result does not reach this detached
        // presenter.
        PermissionManager.getInstance().clearCallback();
        super.detach();
    }

    /**
     * Shows the cached list at once, then replaces it with the network list. A failed request
     * keeps and shows the list already held.
     */
    public void fetchCities(final Activity activity) {
        activityRef = new WeakReference(activity);

        // Load the cached data first.
        CityJsonCache.loadCities(new ResultCallback() {
            @Override
            public void onResult(Object data) {
                List cacheResult = (List) data;
                // An empty cache or a missing view leaves cityList unchanged and shows nothing.
                if (CollectionUtils.isNotEmpty(cacheResult) && getView() != null) {
                    cityList = cacheResult;
                    ((LocalNewsView) getView()).showCityList(false, cacheResult);
                }
            }

        });

        // Then load latest data.
        dataService.getCities(new EventHandler<List>() {
            @Override
            public void handle(ApiError error, List cities) {
                // On error the earlier list is kept; the view is still told the network answer
                // arrived, possibly with a null list when no cache loaded either.
                if (error == null && cities != null) {
                    cityList = cities;
                }
                if(getView() != null){
                    ((LocalNewsView) getView()).showCityList(true, cityList);
                }
            }

        });
    }

    /**
     * Loads the city list and then locates in manual mode, so the city found is uploaded; locating
     * waits for a list because IP matching needs cityList.
     */
    public void fetchCitiesAndLocation(final Activity activity) {
        activityRef = new WeakReference(activity);

        // Load the cached data first.
        CityJsonCache.loadCities(new ResultCallback() {
            @Override
            public void onResult(Object data) {
                List cacheResult = (List) data;
                // An empty cache starts nothing; the network answer then starts locating.
                if (!CollectionUtils.isNullOrEmpty(cacheResult)) {
                    cityList = cacheResult;
                    startLocating(activity, false);
                }
            }

        });

        // Then load latest data.
        dataService.getCities(new EventHandler<List>() {
            @Override
            public void handle(ApiError error, List cities) {
                if (error == null && cities != null) {
                    cityList = cities;
                }
                // Runs even on error; if a locate started from the cache is still running this
                // returns early, and if it has already finished a second locate runs.
                startLocating(activity, false);
            }

        });
    }

    /**
     * Shows null when nothing is cached.
     */
    public void fetchWeatherFromCache() {
        if(getView() != null){
            WeatherInfo weather = loadCachedWeather();
            ((LocalNewsView) getView()).showWeather(weather);
        }

    }

    /**
     * Weather is requested only when both lat and lng are stored. Without them, auto mode geocodes
     * the saved city name. Nothing happens when offline. An answer that arrives after the stored
     * lat has changed (a city picked meanwhile) belongs to the old city and is dropped.
     */
    public void fetchWeather(boolean autoLocate) {
        if (DeviceUtils.isNetworkConnected(getContext())) {
            String lat = WeatherPrefs.getInstance().getCityLat();
            String lng = WeatherPrefs.getInstance().getCityLng();
            String locationId = WeatherPrefs.getInstance().getLocationId();
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                // The lat read here is captured by the callback for the staleness check below.
                dataService.getWeather(lat, lng, locationId, new EventHandler<WeatherInfo>() {
                    @Override
                    public void handle(ApiError error, WeatherInfo weather) {
                        if(getView() != null && lat.equals(WeatherPrefs.getInstance().getCityLat())){
                            ((LocalNewsView) getView()).showWeather(weather);
                        }
                    }

                });

            } else if (autoLocate) {
                String cachedCity = AutoLocationManager.getInstance().getCityName();
                if (!TextUtils.isEmpty(cachedCity)) {
                    fetchLatLng(cachedCity);
                }
            }
        }
    }

    /**
     * The answer string is passed to the view whether or not the request failed.
     */
    public void fetchLatLng(String city) {
        dataService.geocodeAddress(city, new EventHandler<String>() {
            @Override
            public void handle(ApiError error, String message) {
                if(getView() != null){
                    ((LocalNewsView) getView()).showMessage(message);
                }
            }

        });
    }

    /**
     * EventBus calls this on the main thread for each posted NavigationState; only type 5 is
     * handled, forwarding an activity result to the locator, and it is ignored before a locator
     * exists.
     */
    public void onEventMainThread(NavigationState state) {
        switch (state.type) {
            case 5:
                if (locator != null) {
                    locator.onActivityResult(state.resultCode, state.flags, state.intent);
                }
            break;
        }
    }

    /**
     * These coordinates are what fetchWeather needs before it requests anything.
     */
    public void saveLocationInfo(String lat, String lng) {
        WeatherPrefs.getInstance().setCityLat(lat);
        WeatherPrefs.getInstance().setCityLng(lng);
    }

    /**
     * Null clears every weather field including the coordinates; a non-null value leaves lat and
     * lng untouched, as those come only from saveLocationInfo.
     */
    public void saveWeather(WeatherInfo weather) {
        if (weather == null) {
            WeatherPrefs.getInstance().setCityLat("");
            WeatherPrefs.getInstance().setCityLng("");
            WeatherPrefs.getInstance().setLocationId("");
            WeatherPrefs.getInstance().setUpdateTime(0L);
            WeatherPrefs.getInstance().setCode("");
            WeatherPrefs.getInstance().setRawCode("");
            WeatherPrefs.getInstance().setPage("");
            WeatherPrefs.getInstance().setTemp(0);
            WeatherPrefs.getInstance().setHighTemp(0);
            WeatherPrefs.getInstance().setLowTemp(0);
        } else {
            // Stored as text and passed back as locationId in fetchWeather.
            WeatherPrefs.getInstance().setLocationId(String.valueOf(weather.lid));
            WeatherPrefs.getInstance().setUpdateTime(weather.updateTime);
            WeatherPrefs.getInstance().setCode(weather.code);
            WeatherPrefs.getInstance().setRawCode(weather.normalizedCode);
            WeatherPrefs.getInstance().setPage(weather.weatherPage);
            WeatherPrefs.getInstance().setTemp(weather.temp);
            WeatherPrefs.getInstance().setHighTemp(weather.high);
            WeatherPrefs.getInstance().setLowTemp(weather.low);
        }
    }

    /**
     * Returns this so it can be chained onto construction; affects later uploads only.
     */
    public LocationPresenter setAutoLocated(boolean autoLocated) {
        this.autoLocated = autoLocated;
        return this;
    }

    /**
     * Returns without effect while a locate is running or when no activity is given.
     */
    public void startLocating(Activity activity, boolean autoLocate) {
        if (isLocating || activity == null) {
            return;
        }

        // Permission has been granted. Start LocationFinder directly.
        if (!PermissionUtils.needsLocationPermissionPrompt(activity)) {
            locateWithActivity(activity, autoLocate);
            return;
        }

        // Request permission.
        pendingAutoLocate = autoLocate;
        // The mode is kept in pendingAutoLocate because the permission answer arrives separately
        // and carries no such flag.
        PermissionUtils.requestLocationPermissions(activity,
                REQUEST_PERMISSION_LOCATION,
                this);
    }


    /**
     * Kept so that a further denial while this dialog is showing is ignored.
     */
    private NoticeDialog permissionDialog;

    /**
     * Holds the rationale answer: false means the system will not prompt again.
     */
    private boolean permissionDenied = false;

    private boolean pendingAutoLocate = false;

    @Override
    public void onRequestPermissionsResults(int code, String[] permissions, int[] results) {
        // Below Android M permissions are granted at install, so no runtime answer is handled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        switch (code) {
            case REQUEST_PERMISSION_LOCATION: {
                // An empty results array throws at results[0]; the catch below absorbs it, and any
                // other failure in this block.
                try {
                    // Permission granted. We can proceed.
                    if (results[0] == PackageManager.PERMISSION_GRANTED) {
                        AnalyticsEvents.logEvent("p_gps_grant");

                        if (getContext() instanceof Activity) {
                            // Re-enters startLocating; isLocating is still false and the
                            // permission is now held, so LocationFinder starts directly.
                            startLocating((Activity) getContext(), pendingAutoLocate);
                        }
                    } else {
                        if (permissionDialog != null && permissionDialog.isShowing()) {
                            return;
                        }

                        // Asks whether the system would still show a rationale for the first
                        // requested permission.
                        permissionDenied = PermissionUtils.shouldShowRationale(getContext(), permissions[0]);
                        if(!permissionDenied) {
                            AnalyticsEvents.logEvent("p_gps_denied_n");
                            //如果是 never ask 那么就直接 ip定位
                            PermissionConfig.getInstance().setGpsPermission();
                            // Goes straight to the IP lookup in manual mode, so a matched city is
                            // uploaded.
                            locateByIp(false);
                            return;
                        }

                        // Permission denied; explain why it is needed and let the user retry.
                        permissionDialog = PermissionUtils.buildConfirmDialog(getContext(),
                                getString(R.string.fi),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (getContext() instanceof Activity) {
                                            // The retry always uses manual mode, whatever mode was
                                            // pending.
                                            startLocating((Activity) getContext(), false);
                                        }
                                    }
                                });
                        permissionDialog.show();
                        AnalyticsEvents.logEvent("p_gps_denied");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Sends the chosen city to the server; with showProgress a dialog covers the request and an
     * offline device only gets a toast.
     */
    public void uploadLocationCity(final String cityId, final String cityName, final boolean showProgress) {
        // Without showProgress the request goes out even when offline.
        if (!hasNetwork() && showProgress) {
            ToastUtils.showShortToast(getContext(), R.string.eu);
            return;
        }

        final Context context = getContext();
        ProgressDialog progressDialog = null;
        // A progress dialog needs an Activity context, so other contexts get none.
        if (context != null && context instanceof Activity) {
            progressDialog = new ProgressDialog(context);
        }
        final ProgressDialog dialog = progressDialog;
        // Not shown over a finishing activity, which would fail to display it.
        if (dialog != null && showProgress && !((Activity) context).isFinishing()) {
            dialog.show();
        }

        // The autoLocated field, not the mode of the locate, is what the server receives.
        dataService.updateCity(cityId, cityName, autoLocated, new EventHandler<Boolean>() {
            @Override
            public void handle(ApiError error, Boolean data) {
                if (showProgress && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Success needs no error and a body of TRUE; a false or null body takes the
                // failure branch and stops the loading state.
                if (error == null && data != null && data) {
                    handleUpdateSuccess(data);
                } else {
                    if(getView() != null){
                        ((LocalNewsView) getView()).setLoading(false);
                    }
                }
            }

            // Marks the city as set, stores and broadcasts it in auto-located mode, then notifies
            // listeners.
            private void handleUpdateSuccess(Boolean success) {
                // Remember that the city has been set.
                AutoLocationManager.getInstance().setLocationStatus("_auto_location_aleady");

                if (autoLocated) {
                    AutoLocationManager.getInstance().setCityKey(cityId);
                    AutoLocationManager.getInstance().setCityName(cityName);

                    AnalyticsEvents.logEvent("auto_located_in_foru");

                    LocalNewsViewHolder.broadcastCity(cityId, cityName, true);
                }

                // The change event is posted only while a view is attached; setLoading receives
                // true, the only value reaching this method.
                if (getView() != null) {
                    // Notify listeners that the city changed.
                    postCityChanged();
                    ((LocalNewsView) getView()).setLoading(success);
                }
            }

        });
    }

    /**
     * Records a successful IP match with both analytics services.
     */
    private void logLocatedIpCity(String city) {
        Map params = new HashMap();
        params.put("city", city);
        FlurryAgent.logEvent("located_ip_city", params);

        AnalyticsEvents.logLocalIpDone(city);
    }

    /**
     * Skipped when the activity is gone, since the language id is read from it, or when the city
     * is empty.
     */
    private void logChooseCity(String city) {
        if (isActivityGone() || TextUtils.isEmpty(city)) {
            return;
        }

        // The event name carries the language id, e.g. "choose_city_" followed by that id.
        String tag = "choose_city_" + LanguageManager.getInstance().getLanguageId((Context) activityRef.get());
        Map params = new HashMap();
        params.put("city", city.toLowerCase());
        FlurryAgent.logEvent(tag, params);
    }

    /**
     * Records the city found by the GPS path.
     */
    private void logLocatedCity(String city) {
        Map params = new HashMap();
        params.put("city", city);
        FlurryAgent.logEvent("located_city", params);

        AnalyticsEvents.logLocalCityName(city);
    }

}
