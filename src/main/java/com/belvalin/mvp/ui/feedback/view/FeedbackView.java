/*
 * Callbacks the feedback presenter drives for loading, uploaded image info and submission outcome.
 */
package com.belvalin.mvp.ui.feedback.view;

import com.simple.mvp.MvpView;

import org.json.JSONObject;

public interface FeedbackView extends MvpView {
    void showLoading();
    void showImageUploaded(JSONObject imageInfo);
    void onSubmitSuccess();
    void onSubmitFailed();
}
