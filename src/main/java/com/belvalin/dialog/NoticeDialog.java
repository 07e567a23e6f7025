/*
 * A single-button notice dialog that shows a message, built on TimedDialog. Its button dismisses
 * first and then calls the optional listener set through setButtonListener, which returns the
 * dialog for chaining.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.TimedDialog;
import com.belvalin.lite.R;

public class NoticeDialog extends TimedDialog {

    public NoticeDialog(Context context) {
        this(context, R.style.jk);
    }
    
    public NoticeDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }
    
    private void initViews() {
        setContentView(R.layout.c8);
        titleText = (TextView) findViewById(R.id.c0);
        messageText = (TextView) findViewById(R.id.kz);
        findViewById(R.id.j3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (buttonListener != null) {
					buttonListener.onClick(v);
				}
			}
		});
    }
    
    public NoticeDialog setButtonListener(View.OnClickListener listener) {
    	this.buttonListener = listener;
        return this;
    }
    
    public void setMessage(String message) {
    	// The view is bound in the constructor, so this works both before and after show.
    	this.messageText.setText(message);
    }
    
    private TextView titleText;
    private TextView messageText;
    private View.OnClickListener buttonListener;
}
