/*
 * A list row for a media source with a subscribe toggle. Unless the view type is 3, the
 * constructor finds the logo, name and toggle and makes the toggle visible. bindMedia shows the
 * icon, title and subscribed state. Toggle taps report the row position and the new checked state
 * to a SubscribeListener, and row taps pass the media to a MediaClickListener.
 */
package com.belvalin.ui.viewholder.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvalin.beans.NewsMedia;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.subscribe.adapter.MediaAdapter;
import com.belvalin.newslist.adapter.NewsMediaAdapter;
import com.belvalin.ui.holder.base.BaseRecyclerHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SubscribeMediaViewHolder extends BaseRecyclerHolder {

    public View rootView;
    public ImageView logoView;
    public TextView nameText;
    public ToggleButton subscribeToggle;

    public SubscribeMediaViewHolder(View itemView, int viewType) {
        super(itemView);

        // For view type 3 the view fields stay null, so bindMedia must only get items whose
        // mediaType is 3 in such rows.
        if(viewType != 3) {
            this.rootView = itemView;
            logoView = (ImageView) findChildView(R.id.ou);
            nameText = (TextView) findChildView(R.id.ov);
            subscribeToggle = (ToggleButton) findChildView(R.id.jw);
            subscribeToggle.setVisibility(View.VISIBLE);
        }
    }

    public void bindMedia(final NewsMedia media, final int position,
                          final MediaAdapter.SubscribeListener listener,
                          final NewsMediaAdapter.MediaClickListener clickListener) {
        if(media.mediaType != 3) {
            ImageLoader.getInstance().displayImage(media.iconUrl, logoView, ImageOptions.getThumbnailOptions());
            nameText.setText(media.title);
            // setChecked does not fire an OnClickListener, so restoring the state on a recycled
            // row sends no subscribe callback.
            subscribeToggle.setChecked(media.subscribed);
            subscribeToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        // By the time the click runs, isChecked already holds the toggled value,
                        // so the listener gets the new state with the position captured at bind
                        // time.
                        listener.onSubscribeChanged(position, subscribeToggle.isChecked());
                    }
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener!=null) {
                        clickListener.onMediaClick(media);
                    }
                }
            });
        }
    }
}
