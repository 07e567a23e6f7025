/*
 * View contract for the celebration animation; its only method receives the image URLs to show.
 */
package com.belvalin.mvp.ui.comments.view;

import com.simple.mvp.MvpView;

import java.util.List;

public interface CelebrationView extends MvpView {
	void startCelebrateAnim(List celebrationUrls);
}
