/*
 * A side panel with two share-platform buttons and a menu view. A button tap reports the platform
 * string to a PlatformClickListener, marks the news item as shared and hands a share event to
 * NewsPreloader. A menu tap opens a LeagueRulesDialog and animates the menu away. slideIn animates
 * the buttons upward and shows the panel, then reveals the menu 800 ms later when news.expanded is
 * set; fadeIn and fadeOut animate alpha. setNews must be called before slideIn or any button tap,
 * since both read the news item.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvalin.beans.NewsItem;
import com.belvalin.cache.NewsPreloader;
import com.belvalin.dialog.league.LeagueRulesDialog;
import com.belvalin.event2.AppEvents;
import com.belvalin.event2.Event;
import com.belvalin.lite.R;

public class RightShareLayout extends RelativeLayout {

	private View shareMenu;
	private ImageView facebookButton;
	private ImageView whatsappButton;
	private PlatformClickListener platformListener;
	private NewsItem news;

	public RightShareLayout(Context context) {
		this(context, null);
	}

	public RightShareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.bx, this);
		bindViews();
		setupClickListeners();
	}

	private void onPlatformClicked(View v) {
		String platform;
		// Any view other than R.id.jt maps to the second platform string, so only the two share
		// buttons should route here.
		if (v.getId() == R.id.jt) {
			platform = "facebook";
		} else {
			platform = "whatsapp";
		}
		if (platformListener != null) {
			platformListener.onClick(platform);
		}
		// The item is flagged as shared and featured before the share event is built from its id.
		AppEvents.putBoolean(news, "is_share", true);
		news.featured = true;
		Event share = AppEvents.share(news.id, "articleRight", platform);
		NewsPreloader.getInstance().addNow(share);
	}

	private void bindViews() {
		shareMenu = findView(R.id.ju);
		facebookButton = (ImageView) findView(R.id.jt);
		whatsappButton = (ImageView) findView(R.id.js);
	}

	private void setupClickListeners() {
		shareMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LeagueRulesDialog(getContext()).show();
				// The menu plays its exit animation and is hidden after the dialog is shown.
				Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.a6);
				shareMenu.startAnimation(a);
				shareMenu.setVisibility(GONE);
			}
		});

		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlatformClicked(v);
			}
		});

		whatsappButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlatformClicked(v);
			}
		});

	}

	/**
	 * Shows the menu with its entry animation 800 ms later, without rechecking the panel's state
	 * at that time.
	 */
	private void showMenuDelayed() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.a5);
				shareMenu.startAnimation(a);
				shareMenu.setVisibility(VISIBLE);
			}
		}, 800);
	}

	public View findView(int id) {
		return super.findViewById(id);

	}

	public void slideIn() {
		// Runs only while the panel is not visible and its views are bound. The first button rises
		// from 300px over 400 ms and the second from 150px over 240 ms.
		if (getVisibility() != VISIBLE && facebookButton != null) {
			ObjectAnimator oa = ObjectAnimator.ofFloat(facebookButton, View.TRANSLATION_Y, 300, 0);
			oa.setDuration(400);
			oa.start();
			oa = ObjectAnimator.ofFloat(whatsappButton, View.TRANSLATION_Y, 150, 0);
			oa.setDuration(240);
			oa.start();
			setVisibility(VISIBLE);
			if (news.expanded) {
				showMenuDelayed();
			}
		}
	}

	public void fadeIn(final AnimatorListenerAdapter listener) {
		// Visibility changes only at the end of the fade, after the caller's listener has run, so
		// a GONE panel shows nothing while it fades in.
		animate().alpha(1).setDuration(500).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
				setVisibility(VISIBLE);
			}
		}).start();
	}

	public void fadeOut(final AnimatorListenerAdapter listener) {
		animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
			// The panel becomes GONE only after alpha reaches 0 and the caller's listener has run.
			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
				setVisibility(GONE);
			}
		}).start();
	}

	@Override
	public void clearAnimation() {
		super.clearAnimation();
		if (facebookButton != null) {
			facebookButton.clearAnimation();
		}
		if (whatsappButton != null) {
			whatsappButton.clearAnimation();
		}
	}

	public void setNews(NewsItem news) {
		this.news = news;
	}

	public interface PlatformClickListener {
		void onClick(String platform);
	}

	public void setOnClickPlatformListener(PlatformClickListener listener) {
		this.platformListener = listener;
	}
}
