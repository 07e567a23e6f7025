/*
 * Shows one candidate as a round avatar, a percentage label and a bar whose height grows with the
 * candidate's share. Call setCandidate first, because updateProgress reads candidate.percent.
 * updateProgress then sizes the bar through interpolate, between a minimum height taken from a
 * dimension and the totalProgress passed in. Clicks on the avatar and on the bar only log
 * analytics events.
 */
package com.belvalin.mvp.ui.elections.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.elections.model.Candidate;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CandidateView extends RelativeLayout {
    private Candidate candidate;
    private CircleImageView avatar;
    private TextView percentText;
    private View progressBar;

    // Maps value in [0, max] linearly onto [paddingBlocks, blockCount].
    public static int interpolate(float value, float max, int blockCount, int paddingBlocks) {
        if (value < 0.0f) {
            return paddingBlocks;
        }else{
            // Any value at or above max fills every block. This also keeps a zero max out of the
            // division below whenever the value is non-negative.
            if (value >= max) {
                return blockCount;
            }else{
                // Example: value 25, max 100, blockCount 200, paddingBlocks 10 gives 10 +
                // (int)(0.25 * 190) = 10 + 47 = 57. The cast truncates rather than rounds.
                return paddingBlocks + (int) (1.0f * value / max * (blockCount - paddingBlocks));
            }
        }
    }

    public CandidateView(Context context) {
        this(context, null);
    }

    public CandidateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.g4, this);
        // The layout editor preview skips the lookups and listeners, so the child fields stay null
        // there.
        if (!isInEditMode()) {
            percentText = (TextView) findViewById(R.id.tx);
            avatar = (CircleImageView) findViewById(R.id.ty);
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("click_up_candidate");
                }
            });
            progressBar = findViewById(R.id.tw);
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("click_up_progress");
                }
            });
        }
    }
    
    public void updateProgress(float max, int totalProgress) {
        // The minimum bar height is half the R.dimen.an dimension plus 2 pixels, so even a 0%
        // candidate shows a visible stub.
        int minProgress = ((int)(getContext().getResources().getDimension(R.dimen.an) / 2)) + 2;
        RelativeLayout.LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
        params.height = interpolate(candidate.percent, max, totalProgress, minProgress);
        progressBar.setLayoutParams(params);
    }

    public void setCandidate(Candidate candidate) {
        this.candidate = candidate;
        // The raw float is concatenated, so 42.5 shows as "42.5%" and 40 as "40.0%".
        percentText.setText(candidate.percent + "%");
        ImageLoader.getInstance().displayImage(candidate.avatarUrl, avatar, ImageOptions.cachedOptions());
    }
}
