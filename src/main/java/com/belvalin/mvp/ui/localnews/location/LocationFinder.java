/*
 * Finds the device's position once and turns it into a CityEntry for WeatherCallback. start
 * returns early if the activity is gone or the client is already connected, and reports null if
 * fine-location permission is missing; otherwise it builds a Google API client with this object as
 * its listeners. onConnected checks location settings: SUCCESS starts updates, while
 * RESOLUTION_REQUIRED shows the system dialog with request code 1, whose outcome the host activity
 * must pass to onActivityResult. The first non-null fix stops updates and is reverse-geocoded, and
 * the resulting address is sent to LocationApi.updateOriginCity, whose CityEntry goes to the
 * callback. stop tears this down and clears the activity reference, after which start returns
 * early.
 */
package com.belvalin.mvp.ui.localnews.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.ui.localnews.CityEntry;
import com.belvalin.network.ApiError;
import com.belvalin.api.LocationApi;

import java.lang.ref.WeakReference;

/**
 * <pre>
 *     1. 请求经纬度
 *     2. 将经纬度转换成城市
 *     3. 发送到服务器, 获取天气信息
 *
 *     start->
 *          检查权限
 *          是否有权限 -> （打开google api)-> 连接成功 -> 发起请求设置(LocationSettingsRequest)
 *          没有权限->返回空
 *
 *     可以有多种情况
 *          1. 已经打开， 连接成功 -> 成功
 *          2. 没有打开， 连接成功 -> 询问设置（到用户选择）
 *          3. 没有连接上 -> 失败
 *
 *
 * </pre>
 */
