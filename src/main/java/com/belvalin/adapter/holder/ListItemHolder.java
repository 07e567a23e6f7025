/*
 * Holds the title, cover image, icon and divider views of one news list row, looked up by id when
 * it is constructed, and records whether it came from the shared holder pool.
 */
package com.belvalin.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.ui.holder.text.BaseViewHolder;
import com.belvalin.widgets.ListLinearLayout;
import com.belvalin.widgets.image.TopCropImageView;

public class ListItemHolder extends BaseViewHolder
{
    /**
     * item title.
     */
    public TextView titleView;

    /**
     * item cover.
     */
    public TopCropImageView coverImage;

    /**
     * item icon.
     */
    public ImageView iconView;

    /**
     * item divider.
     */
    public View divider;

    /**
     * Starts true. ListItemHolderPool sets it to false on holders it builds on demand, so recycle
     * puts back only holders that warmUp made.
     */
    boolean pooled = true;

    public ListItemHolder(View view)
    {
        super(view);

        titleView = (TextView)findChild(R.id.jk);
        coverImage = (TopCropImageView)findChild(R.id.q1);
        iconView = (ImageView)findChild(R.id.q2);
        divider = ListLinearLayout.createDivider(context, 0f, 0f);

        // Tagging the view with its holder lets code that has only the view get back to the
        // holder.
        view.setTag(this);
    }

    /**
     * Showing the icon sets the jh drawable; hiding it also clears the bitmap, so a hidden icon
     * holds no image.
     */
    public void setIconVisible(boolean visible)
    {
        if (visible)
        {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.jh);
        }
        else
        {
            iconView.setImageBitmap(null);
            iconView.setVisibility(View.GONE);
        }
    }
}
