/*
 * Loads the city list by registering a CityListener with CityRegistry, then asking CityApi to load
 * cities with a CitiesCallback. Both are bound to this presenter.
 */
package com.belvalin.mvp.ui.localnews.presenter;

import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.localnews.data.CityRegistry;
import com.belvalin.net.api.CityApi;
import com.belvalin.net.api.StoreFactory;

public class SelectCityPresenter extends BasePresenter {

    CityApi cityApi = StoreFactory.cityStore();

    boolean citiesLoaded = false;
    public void fetchCities() {
        CityRegistry.register(new CityListener(this));
        cityApi.loadCities(new CitiesCallback(this));
    }
}
