/*
 * Hosts a city-selection fragment inside the shared search screen and sends search input to it:
 * both a submitted keyword and each text change filter the city list, and clearing hides the
 * results. createFragment builds the fragment once and reuses it, so the other callbacks need it
 * to have run first. Activity results are rebroadcast on EventBus as NavigationState events.
 */
package com.belvalin.mvp.ui.localnews;

import android.app.Fragment;
import android.content.Intent;

import com.belvalin.event.NavigationState;
import com.belvalin.mvp.ui.search.BaseSearchActivity;
import com.belvalin.mvp.ui.search.fragment.SelectCityFragment;

import de.greenrobot.event.EventBus;

public class SelectCityActivity extends BaseSearchActivity {

    SelectCityFragment cityFragment;

    @Override
    protected void searchKeyword(String keyword) {
        cityFragment.filterCities(keyword);
    }

    @Override
    protected void onQueryTextChanged(String newText) {
        cityFragment.filterCities(newText);
    }

    @Override
    protected void cancelSearch() {
        // do nothing.
    }

    @Override
    protected Fragment createFragment() {
        if (cityFragment == null) {
            cityFragment = SelectCityFragment.newInstance(1);
        }
        return cityFragment;
    }

    @Override
    protected void clearResults() {
        cityFragment.hideSearchResults();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners on EventBus receive the request code, result code and data unchanged.
        EventBus.getDefault().post(new NavigationState(requestCode, resultCode, data));
    }

}
