/*
 * Renders the election header: a row of CandidateViews with results, a row of VoteViews for
 * voting, and share buttons. setCandidates rebuilds both rows from a fresh list, scales results
 * against the highest percent, and applies the voted state if ElectionPrefs says this language has
 * voted. A vote click disables every vote button and calls VotePresenter.vote. Its onVoteResult
 * callback re-enables the buttons and shows the voted state on success. The share buttons post
 * Counter events 2 and 3 for the fragment to handle.
 */
package com.belvalin.mvp.ui.elections.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvalin.beans.NewsItem;
import com.belvalin.event.Counter;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.elections.VotePresenter;
import com.belvalin.mvp.ui.elections.VoteResultView;
import com.belvalin.mvp.ui.elections.model.Candidate;
import com.belvalin.mvp.ui.elections.prefs.ElectionPrefs;
import com.belvalin.mvp.ui.elections.widgets.CandidateView;
import com.belvalin.mvp.ui.elections.widgets.ElectionLayout;
import com.belvalin.mvp.ui.elections.widgets.VoteView;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectionViewHolder extends NewsItemHolder implements VoteResultView {
    /**
     * Highest candidate percent, recomputed in setupLayouts and passed to each CandidateView in
     * updateCandidateViews.
     */
    private float maxVotes;
    private List candidates = new ArrayList<>();
    /**
     * Views cached by position, so rebuilding after removeAllViews reuses the same instances. Each
     * VoteView gets its listener only once, when it is created.
     */
    private Map voteViews = new HashMap<>();
    private Map candidateViews = new HashMap<>();
    /**
     * Holds this holder weakly, so vote results come back to onVoteResult.
     */
    private VotePresenter votePresenter = new VotePresenter(this);
    private View voteHeader;
    private View shareHint;

    public ElectionLayout candidateLayout;
    public ElectionLayout voteLayout;
    private LinearLayout shareLayout;

    public ElectionViewHolder(View itemView, List items) {
        super(itemView);
        candidates.clear();
        candidates.addAll(items);

        candidateLayout = (ElectionLayout) findChildView(R.id.tz);
        voteLayout = (ElectionLayout) findChildView(R.id.u0);
        voteHeader = findChildView(R.id.u1);
        shareLayout = (LinearLayout) findChildView(R.id.km);
        shareHint = findChildView(R.id.u2);

        // Counters 2 and 3 select the matching share target in the fragment's shareElection.
        findChildView(R.id.kp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Counter c = new Counter();
                c.count = 2;
                EventBus.getDefault().post(c);
            }
        });

        findChildView(R.id.kq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Counter c = new Counter();
                c.count = 3;
                EventBus.getDefault().post(c);
            }
        });
    }

    /**
     * Only English and Hindi have a stored voted flag, so in other languages the vote buttons stay
     * shown.
     */
    private void checkVoteState() {
        if (LanguageManager.getInstance().isEnglish(getContext()) && ElectionPrefs.isEnVoted(getContext())) {
            showVotedState();
        } else if (LanguageManager.getInstance().isHindi(getContext()) && ElectionPrefs.isHiVoted(getContext())) {
            showVotedState();
        }
    }

    private void setupLayouts() {

        candidateLayout.setAdapter(new ElectionLayout.ElectionAdapter(candidates) {
            @Override
            protected View createView(ViewGroup parent, int position) {
                CandidateView view = (CandidateView) ElectionViewHolder.this.candidateViews.get(position);
                if (view == null) {
                    view = new CandidateView(parent.getContext());
                    // Zero width with weight 1 splits the row evenly across the candidates.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    view.setLayoutParams(params);
                    ElectionViewHolder.this.candidateViews.put(position, view);
                }

                Candidate item = (Candidate) getItem(position);
                view.setCandidate(item);
                return view;
            }
        });

        voteLayout.setAdapter(new ElectionLayout.ElectionAdapter(candidates) {
            @Override
            protected View createView(ViewGroup parent, int position) {
                VoteView view = (VoteView) ElectionViewHolder.this.voteViews.get(position);
                if (view == null) {
                    view = new VoteView(parent.getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    view.setLayoutParams(params);
                    view.setVoteListener(ElectionViewHolder.this.voteClickListener);
                    ElectionViewHolder.this.voteViews.put(position, view);
                }

                Candidate item = (Candidate) getItem(position);
                view.bind(item);
                return view;
            }
        });
        maxVotes = findMaxVotes();
    }

    /**
     * Returns 0 for an empty list. For example, percents 40, 35 and 25 give 40.
     */
    private float findMaxVotes() {
        float maxValue = 0;
        for (Candidate candidate : (List<Candidate>) candidates) {
            if (candidate.percent > maxValue) {
                maxValue = candidate.percent;
            }
        }
        return maxValue;
    }

    /**
     * The header is made visible inside the loop, so it only appears when the vote row has at
     * least one child.
     */
    private void showVotedState() {
        for (int i = 0; i < voteLayout.getChildCount(); i++) {
            ((VoteView) voteLayout.getChildAt(i)).hideVoteButton();
            voteHeader.setVisibility(View.VISIBLE);
        }

        shareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty, because content arrives through setCandidates, called from
     * ElectionAdapter.bindNewsItem.
     */
    @Override
    public void bind(int id, NewsItem news) {

    }

    public void showShareButtons() {
        shareLayout.setVisibility(View.VISIBLE);
        shareHint.setVisibility(View.VISIBLE);
    }

    public void hideShareButtons() {
        shareLayout.setVisibility(View.GONE);
        shareHint.setVisibility(View.GONE);
    }

    /**
     * Reads maxVotes, so it must run after setupLayouts. 80 dp is converted to pixels before being
     * passed in.
     */
    public void updateCandidateViews() {
        for (int i = 0; i < candidateLayout.getChildCount(); i++) {
            ((CandidateView) candidateLayout.getChildAt(i)).updateProgress(maxVotes, DeviceUtils.dpToPx(getContext(), 80.0F));
        }
    }

    @Override
    public void onVoteResult(Boolean isSucc) {
        if (isSucc != null && isSucc) {
            showVotedState();
        }
        setVoteButtonsEnabled(true);
    }

    /**
     * Old children are removed, the layouts are rebuilt and maxVotes is computed before progress
     * updates. The voted state is applied last so it acts on the new VoteViews.
     */
    public void setCandidates(List items) {
        candidates.clear();
        candidates.addAll(items);
        candidateLayout.removeAllViews();
        voteLayout.removeAllViews();
        setupLayouts();
        updateCandidateViews();
        checkVoteState();
    }

    /**
     * Field initialisers run before the constructor body, so this is set by the time setupLayouts
     * hands it to the VoteViews.
     */
    VoteView.VoteListener voteClickListener = new VoteView.VoteListener() {
        @Override
        public void onVote(Candidate candidate) {
            // All vote buttons stay disabled until onVoteResult. The candidate's name is sent as
            // the party.
            setVoteButtonsEnabled(false);
            votePresenter.vote(getContext(), candidate.name);
        }
    };

    public void setVoteButtonsEnabled(boolean isEnable) {
        for (int idx = 0; idx < voteLayout.getChildCount(); idx++) {
            VoteView view = (VoteView) voteLayout.getChildAt(idx);
            view.setVoteButtonEnable(isEnable);
        }
    }
}
