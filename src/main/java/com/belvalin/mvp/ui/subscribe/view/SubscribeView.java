package com.belvalin.mvp.ui.subscribe.view;

import com.simple.mvp.MvpView;

/**
 * 用于显示订阅/取消订阅的结果
 *
 */
public interface SubscribeView extends MvpView {

	/**
	 * 显示订阅/取消订阅的结果
	 * @param data 执行订阅的媒体id
	 * @param isSubscribe 是否订阅
	 */
    void onSubscribeResult(String data, boolean isSubscribe);
}
