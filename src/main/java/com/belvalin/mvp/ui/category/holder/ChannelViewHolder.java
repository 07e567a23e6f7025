/*
 * Binds a channel row: it shows the name, tags the text view with the channel key, and shows a
 * delayed, animated badge for checked items. The "rec" key gets its own background. During a drag,
 * the touch callback calls onItemSelected and onItemCleared, and both set the standard background.
 */
package com.belvalin.mvp.ui.category.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.category.touch.ItemStateListener;

/**
 * View holder for a channel name with a badge.
 */
public class ChannelViewHolder extends BaseCategoryViewHolder implements ItemStateListener {

    public TextView nameView;
    public ImageView newBadge;

    public ChannelViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.nr);
        newBadge = (ImageView) itemView.findViewById(R.id.ns);
    }

    @Override
    public void bind(ChannelItem item, boolean checked) {
        nameView.setText(item.name);
        nameView.setTag(item.key);

        if (checked) {
            // The badge is hidden first, so it appears only when the runnable fires 250 ms later
            // and starts the animation.
            newBadge.setVisibility(View.INVISIBLE);

            //Show and animate the badge after a short delay.
            newBadge.postDelayed(new Runnable() {
                @Override
                public void run() {
                    newBadge.setVisibility(View.VISIBLE);

                    Animation anim = AnimationUtils.loadAnimation(
                            itemView.getContext(), R.anim.n);
                    newBadge.startAnimation(anim);
                }
            }, 250);
        } else {
            newBadge.setVisibility(View.INVISIBLE);
        }

        //The "rec" category gets its own background and no badge.
        if (!TextUtils.isEmpty(item.key) && "rec".equals(item.key)) {
            nameView.setBackgroundResource(R.drawable.be);
            newBadge.setVisibility(View.INVISIBLE);
        } else {
            nameView.setBackgroundResource(R.drawable.bd);
        }
    }

    @Override
    public void onItemSelected() {
        // This also applies to the "rec" row, which keeps the standard background until it is
        // bound again.
        nameView.setBackgroundResource(R.drawable.bd);
    }

    @Override
    public void onItemCleared() {
        nameView.setBackgroundResource(R.drawable.bd);
    }
}
