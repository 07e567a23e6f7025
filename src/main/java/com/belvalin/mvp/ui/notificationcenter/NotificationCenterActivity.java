package com.belvalin.mvp.ui.notificationcenter;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.push.common.PushClickHandler;

/**
 * The notification centre, opened from the Me menu ("unread_msg": the unread count) and from a
 * comment-reply push ("push_id"): shows how many notifications are unread.
 */
public class NotificationCenterActivity extends BaseActionBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.start_notification_center;
    }

    @Override
    protected void onViewsReady() {
        ((TextView) findViewById(R.id.notification_title)).setText(R.string.f4);
        // A missing extra reads as 0, so it shows the empty text, as does any zero or negative
        // count.
        int unread = getIntent().getIntExtra("unread_msg", 0);
        TextView message = (TextView) findViewById(R.id.notification_message);
        if (unread > 0) {
            message.setText(getString(R.string.start_notification_unread, unread));
        } else {
            message.setText(R.string.start_notification_empty);
        }
    }

    @Override
    protected void onDataReady() {
        Intent intent = getIntent();
        String pushId = intent.getStringExtra("push_id");
        // A null or empty "push_id" means no push is behind this open, and the push click handling
        // is skipped.
        if (!TextUtils.isEmpty(pushId)) {
            PushClickHandler.handlePushIntent(this, pushId, "comment");
        }
    }
}
