/*
 * A dialog that asks how images should load on mobile data and acts as the DialogView for a
 * NetworkPresenter. Construction inflates the layout, binds both buttons and attaches a new
 * presenter. Each button reports its choice to the presenter and dismisses, and dismiss detaches
 * the presenter. The presenter can open the dialog through showDialog.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.TimedDialog;
import com.belvalin.lite.R;
import com.belvalin.mvp.presenter.NetworkPresenter;
import com.belvalin.mvp.view.DialogView;

public class MobileNetDialog extends TimedDialog implements DialogView{

    public MobileNetDialog(Context context) {
        this(context, R.style.jk);
    }
    
    public MobileNetDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }
    
    private void bindViews() {
    	noImageButton = (TextView) findViewById(R.id.j3);
    	noImageButton.setOnClickListener(noImageClickListener);
    	thumbnailButton = (TextView) findViewById(R.id.j1);
    	thumbnailButton.setOnClickListener(thumbnailClickListener);
    }
    
    private void init(Context context) {
    	setContentView(R.layout.dp);
    	bindViews();
    	presenter = new NetworkPresenter();
    	presenter.attach(context, this);
    }
    
    private TextView noImageButton = null;
    private TextView thumbnailButton = null;
    NetworkPresenter presenter;
    /**
     * Both buttons pass this to the presenter, and nothing here changes it from true.
     */
    boolean loadOnMobile = true;
    
    /**
     * Field initializers run before the constructor body, so both listeners exist by the time
     * bindViews attaches them.
     */
    private View.OnClickListener thumbnailClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			presenter.setThumbnailImageOnMobileNet(loadOnMobile);
        	dismiss();
		}
	};
	
	private View.OnClickListener noImageClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
        	presenter.setNoImageOnMobileNet(loadOnMobile);
        	dismiss();
		}
	};

	@Override
	public void dismiss() {
		// Every dismiss, including those from the buttons, detaches the presenter after the window
		// closes.
		super.dismiss();
		presenter.detach();
	}

	@Override
	public void showDialog() {
		show();
	}
}
