/*
 * Holder for a title-and-icon row. It looks up both views once and switches the icon between two
 * drawable resources through setPlaceholderImage and setLoadedImage.
 */
package com.belvalin.ui.holder.text;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.lite.R;

public class TextImageHolder extends BaseViewHolder {
    public TextView title;
    public ImageView icon;

    public TextImageHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.j5);
        icon = (ImageView) view.findViewById(R.id.j4);
    }

    public void setPlaceholderImage() {
        icon.setImageResource(R.drawable.id);
    }

    public void setLoadedImage() {
        icon.setImageResource(R.drawable.jr);
    }
}
