/*
 * Hosts the favorite-news screen. It supplies a fixed layout, sets the title once views are ready,
 * and adds a new FavoriteNewsFragment when data is ready.
 */
package com.belvalin.mvp.ui.favorite;

import android.os.Bundle;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;

public class FavoriteNewsActivity extends BaseActionBarActivity {

    FavoriteNewsFragment fragment;

    @Override protected int getLayoutId() {
        return R.layout.a7;
    }

    @Override protected void onViewsReady() {
        super.onViewsReady();
        TextView titleView = findViewByIdAndCast(R.id.to);
        titleView.setText(R.string.b1);
    }

    // Instance state is deliberately not saved.
    @Override protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDataReady() {
        // Each call creates a new list fragment and adds it to the R.id.ec container in one
        // committed transaction.
        fragment = new FavoriteNewsFragment();
        fragmentManager.beginTransaction().add(R.id.ec, fragment).commit();
    }
}
