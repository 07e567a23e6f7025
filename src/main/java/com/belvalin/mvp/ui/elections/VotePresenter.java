/*
 * Loads election candidates for an ElectionView and submits votes for a VoteResultView. Cached
 * JSON is read on a worker thread and shown on the main thread. A network fetch then replaces it
 * and saves qualifying responses back to the same file. Votes are recorded in ElectionPrefs per
 * app language, English or Hindi only, and a success posts a Counter of 1. The ElectionView comes
 * from BasePresenter's getView(), while the VoteResultView is held weakly and set only by the
 * one-argument constructor.
 */
package com.belvalin.mvp.ui.elections;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.event.Counter;
import com.belvalin.lite.R;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.elections.prefs.ElectionPrefs;
import com.belvalin.mvp.ui.main.newslist.utils.TextFileCache;
import com.belvalin.network.ApiError;
import com.belvalin.api.ElectionApi;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.helper.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class VotePresenter extends BasePresenter {
    private static ElectionApi.ElectionParser voteParser = new ElectionApi.ElectionParser();
    private static ElectionApi electionApi = new ElectionApi();

    /**
     * A weak reference, so a presenter inside a holder does not keep that holder alive. Once it is
     * cleared, vote results are dropped.
     */
    private WeakReference viewRef;

    private android.os.Handler handler = new Handler(Looper.getMainLooper());

    public VotePresenter(VoteResultView view) {
        viewRef = new WeakReference(view);
    }

    /**
     * Leaves viewRef null, so such an instance is only used for fetchElectionData and
     * loadCacheData.
     */
    public VotePresenter() {

    }

    /**
     * Marks the current language as voted. Languages other than English and Hindi record nothing.
     */
    private void updateVoteState(Context context) {
        if (LanguageManager.getInstance().isEnglish(context)) {
            ElectionPrefs.markEnVoted(context);
        } else if (LanguageManager.getInstance().isHindi(context)) {
            ElectionPrefs.markHiVoted(context);
        }
    }

    private void showVoteState(Context context, String party) {
        if (LanguageManager.getInstance().isHindi(context)) {
            ElectionPrefs.setHiVotedParty(context, party);
        } else if (LanguageManager.getInstance().isEnglish(context)) {
            ElectionPrefs.setEnVotedParty(context, party);
        }
    }

    /**
     * Writes the raw response to election_file on a new thread. loadCacheData reads the same file.
     */
    private void saveCache(final JSONObject json) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                TextFileCache cache = new TextFileCache(
                        "election_file");
                cache.writeFile(json.toString());
            }
        };
        thread.start();
    }

    /**
     * True with no context, or when the app language is Tamil or Telugu. In either case no cache
     * read or fetch starts.
     */
    private boolean isElectionUnavailable() {
        return getContext() == null || LanguageManager.getInstance().isTamil(getContext()) || LanguageManager.getInstance().isTelugu(getContext());
    }

    public void fetchElectionData() {
        if (!isElectionUnavailable()) {
            electionApi.fetchElections(new EventHandler() {
                @Override
                public void handle(ApiError apiError, Object o) {
                    handleResult(apiError, (JSONObject) o);
                }

                public void handleResult(ApiError error, JSONObject json) {
                    // Only responses with a data key are cached, so a failed response leaves the
                    // last cache in place. The view still gets whatever parseCandidates returns.
                    if (json != null && json.has("data")) {
                        saveCache(json);
                    }

                    if (getView() != null) {
                        ((ElectionView) getView()).showElections(voteParser.parseCandidates(json));
                    }

                }
            });
        }
    }

    public void loadCacheData() {
        if (!isElectionUnavailable()) {
            new Thread() {
                @Override
                public void run() {
                    final String txt = new TextFileCache("election_file").readFile();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                // Any exception from missing or malformed cache text is caught and
                                // printed, so the fetch below still runs.
                                try {
                                    ((ElectionView) getView()).showElections(voteParser.parseCandidates(new JSONObject(txt)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs after every cache attempt while a view is attached, so
                                // cached data shows first and network data replaces it.
                                fetchElectionData();
                            }
                        }
                    });

                }
            }.start();
        }
    }

    /**
     * A null context or empty party returns without any callback. When offline, the eu toast shows
     * and the view gets false without a request being sent.
     */
    public void vote(final Context context, final String party) {
        if (context == null || TextUtils.isEmpty(party)) {
            return;
        }

        if (!DeviceUtils.isNetworkConnected(context)) {
            ToastUtils.showShortToast(context, context.getString(R.string.eu));
            if ((viewRef.get()) != null) {
                ((VoteResultView) viewRef.get()).onVoteResult(false);
            }
        } else {
            ToastUtils.showShortToast(context, context.getString(R.string.hz) + " " + party);

            // If succ is true, the vote is recorded, true is reported and Counter 1 is posted.
            // Error code 602 records the vote and reports true without a Counter. Anything else
            // reports succ unchanged, which may be null or false. Any error message is also
            // toasted.
            electionApi.fetchElectionsByParty(party, new CardListener() {
                @Override
                public void handle(ApiError apiError, Object o) {
                    onResult(apiError, (Boolean) o);
                }

                public void onResult(ApiError error, Boolean succ) {
                    // If the holder has been collected, the result is dropped and no preference is
                    // written.
                    if ((viewRef.get()) != null) {
                        if (context != null && succ != null && succ) {
                            updateVoteState(context);
                            showVoteState(context, party);
                            ((VoteResultView) viewRef.get()).onVoteResult(succ);
                            Counter c = new Counter();
                            c.count = 1;
                            EventBus.getDefault().post(c);
                        } else if (error != null && error.code == 602) {
                            updateVoteState(context);
                            showVoteState(context, party);
                            ((VoteResultView) viewRef.get()).onVoteResult(true);
                        } else {
                            ((VoteResultView) viewRef.get()).onVoteResult(succ);
                        }

                        if (context != null && error != null) {
                            ToastUtils.showShortToast(context, error.message);
                        }
                    }
                }
            });
        }
    }
}
