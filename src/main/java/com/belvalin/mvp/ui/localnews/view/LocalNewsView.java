/*
 * Declares what a local-news screen can be asked to display through the MvpView contract: weather,
 * the city's details, short messages, a city list with an optional header, a loading state and an
 * empty state.
 */
package com.belvalin.mvp.ui.localnews.view;

import com.belvalin.mvp.ui.localnews.CityEntry;
import com.belvalin.mvp.ui.localnews.WeatherInfo;
import com.simple.mvp.MvpView;

import java.util.List;

public interface LocalNewsView extends MvpView {


    /**
     * 显示天气信息
     */
    void showWeather(WeatherInfo weatherInfo);

    /**
     * 显示城市信息
     */
    void showCityInfo(CityEntry entry);

    /**
     * 信息
     */
    void showMessage(String message);

    /**
     * 显示城市列表
     *
     * @param header   是否需要展示headers
     */
    void showCityList(boolean header, List<CityEntry> entities);

    /**
     * 设置是否加载中...
     *
     * @param loading true 表示要显示加载中， false表示要加载完成了
     */
    void setLoading(boolean loading);

    void showNoData();
}
