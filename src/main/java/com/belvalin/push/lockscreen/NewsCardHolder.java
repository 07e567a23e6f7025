/*
 * Wraps one inflated news card view and fills its image, title and underlined source label from a
 * NewsItem. bind first sets a placeholder drawable loaded synchronously, then starts loading the
 * item's first image into the same view. It applies the app's chosen language to the resources
 * before reading the label string.
 */
package com.belvalin.push.lockscreen;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.LanguageManager;
import com.belvalin.widgets.image.NewsRoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public class NewsCardHolder {

    private View itemView;

    private NewsRoundImageView imageView;
    private TextView titleView;
    private TextView sourceView;

    public NewsCardHolder(View itemView) {
        this.itemView = itemView;
        this.imageView = (NewsRoundImageView) this.itemView.findViewById(R.id.qw);
        this.titleView = (TextView) this.itemView.findViewById(R.id.qx);
        this.sourceView = (TextView) this.itemView.findViewById(R.id.qy);
    }

    private String drawableUri(int drawableResId) {
        return "drawable://" + drawableResId;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * 绑定数据
     */
    public void bind(NewsItem news, int drawableResId) {
        imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync(drawableUri(drawableResId),
                ImageOptions.getDefaultOptions()));

        titleView.setText(news.title);

        // Only the first image is used. With no images, the placeholder stays.
        if (news.images != null && news.images.size() > 0) {
            ImageLoader.getInstance().displayImage(((ImageItem) news.images.get(0)).url, imageView, ImageOptions.getDefaultOptions());
        }

        Resources resources = itemView.getResources();

        if (resources != null) {
            applyLocale(resources);
            sourceView.setText(Html.fromHtml("<u>" + resources.getString(R.string.gn) + "</u>"));
        }
    }

    /**
     * Sets the configuration locale to the app's language id and pushes it into these resources,
     * so the following getString returns text in that language.
     */
    private void applyLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(LanguageManager.getInstance().getLanguageId(BelvaLinApp.getInstance()));
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * GONE removes the card from the layout instead of only making it invisible.
     */
    public void hide() {
        if (itemView != null) {
            itemView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (itemView != null) {
            itemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The source label, whose click the activity sets to open the settings screen.
     */
    public View getSourceView() {
        return sourceView;
    }
}
