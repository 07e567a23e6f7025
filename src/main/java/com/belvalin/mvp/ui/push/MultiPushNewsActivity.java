/*
 * Shows a list of pushed news handed over in the launching intent inside a fragment, under a
 * toolbar title and a date header. When data is ready it also reports the push click and dismisses
 * the matching notification dialog.
 */
package com.belvalin.mvp.ui.push;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.belvalin.lite.R;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.main.newslist.utils.time.BaseTimeFormatter;
import com.belvalin.mvp.ui.push.framents.PushNewsFragment;
import com.belvalin.push.common.PushClickHandler;
import com.belvalin.push.common.PushDialogManager;
import com.belvalin.utils.LanguageManager;
import com.belvalin.utils.statusbar.StatusBarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MultiPushNewsActivity extends BaseActionBarActivity {

    private PushNewsFragment pushNewsFragment;


    /**
     * Fixed US-locale month/day/year pattern used for the date header only when the app language
     * is Hindi; other languages use the shared today formatter.
     */
    @SuppressLint("SimpleDateFormat")
    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    private TextView titleView;
    private TextView dateView;


    private String pushId;

    private void showLoading() {
        if (LanguageManager.getInstance().isHindi(this)) {
            dateView.setText(dateFormat.format(new Date()));
        } else {
            dateView.setText(BaseTimeFormatter.formatToday());
        }
    }

    private void sendPushStat(String pushId) {
        PushClickHandler.handlePushIntent(this, pushId, "fat");
    }

    @Override
    protected void setBackIcon(boolean hasMainTab) {
        toolbar.setNavigationIcon(R.drawable.i7);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleView = (TextView) toolbar.findViewById(R.id.sm);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.hk));
        // The date view is looked up in the whole activity layout, unlike the title, which is
        // searched within the toolbar.
        dateView = (TextView) findViewById(R.id.fq);
        showLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ag;
    }

    @Override
    protected void onDataReady() {
        // The news list, push id and source are read from the intent again each time data becomes
        // ready.
        final ArrayList newsList = getIntent().getParcelableArrayListExtra("news");
        pushId = getIntent().getStringExtra("push_id");
        String newsSource = getIntent().getStringExtra("news_source");

        // The fragment is created and added only once; later calls hand the existing fragment the
        // new source and items.
        if (pushNewsFragment == null) {
            pushNewsFragment = new PushNewsFragment();
            addFragment(R.id.fr, pushNewsFragment);
        }

        pushNewsFragment.setSource(newsSource);
        pushNewsFragment.setPendingItems(newsList);

        sendPushStat(pushId);

        // A missing notify_id defaults to 0, which is passed on as is.
        PushDialogManager.dismissDialog(getIntent().getIntExtra("notify_id", 0));
    }


    @Override
    protected void applyStatusBar() {
        StatusBarUtils.applyColor(this, getResources().getColor(R.color.dp));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        redirectToMainIfNeeded();
    }

}
