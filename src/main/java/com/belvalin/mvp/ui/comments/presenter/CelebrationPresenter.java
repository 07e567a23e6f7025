/*
 * Preloads the celebration image URLs from DynamicConfig into the ImageLoader cache and keeps the
 * list. Later it asks an attached CelebrationView to animate them. preloadCelebrationImages must
 * run first, because until then the list is empty and no animation starts.
 */
package com.belvalin.mvp.ui.comments.presenter;

import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.view.CelebrationView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CelebrationPresenter extends BasePresenter {

	private List celebrationUrls = new ArrayList();

	public void preloadCelebrationImages() {
		celebrationUrls = DynamicConfig.getInstance().getCelebrate();
		for (int i = 0; i < celebrationUrls.size(); i++) {
			// A null listener means nothing is notified; each load only fills the loader's cache.
			ImageLoader.getInstance().loadImage((String) celebrationUrls.get(i), null);
		}
	}

	public void shouldStartCelebrateAnim() {
		// The view is asked to animate only when it is attached and at least one URL was loaded.
		if (getView() != null && celebrationUrls.size() > 0) {
			((CelebrationView) getView()).startCelebrateAnim(celebrationUrls);
		}
	}
}
