package com.belvalin.newslist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.lite.R;
import com.belvalin.newslist.ui.holder.news.NewsItemHolder;
import com.belvalin.newslist.ui.holder.news.NewsType0Holder;
import com.belvalin.newslist.ui.holder.news.NewsType23Holder;
import com.belvalin.ui.holder.news.WebNewsHolder;
import com.belvalin.newslist.ui.holder.news.basic.NewsType11Holder;
import com.belvalin.newslist.ui.holder.news.basic.NewsType1Holder;
import com.belvalin.newslist.ui.holder.news.basic.NewsType2Holder;
import com.belvalin.newslist.ui.holder.news.basic.NewsType3Holder;
import com.belvalin.newslist.ui.holder.news.basic.NewsType6Holder;
import com.belvalin.newslist.ui.holder.news.feature.NewsType36Holder;
import com.belvalin.newslist.ui.holder.news.feature.NewsType4Holder;
import com.belvalin.newslist.ui.holder.news.feature.NewsType8Holder;
import com.belvalin.newslist.ui.holder.news.gallery.NewsType15Holder;
import com.belvalin.newslist.ui.holder.news.gallery.NewsType22Holder;
import com.belvalin.newslist.ui.holder.news.gallery.NewsType9Holder;
import com.belvalin.newslist.ui.holder.news.grid.NewsType16Holder;
import com.belvalin.newslist.ui.holder.news.grid.NewsType24Holder;
import com.belvalin.newslist.ui.holder.news.grid.NewsType25Holder;
import com.belvalin.newslist.ui.holder.news.grid.NewsType26Holder;
import com.belvalin.newslist.ui.holder.news.grid.NewsType27Holder;
import com.belvalin.newslist.ui.holder.news.grid.NewsType7Holder;
import com.belvalin.newslist.ui.holder.news.topic.NewsType30Holder;

/**
 * Maps a news item view type to a layout and a holder class; the two switches must agree for each
 * type.
 */
class ViewTypeFactory {

    // maps a view type to its item layout; unlisted types use the default layout
    private int getLayoutId(int viewType) {
        int layoutId = R.layout.eh;
        switch (viewType) {
            // Types 1, 5, 17 and others not listed fall back to the default layout.
            case 0:
                layoutId = R.layout.e_;
                break;
            case 2:
                layoutId = R.layout.dx;
                break;
            case 3:
                layoutId = R.layout.em;
                break;
            case 4:
                layoutId = R.layout.e9;
                break;
            case 6:
                layoutId = R.layout.e8;
                break;
            // Type 28 gets a layout here but no holder below, so createHolder returns null for it.
            case 7:
            case 28:
                layoutId = R.layout.dv;
                break;
            case 8:
                layoutId = R.layout.du;
                break;
            case 9:
                layoutId = R.layout.dz;
                break;
            case 11:
            case 20:
                layoutId = R.layout.dt;
                break;
            case 15:
                layoutId = R.layout.er;
                break;
            case 16:
                layoutId = R.layout.dr;
                break;
            case 21:
                layoutId = R.layout.en;
                break;
            case 22:
                layoutId = R.layout.ep;
                break;
            case 23:
                layoutId = R.layout.ei;
                break;
            case 24:
                layoutId = R.layout.e1;
                break;
            case 25:
                layoutId = R.layout.e4;
                break;
            case 26:
                layoutId = R.layout.e2;
                break;
            case 27:
                layoutId = R.layout.e5;
                break;
            case 29:
                layoutId = R.layout.e7;
                break;
            case 30:
                layoutId = R.layout.el;
                break;
            case 32:
                layoutId = R.layout.dw;
                break;
            case 33:
                layoutId = R.layout.e0;
                break;
            case 35:
                layoutId = R.layout.gc;
                break;
            case 36:
                layoutId = R.layout.ci;
                break;
            default:
                break;
        }
        return layoutId;
    }

    /**
     * The view is inflated before the type is checked, so unmapped types still inflate a layout
     * and then return a null holder.
     */
    NewsItemHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflateView(parent, getLayoutId(viewType));
        NewsItemHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new NewsType0Holder(itemView);
                break;
            // Type 17 shares the type 1 holder but uses the default layout.
            case 1:
            case 17:
                holder = new NewsType1Holder(itemView);
                break;
            case 2:
                holder = new NewsType2Holder(itemView);
                break;
            // Types 3 and 21 share a holder but get different layouts.
            case 3:
            case 21:
                holder = new NewsType3Holder(itemView);
                break;
            case 4:
                holder = new NewsType4Holder(itemView);
                break;
            case 6:
                holder = new NewsType6Holder(itemView);
                break;
            // Type 32 shares the type 7 holder with its own layout, while type 28 shares only the
            // layout.
            case 7:
            case 32:
                holder = new NewsType7Holder(itemView);
                break;
            case 8:
                holder = new NewsType8Holder(itemView);
                break;
            // Type 33 shares the type 9 holder with its own layout.
            case 9:
            case 33:
                holder = new NewsType9Holder(itemView);
                break;
            case 11:
            case 20:
                holder = new NewsType11Holder(itemView);
                break;
            case 15:
                holder = new NewsType15Holder(itemView);
                break;
            case 16:
                holder = new NewsType16Holder(itemView);
                break;
            case 22:
                holder = new NewsType22Holder(itemView);
                break;
            case 23:
                holder = new NewsType23Holder(itemView);
                break;
            case 24:
                holder = new NewsType24Holder(itemView);
                break;
            case 25:
                holder = new NewsType25Holder(itemView);
                break;
            case 26:
                holder = new NewsType26Holder(itemView);
                break;
            case 27:
                holder = new NewsType27Holder(itemView);
                break;
            case 30:
                holder = new NewsType30Holder(itemView);
                break;
            // NewsItemAdapter caches and reuses the holder made here.
            case 35:
                holder = new WebNewsHolder(itemView);
                break;
            case 36:
                holder = new NewsType36Holder(itemView);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Inflates without attaching so the parent's layout params apply once the RecyclerView adds
     * the view.
     */
    View inflateView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

}
