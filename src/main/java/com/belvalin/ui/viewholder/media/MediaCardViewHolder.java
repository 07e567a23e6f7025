/*
 * A recycler card for a news media source. Unless the view type is 3, the constructor looks up the
 * logo, name, source, time and count views. bindMediaCard fills them from a NewsMedia and sends
 * row taps to a MediaClickListener. The count badge appears only for a positive sortOrder, and the
 * name's right margin widens to leave it room.
 */
package com.belvalin.ui.viewholder.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.beans.NewsMedia;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.mvp.ui.main.newslist.utils.time.LocalizedTimeFormatter;
import com.belvalin.newslist.adapter.NewsMediaAdapter;
import com.belvalin.ui.holder.base.BaseRecyclerHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaCardViewHolder extends BaseRecyclerHolder {

    public View rootView;
    public ImageView logoView;
    public TextView nameText;
    private TextView sourceText;
    private TextView timeText;
    private TextView countText;

    public MediaCardViewHolder(View itemView, int viewType) {
        super(itemView);

        // For view type 3 every view field stays null, so such rows must only get items whose
        // mediaType is also 3, or bindMediaCard would use the null views.
        if(viewType != 3) {
            this.rootView = itemView;
            logoView = (ImageView) findChildView(R.id.ou);
            nameText = (TextView) findChildView(R.id.ov);
            sourceText = (TextView) findChildView(R.id.td);
            timeText = (TextView) findChildView(R.id.te);
            countText = (TextView) findChildView(R.id.tc);
        }
    }

    public void bindMediaCard(final NewsMedia media, final NewsMediaAdapter.MediaClickListener listener) {
        if(media.mediaType != 3) {
            // Loads the icon asynchronously through Universal Image Loader with the shared
            // thumbnail options.
            ImageLoader.getInstance().displayImage(media.iconUrl, logoView, ImageOptions.getThumbnailOptions());
            nameText.setText(media.title);
            timeText.setText(LocalizedTimeFormatter.getInstance().localize(media.time));
            sourceText.setText(media.articleTitle);

            // The existing params are edited and set back on every bind, so a recycled row that
            // had a badge gets its margin reset to 0.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
            if(media.sortOrder>0) {
                countText.setVisibility(View.VISIBLE);
                params.rightMargin = (int)getContext().getResources().getDimension(R.dimen.f);
                // The positive sortOrder is the format argument of the count string; for example,
                // 5 is inserted into R.string.eg.
                countText.setText(getContext().getString(R.string.eg, media.sortOrder));
            } else {
                params.rightMargin = 0;
                countText.setVisibility(View.GONE);
            }
            nameText.setLayoutParams(params);

            // A new listener is set on each bind and captures this media, so a recycled row
            // reports the item it now shows.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMediaClick(media);
                    }
                }
            });
        }
    }
}
