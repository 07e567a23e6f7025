/*
 * Shows apps that accept plain-text SEND intents in a grid and starts the chosen one with an
 * intent supplied by the caller. The app list lives in a static cache filled by a background
 * loader thread, which queries the package manager and posts the finished list on the default
 * event bus. setShareIntent must be called before a target is tapped; while the cache is still
 * empty it starts a load and registers this dialog to receive the list in onEventMainThread, and
 * dismiss unregisters it. Tapping a cell dismisses the dialog, calls the optional item listener,
 * then launches the intent limited to that target's package.
 */
package com.belvalin.dialog.share2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.ui.holder.text.BaseViewHolder;
import com.belvalin.adapter.ItemAdapter;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.dialog.base.BaseTemplateDialog;
import com.belvalin.lite.R;
import com.belvalin.utils.DeviceUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends BaseTemplateDialog {
    /**
     * Shared by every dialog and rewritten by each load; it holds ShareTarget entries, with the
     * four recognised activities first.
     */
    private static final List cachedTargets;
    AdapterView.OnItemClickListener itemClickListener;
    private ShareAdapter adapter;
    private Context context;
    private GridView gridView;
    private Intent shareIntent;

    public ShareDialog(Context context) {
        super(context, R.style.jm);
        this.adapter = new ShareAdapter();
        this.context = context;
    }

    static {
        cachedTargets = new ArrayList();
    }

    /**
     * n is the grid position; the listener sees the click before the intent is launched.
     */
    private void onTargetClicked(final AdapterView adapterView, final View view, final int n, final long n2) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(adapterView, view, n, n2);
        }
        final ShareTarget shareTarget = (ShareTarget) adapterView.getItemAtPosition(n);
        if (shareTarget != null) {
            // Limits the shared intent to the chosen target's package before starting it.
            this.shareIntent.setPackage(shareTarget.packageName);
            this.context.startActivity(this.shareIntent);
        }
    }

    public static void loadShareTargets() {
        // The thread gets the application instance, not this dialog's context.
        new ShareTargetLoader(BelvaLinApp.getInstance()).start();
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    public void dismiss() {
        final EventBus eventBus = EventBus.getDefault();
        // Only dialogs that started a load in setShareIntent are registered, so the check skips
        // unregistering one that never was.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.dismiss();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.c_;
    }

    @Override
    protected void setupViews() {
        this.gridView = (GridView) this.findView(R.id.l3);
        // Grid height is 60% of the screen: a 1920 px screen gives 1152 px.
        this.gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DeviceUtils.getScreenHeight(this.context) * 0.6F)));
        this.gridView.setAdapter(this.adapter);
        // Whatever the cache holds now is shown; an empty cache is filled later through
        // onEventMainThread.
        this.adapter.addAll(ShareDialog.cachedTargets);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
                // Dismissing first unregisters this dialog from the bus before the target app is
                // launched.
                ShareDialog.this.dismiss();
                ShareDialog.this.onTargetClicked(adapterView, view, n, n2);
            }
        });
    }

    public void onEventMainThread(final List list) {
        // Fills only an empty adapter, so a list arriving after targets are already shown changes
        // nothing.
        if (this.adapter.getItems().size() <= 0) {
            this.adapter.clear();
            this.adapter.addAll(list);
        }
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setShareIntent(final Intent shareIntent) {
        this.shareIntent = shareIntent;
        // A load and bus registration happen only while the cache is empty.
        if (ShareDialog.cachedTargets.size() == 0) {
            loadShareTargets();
            EventBus.getDefault().register(this);
        }
    }

    final class ShareAdapter extends ItemAdapter<ShareTarget> {
        Context context;

        protected ShareItemHolder createItemHolder(final ViewGroup viewGroup, final ShareTarget shareTarget) {
            this.context = viewGroup.getContext();
            return new ShareItemHolder(this.inflateItemView(R.layout.de, viewGroup));
        }

        @Override
        protected BaseViewHolder createViewHolder(final ViewGroup viewGroup, final ShareTarget shareTarget) {
            return this.createItemHolder(viewGroup, shareTarget);
        }

        protected void bindItem(final ShareItemHolder shareItemHolder, final int n, final ShareTarget shareTarget) {
            // The icon is set as the background drawable of the image view.
            shareItemHolder.icon.setBackgroundDrawable(shareTarget.icon);
            shareItemHolder.label.setText(shareTarget.label);
        }

        @Override
        protected void bindViewHolder(final BaseViewHolder baseViewHolder, final int n, final ShareTarget shareTarget) {
            this.bindItem((ShareItemHolder) baseViewHolder, n, shareTarget);
        }
    }

    final class ShareItemHolder extends BaseViewHolder {
        ImageView icon;
        TextView label;

        public ShareItemHolder(final View view) {
            super(view);
            this.icon = (ImageView) this.findChild(R.id.nv);
            this.label = (TextView) this.findChild(R.id.nw);
        }
    }

    private static class ShareTarget {
        public Drawable icon;
        public String label;
        public String packageName;

        /**
         * packageName is left unset here; the loader assigns it right after construction.
         */
        public ShareTarget(final Drawable icon, final String label) {
            this.icon = icon;
            this.label = label;
        }
    }

    private static class ShareTargetLoader extends Thread {
        /**
         * run returns without loading if the referenced context has been collected.
         */
        WeakReference contextRef;

        public ShareTargetLoader(final Context context) {
            this.contextRef = new WeakReference(context);
        }

        @Override
        public void run() {
            if (this.contextRef.get() == null) {
                return;
            }
            // The shared cache is cleared before the query, and new entries are appended to it
            // only after the full scan.
            ShareDialog.cachedTargets.clear();
            final List<ShareTarget> list = new ArrayList<ShareTarget>();
            final PackageManager packageManager = ((Context) this.contextRef.get()).getPackageManager();
            final Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            final List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, 0);
            // Slots for four activities matched by exact class name; if several entries share one
            // name, the last one wins.
            ShareTarget facebook = null;
            ShareTarget whatsapp = null;
            ShareTarget twitter = null;
            ShareTarget hike = null;
            // A null result leaves the cache empty, and that empty list is still posted.
            if (queryIntentActivities != null) {
                final int size = queryIntentActivities.size();
                for (int n = 0; n < size; n++) {
                    final ResolveInfo resolveInfo = queryIntentActivities.get(n);
                    final String name = resolveInfo.activityInfo.name;
                    if (name.equals("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")) {
                        facebook = new ShareTarget(resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager).toString());
                        facebook.packageName = resolveInfo.activityInfo.packageName;
                    } else if (name.equals("com.whatsapp.ContactPicker")) {
                        whatsapp = new ShareTarget(resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager).toString());
                        whatsapp.packageName = resolveInfo.activityInfo.packageName;
                    } else if (name.equals("com.twitter.android.composer.ComposerActivity")) {
                        twitter = new ShareTarget(resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager).toString());
                        twitter.packageName = resolveInfo.activityInfo.packageName;
                    } else if (name.equals("com.bsb.hike.ui.ComposeChatActivity")) {
                        hike = new ShareTarget(resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager).toString());
                        hike.packageName = resolveInfo.activityInfo.packageName;
                    } else {
                        final ShareTarget other = new ShareTarget(resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager).toString());
                        other.packageName = resolveInfo.activityInfo.packageName;
                        list.add(other);
                    }
                }
            }
            // Known apps come first in a fixed order, then all others.
            if (whatsapp != null) {
                ShareDialog.cachedTargets.add(whatsapp);
            }
            if (facebook != null) {
                ShareDialog.cachedTargets.add(facebook);
            }
            if (twitter != null) {
                ShareDialog.cachedTargets.add(twitter);
            }
            if (hike != null) {
                ShareDialog.cachedTargets.add(hike);
            }
            // Unrecognised entries follow in the order the package manager returned them.
            ShareDialog.cachedTargets.addAll(list);
            // Posts the static cache itself, which registered dialogs receive in
            // onEventMainThread.
            EventBus.getDefault().post(ShareDialog.cachedTargets);
        }
    }
}
