/*
 * Shows the election header above the news list and turns it into a shareable image. VotePresenter
 * delivers candidate lists to showElections, which passes them to the ElectionAdapter. Counter
 * events drive sharing. A count of 1, posted after a successful vote, sets pendingShare and
 * refetches, so the poster appears once fresh results arrive. Counts 2 and 3, posted by the
 * header's share buttons, capture the header at once.
 */
package com.belvalin.mvp.ui.elections;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.dialog.poster.PosterDialog;
import com.belvalin.event.Counter;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.elections.adapter.ElectionAdapter;
import com.belvalin.mvp.ui.elections.adapter.ElectionViewHolder;
import com.belvalin.mvp.ui.elections.prefs.ElectionPrefs;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.newslist.adapter.NewsItemAdapter;
import com.belvalin.utils.BitmapDecoder;
import com.belvalin.utils.CollectionUtils;
import com.belvalin.utils.ShareImageBuilder;

import java.io.File;
import java.util.List;

public class ElectionFragment extends NewsListFragment implements ElectionView {

    /**
     * Built without a result view, so it is only used for cached and fetched election lists.
     */
    VotePresenter votePresenter = new VotePresenter();
    /**
     * Set by a Counter of 1 and cleared after the poster runs, so only a showElections call that
     * follows a vote shows the poster.
     */
    private boolean pendingShare = false;

    private SocialPresenter socialPresenter;

    /**
     * shareTo 1 shows the capture in a PosterDialog, 2 sends the saved file and a link through
     * shareElectionToWhatsApp, and 3 sends it through shareImageToFacebook. Any other value only
     * builds the share image. Nothing happens unless the holder at adapter position 1 is an
     * ElectionViewHolder.
     */
    private void shareElection(int shareTo) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(1);
        if (viewHolder instanceof ElectionViewHolder) {
            ElectionViewHolder holder = (ElectionViewHolder) viewHolder;
            // Share buttons are hidden so they are left out of the captured bitmap, and they are
            // shown again at the end.
            holder.hideShareButtons();
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            float scale = 0.9f;
            // The capture is scaled to 90% in both directions. A null result skips all sharing,
            // but the buttons are still restored.
            Bitmap cacheBitmap = BitmapDecoder.scaleBitmap(holder.itemView.getDrawingCache(), scale, scale);
            if (cacheBitmap != null) {
                ShareImageBuilder.getInstance().buildShareImage(getActivity(),
                        getActivity().getString(R.string.i0, ElectionPrefs.getVotedParty(getActivity())),
                        getActivity().getString(R.string.d3), cacheBitmap);

                if (shareTo == 1) {
                    PosterDialog dialog = new PosterDialog(getActivity());
                    dialog.setPoster(cacheBitmap);
                    dialog.show();

                } else {
                    // Targets 2 and 3 send the file ShareImageBuilder reports as saved, and only
                    // when it exists on disk.
                    File localFile = ShareImageBuilder.getInstance().getSavedImageFile();
                    if (shareTo == 2 && localFile != null && localFile.exists()) {
                        String shareLink = "https://app.appsflyer.com/YOUR_APP_ID?pid=UP";
                        socialPresenter.shareElectionToWhatsApp(localFile, shareLink);

                    } else if (shareTo == 3 && localFile != null && localFile.exists()) {
                        socialPresenter.shareImageToFacebook(localFile);
                    }
                }
            }

            holder.showShareButtons();
            holder.itemView.destroyDrawingCache();
        }
    }

    @Override
    public void loadElectionData() {
        super.loadElectionData();
        votePresenter.fetchElectionData();
    }

    @Override
    public void showElections(List elections) {
        // Lists that fail CollectionUtils.isNotEmpty are ignored, so the header keeps its last
        // candidates.
        if (CollectionUtils.isNotEmpty(elections)) {
            if (adapter instanceof ElectionAdapter) {
                ((ElectionAdapter) adapter).setElections(elections);

                if (pendingShare) {
                    // The delay lets the RecyclerView rebind after setElections before the header
                    // is looked up.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shareElection(1);
                            pendingShare = false;
                        }
                    }, 50L);
                }
            }
        }
    }

    @Override
    protected NewsItemAdapter createAdapter() {
        return new ElectionAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Attach must come before loadCacheData, because cached and fetched results only reach a
        // view when getView() is non-null.
        votePresenter.attach(getActivity(), this);
        votePresenter.loadCacheData();

        //Preparation for sharing fucntion
        socialPresenter = new SocialPresenter(getActivity());
        socialPresenter.attach(getActivity(), null);
        return contentView;
    }

    /**
     * Count 1 waits for refreshed results before showing the poster. Any other count shares
     * directly after a 10 ms post.
     */
    public void onEventMainThread(final Counter count) {
        if (count.count == 1) {
            pendingShare = true;
            this.votePresenter.fetchElectionData();
        } else {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareElection(count.count);
                }
            }, 10L);
        }
    }
}
