/*
 * Turns an image file into compressed bytes off the main thread, uploads them, and passes the
 * upload result to the attached FeedbackView; it also submits an AdSlot and reports success or
 * failure with a toast. handleImage shows loading, decodes and compresses in a background task,
 * then calls uploadImage on the main thread only when bytes were produced. Network callbacks check
 * getView() for null before touching the view, since the view may have detached while the request
 * ran.
 */
package com.belvalin.mvp.ui.feedback.presenter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AdSlot;
import com.belvalin.listener.CardListener;
import com.belvalin.listener.EventHandler;
import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.feedback.view.FeedbackView;
import com.belvalin.network.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedbackApi;
import com.belvalin.utils.BitmapDecoder;
import com.belvalin.utils.helper.ToastUtils;
import com.belvalin.utils.image.BitmapCompressor;

import org.json.JSONObject;

public class FeedbackPresenter extends BasePresenter {

    FeedbackApi feedbackApi = ApiFactory.createFeedbackApi();

    private void uploadImage(byte[] jpegData) {
        feedbackApi.uploadImage(jpegData, new EventHandler() {

            @Override
            public void handle(ApiError error, Object result) {
                // The raw result is cast to JSONObject and passed on whether or not error is set.
                handleImageResult(error, (JSONObject) result);
            }

            public void handleImageResult(ApiError error, JSONObject image) {
                if (getView() != null) {
                    ((FeedbackView) getView()).showImageUploaded(image);
                }
            }
        });
    }

    public void handleImage(final String path) {
        // Running on THREAD_POOL_EXECUTOR rather than the default serial executor keeps this
        // decode from queuing behind other AsyncTasks.
        new AsyncTask<Void, Void, byte[]>() {

            protected void deliverImage(byte[] jpegData) {
                if (jpegData != null) {
                    uploadImage(jpegData);
                }
            }

            @Override
            protected byte[] doInBackground(Void... voids) {
                Bitmap bitmap = BitmapDecoder.decodeWithSampleSize(path, 4);
                // A failed decode yields a null bitmap, so the task returns null and deliverImage
                // skips the upload.
                if (bitmap != null) {
                    return BitmapCompressor.compress(bitmap);
                }
                return null;
            }

            @Override
            protected void onPostExecute(byte[] result) {
                deliverImage(result);
            }

            @Override
            protected void onPreExecute() {
                ((FeedbackView) getView()).showLoading();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A false or null result counts as a failure, as an error does.
     */
    public void submitFeedback(AdSlot slot) {
        ((FeedbackView) getView()).showLoading();
        feedbackApi.submitFeedback(slot, new CardListener() {

            public void onSubmitResult(ApiError error, Boolean result) {
                if (getView() == null) {
                    return;
                }
                // Checking for null before unboxing avoids a NullPointerException on a null
                // Boolean; null and false both take the failure branch.
                if (result != null && result) {
                    // The success toast uses the application instance as context, while the
                    // failure toast below uses the presenter's getContext().
                    ToastUtils.showShortToast(BelvaLinApp.getInstance(), R.string.ct);
                    ((FeedbackView) getView()).onSubmitSuccess();
                } else {
                    ((FeedbackView) getView()).onSubmitFailed();
                    ToastUtils.showShortToast(getContext(), R.string.cq);
                }
            }

            @Override
            public void handle(ApiError error, Object result) {
                // The untyped result is cast to Boolean here; a non-Boolean result would throw
                // ClassCastException.
                onSubmitResult(error, (Boolean) result);
            }
        });
    }

}