public class LocationFinder implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * 最后定位到的位置
     */
    private Location lastLocation;

    /**
     * 请求位置时用到的.
     */
    private LocationRequest locationRequest = new LocationRequest();

    /**
     * 维持手机状态需要用到的客户段
     */
    private GoogleApiClient apiClient;

    /**
     * Used only for the 40-second update timeout; stop() removes anything still pending on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so this finder does not keep the activity alive; most entry points return early
     * through isActivityGone once it has been collected or cleared by stop().
     */
    private WeakReference activityRef;

    /**
     * May be unset; each call site checks for null. It receives null when permission is missing or
     * the user declines the settings dialog.
     */
    private WeatherCallback callback;
    /**
     * Set only when the user declines the settings dialog and never reset; after that,
     * handleResolution shows no further dialog.
     */
    private boolean cancelled = false;

    public LocationFinder(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }


    /**
     * 打开GPS
     *
     * @param status
     */
    private void handleResolution(Status status) {
        if (isActivityGone() || cancelled) {
            return;
        }

        try {
            // Request code 1 must match the case in onActivityResult. If this throws, the
            // exception is only printed and the callback never fires.
            status.startResolutionForResult((Activity) activityRef.get(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is empty, so every logMessage call in this class has no effect.
     */
    private void logMessage(final String message) {
    }

    /**
     * 是否有定位权限
     */
    private boolean hasLocationPermission() {
        String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
        // start calls this only after confirming the activity reference is still set.
        int result = ContextCompat.checkSelfPermission((Context) activityRef.get(), locationPermission);

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 打开定位设置
     */
    private void requestLocationSettings() {
        LocationSettingsRequest.Builder requestBuilder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        LocationServices.d
                .checkLocationSettings(apiClient, requestBuilder.a())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.a();
                // Any value other than the two handled cases is ignored, so location updates never
                // start and the callback is never called.
                switch (status.f()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // location not enabled and has permission,
                        handleResolution(status);
                        break;
                    case LocationSettingsStatusCodes.SUCCESS:
                        // already enabled
                        startLocationUpdates();
                        break;
                }
            }
        });
    }

    /**
     * 开始获取位置
     */
    private void startLocationUpdates() {
        // Same condition as isConnected(); when it is false, nothing starts and no callback fires.
        if (apiClient != null && apiClient.d()) {
            logMessage("start request location ...");
            AnalyticsEvents.logLocalGpsStart();
            LocationServices.b.requestLocationUpdates(apiClient, locationRequest, this);
            //如果一直没有处理的话， 需要取消定位这货
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocationServices.b.removeLocationUpdates(apiClient, LocationFinder.this);
                }
            }, 40_000);
        }
    }

    /**
     * 根据位置解析城市信息
     */
    private void reverseGeocode() {
        // The task captures lastLocation at call time. If it yields null, because there is no
        // location or geocoding failed, that null is still passed to updateOriginCity.
        new ReverseGeocodeTask(lastLocation) {
            protected void handleAddress(Address address) {
                if (isActivityGone()) {
                    return;
                }
                // The error argument is ignored, and data is forwarded to the callback as is, so
                // the callback may receive null.
                new LocationApi().updateOriginCity(address, new EventHandler<CityEntry>() {
                    @Override
                    public void handle(ApiError error, CityEntry data) {
                        if (callback != null) {
                            callback.onWeatherLoaded(data);
                        }
                    }
                });
            }

            @Override
            protected void onPostExecute(Address address) {
                // onPostExecute runs on the main thread, so the activity check and the API request
                // start from there.
                handleAddress(address);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * 是否连接上定位api
     */
    private boolean isConnected() {
        return apiClient != null && apiClient.d();
    }

    /**
     * 传入的activity是否已被回收
     */
    private boolean isActivityGone() {
        return activityRef.get() == null;
    }

    /**
     * The guards make repeated calls no-ops while connected. The callback must be set before this
     * call to receive the null result for missing permission.
     */
    public void start() {
        if (isActivityGone() || isConnected()) {
            return;
        }
        if (!hasLocationPermission()) {
            if (callback != null) {
                callback.onWeatherLoaded(null);
            }
            return;
        }

        // 构建位置请求api
        apiClient = new GoogleApiClient.Builder(((Activity) activityRef.get()).getApplicationContext())
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(LocationServices.a)
                .b();

        // 连接
        apiClient.b();

        // 设置 请求位置的信息
        locationRequest.a(10_000L);
        locationRequest.b(5000L);
        locationRequest.a(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnectionSuspended(int i) {
        logMessage("onConnectionSuspended");
    }

    /**
     * The host activity must forward its own onActivityResult here. Only request code 1 is
     * handled, and result codes other than OK and CANCELED are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isActivityGone()) {
            return;
        }
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        logMessage("Location enabled by user!");
                        // start location process
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        logMessage("Location not enabled, user cancelled.");
                        cancelled = true;
                        if (callback != null) {
                            callback.onWeatherLoaded(null);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // This also overwrites the location read in onConnected, so only a fix delivered here is
        // geocoded. Removing updates after the first non-null fix keeps the lookup to a single
        // shot.
        lastLocation = location;
        if (lastLocation != null) {
            AnalyticsEvents.logLocalGpsDone();
            FlurryAgent.logEvent("get_location");
            logMessage("change location to : " + lastLocation);
            reverseGeocode();
            LocationServices.b.removeLocationUpdates(apiClient, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The value stored here is replaced by onLocationChanged before any geocoding uses it.
        lastLocation = LocationServices.b.getLastLocation(apiClient);
        requestLocationSettings();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // It only calls the empty logMessage, so on a connection failure the callback is never
        // called.
        logMessage("onConnectionFailed");
    }

    public void setCallback(WeatherCallback callback) {
        this.callback = callback;
    }

    /**
     * Clearing the handler cancels the pending timeout. Clearing the reference makes
     * isActivityGone true, so a geocode result still in flight is dropped in handleAddress, and
     * later start calls return at once.
     */
    public void stop() {
        if (apiClient != null && apiClient.d()) {
            LocationServices.b.removeLocationUpdates(apiClient, this);
            apiClient.c();
        }
        handler.removeCallbacksAndMessages(null);
        activityRef.clear();
    }

    /**
     * onWeatherLoaded receives the CityEntry from the server, or null when permission is missing,
     * the user cancels the settings dialog, or the request yields no data.
     */
    public interface WeatherCallback {
        void onWeatherLoaded(CityEntry weatherInfo);
    }
}
