/*
 * Lets the user pick interest categories from a tag cloud built from the user's channels, then
 * submits the chosen channel keys through CategoryPresenter. Tags whose names match the stored
 * interest names for the current language start preselected. The confirm button's look follows
 * whether anything is selected. On a successful save the screen either broadcasts and closes (when
 * opened from the list or menu) or opens MainActivity, and the chosen names are stored for next
 * time; on failure a toast is shown.
 */
package com.belvalin.mvp.ui.category;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AppConfig;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.category.presenter.CategoryPresenter;
import com.belvalin.mvp.ui.category.view.CategoryView;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.helper.AutoLocationManager;
import com.belvalin.utils.helper.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.b_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChooseCateActivity extends Activity implements CategoryView {
    TagFlowLayout tagFlowLayout;
    LayoutInflater inflater;
    private Button confirmButton;
    private ProgressDialog progressDialog;
    private Handler handler = new Handler();
    /**
     * Despite its name, holds every tag shown in the layout. loadChannels fills it once from
     * onCreate, and the adapter is built over it.
     */
    private final List selectedItems = new ArrayList();
    private CategoryPresenter presenter = new CategoryPresenter();
    /**
     * Read from intent extras in onCreate before the tag layout is built.
     */
    private boolean fromList = false;
    private boolean fromMenu = false;

    /**
     * The c0 background marks the enabled look and pairs with colour a2; any other background gets
     * colour a1.
     */
    private void updateConfirmButton(int res) {
        confirmButton.setBackgroundResource(res);
        if (res == R.drawable.c0) {
            confirmButton.setTextColor(getResources().getColor(R.color.a2));
        } else {
            confirmButton.setTextColor(getResources().getColor(R.color.a1));
        }
    }

    private void onSelectionChanged(Set set) {
        // Any selection, even a single tag, gives c0; an empty set gives bz.
        int res = set.size() > 0 ? R.drawable.c0 : R.drawable.bz;
        updateConfirmButton(res);
    }

    private boolean isSelectableTag(String tag) {
        // Keys equal to either of the two string resources are left out of the tag cloud.
        if (!tag.equals(getString(R.string.g7)) && !tag.equals(getString(R.string.ir))) {
            return true;
        } else {
            return false;
        }
    }

    private List getSelectedChannelIds() {
        List selectedIds = new ArrayList();
        Iterator itemIterator = tagFlowLayout.getSelectedItems().iterator();
        while (itemIterator.hasNext()) {
            ChannelItem item = (ChannelItem) itemIterator.next();
            selectedIds.add(item.key);
        }

        return selectedIds;
    }

    private List getSelectedChannelNames() {
        List selectedNames = new ArrayList();
        Iterator itemIterator = tagFlowLayout.getSelectedItems().iterator();
        while (itemIterator.hasNext()) {
            ChannelItem item = (ChannelItem) itemIterator.next();
            selectedNames.add(item.name);
        }

        return selectedNames;
    }

    private void loadChannels() {
        List channels = ChannelManager.getInstance().getMyChannels();

        // With no channels the list stays empty and the layout shows no tags.
        if (channels.size() > 0) {
            Iterator channelIterator = channels.iterator();

            while (channelIterator.hasNext()) {
                ChannelItem item = (ChannelItem) channelIterator.next();
                // The city match is case-insensitive, and an empty city name never matches, so in
                // that case every selectable channel is added as is.
                if (isSelectableTag(item.key)) {
                    String cityName = AutoLocationManager.getInstance().getCityName();
                    ChannelItem channel = new ChannelItem();
                    // the channel named after the detected city is shown as the local channel
                    if (!TextUtils.isEmpty(cityName) && item.name.toLowerCase().equals(cityName.toLowerCase())) {
                        channel.name = getString(R.string.dy);
                        channel.key = "local";
                        // The replacement carries key local, so that key is what gets submitted
                        // for this tag, and its stored name is the local label rather than the
                        // city.
                        selectedItems.add(channel);
                    } else {
                        selectedItems.add(item);
                    }
                }
            }
        }
    }

    private void setupTagLayout() {
        loadChannels();
        // Read once, before the adapter exists. Preselection compares tag names against these
        // stored names, which onSaveResult writes from the selected tags' names.
        final List interestCategories = InterestCategoryStore.getInterestCategories(this);
        b_2 tagAdapter = new b_2(selectedItems) {
            public View createView(FlowLayout parent, int position, ChannelItem item) {
                TextView text = (TextView) inflater.inflate(R.layout.b1, parent, false);
                text.setText(item.name);
                return text;
            }
            // The overrides forward the library's untyped callbacks to the typed helpers above.
            @Override
            public View a(FlowLayout flowLayout, int i, Object o) {
                return createView(flowLayout, i, (ChannelItem) o);
            }

            public boolean isPreselected(int position, ChannelItem item) {
                return interestCategories.contains(item.name);
            }
            @Override
            public boolean a(int i, Object o) {
                return isPreselected(i, (ChannelItem) o);
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);
        // Every selection change recolours the confirm button.
        tagFlowLayout.setOnSelectListener(new TagFlowLayout.a_2() {
            @Override
            public void a(Set set) {
                onSelectionChanged(set);
            }
        });
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class ));
        finish();
    }

    private void finishAndNavigate() {
        AppConfig.getInstance().setChoosedCate(true);
        // Either extra makes the screen send the remove-cate broadcast and close instead of
        // opening MainActivity.
        if (fromList || fromMenu) {
            sendBroadcast(new Intent("com.belvalin.remove.cate.item"));
            finish();
        } else {
            goToMain();
        }
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog .isShowing();
    }

    @Override
    public void showLoading() {
        // The dialog is created lazily and reused. If the activity is already finishing, none is
        // created and nothing shows.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onSaveResult(boolean success) {
        if (isProgressShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
        // On success the chosen names are stored under the current language, so the same tags
        // start preselected next time.
        if (success) {
            finishAndNavigate();
            InterestCategoryStore.saveInterestCategories(this, getSelectedChannelNames());
        } else {
            ToastUtils.showShortToast(this, R.string.gf);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.z);
        // Pushed here and removed again in onDestroy.
        ActivityStack.push(this);
        inflater = LayoutInflater.from(this.getApplicationContext());
        tagFlowLayout = (TagFlowLayout) this.findViewById(R.id.d5);
        presenter.attach(this, this);
        findViewById(R.id.d1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only from_list closes back; from_menu and a fresh launch both go to
                // MainActivity.
                if (!fromList) {
                    goToMain();
                } else {
                    finish();
                }
            }
        });
        confirmButton = (Button) findViewById(R.id.d6);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits keys, not names; the outcome arrives in onSaveResult.
                presenter.submitIntersetingCategories(getSelectedChannelIds());
            }
        });
        fromList = getIntent().getBooleanExtra("from_list", false);
        fromMenu = getIntent().getBooleanExtra("from_menu", false);
        setupTagLayout();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted rather than run inline, so the button state is recomputed from the layout's
        // current selection after onResume returns.
        handler.post(new Runnable() {
            public void run() {
                if (tagFlowLayout != null) {
                    onSelectionChanged(tagFlowLayout.getSelectedList());
                }
            }
        });
        AppConfig.getInstance().setCateActShow(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop so the dialog does not stay up past the visible screen.
        if (isProgressShowing()) {
            progressDialog.dismiss();
        }
    }
}
