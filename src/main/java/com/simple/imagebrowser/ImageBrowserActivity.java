/*
 * Activity that pages through images with a ViewPager, shows a one-based "current/total" indicator
 * and saves the current page's bitmap when asked. onCreate inflates the layout, binds the views
 * and reads the start page from the "pos" extra. The caller then supplies an ImageAdapter through
 * setAdapter, which selects that page and registers this activity for taps. Page changes update
 * currentPosition, which the indicator and the save methods read, and are passed on to
 * pageListener when one is set.
 */
package com.simple.imagebrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.simple.imagebrowser.adapter.ImageAdapter;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends Activity implements ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener {

    protected ViewPager viewPager = null;
    /**
     * Zero-based index of the shown page, taken first from the intent and then updated by
     * onPageSelected.
     */
    protected int currentPosition = 0;
    protected TextView indicatorView;
    private TextView saveView;
    protected ImageAdapter adapter;
    protected ImageSaver imageSaver;

    private int pageCount = 0;
    private boolean finishOnTap = true;
    /**
     * Optional observer that gets scroll events unchanged but a one-based index in onPageSelected.
     */
    ViewPager.OnPageChangeListener pageListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, or its findViewById calls would return
        // null.
        setContentView(getLayoutId());
        initViews();
        setFinishOnTapBar();
        imageSaver = new ImageSaver(this);
        Intent intent = getIntent();
        // Read before setAdapter runs, which uses it to pick the first page; a missing extra means
        // page 0.
        currentPosition = intent.getIntExtra("pos", 0);
    }


    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.image_viewpager);
        viewPager.setOnPageChangeListener(this);
        indicatorView = (TextView) findViewById(R.id.indicator_tv);
        initSaveButton();
    }


    /**
     * Hook for screens whose top bar closes them when tapped.
     */
    protected void setFinishOnTapBar() {
    }


    /**
     * <p>获取图片浏览界面的内容布局</p>
     *
     * @return 布局资源ID
     */
    protected int getLayoutId() {
        return R.layout.imagebrowser_layout;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }


    /**
     * <p>保存照片</p>
     *
     * @param bmp 需要保存的图片
     */
    protected void saveBitmap(Bitmap bmp) {

        String url = adapter.getUrl(currentPosition);
        if (!TextUtils.isEmpty(url) && bmp != null) {
            imageSaver.saveImage(url, bmp);
        }
    }


    @Override
    public void onViewTap(View view, float x, float y) {
        if (finishOnTap) {
            finish();
        }
    }


    public void setAdapter(ImageAdapter adapter) {
        this.adapter = adapter;
        // Taps on the images reach onViewTap through this registration, which closes the activity
        // while finishOnTap is true.
        this.adapter.setTapListener(this);
        viewPager.setAdapter(this.adapter);
        viewPager.setCurrentItem(currentPosition);
        pageCount = this.adapter.getCount();
        // For example, starting at pos 2 with 5 images shows "3/5", and an empty adapter shows
        // "0/0" rather than "1/0".
        if (pageCount <= 0) {
            indicatorView.setText("0/0");
        } else {
            indicatorView.setText((currentPosition + 1) + "/" + pageCount);
        }
    }


    /**
     * <p>设置图片浏览界面点击时，是否退出。默认为true，点击退出。</p>
     *
     * @param finishOnTap 是否在点击时退出
     */
    public void setFinishOnTap(boolean finishOnTap) {
        this.finishOnTap = finishOnTap;
    }


    /**
     * <p>初始化保存按钮：保存当前显示的图片，并且显示保存在的位置</p>
     */
    protected void initSaveButton() {
        saveView = (TextView) findViewById(R.id.save_tv);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCurrentImage();
            }
        });
    }


    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        indicatorView.setText((position + 1) + "/" + pageCount);
        if (pageListener != null) {
            // The listener gets the one-based page number, for example 1 for the first page,
            // matching the indicator text.
            pageListener.onPageSelected(position + 1);
        }
    }


    /**
     * <p>保存当前显示的图片</p>
     */
    protected void saveCurrentImage() {
        String url = adapter.getUrl(currentPosition);
        // Requires setAdapter to have run first; the save is skipped silently when the url is
        // empty or no bitmap is available for the page.
        if (!TextUtils.isEmpty(url) && adapter.loadBitmap(currentPosition) != null) {
            imageSaver.saveImage(url, adapter.loadBitmap(currentPosition));
        }
    }
}
