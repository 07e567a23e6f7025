/*
 * Adds a share button and selectable like and favorite icons to the card's action row.
 * bindShareViews finds the buttons, attaches a SharePresenter and wires the clicks. The overridden
 * applyLikeIcon and applyFavIcon write the new state into the bound item and then redraw each icon
 * from that state. bindItem also hides the comment views when the item has no comments.
 */
package com.belvalin.ui.action;

import android.view.View;
import android.widget.ImageButton;

import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.action.SharePresenter;
import com.belvalin.mvp.ui.newsdetail.view.NewsDetailListView;

public class ShareActionHolder extends NewsActionHolder implements View.OnClickListener, NewsDetailListView {
    private SharePresenter sharePresenter;
    private ImageButton shareButton;

    public ShareActionHolder(View itemView) {
        super(itemView);
    }

    /**
     * Copies top into the selected state, then picks the drawable from that state. With no item
     * bound, the icon shows as unselected.
     */
    private void refreshFavoriteIcon() {
        favoriteButton.setSelected(newsItem != null ? newsItem.top : false);
        favoriteButton.setBackgroundResource(favoriteButton.isSelected() ? R.drawable.iy : R.drawable.ix);
    }

    private void refreshLikeIcon() {
        likeButton.setSelected(newsItem != null ? newsItem.hot : false);
        likeButton.setBackgroundResource(likeButton.isSelected() ? R.drawable.j0 : R.drawable.iz);
    }

    /**
     * A rank of zero or below hides both the detail button and the comment count. Only
     * commentCountView is null-checked, so the detail button must exist whenever the count view
     * does.
     */
    private void updateCommentVisibility() {
        if (newsItem != null && commentCountView != null) {
            if (newsItem.rank <= 0) {
                detailButton.setVisibility(View.GONE);
                commentCountView.setVisibility(View.GONE);
            } else {
                detailButton.setVisibility(View.VISIBLE);
                commentCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void applyFavIcon(int drawable, boolean isTop, ImageButton v) {
        // Returns early when either the given button or the held favorite button is missing.
        // Otherwise isTop is saved on the item and the icon is redrawn from it.
        if (v == null || favoriteButton == null)
            return;
        newsItem.top = isTop;
        refreshFavoriteIcon();

    }

    /**
     * A new SharePresenter is created on each call. Outside the favorite list it is attached to
     * the context returned by MainActivity.getInstance().
     */
    public void bindShareViews(View container) {
        sharePresenter = new SharePresenter();
        sharePresenter.attach(favoriteList ? context : MainActivity.getInstance(), null);

        // The share and like buttons are found in the given container, but the favorite button is
        // found in the card's own view.
        shareButton = (ImageButton) container.findViewById(R.id.q9);

        likeButton = (ImageButton) container.findViewById(R.id.pf);
        favoriteButton = (ImageButton) itemView.findViewById(R.id.pn);

        if (likeButton != null) {
            likeButton.setOnClickListener(this);
            refreshLikeIcon();
        }

        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(this);
            refreshFavoriteIcon();
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePresenter.showCustomShareDialog(newsItem);
                }
            });
        }
    }

    /**
     * Binds the card's own views as the parent does, then shows or hides the comment views.
     */
    @Override
    public void bindItem(NewsItem newsItem, int position) {
        super.bindItem(newsItem, position);
        updateCommentVisibility();
    }

    @Override
    protected void applyLikeIcon(boolean active, ImageButton likeButton) {
        // Called from the parent's bindViews with the item's own hot value, and from
        // onChangeLikeIcon with the presenter's result. In both cases hot is set before the icon
        // is redrawn.
        if (likeButton == null || this.likeButton == null)
            return;
        newsItem.hot = active;
        refreshLikeIcon();
    }
}
