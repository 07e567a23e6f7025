/*
 * View contract for mood reactions, reporting each post or cancel with the mood and its success.
 */
package com.belvalin.mvp.ui.comments.view;

import com.belvalin.mvp.ui.comments.Mood;
import com.simple.mvp.MvpView;

public interface EmojiView2 extends MvpView {

	public void onEmojiPosted(Mood mood, boolean success);

	public void onEmojiCancelled(Mood mood, boolean success);
}
