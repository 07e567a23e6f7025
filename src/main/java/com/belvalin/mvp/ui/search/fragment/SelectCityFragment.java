/*
 * Shows a city picker: a sorted city list with sticky letter headers and a side letter bar, a live
 * search box that filters the full list, and a row that locates the current city. The presenter
 * created in initViews loads the cities, which arrive through showCityList and are sorted and
 * indexed by buildIndex. The first full list is kept in allCities as the source for filterCities.
 * Tapping a city in either list, or confirming a located one, stores it in selectedCity and asks
 * the presenter to upload it; a later setLoading(true) saves and broadcasts that city and closes
 * the search overlay. fromType 1 hides the bottom bar, centres the side bar and finishes the
 * activity once a city is saved.
 */
package com.belvalin.mvp.ui.search.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sticky.headers.StickyHeadersAdapter;
import com.sticky.headers.StickyHeadersDecoration;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.localnews.CityEntry;
import com.belvalin.mvp.ui.localnews.WeatherInfo;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.newslist.adapter.BaseListAdapter;
import com.belvalin.ui.viewholder.local.LocalNewsViewHolder;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.AutoLocationManager;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.objectlife.sidebar.SideBarTipsView;
import com.objectlife.sidebar.SideBarTouchListener;
import com.objectlife.sidebar.SideBarView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectCityFragment extends Fragment implements TextWatcher, View.OnKeyListener, LocalNewsView, SideBarTouchListener {

    private View bottomBar;
    private EditText searchInput;
    private ImageView clearButton;
    private RecyclerView cityRecyclerView;
    private RecyclerView searchResultRecycler;
    private LinearLayout searchResultLayout;
    private CityIndexAdapter cityIndexAdapter;
    private SearchResultAdapter searchResultAdapter;
    private TextView locateStatusText;
    private TextView locateActionText;
    private SideBarView sideBarView;
    private SideBarTipsView sideBarTipsView;
    private TextView reloadText;
    private LoadingImageView loadingView;
    private LocationPresenter locationPresenter;
    /**
     * Maps each sortKey to the adapter position of the first city with that key; onLetterSelected
     * reads it to jump the list. Keys are only added, never removed, so later calls keep earlier
     * entries.
     */
    private Map cityIndexMap = new HashMap();
    /**
     * Reused buffer for filterCities; cleared at the start of each filter pass before the matches
     * are added.
     */
    private List searchResults = new ArrayList();
    /**
     * Snapshot of the first non-empty full city list; stays null until then, and filterCities does
     * nothing while it is null.
     */
    private List allCities;
    /**
     * The city a confirm tap or a save acts on; set by a list tap, a search-result tap or a
     * location result in showCityInfo.
     */
    private CityEntry selectedCity;
    // 1: a located city can be confirmed, 2: locating can be started again
    private int locateState = 0;
    /**
     * Makes showCityList start automatic locating only on the first list that passes the size
     * check, not on each reload.
     */
    private boolean autoLocateDone = false;
    /**
     * Read from the arguments in initViews; a missing bundle leaves it 0, which takes the
     * bottom-bar layout.
     */
    private int fromType;

    /**
     * Builds the fragment with fromType stored under "from_type" so it survives re-creation
     * through the argument bundle.
     */
    public static SelectCityFragment newInstance(int fromType) {
        SelectCityFragment fragment = new SelectCityFragment();
        Bundle args = new Bundle();
        args.putInt("from_type", fromType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds all views and listeners and creates the presenter, so it must run before
     * onViewCreated, which calls locationPresenter.fetchCities.
     */
    private void initViews(View contentView) {
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt("from_type");
        }
        cityRecyclerView = (RecyclerView) contentView.findViewById(R.id.g4);
        sideBarView = (SideBarView) contentView.findViewById(R.id.g5);
        sideBarTipsView = (SideBarTipsView) contentView.findViewById(R.id.g6);
        sideBarView.setOnSideBarTouchListener(this);
        locationPresenter = new LocationPresenter();
        locationPresenter.attach(getActivity(), this);
        reloadText = (TextView) contentView.findViewById(R.id.g8);
        // The reload text appears only in the empty state; tapping it refetches the list and
        // switches back to the loading spinner.
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectCityFragment.this.locationPresenter.fetchCities(SelectCityFragment.this.getActivity());
                SelectCityFragment.this.showLoading();
            }
        });
        loadingView = (LoadingImageView) contentView.findViewById(R.id.g7);
        loadingView.setImageResource(R.drawable.a0);
        bottomBar = contentView.findViewById(R.id.fy);
        searchInput = (EditText) contentView.findViewById(R.id.fz);
        clearButton = (ImageView) contentView.findViewById(R.id.g0);
        searchInput.addTextChangedListener(this);
        searchInput.setOnKeyListener(this);
        locateStatusText = (TextView) contentView.findViewById(R.id.g2);
        locateActionText = (TextView) contentView.findViewById(R.id.g3);
        locateActionText.setVisibility(View.GONE);
        // Behaves by locateState: in state 1 it confirms the located city, in state 2 it locates
        // again; in state 0 a tap does nothing.
        locateActionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SelectCityFragment.this.locateState == 1) {
                    if (SelectCityFragment.this.selectedCity != null) {
                        SelectCityFragment.this.locationPresenter.uploadLocationCity(SelectCityFragment.this.selectedCity.cityId, SelectCityFragment.this.selectedCity.cityName, true);
                    }
                } else if (SelectCityFragment.this.locateState == 2) {
                    // Clears the presenter's in-progress flag before starting again.
                    SelectCityFragment.this.locationPresenter.isLocating = false;
                    SelectCityFragment.this.startLocating();
                }
            }
        });
        searchResultLayout = (LinearLayout) contentView.findViewById(R.id.g9);
        searchResultLayout.setVisibility(View.GONE);
        searchResultRecycler = (RecyclerView) contentView.findViewById(R.id.g_);
        setupAdapters();
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectCityFragment.this.searchInput.setText("");
            }
        });
        // Side bar is 48 dp wide and 350 dp tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(getActivity(), 48.0f), DeviceUtils.dpToPx(getActivity(), 350.0f));
        // Rule 11 is RelativeLayout.ALIGN_PARENT_RIGHT; for parent-alignment verbs any non-zero
        // subject counts as true, so the id passed here works only as that flag.
        params.addRule(11, R.id.g5);
        if (fromType == 1) {
            bottomBar.setVisibility(View.GONE);
            // Rule 15 is CENTER_VERTICAL, centring the bar when there is no bottom bar.
            params.addRule(15, R.id.g5);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            // Rule 12 is ALIGN_PARENT_BOTTOM, with a 20 dp margin below.
            params.addRule(12, R.id.g5);
            params.bottomMargin = DeviceUtils.dpToPx(getActivity(), 20.0f);
        }
        sideBarView.setLayoutParams(params);
    }

    /**
     * Broadcasts the chosen city and hides the keyboard; only with fromType 1 does it also close
     * the hosting activity.
     */
    private void saveCity(String cityName, String cityId) {
        LocalNewsViewHolder.broadcastCity(cityId, cityName, false);
        hideKeyboard();
        if (fromType == 1) {
            getActivity().finish();
        }
    }

    /**
     * Sorts the given list in place, records the first position of each sortKey and loads the list
     * into the search adapter or the main adapter. Example: sorted keys A, A, B give A→0 and B→2.
     * A null or empty list changes nothing.
     */
    private void buildIndex(List cities, boolean isSearch) {
        if (cities != null && cities.size() != 0) {
            // Only the first full list is copied; later reloads still refresh the adapter but
            // leave allCities as it was.
            if (allCities == null && !isSearch) {
                allCities = new ArrayList();
                allCities.addAll(cities);
            }
            // Relies on CityEntry being Comparable; sorting groups equal sortKeys, which the
            // first-position index and the sticky headers depend on.
            Collections.sort(cities);
            List indexList = new ArrayList();
            int index = 0;
            for (CityEntry city : (List<CityEntry>) cities) {
                if (!cityIndexMap.containsKey(city.sortKey)) {
                    cityIndexMap.put(city.sortKey, index);
                    indexList.add(city.sortKey);
                }
                index++;
            }
            if (isSearch) {
                searchResultAdapter.clearItems();
                searchResultAdapter.appendItems(cities);
            } else {
                cityIndexAdapter.clearItems();
                cityIndexAdapter.appendItems(cities);
            }
        }
    }

    /**
     * URL-encodes the text as UTF-8 (for example a space becomes "+" and non-ASCII letters become
     * percent escapes); if the charset is rejected, the raw text is returned.
     */
    private String encodeUtf8(String cityName) {
        try {
            return URLEncoder.encode(cityName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return cityName;
        }
    }

    /**
     * Moves to state 2 and makes the action text unclickable until showCityInfo or showNoData
     * makes it clickable again.
     */
    private void startLocating() {
        locateState = 2;
        locateStatusText.setText(R.string.e0);
        locateActionText.setBackgroundResource(R.drawable.dz);
        locateActionText.setClickable(false);
        locationPresenter.startLocating(getActivity(), true);
    }

    private void setupAdapters() {
        cityIndexAdapter = new CityIndexAdapter();
        cityRecyclerView.setAdapter(cityIndexAdapter);
        setupCityList();
        // A tap on a row selects that city and starts the upload; the save itself waits for
        // setLoading(true).
        cityRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (SelectCityFragment.this.cityIndexAdapter != null) {
                    CityEntry cityEntry = SelectCityFragment.this.cityIndexAdapter.getCity(position);
                    SelectCityFragment.this.selectedCity = cityEntry;
                    if (SelectCityFragment.this.selectedCity != null && SelectCityFragment.this.locationPresenter != null) {
                        SelectCityFragment.this.locationPresenter.uploadLocationCity(SelectCityFragment.this.selectedCity.cityId, SelectCityFragment.this.selectedCity.cityName, true);
                    }
                }
            }
        }));
        searchResultAdapter = new SearchResultAdapter();
        searchResultRecycler.setAdapter(searchResultAdapter);
        setupSearchList();
        searchResultRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (SelectCityFragment.this.searchResultAdapter != null) {
                    CityEntry cityEntry = SelectCityFragment.this.searchResultAdapter.getCity(position);
                    SelectCityFragment.this.selectedCity = cityEntry;
                    if (SelectCityFragment.this.selectedCity != null && SelectCityFragment.this.locationPresenter != null) {
                        SelectCityFragment.this.locationPresenter.uploadLocationCity(SelectCityFragment.this.selectedCity.cityId, SelectCityFragment.this.selectedCity.cityName, true);
                    }
                }
            }
        }));
    }

    /**
     * The sticky header decoration takes its header ids and views from cityIndexAdapter.
     */
    private void setupCityList() {
        RecyclerView.LayoutManager layoutManager = new FixedLinearLayoutManager(getActivity(), 1, false);
        cityRecyclerView.setLayoutManager(layoutManager);
        cityRecyclerView.setHasFixedSize(true);
        StickyHeadersDecoration headersDecoration = new StickyHeadersDecoration(cityIndexAdapter);
        cityRecyclerView.addItemDecoration(headersDecoration);
    }

    private void setupSearchList() {
        LinearLayoutManager layoutManager = new FixedLinearLayoutManager(getActivity(), 1, false);
        searchResultRecycler.setLayoutManager(layoutManager);
        searchResultRecycler.setHasFixedSize(true);
    }

    /**
     * Runs on the Enter key: filters with the URL-encoded form of the input rather than the raw
     * text that onTextChanged uses, and ignores empty input.
     */
    private void performSearch() {
        String inputText = searchInput.getText().toString();
        if (!TextUtils.isEmpty(inputText)) {
            String encodedText = encodeUtf8(inputText);
            hideKeyboard();
            filterCities(encodedText);
        }
    }

    private void hideKeyboard() {
        DeviceUtils.hideKeyboard(getActivity());
    }

    /**
     * Empty state: only the reload text stays visible.
     */
    private void showEmptyState() {
        reloadText.setVisibility(View.VISIBLE);
        cityRecyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        reloadText.setVisibility(View.GONE);
        cityRecyclerView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    private void showCityList() {
        loadingView.resetView();
        reloadText.setVisibility(View.GONE);
        cityRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Public and null-guarded because it also runs from a delayed Runnable and from text changes;
     * empties the search adapter and hides the overlay.
     */
    public void hideSearchResults() {
        if (searchResultLayout != null) {
            searchResultLayout.setVisibility(View.GONE);
        }
        if (searchResultAdapter != null) {
            searchResultAdapter.clearItems();
            searchResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showCityInfo(CityEntry city) {
        selectedCity = city;
        locateState = 1;
        locateActionText.setText(R.string.fa);
        locateActionText.setBackgroundResource(R.drawable.dy);
        locateActionText.setClickable(true);
        locateActionText.setVisibility(View.VISIBLE);
        locateStatusText.setText(getResources().getString(R.string.dz) + " " + city.cityName);
    }

    @Override
    public void showNoData() {
        locateState = 2;
        locateActionText.setText(R.string.gg);
        locateStatusText.setText(R.string.bd);
        locateActionText.setBackgroundResource(R.drawable.dy);
        locateActionText.setClickable(true);
        locateActionText.setVisibility(View.GONE);
    }

    @Override
    public void showWeather(WeatherInfo weather) {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void onLetterSelected(String letter, int x, int y) {
        sideBarTipsView.setText(letter, x, y);
        if (cityIndexMap.containsKey(letter)) {
            int position = ((Integer) cityIndexMap.get(letter)).intValue();
            LinearLayoutManager layoutManager = (LinearLayoutManager) cityRecyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void setTipsVisible(boolean visible) {
        sideBarTipsView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showCityList(boolean success, List cities) {
        buildIndex(cities, false);
        if (success || CollectionUtils.isNotEmpty(cities)) {
            showCityList();
        }
        if (cityIndexAdapter.getItemCount() <= 3) {
            showEmptyState();
        } else if (!this.autoLocateDone) {
            startLocating();
            this.autoLocateDone = true;
        }
    }

    @Override
    public void afterTextChanged(Editable charSequence) {
        CharacterStyle[] characterStyleArr = charSequence.getSpans(0, charSequence.length(), MetricAffectingSpan.class);
        for (CharacterStyle span : characterStyleArr) {
            charSequence.removeSpan(span);
        }
    }

    public void clearSearch() {
        hideKeyboard();
        if (searchInput != null) {
            searchInput.setText("");
        }
    }

    /**
     * Case-insensitive substring match over allCities; for example "ber" matches "Berlin". The
     * matches are indexed and shown through the search adapter, and the overlay is made visible
     * even when nothing matches.
     */
    public void filterCities(String keyword) {
        if (allCities != null && allCities.size() != 0) {
            searchResults.clear();
            searchResultLayout.setVisibility(View.VISIBLE);
            Iterator it = allCities.iterator();
            while (it.hasNext()) {
                CityEntry cityEntry = (CityEntry) it.next();
                if (cityEntry.cityName.toLowerCase().contains(keyword.toLowerCase())) {
                    searchResults.add(cityEntry);
                }
            }
            buildIndex(searchResults, true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i1, int i2, int i3) {
    }

    @Override
    public void setLoading(boolean loading) {
        if (getActivity() != null && !getActivity().isFinishing() && loading && selectedCity != null) {
            AutoLocationManager.getInstance().setCityName(selectedCity.cityName);
            AutoLocationManager.getInstance().setCityKey(selectedCity.cityId);
            saveCity(selectedCity.cityName, selectedCity.cityId);
            searchResultRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SelectCityFragment.this.hideSearchResults();
                }
            }, 400);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aj, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationPresenter != null) {
            locationPresenter.detach();
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        performSearch();
        return true;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i1, int i2, int i3) {
        clearButton.setVisibility(TextUtils.isEmpty(charSequence) ? View.INVISIBLE : View.VISIBLE);
        if (TextUtils.isEmpty(charSequence)) {
            hideSearchResults();
        } else {
            filterCities(charSequence.toString());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        locationPresenter.fetchCities(getActivity());
        showLoading();
    }

    /**
     * Main list adapter; header ids come from the first character of sortKey, so adjacent cities
     * sharing that character share one sticky header.
     */
    private class CityIndexAdapter extends BaseListAdapter implements StickyHeadersAdapter {
        @Override
        public Object getItem(int position) {
            return getCity(position);
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
            bindCityItem(holder, position, (CityEntry) item);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.d5, parent, false)) {
            };
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.d6, parent, false)) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header shows the whole sortKey, while grouping uses only its first character.
            String sortKey = String.valueOf(getCity(position).sortKey);
            ((TextView) holder.itemView).setText(sortKey);
        }

        @Override
        public long getHeaderId(int position) {
            // The char is widened to long, so 'A' gives 65.
            return (long) getCity(position).sortKey.charAt(0);
        }

        public CityEntry getCity(int position) {
            return (CityEntry) super.getItem(position);
        }

        protected void bindCityItem(RecyclerView.ViewHolder holder, int position, CityEntry city) {
            TextView cityName = (TextView) holder.itemView.findViewById(R.id.nm);
            cityName.setText(city.cityName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Search list adapter: same row layout as the main list, but no headers.
     */
    private class SearchResultAdapter extends BaseListAdapter {
        @Override
        public Object getItem(int position) {
            return getCity(position);
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, int position, Object item) {
            bindSearchItem(holder, position, (CityEntry) item);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.d5, parent, false)) {
            };
        }

        public CityEntry getCity(int position) {
            return (CityEntry) super.getItem(position);
        }

        protected void bindSearchItem(RecyclerView.ViewHolder holder, int position, CityEntry item) {
            TextView textView = (TextView) holder.itemView.findViewById(R.id.nm);
            textView.setText(getCity(position).cityName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    /**
     * Detects single taps on rows without taking the touch stream away from the RecyclerView or
     * its children.
     */
    public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        GestureDetector gestureDetector;
        private OnItemClickListener listener;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            this.listener = listener;
            // The detector reports true only for a completed single tap, so scrolls and long
            // presses do not trigger clicks.
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
            // Fires the click with the adapter position of the row under the finger, then returns
            // false so scrolling and child views still get the event.
            View childView = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            if (!(childView == null || this.listener == null || !this.gestureDetector.onTouchEvent(motionEvent))) {
                this.listener.onItemClick(view.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }
}
