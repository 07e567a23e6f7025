/*
 * Fetches one native ad, wraps it in a NewsItem and hands it to the attached view, which must be a
 * NativeAdListener. attach creates the ad manager once and registers this presenter as its
 * listener. loadAd stores the category and starts a load. onAdsLoaded then builds the item, and
 * its type depends on the category from the latest loadAd call. After detach the manager is null,
 * so loadAd and onAdsLoaded do nothing. The other ad callbacks only log.
 */
package com.belvalin.ad;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.belvalin.beans.NewsItem;
import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.ad.factory.AdItemFactory;
import com.simple.mvp.MvpView;
import com.belvalin.utils.Logger;

public class NativeAdPresenter extends BasePresenter
		implements 
		AdListener,
		NativeAdsManager.Listener {

	NativeAdsManager adsManager;

	private String category = "";

	// 构建一个新闻对象, 封装adItem
	private NewsItem buildNewsItem(NativeAd adItem) {
		NewsItem adNews = NewsItem.create();

		adNews.adInfo = AdItemFactory.fromFacebook(adItem);
		// Reads the category stored by loadAd, so the type reflects the most recent load request.
		setCategoryType(adNews);
		adNews.id = "no-id-" + adItem.g();
		return adNews;
	}

	private void setCategoryType(NewsItem news) {
		// For example "videos", "youtubes" or "jokes" give type 16, while "" (from loadAd()) or
		// "news" give type 7.
		if (!TextUtils.isEmpty(category) && category.equals("jokes")
				|| category.equals("videos") || category.equals("youtubes")) {
			news.type = 16;
		} else {
			news.type = 7;
		}
	}

	private void initAdsManager() {
		// The null check lets repeated attach calls reuse one manager; only detach clears it so a
		// later attach builds a new one.
		if (adsManager == null) {
			adsManager = new NativeAdsManager(context,
					context.getResources().getString(R.string.i5),
					// 广告数量
					1);
			adsManager.setListener(this);
		}
	}

	public void attach(Context pContext, NativeAdListener adListener) {
		super.attach(pContext, adListener);
		initAdsManager();
	}

	@Override
	public void attach(Context pContext, MvpView v) {
		// Routes through the typed overload; a view that is not a NativeAdListener throws
		// ClassCastException here.
		attach(pContext, (NativeAdListener) v);
	}

	@Override
	public void detach() {
		super.detach();
		adsManager = null;
		context = null;
	}

	public void loadAd() {
		loadAd("");
	}

	/** 装载广告 */
	public void loadAd(String type) {
		if (adsManager != null) {
			// The category is set before the load starts, so onAdsLoaded builds the item with it.
			category = type;
			adsManager.a();
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
		Logger.log("NativeAdPresenter", "Native ads onAdClicked : " + ad.toString());
	}

	@Override
	public void onAdError(AdError error) {
		Logger.log("NativeAdPresenter",
				"Native ads manager failed to load (onAdError ): " + error.b());
	}

	@Override
	public void onAdLoaded(Ad ad) {
		Logger.log("NativeAdPresenter", "Native ads onAdLoaded : " + ad.toString());
	}

	@Override
	public void onAdsLoaded() {

		// After detach the manager is null and a late callback is ignored.
		if (adsManager != null) {
			NativeAd adItem = adsManager.b();
			// 监听广告事件
			adItem.setAdListener(this);

			NewsItem adNews = buildNewsItem(adItem);
			// The view can be gone even while the manager is still set, so delivery is skipped
			// rather than failing.
			if (view != null) {
				((NativeAdListener) view).onLoadNativeAd(adNews);
			}

			Logger.log("",
					"#### 获取ad数据成功 : " + adItem.d()
							+ ", action : " + adItem.f()
							+ ", content : " + adItem.e()
			);

		}
		
		
	}

	@Override
	public void onError(Ad ad, AdError error) {
		Logger.log("NativeAdPresenter", "Native ads onError : " + error.b());
	}
}
