/*
 * A news-list card offering local news by location. It is the LocalNewsView for a
 * LocationPresenter created in its constructor, and it shows either a located city or a failure
 * prompt, chosen on each bind from the NavigationState in the inherited clickCallback. Taps upload
 * the city, post a code 4 NavigationState to locate or choose a city, or fade the card out and
 * post code 3. When the presenter reports loading, the city is saved in AutoLocationManager and
 * broadcast. The located flag and the stored city name and key are shared by the click handlers
 * and setLoading.
 */
package com.belvalin.ui.viewholder.local;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.belvalin.analytics.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.event.NavigationState;
import com.belvalin.listener.ClickListener;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.localnews.CityEntry;
import com.belvalin.mvp.ui.localnews.WeatherInfo;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.utils.helper.AutoLocationManager;

import java.util.List;

import de.greenrobot.event.EventBus;

public class LocalNewsViewHolder extends NewsItemHolder implements LocalNewsView {

    private TextView locateButton;
    private TextView cityText;
    /**
     * Set true by showLocatedCity and false by a failure event; both the button and the city text
     * switch behaviour on it.
     */
    private boolean located;
    /**
     * Per-instance guard, so the tips-shown event is logged once per holder however often it is
     * rebound.
     */
    private boolean tipsShown = false;

    private String locatedCity;
    private String locatedCityKey;

    private LocationPresenter locationPresenter;

    public LocalNewsViewHolder(View itemView) {
        super(itemView);
        bindClicks(itemView);
        // The presenter is attached with this holder as its view, so presenter callbacks such as
        // setLoading arrive here.
        locationPresenter = new LocationPresenter();
        locationPresenter.attach(getContext(), this);
    }

    /**
     * Posts a request to locate again or to choose the city.
     */
    private void postLocateEvent() {
        NavigationState state = new NavigationState();
        state.requestCode = 4;
        EventBus.getDefault().post(state);
    }

    private void playHideAnimation() {
        // Fades the whole card from opaque to transparent over 300 ms; the removal event and the
        // status change wait until the fade ends.
        ObjectAnimator anim = ObjectAnimator.ofFloat(itemView, "alpha", 1, 0);
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                NavigationState state = new NavigationState();
                state.requestCode = 3;
                EventBus.getDefault().post(state);
                AutoLocationManager.getInstance().setLocationStatus("_auto_location_aleady");
            }
        });
        anim.start();
    }

    /**
     * Broadcasts the city key, the name and whether it was auto-located to receivers of
     * "com.belvalin.city".
     */
    public static void broadcastCity(String key, String name, boolean auto) {
        Intent intent  = new Intent("com.belvalin.city");
        intent.putExtra("city_key", key);
        intent.putExtra("city_name", name);
        intent.putExtra("auto_located", auto);
        // Sent through the application instance, so it does not depend on which activity hosts the
        // card.
        BelvaLinApp.getInstance().sendBroadcast(intent);
    }

    private void bindClicks(View v) {
        locateButton = (TextView) v.findViewById(R.id.ll);
        cityText = (TextView) v.findViewById(R.id.lm);
        v.findViewById(R.id.ln).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playHideAnimation();
            }
        });
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a known city this button asks to locate again or choose a city; without one
                // it dismisses the card.
                if(located) {
                    AnalyticsEvents.logEventOnly("Local_set_location");
                    postLocateEvent();
                } else {
                    AnalyticsEvents.logEventOnly("Local_remove_local");
                    playHideAnimation();
                }
            }
        });
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a located city, tapping the text uploads its key and name through the
                // presenter; without one it sends the user to locate or choose.
                if(located) {
                    locationPresenter.uploadLocationCity(locatedCityKey, locatedCity, true);
                    AnalyticsEvents.logEventOnly("Local_upload_city");
                } else {
                    postLocateEvent();
                    AnalyticsEvents.logEventOnly("Local_to_choose");
                }
            }
        });
    }

    /**
     * Only request code 2 is handled. Type 1 carries a located city, with subtitle as the name and
     * title as the key. Type 2 marks a failed lookup. Any other code or type leaves the views
     * unchanged.
     */
    private void handleLocationEvent(NavigationState state) {
        if (state.requestCode == 2) {
            if(state.type == 1) {
                showLocatedCity(state.subtitle, state.title);
            } else if(state.type == 2) {
                // On failure the button and city text switch to their failure strings and
                // background, and located is cleared so later taps take the locate-or-choose path.
                locateButton.setText(R.string.bx);
                locateButton.setBackgroundResource(R.drawable.dz);
                cityText.setText(R.string.by);
                located = false;
                AnalyticsEvents.logEventOnly("Local_get_location_failed");
            }
        }
    }

    @Override
    public void bind(int position, NewsItem data) {
        super.bind(position, data);
        // Applies the location state carried in the inherited clickCallback on every bind, so a
        // recycled card reflects it.
        handleLocationEvent(clickCallback);

        if(!tipsShown) {
            tipsShown = true;
            AnalyticsEvents.logEventOnly("Local_tips_show");
        }
    }

    @Override
    public void bindClick(NewsItem data, ClickListener listener) {
        // nothing todo
    }

    @Override
    public void showWeather(WeatherInfo info) {
        // nothing todo
    }

    @Override
    public void showCityInfo(CityEntry info) {
        // nothing todo
    }

    @Override
    public void showMessage(String msg) {
        // nothing todo
    }

    /**
     * Stores the name and key for a later upload and switches both views to their located
     * behaviour.
     */
    public void showLocatedCity(String name, String key) {
        locatedCity = name;
        locatedCityKey = key;

        locateButton.setText(R.string.gm);
        cityText.setText(locatedCity);
        located = true;
        AnalyticsEvents.logEventOnly("Local_get_location");
    }

    @Override
    public void showCityList(boolean fromSelect, List list) {
        // nothing todo
    }

    @Override
    public void setLoading(boolean loading) {
        // Only the start of loading saves the city: it is stored in AutoLocationManager and
        // broadcast as not auto-located, then a code 4 event is posted 100 ms later through the
        // button's view on the UI thread.
        if(loading) {
            AutoLocationManager.getInstance().setCityName(locatedCity);
            AutoLocationManager.getInstance().setCityKey(locatedCityKey);
            broadcastCity(locatedCityKey, locatedCity, false);
            locateButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postLocateEvent();
                }
            }, 100);
        }

        // Logs both start and end, for example "Local_upload_true" when loading begins.
        AnalyticsEvents.logEventOnly("Local_upload_" + String.valueOf(loading));
    }

    @Override
    public void showNoData() {
        // nothing todo
    }
}
