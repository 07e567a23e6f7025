/*
 * A report screen for one news item, built from a list of fixed reasons plus two extra rows: one
 * reveals an email field (otherInput) and the other a free-text detail field. Picking any option
 * stores its label in reportContent, unchecks the other choices and sets whether submit is
 * enabled. Submitting checks the email when its field is shown, appends the detail text, sends the
 * report through ReportPresenter and closes the screen after a short delay. onViewsReady binds
 * every view and listener, so it must run before any handler; onDestroy detaches the presenter.
 */
package com.belvalin.mvp.ui.report;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.ToggleOption;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.event.NewsItemRequest;
import com.belvalin.lite.R;
import com.belvalin.listener.CardListener;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.action.ReportPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemResolver;
import com.belvalin.mvp.ui.report.adapter.ReportAdapter;
import com.belvalin.network.ApiError;
import com.belvalin.utils.ValidationUtils;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.widgets.FixListView;
import com.belvalin.event2.AppEvents;

import java.util.ArrayList;
import java.util.List;

public class NewsReportActivity extends BaseActionBarActivity {
    /**
     * Delay in milliseconds before scrolling after an input is tapped, and before closing after a
     * submit.
     */
    private static final long SHORT_DELAY_MILLIS = 300L;
    private TextView submitButton;
    private ReportAdapter adapter;
    private EditText otherInput;
    private EditText detailInput;
    private TextView otherLabel;
    private TextView detailLabel;
    private ImageView otherCheck;
    private ImageView detailCheck;
    private TextView errorView;
    private ScrollView scrollView;
    private FixListView listView;
    private NewsItem newsItem;
    private NewsReadRecord readRecord;
    /**
     * Label of the chosen option; for the detail row, the typed detail is appended after a colon
     * at submit.
     */
    private String reportContent = "";
    private ReportPresenter presenter = new ReportPresenter();

    /**
     * Selects the detail row: it takes the row's label, shows the detail input and enables submit
     * without needing any text. When the email row was active the list is already unchecked, so
     * only that row is hidden; otherwise the list is cleared. Nothing happens if the detail input
     * is already showing.
     */
    private void showLoading() {
        if (!detailInput.isShown()) {
            reportContent = detailLabel.getText().toString().trim();
            setCheckedIcon(detailCheck);
            detailInput.setVisibility(View.VISIBLE);
            if (otherInput.isShown()) {
                hideOtherInput();
            } else {
                clearSelection();
            }
            submitButton.setEnabled(true);
            scrollToBottom(0);
        }
    }

    private void scrollToBottom(long delay) {
        // Posted rather than run at once, so the scroll comes after the views the caller just
        // changed have been laid out.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, delay);
    }

