package com.belvalin.mvp.ui.main.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.ChannelItem;
import com.belvalin.mvp.ui.main.newslist.fragments.ForUNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.GifNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.LocalNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.VideoNewsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's pages, one news list per channel: "rec" is the For-you list, "local" the local
 * news of the chosen city, "jokes" the gif list, "youtubes" the video list and every other channel a
 * plain category list. The pages are framework fragments, so the pager drives a FragmentManager
 * here itself: pages leaving the pager are detached and reattached when they come back; a new
 * channel list replaces all pages.
 */
public class MainPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private List<ChannelItem> items = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private Fragment currentFragment;

    public MainPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** Builds one page per channel, in the channels' order. */
    public void setItems(List<ChannelItem> items) {
        this.items = items;
        fragments.clear();
        currentFragment = null;
        for (ChannelItem item : items) {
            fragments.add(createFragment(item));
        }
    }

    public List<Fragment> getItems() {
        return fragments;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    private static Fragment createFragment(ChannelItem item) {
        String id = item.id == null ? "" : item.id.toLowerCase();
        Fragment fragment;
        if ("rec".equals(id)) {
            fragment = new ForUNewsFragment();
        } else if ("local".equals(id)) {
            fragment = new LocalNewsFragment();
        } else if ("jokes".equals(id)) {
            fragment = new GifNewsFragment();
        } else if ("youtubes".equals(id)) {
            fragment = new VideoNewsFragment();
        } else if ("subscribe".equals(id)) {
            fragment = new SubscribeFragment();
        } else {
            fragment = new NewsListFragment();
        }
        Bundle args = new Bundle();
        args.putString("category", item.key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).name;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        if (fragment.isAdded() || fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        if (fragments.contains(fragment)) {
            transaction.detach(fragment);
        } else {
            // A page of an earlier channel list.
            transaction.remove(fragment);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
