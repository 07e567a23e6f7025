/*
 * Turns a news view type number into a holder in two independent steps: getLayoutId picks the
 * layout to inflate, then createHolder picks the holder class that wraps it. Because the two
 * switches are separate, types can share a layout, a holder class, or both. The factory has no
 * fields, so NewsItemAdapter keeps a single static instance for all its adapters.
 */
package com.belvalin.newslist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.lite.R;
import com.belvalin.ad.holder.AppInstallAdHolder;
import com.belvalin.ad.holder.ContentAdHolder;
import com.belvalin.ad.holder.FbMediaHolder;
import com.belvalin.ad.holder.FullWidthAppInstallHolder;
import com.belvalin.ad.holder.FullWidthContentHolder;
import com.belvalin.ad.holder.NativeAdHolder;
import com.belvalin.newslist.ui.holder.news.NewsType23Holder;
import com.belvalin.newslist.ui.holder.news.feature.NewsType4Holder;
import com.belvalin.ui.holder.news.NewsItemHolder;
import com.belvalin.ui.holder.news.NewsListHolder;
import com.belvalin.ui.holder.news.WebNewsHolder;
import com.belvalin.ui.newslist.holder.ArticleHolder;
import com.belvalin.ui.newslist.holder.ImageGridHolder;
import com.belvalin.ui.newslist.holder.ImagePreviewHolder;
import com.belvalin.ui.newslist.holder.SingleImageHolder;
import com.belvalin.ui.newslist.holders.GifNewsHolder;
import com.belvalin.ui.newslist.holders.VideoHolderBase;
import com.belvalin.ui.newslist.holders.YoutubeNewsHolder;
import com.belvalin.ui.newslist.overlay.OverlayTextHolder;
import com.belvalin.ui.viewholder.local.CategoryViewHolder;
import com.belvalin.ui.viewholder.local.LocalNewsViewHolder;

class ViewTypeFactory {

    // maps a view type to its item layout; unlisted types use the default layout
    private int getLayoutId(int viewType) {
        // Used for every type without its own case, including 1 and 17, which still get a holder
        // below.
        int layoutId = R.layout.eh;
        switch (viewType) {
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
            // Types 7 and 28 map to the same layout.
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
            // 11 and 20 share both layout dt and SingleImageHolder, so the two types render alike.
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

    NewsItemHolder createHolder(ViewGroup parent, int viewType) {
        // The layout is inflated before the holder class is chosen, so each holder wraps the view
        // getLayoutId picked for the same type.
        View itemView = inflateView(parent, getLayoutId(viewType));
        // Stays null for any type without a case below, and is then returned as null.
        NewsItemHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new NewsListHolder(itemView);
                break;
            // Types 1 and 17 have no layout case, so they wrap the default R.layout.eh. They use
            // the NewsItemHolder from the ui.newslist.holder package, fully qualified because a
            // different NewsItemHolder is imported as the return type.
            case 1:
            case 17:
                holder = new com.belvalin.ui.newslist.holder.NewsItemHolder(itemView);
                break;
            case 2:
                holder = new ArticleHolder(itemView);
                break;
            // 3 and 21 share ImageGridHolder but inflate different layouts, em and en.
            case 3:
            case 21:
                holder = new ImageGridHolder(itemView);
                break;
            case 4:
                holder = new NewsType4Holder(itemView);
                break;
            case 6:
                holder = new ImagePreviewHolder(itemView);
                break;
            // 7 and 32 share NativeAdHolder over different layouts, dv and dw.
            case 7:
            case 32:
                holder = new NativeAdHolder(itemView);
                break;
            case 8:
                holder = new CategoryViewHolder(itemView);
                break;
            // 9 and 33 use GifNewsHolder over layouts dz and e0.
            case 9:
            case 33:
                holder = new GifNewsHolder(itemView);
                break;
            case 11:
            case 20:
                holder = new SingleImageHolder(itemView);
                break;
            case 15:
                holder = new YoutubeNewsHolder(itemView);
                break;
            case 16:
                holder = new FbMediaHolder(itemView);
                break;
            case 22:
                holder = new VideoHolderBase(itemView);
                break;
            // Type 23 is the type NewsItemAdapter.hasPlaceholders looks for at index 1.
            case 23:
                holder = new NewsType23Holder(itemView);
                break;
            case 24:
                holder = new AppInstallAdHolder(itemView);
                break;
            case 25:
                holder = new ContentAdHolder(itemView);
                break;
            case 26:
                holder = new FullWidthAppInstallHolder(itemView);
                break;
            case 27:
                holder = new FullWidthContentHolder(itemView);
                break;
            case 30:
                holder = new OverlayTextHolder(itemView);
                break;
            // NewsItemAdapter keeps the first holder made here so releaseVideo can tear it down.
            case 35:
                holder = new WebNewsHolder(itemView);
                break;
            case 36:
                holder = new LocalNewsViewHolder(itemView);
                break;
            default:
                break;
        }
        return holder;
    }

    View inflateView(ViewGroup parent, int layoutId) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

}
