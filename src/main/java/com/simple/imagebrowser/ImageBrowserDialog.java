/*
 * Dialog form of the image pager, using the same layout and view setup as the activity. The start
 * page comes from the constructor, and a tap dismisses the dialog instead of finishing an
 * activity. setAdapter must follow construction; it selects that page, sets the one-based
 * indicator and registers the dialog as tap listener. Saving skips pages not yet loaded and leaves
 * GIF pages to the adapter; other pages are saved as bitmaps through ImageSaver.
 */
package com.simple.imagebrowser;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.simple.imagebrowser.adapter.ImageAdapter;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * <p>图片浏览对话框</p>
 * <p/>
 */
public class ImageBrowserDialog extends Dialog implements ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener {
    protected ViewPager viewPager = null;
    /**
     * Zero-based; taken from the constructor, then updated by onPageSelected.
     */
    protected int currentPosition = 0;
    protected TextView indicatorView;
    private TextView saveView;
    protected ImageAdapter adapter;
    protected ImageSaver imageSaver;

    private int pageCount = 0;
    private boolean finishOnTap = true;
    /**
     * Optional observer, which receives a one-based index in onPageSelected.
     */
    ViewPager.OnPageChangeListener pageListener;


    public ImageBrowserDialog(Context context, int position) {
        // Layout and views are set up in the constructor, so they exist as soon as the dialog
        // object does; position is kept for setAdapter to apply.
        super(context, R.style.imagebrowser_dialog_style);
        setContentView(getLayoutId());
        initViews();
        imageSaver = new ImageSaver(context);
        currentPosition = position;
    }


    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.image_viewpager);
        viewPager.setOnPageChangeListener(this);
        indicatorView = (TextView) findViewById(R.id.indicator_tv);
        initSaveButton();
    }


    /**
     * <p>获取图片浏览的对话框的内容样式布局</p>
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


    @Override
    public void onViewTap(View view, float x, float y) {
        if (finishOnTap) {
            dismiss();
        }
    }


    public void setAdapter(ImageAdapter adapter) {
        this.adapter = adapter;
        adapter.setTapListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        pageCount = adapter.getCount();
        // With no images the indicator reads "0/0"; otherwise, for example at position 0 of 4, it
        // reads "1/4".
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
            // One-based, so page index 3 is reported as 4.
            pageListener.onPageSelected(position + 1);
        }
    }


    /**
     * <p>保存当前显示的图片</p>
     */
    protected void saveCurrentImage() {
        // Pages the adapter does not report as loaded are skipped.
        if (!adapter.isLoaded(currentPosition)) {
            return;
        }

        // A GIF page is saved as its file (type 2) by the adapter, after its download if that is
        // still running, and not as a bitmap here.
        if (adapter.isGif(currentPosition)) {
            adapter.prefetch(currentPosition, 2);
            return;
        }

        String url = adapter.getUrl(currentPosition);
        // For a non-GIF page the file name comes from the page url, and an empty url or missing
        // bitmap skips the save.
        if (!TextUtils.isEmpty(url) && adapter.loadBitmap(currentPosition) != null) {
            imageSaver.saveImage(url, adapter.loadBitmap(currentPosition));
        }
    }
}
