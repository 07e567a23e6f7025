/*
 * Placeholder shown in place of comments. It switches between a loading spinner and an error state
 * with a retry link, and calls RetryCommentListener when the user retries. It starts hidden and
 * tagged with the text clear.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;

public class NoCommentView extends RelativeLayout {

    private TextView retryView;
    private TextView titleView;
    private ImageView iconView;
    private ProgressBar progressBar;

    private RetryCommentListener retryListener;

    public NoCommentView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bt, this);
        retryView = (TextView) findViewById(R.id.ji);
        iconView = (ImageView) findViewById(R.id.jh);
        progressBar = (ProgressBar) findViewById(R.id.jj);
        titleView = (TextView) findViewById(R.id.it);

        setVisibility(View.GONE);
        setTag("clear");
    }

    private void hideContent() {
        iconView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
    }

    private void showContent() {
        retryView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        hideContent();
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // Hides the spinner together with the icon and the retry link.
        hideContent();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * When online, the icon and retry link are shown with their current text and any click
     * listener set earlier. When offline, the icon keeps its space but turns invisible, the retry
     * text changes, and a click retries only once the network is back and a listener is set,
     * switching to loading first.
     */
    public void showError() {
        showContent();
        progressBar.setVisibility(View.GONE);

        if (!DeviceUtils.isNetworkConnected(getContext())) {
            iconView.setVisibility(View.INVISIBLE);
            retryView.setText(R.string.eu);
            retryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceUtils.isNetworkConnected(getContext()) && retryListener != null) {
                        showLoading();
                        retryListener.onRetryComment();
                    }
                }
            });
        }
    }

    public void setCommentActionListener(RetryCommentListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Replaces both the title and retry texts; showError overwrites the retry text again when the
     * device is offline.
     */
    public void setTvText() {
        titleView.setText(R.string.bk);
        retryView.setText(R.string.eo);
    }

    public interface RetryCommentListener {
        void onRetryComment();
    }
}
