/*
 * Shows one candidate's name, an optional logo and a vote button, and reports votes through
 * VoteListener. bind stores the candidate. Every button click logs an analytics event. The
 * candidate is forwarded to the listener only when both a listener and a bound candidate exist.
 * hideVoteButton and setVoteButtonEnable change the button after that.
 */
package com.belvalin.mvp.ui.elections.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.elections.model.Candidate;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VoteView extends RelativeLayout {
    Candidate candidate;
    private ImageView logoView;
    private TextView nameView;
    private View voteButton;
    VoteListener voteListener;

    public VoteView(Context context) {
        this(context, null);
    }

    public VoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.g6, this);
        // In the layout editor preview the child views are not looked up and stay null, so bind
        // and the button methods must not run there.
        if (!isInEditMode()) {
            logoView = (ImageView) findViewById(R.id.u4);
            nameView = (TextView) findViewById(R.id.u5);
            voteButton = findViewById(R.id.u6);
            voteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("click_up_vote");
                    if (voteListener != null && candidate != null){
                    	voteListener.onVote(candidate);
                    }
                }
            });
        }
    }
    
    /**
     * GONE removes the button from the layout entirely. setVoteButtonEnable(false), by contrast,
     * keeps it visible but unclickable.
     */
    public void hideVoteButton(){
    	voteButton.setVisibility(View.GONE);
    }

    public void bind(Candidate candidate) {
        this.candidate = candidate;
        nameView.setText(candidate.name);
        // A null or empty icon URL hides the logo with GONE, so no gap is left. Otherwise the logo
        // is shown and loaded with the alternate cached image options.
        if (!TextUtils.isEmpty(candidate.iconUrl)) {
            logoView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(candidate.iconUrl, logoView, ImageOptions.cachedOptionsAlt());
        }else{
            logoView.setVisibility(View.GONE);
        }
    }

    public void setVoteButtonEnable(boolean enable) {
        voteButton.setEnabled(enable);
    }

    public void setVoteListener(VoteListener voteListener) {
        this.voteListener = voteListener;
    }

    public interface VoteListener {
        void onVote(Candidate candidate);
    }
}
