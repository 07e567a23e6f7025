/*
 * Lets the user pick the article text size on a slider and offers an optional row that hands off
 * to a report action. The constructor sets the layout first and then wires the views, so every
 * findViewById call sees the inflated content. Picking a slider step saves the index in AppConfig,
 * updates the label, calls the FontChangeListener, sends a log call and queues an event. Tapping
 * the report row calls the ReportListener and closes the dialog. Both listeners are read inside
 * the click handlers, so they must be set before the user interacts.
 */
package com.belvalin.dialog.league;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.cache.NewsPreloader;
import com.belvalin.event2.AppEvents;
import com.belvalin.config.AppConfig;
import com.belvalin.lite.R;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.LogApi;
import com.belvalin.widgets.FontSlideView;

public class FontSizeDialog extends Dialog {
    /**
     * Kept so fontSizeName can resolve size names from string resources.
     */
    private Context context;
    public interface FontChangeListener{
        void onFont(int index, String size);
    }
    public void setFontListener(FontChangeListener fontListener) {
        this.fontListener = fontListener;
    }

    private FontChangeListener fontListener;

    public interface ReportListener {
        void onReport();
    }

    public void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }

    private ReportListener reportListener;
    private FontSlideView fontSlider;
    private LinearLayout contentLayout;
    LogApi settings = ApiFactory.createLogApi();
    private TextView sizeLabel;
    public FontSizeDialog(Context context) {
        super(context, R.style.jk);
        this.setContentView(R.layout.gb);

        this.context = context;
        initViews();
    }

    /**
     * Sets the window's size, gravity and animation. The changed attributes only take effect once
     * they are passed back through setAttributes, so that call must stay last.
     */
    private void configureWindow() {
        Window window = getWindow();
        window.setLayout(-1, -2);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = 80;
        window.setWindowAnimations(R.style.e5);
        window.setAttributes(params);
    }

    private void initViews() {
        fontSlider = (FontSlideView) findViewById(R.id.ue);
        contentLayout = (LinearLayout) findViewById(R.id.uf);
        sizeLabel = (TextView) findViewById(R.id.ud);
        // The label starts from the stored index, so reopening the dialog shows the size saved by
        // the last selection.
        int current = AppConfig.getInstance().getFontSize();
        sizeLabel.setText(fontSizeName(current));
        fontSlider.setOnSelectListener(new FontSlideView.OnFontSelectListener() {
            @Override
            public void onFontSelected(int index) {
                String fontSize = fontSizeName(index);
                // Saved before the listener runs, so a listener that reads AppConfig already sees
                // the new index.
                AppConfig.getInstance().setFontSize(index);
                fontListener.onFont(index, fontSize);
                sizeLabel.setText(fontSize);
                settings.reportFontSizeChange(fontSize);
                NewsPreloader.getInstance().add(AppEvents.fontSize(fontSize));
            }
        });
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportListener.onReport();
                dismiss();
            }
        });
        configureWindow();
    }
    /**
     * GONE, unlike INVISIBLE, removes the row from layout, so the sheet shrinks instead of leaving
     * a gap.
     */
    public void setReportVisible(boolean visible) {
        contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    /**
     * Maps a slider index to its display string. Only 0 to 3 have names; any other index yields an
     * empty string, which is then shown, logged and passed to the listener as is.
     */
    private String fontSizeName(int index) {
        String ans = "";
        if (index == 0) {
            ans = context.getString(R.string.h3);
        } else if (index == 1) {
            ans = context.getString(R.string.ez);
        } else if (index == 2) {
            ans = context.getString(R.string.dm);
        } else if (index == 3) {
            ans = context.getString(R.string.dn);
        }

        return ans;
    }
}
