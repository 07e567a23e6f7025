package com.belvalin.mvp.ui.feedback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.beans.AdSlot;
import com.belvalin.config.FeedbackConfig;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.feedback.presenter.FeedbackPresenter;
import com.belvalin.mvp.ui.feedback.view.FeedbackView;
import com.belvalin.utils.DeviceUtils;
import com.belvalin.utils.helper.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feedback form: the text, a contact and screenshots. Each picked screenshot is uploaded at once;
 * the feedback is sent with the uploaded images. An empty text is refused.
 */
public class FeedbackActivity extends BaseActionBarActivity implements FeedbackView {

    private static final int REQUEST_PICK_IMAGE = 1;

    private EditText contentInput;
    private EditText contactInput;
    private LinearLayout imagesLayout;
    private ProgressDialog progressDialog;
    private FeedbackPresenter presenter = new FeedbackPresenter();
    private JSONArray images = new JSONArray();

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_activity;
    }

    @Override
    protected void onViewsReady() {
        ((TextView) findViewById(R.id.to)).setText(R.string.feedback_title);
        presenter.attach(this, this);
        contentInput = (EditText) findViewById(R.id.feedback_content);
        contactInput = (EditText) findViewById(R.id.feedback_contact);
        contactInput.setText(FeedbackConfig.getInstance().getContact());
        imagesLayout = (LinearLayout) findViewById(R.id.feedback_images);
        findViewById(R.id.feedback_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast(this, R.string.feedback_empty);
            return;
        }
        String contact = contactInput.getText().toString().trim();
        FeedbackConfig.getInstance().setContact(contact);
        FeedbackConfig.getInstance().setContactType("email");

        // FeedbackApi reads the form from an AdSlot: content, contact type, contact, images.
        AdSlot slot = AdSlot.create();
        slot.slotId = content;
        slot.url = "email";
        slot.type = contact;
        slot.extras = images;
        DeviceUtils.hideKeyboard(this);
        presenter.submitFeedback(slot);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = getImagePath(data.getData());
            if (!TextUtils.isEmpty(path)) {
                presenter.handleImage(path);
            }
        }
    }

    private String getImagePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.cr));
        }
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void showImageUploaded(JSONObject imageInfo) {
        dismissProgress();
        if (imageInfo == null) {
            ToastUtils.showShortToast(this, R.string.cq);
            return;
        }
        images.put(imageInfo.optString("origin"));
        ImageView imageView = new ImageView(this);
        int size = DeviceUtils.dpToPx(this, 64);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = DeviceUtils.dpToPx(this, 8);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imagesLayout.addView(imageView, imagesLayout.getChildCount() - 1, params);
        ImageLoader.getInstance().displayImage(imageInfo.optString("thumb"), imageView);
    }

    @Override
    public void onSubmitSuccess() {
        dismissProgress();
        finish();
    }

    @Override
    public void onSubmitFailed() {
        dismissProgress();
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        presenter.detach();
        super.onDestroy();
    }
}