    private void setCheckedIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.id);
    }

    /**
     * Taps on the reason that is already checked are ignored; otherwise only this reason is
     * checked, any open extra input is closed and submit is enabled.
     */
    private void onOptionSelected(ToggleOption reportItem) {
        if (!reportItem.enabled) {
            clearSelection();
            reportItem.enabled = true;
            adapter.notifyDataSetChanged();
            reportContent = reportItem.label;
            if (otherInput.isShown()) {
                hideOtherInput();
            }
            if (detailInput.isShown()) {
                hideDetailInput();
            }
            submitButton.setEnabled(true);
        }
    }

    private void setUncheckedIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.jr);
    }


    /**
     * Selects the email row, the same way showLoading selects the detail row, but submit stays
     * disabled until the email field has text (see textWatcher).
     */
    private void onCommitSuccess() {
        if (!otherInput.isShown()) {
            reportContent = otherLabel.getText().toString().trim();
            setCheckedIcon(otherCheck);
            otherInput.setVisibility(View.VISIBLE);
            if (detailInput.isShown()) {
                hideDetailInput();
            } else {
                clearSelection();
            }
            submitButton.setEnabled(false);
            scrollToBottom(0);
        }
    }

    /**
     * Runs the submit. If the email field is shown and its trimmed text fails validation, the
     * error is shown and nothing is sent. email stays "" when the email row is not active. For
     * example, the detail row labelled "X" with "abc" typed sends "X:abc".
     */
    private void onCommitFailure() {
        String email = "";
        if(otherInput.isShown()){
            email = otherInput.getText().toString().trim();
            if (!ValidationUtils.isValidEmail(email)) {
                clearPendingImageTasks();
                return;
            }
        }
        if(detailInput.isShown()){
            String detailInfo = detailInput.getText().toString().trim();
            reportContent = reportContent + ":" + detailInfo;
        }
        presenter.doReport(readRecord, reportContent, email, new CardListener() {
            public void onReported(ApiError error, Boolean reportResult) {
                // Only a true result shows the toast, marks the item with "is_report" and posts
                // the request; the error is not read.
                if(reportResult){
                    ToastUtils.showShortToast(getApplicationContext(), R.string.ge);
                    AppEvents.putBoolean(newsItem, "is_report", true);
                    openDialog();
                }
            }

            @Override
            public void handle(ApiError error, Object data) {
                onReported(error, (Boolean) data);
            }
        });
        // The close is scheduled on every send, so it does not wait for the report callback.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewsReportActivity.this.onBackPressed();
            }
        }, SHORT_DELAY_MILLIS);

    }

    /**
     * Posts a NewsItemRequest on the default EventBus carrying the item, the read record's
     * position and index 1.
     */
    private void openDialog() {
        NewsItemRequest request = new NewsItemRequest(newsItem);
        request.position = readRecord.position;
        request.index = 1;
        de.greenrobot.event.EventBus.getDefault().post(request);
    }

    /**
     * Shows the email error state: error background, error text and a toast; typing or
     * hideOtherInput clears the error text.
     */
    private void clearPendingImageTasks() {
        otherInput.setBackgroundResource(R.drawable.bp);
        errorView.setVisibility(View.VISIBLE);
        ToastUtils.showShortToast(NewsReportActivity.this, getString(R.string.dg));
    }

    /**
     * Hides the field before clearing its text, so the text watcher sees it as not shown and
     * leaves the submit state to the caller; the background and error are also reset for the next
     * time the row opens.
     */
    private void hideOtherInput() {
        setUncheckedIcon(otherCheck);
        otherInput.setVisibility(View.GONE);
        otherInput.setBackgroundResource(R.drawable.bq);
        otherInput.setText(null);
        errorView.setVisibility(View.GONE);
    }

    private void hideDetailInput() {
        setUncheckedIcon(detailCheck);
        detailInput.setVisibility(View.GONE);
    }

    /**
     * Unchecks every reason in the list; the two extra rows keep their own icons.
     */
    private void clearSelection() {
        for (ToggleOption reportItem : (List<ToggleOption>) adapter.getItems()) {
            reportItem.enabled = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The order of this array is the order shown in the list.
     */
    private List buildReasons() {
        String[] reason = new String[] {
                getString(R.string.e_), getString(R.string.gt),
                getString(R.string.h5), getString(R.string.fg),
                getString(R.string.gc), getString(R.string.d0),
                getString(R.string.hl)};
        List reportItems = new ArrayList<>();
        for (String reasonItem : reason) {
            ToggleOption reportItem = new ToggleOption();
            reportItem.label = reasonItem;
            reportItems.add(reportItem);
        }
        return reportItems;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac;
    }

    @Override
    protected void onViewsReady() {
        newsItem = NewsItemResolver.getNewsItem(getIntent());
        // readRecord comes from the launching Intent and is used later by doReport and openDialog.
        readRecord = getIntent().getParcelableExtra("news_read_record");
        presenter.attach(this, this);
        TextView titleView = findViewByIdAndCast(R.id.to);
        titleView.setText(R.string.g6);
        scrollView = findViewByIdAndCast(R.id.ez);
        listView = findViewByIdAndCast(R.id.f0);
        adapter = new ReportAdapter();
        listView.setAdapter(adapter);
        adapter.addAll(buildReasons());
        adapter.setOnItemClickListener(new ReportAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ToggleOption item) {
                onOptionSelected(item);
            }
        });
        otherInput = findViewByIdAndCast(R.id.f4);
        detailInput = findViewByIdAndCast(R.id.f9);
        otherInput.addTextChangedListener(textWatcher);
        detailInput.setOnClickListener(scrollClickListener);
        otherInput.setOnClickListener(scrollClickListener);
        otherLabel = findViewByIdAndCast(R.id.f3);
        detailLabel = findViewByIdAndCast(R.id.f8);
        otherCheck = findViewByIdAndCast(R.id.f2);
        detailCheck = findViewByIdAndCast(R.id.f7);
        errorView = findViewByIdAndCast(R.id.f5);
        submitButton = findViewByIdAndCast(R.id.f_);
        // Stays disabled until an option is picked.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommitFailure();
            }
        });

        findViewById(R.id.f1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommitSuccess();
            }
        });
        findViewById(R.id.f6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
            }
        });
    }

    /**
     * While the email field is shown, submit is enabled only when it has text; any edit hides the
     * error text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (otherInput.isShown()) {
                submitButton.setEnabled(!TextUtils.isEmpty(s));
            }
            if (errorView.isShown()) {
                errorView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Nothing
        }
    };

    /**
     * Tapping either input scrolls to the bottom after SHORT_DELAY_MILLIS.
     */
    private View.OnClickListener scrollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scrollToBottom(SHORT_DELAY_MILLIS);
        }
    };

    @Override
    protected void onDestroy() {
        otherInput.removeTextChangedListener(textWatcher);
        // Pairs with the attach in onViewsReady.
        presenter.detach();
        super.onDestroy();
    }
}
