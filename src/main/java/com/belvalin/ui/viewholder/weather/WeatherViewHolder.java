/*
 * A news-list header showing the user's city status and a weather card. The constructor makes the
 * city area open city selection and the weather area open the weather page, and loads English or
 * Hindi condition text into static Bundles shared by all instances. setWeather shows the card only
 * for data updated under 12 hours ago, filling readings, condition text, update time and an icon
 * positioned by screen width. setCity only switches between the local and not-located labels.
 */
package com.belvalin.ui.viewholder.weather;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.listener.ClickListener;
import com.belvalin.mvp.ui.localnews.SelectCityActivity;
import com.belvalin.mvp.ui.localnews.WeatherInfo;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.main.newslist.utils.time.BaseTimeFormatter;
import com.belvalin.mvp.ui.main.newslist.utils.time.LocalizedTimeFormatter;
import com.belvalin.mvp.ui.viewsource.NewsSourceActivity;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.XmlExtrasReader;
import com.belvalin.utils.helper.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WeatherViewHolder extends NewsItemHolder {

    // city
    private View cityContainer;
    private TextView notLocatedLabel;
    private TextView localLabel;
    /**
     * Passed to the city selector as the "city" extra; setCity changes only the labels and does
     * not update this field.
     */
    private String city = "";

    // weather
    private View weatherContainer;
    private TextView cityNameText;
    private TextView humidityText;
    private TextView airQualityText;
    private TextView temperatureText;
    private TextView extraTextOne;
    private TextView extraTextTwo;
    private ImageView weatherIconView;

    /**
     * Latest data from bindWeather; openWeatherSource reads its weatherPage and does nothing while
     * it is null.
     */
    private WeatherInfo weatherData;

    /**
     * Static, so each new holder overwrites the language for every instance; the two Bundles cache
     * the parsed XML for each language.
     */
    private static String currentLanguage;
    private static Bundle enStrings;
    private static Bundle hiStrings;

    public WeatherViewHolder(View itemView, String city) {
        super(itemView);
        this.city = city;
        // initWeatherViews sets currentLanguage before loadLocalizedStrings reads it; that method
        // dereferences the static language, so the order matters.
        initCityViews();
        initWeatherViews();
    }

    private void initCityViews() {
        cityContainer = findChildView(R.id.n1);
        cityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCitySelect();
            }
        });
        localLabel = (TextView) findChildView(R.id.n2);
        notLocatedLabel = (TextView) findChildView(R.id.n3);
        setCity(city);
    }

    private void initWeatherViews() {
        currentLanguage = LanguageManager.getInstance().getLanguageId(getContext());
        loadLocalizedStrings();
        weatherContainer = findChildView(R.id.n4);
        weatherContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWeatherSource();
            }
        });
        cityNameText = (TextView) findChildView(R.id.n5);
        humidityText = (TextView) findChildView(R.id.n7);
        airQualityText = (TextView) findChildView(R.id.n8);
        temperatureText = (TextView) findChildView(R.id.n_);
        extraTextOne = (TextView) findChildView(R.id.na);
        extraTextTwo = (TextView) findChildView(R.id.nb);
        weatherIconView = (ImageView) findChildView(R.id.n9);
    }

    private void showWeatherView() {
        // Visibility changes only when needed, but the show event is logged on every bind with
        // fresh data.
        if(weatherContainer.getVisibility()!=View.VISIBLE) {
            weatherContainer.setVisibility(View.VISIBLE);
        }
        AnalyticsEvents.logWeatherShow();
    }

    private void hideWeatherView() {
        if(weatherContainer.getVisibility()== View.VISIBLE) {
            weatherContainer.setVisibility(View.GONE);
        }
    }

    private void updateIconLayout() {
        ImageLoader.getInstance().displayImage(buildIconUrl(weatherData.normalizedCode), weatherIconView, ImageOptions.getAvatarOptions());
        Point screenSize = DeviceUtils.getScreenSize(getContext());
        // Offsets the icon by half the screen width minus 30dp, less 60dp. On a 1080 px screen at
        // density 3 that is (1080 - 90) / 2 - 180 = 315 px.
        int iconMargin = (screenSize.x - DeviceUtils.dpToPx(getContext(), 30)) / 2 - DeviceUtils.dpToPx(getContext(), 60);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) weatherIconView.getLayoutParams();
        lp.setMargins(iconMargin, 0, DeviceUtils.dpToPx(getContext(), 6), 0);
        weatherIconView.setLayoutParams(lp);
    }

    private void openWeatherSource() {
        // Opens the page only when one was supplied, logging the click to both Flurry and the
        // app's analytics.
        if(weatherData!=null && !TextUtils.isEmpty(weatherData.weatherPage)) {
            Intent intent = new Intent(getContext(), NewsSourceActivity.class);
            intent.putExtra("url", weatherData.weatherPage);
            getContext().startActivity(intent);

            FlurryAgent.logEvent("click_weather");
            AnalyticsEvents.logWeatherClick();
        }
    }

    private void loadLocalizedStrings() {
        // Each language is parsed only while its Bundle is still null; other languages load
        // nothing, and getLocalizedString then returns an empty string.
        if(currentLanguage.equalsIgnoreCase("en") && enStrings==null) {
            enStrings = XmlExtrasReader.readExtras(getContext().getResources(), R.xml.d);
        } else if(currentLanguage.equalsIgnoreCase("hi") && hiStrings==null) {
            hiStrings = XmlExtrasReader.readExtras(getContext().getResources(), R.xml.e);
        }
    }

    private String buildIconUrl(String iconCode) {
        return "http://cdn.app.example/images/weather/" + iconCode + ".png";
    }

    private void bindWeather(WeatherInfo info) {
        weatherData = info;

        if(weatherData!=null) {
            // updateTime is in seconds and is multiplied by 1000 to match the millisecond clock;
            // an interval of 12 hours or more hides the card.
            long interval = BaseTimeFormatter.hoursBetween(System.currentTimeMillis(),
                    info.updateTime*1000L);
            if(interval<12) {
                temperatureText.setText(formatTemperature(weatherData.temp));
                // formatTemperature is reused for humidity and UV index, so those values also get
                // the degree-Celsius suffix.
                humidityText.setText(formatTemperature(weatherData.humidity));
                airQualityText.setText(formatTemperature(weatherData.uvIndex));

                String extra = getLocalizedString(weatherData.normalizedCode);
                if(!TextUtils.isEmpty(extra)) {
                    // A comma splits the condition text over two views, so "Partly cloudy,Windy"
                    // fills both; without a comma the second view is hidden. An empty result
                    // leaves the previous text in place.
                    if(extra.contains(",")) {
                        String[] subs = extra.split(",");
                        extraTextOne.setText(subs[0]);
                        extraTextTwo.setText(subs[1]);
                        extraTextTwo.setVisibility(View.VISIBLE);
                    } else {
                        extraTextOne.setText(extra);
                        extraTextTwo.setVisibility(View.GONE);
                    }
                }

                String timeFormat = LocalizedTimeFormatter.getInstance().formatTimestamp(weatherData.updateTime);
                if(!TextUtils.isEmpty(timeFormat)) {
                    // The update time is appended after a colon to a localized label.
                    cityNameText.setText(getContext().getString(R.string.hu) + ":" + timeFormat);
                }

                updateIconLayout();
                showWeatherView();
            } else {
                hideWeatherView();
            }
        }
    }

    private String getLocalizedString(String key) {
        if(currentLanguage.equalsIgnoreCase("en") && enStrings!=null) {
            return enStrings.getString(key);
        } else if(currentLanguage.equalsIgnoreCase("hi") && hiStrings!=null) {
            return hiStrings.getString(key);
        } else {
            return "";
        }
    }

    private String formatTemperature(int tem) {
        // Integer values only, so 31 becomes "31℃"; String.format uses the default locale.
        return String.format("%d℃", tem);
    }

    @Override
    public void bind(int position, NewsItem data) {
        // nothing todo
    }

    public void setWeather(WeatherInfo info) {
        if(info==null) {
            hideWeatherView();
        } else {
            bindWeather(info);
        }
    }

    public void setCity(String city) {
        // An empty city, or one whose lower-case form equals the R.string.dx text, shows the
        // not-located label.
        if (TextUtils.isEmpty(city) || city.toLowerCase().equals(getContext().getString(R.string.dx))) {
            localLabel.setVisibility(View.GONE);
            notLocatedLabel.setVisibility(View.VISIBLE);
        } else {
            localLabel.setVisibility(View.VISIBLE);
            notLocatedLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleClick(NewsItem data, ClickListener listener) {
    }

    public void openCitySelect() {
        // Without a network connection only a toast appears; otherwise SelectCityActivity opens
        // with the city given to the constructor.
        if(!DeviceUtils.isNetworkConnected(getContext())) {
            ToastUtils.showShortToast(getContext(), R.string.eu);
        } else {
            Intent intent = new Intent(getContext(), SelectCityActivity.class);
            intent.putExtra("city", city);
            getContext().startActivity(intent);
        }
    }
}
