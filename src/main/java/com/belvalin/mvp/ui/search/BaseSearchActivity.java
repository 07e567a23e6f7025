/*
 * Abstract search screen that turns typing, the search button or the Enter key into a URL-encoded
 * query and hands it to the subclass's searchKeyword. A TextWatcher routes each edit to
 * handleQueryChange, which shows or hides the clear button and, on empty text, clears results and
 * cancels any pending search. The searchPending flag is set when a search starts and cleared by
 * either result callback, so resetSearchState cancels only a search that is still running.
 * Subclasses supply the result fragment, clearing and cancelling, and receive results through the
 * presenter's SearchResultCallback methods.
 */
package com.belvalin.mvp.ui.search;

import android.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseActivity;
import com.belvalin.mvp.ui.search.result.SearchResultCallback;
import com.belvalin.mvp.ui.search.presenter.SearchNewsPresenter;
import com.belvalin.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

public abstract class BaseSearchActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, SearchResultCallback {
    protected EditText searchInput;
    private View backButton;
    private TextView searchButton;
    private ImageView clearButton;
    protected SearchNewsPresenter presenter;
    /**
     * Holds the URL-encoded form of the last query, not the typed text; subclasses reuse it to
     * cancel or repeat a search.
     */
    protected String keyword = "";
    protected String newsSource;
    TextWatcher textWatcher;
    /**
     * True from performSearch until a result callback arrives, so resetSearchState knows whether
     * cancelSearch is needed.
     */
    private boolean searchPending = false;

    @Override
    protected int getLayoutId() {
        return R.layout.ai;
    }

    protected abstract void searchKeyword(String keyword);

    @Override
    public void onResult(List result) {
        // Both result callbacks re-enable the search button disabled in performSearch, so another
        // query can be sent.
        searchPending = false;
        searchButton.setClickable(true);
        hideKeyboard();
    }

    @Override
    public void onResultPage(List result, boolean isRefresh, boolean isLoadMore) {
        searchPending = false;
        searchButton.setClickable(true);
        hideKeyboard();
    }

    @Override
    protected void initViews() {
        // Order matters: newsSource is read before the fragment is created, views are bound before
        // anything touches searchInput, and intent extras come last because they fill the input
        // and may start a search.
        initSource();
        bindViews();
        attachFragment();
        initPresenter();
        readIntentExtras();
    }

    protected void onQueryTextChanged(String newText) {
    }

    private void initSource() {
        newsSource = getIntent().getStringExtra("news_source");
        // A missing or empty extra falls back to "search".
        if (TextUtils.isEmpty(newsSource)) {
            newsSource = "search";
        }
    }

    private void handleQueryChange(CharSequence cs) {
        // INVISIBLE rather than GONE keeps the button's layout space, so the input does not shift
        // as text appears and disappears.
        clearButton.setVisibility(TextUtils.isEmpty(cs) ? View.INVISIBLE : View.VISIBLE);
        if (TextUtils.isEmpty(cs)) {
            resetSearchState();
        } else {
            String query = cs.toString();
            onQueryTextChanged(query);
        }
    }

    private void attachFragment() {
        Fragment f = createFragment();
        getFragmentManager().beginTransaction().replace(R.id.fx, f).commit();
    }

    protected abstract Fragment createFragment();

    private void initPresenter() {
        presenter = new SearchNewsPresenter();
        presenter.attach(this, this);
    }

    /**
     * Encodes with UTF-8, so "a b" becomes "a+b"; if encoding throws, the original text is
     * returned unchanged.
     */
    protected String encodeKeyword(String originalKeyword) {
        String encodedKeyword = originalKeyword;
        try {
            encodedKeyword = URLEncoder.encode(originalKeyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedKeyword;
    }

    private void performSearch() {
        String word = searchInput.getText().toString();
        // An empty input starts no search and leaves the button and pending state untouched.
        if (TextUtils.isEmpty(word)) {
            return;
        }
        keyword = encodeKeyword(word);
        // The button stays unclickable until a result callback or resetSearchState re-enables it,
        // which blocks duplicate submits.
        searchButton.setClickable(false);
        hideKeyboard();
        searchPending = true;
        searchKeyword(keyword);
    }

    private void resetSearchState() {
        searchButton.setClickable(true);
        // clear current content
        clearResults();
        // cancel search operation
        if (searchPending) {
            // The flag is cleared before cancelling, so a repeated reset, such as the text watcher
            // and the clear button both calling this, cancels only once.
            searchPending = false;
            cancelSearch();
        }
    }

    protected abstract void clearResults();

    protected abstract void cancelSearch();

    protected void readIntentExtras() {
    }

    protected void bindViews() {
        backButton = findViewById(R.id.ft);
        backButton.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.fv);
        clearButton = (ImageView) findViewById(R.id.fw);
        clearButton.setOnClickListener(this);

        searchButton = (TextView) findViewById(R.id.fu);
        searchButton.setOnClickListener(this);

        // The watcher holds the activity only through a weak reference, so the input's listener
        // list keeps no strong reference to the screen.
        textWatcher = new WeakTextWatcher(this);
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnKeyListener(this);
    }

    protected void hideKeyboard() {
        DeviceUtils.hideKeyboard(BaseSearchActivity.this);
    }

    protected void setSoftInputVisible() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ft:
                onBackPressed();
                break;

            case R.id.fw:
                // Setting empty text already fires the watcher, which resets state; the explicit
                // reset that follows then finds nothing pending and only clears results again.
                searchInput.setText("");
                resetSearchState();
                break;

            case R.id.fu:
                performSearch();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners and the text watcher are detached and the presenter released before
        // super.onDestroy, so no callback reaches the screen after it is gone.
        hideKeyboard();
        backButton.setOnClickListener(null);
        clearButton.setOnClickListener(null);
        searchButton.setOnClickListener(null);
        searchInput.removeTextChangedListener(textWatcher);
        searchInput.setKeyListener(null);
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter is consumed; the matching key-up and all other keys return
        // false and fall through to the input.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            performSearch();
            return true;
        }

        return false;
    }

    /**
     * Forwards text changes to the activity while it is alive and not finishing; otherwise every
     * callback returns without acting.
     */
    static class WeakTextWatcher implements TextWatcher {

        WeakReference activityRef;

        public WeakTextWatcher(BaseSearchActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            BaseSearchActivity activity = (BaseSearchActivity) activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.handleQueryChange(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            BaseSearchActivity activity = (BaseSearchActivity) activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // strip pasted styling that changes text metrics
            CharacterStyle[] spans = s.getSpans(0, s.length(), MetricAffectingSpan.class);
            // Each metric-affecting span found over the whole text is removed, so pasted text
            // keeps its characters but loses styling that would change size or spacing.
            for (int i = 0; i < spans.length; i++)
                s.removeSpan(spans[i]);
        }
    }
}
