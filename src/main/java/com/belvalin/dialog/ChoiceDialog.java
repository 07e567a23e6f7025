/*
 * A two-button choice dialog built on TimedDialog. The constructor inflates the layout and binds
 * the message view and both buttons. Each button first dismisses the dialog and then forwards the
 * click to its listener, if one is set. Only the positive listener has a setter here; the negative
 * listener is a package-visible field, and while it is null the negative button only closes the
 * dialog.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.TimedDialog;
import com.belvalin.lite.R;

public class ChoiceDialog extends TimedDialog {

    public ChoiceDialog(Context context) {
        this(context, R.style.jk);
    }
    
    public ChoiceDialog(Context context, int theme) {
        super(context, theme);
        initLayout();
    }
    
    private void initLayout() {
        setContentView(R.layout.dq);
        bindViews();
    }
    
    private void bindViews() {
        messageText = (TextView) findViewById(R.id.kz);
        positiveButton = (TextView) findViewById(R.id.j3);
        positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the listener always sees it
				// already closed.
				dismiss();
				if (positiveListener != null) {
					positiveListener.onClick(v);
				}
			}
		});
        negativeButton = (TextView) findViewById(R.id.j1);
        negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
			}
		});
    }
    
    public void setPositiveListener(View.OnClickListener listener) {
    	this.positiveListener = listener;
    }
    
    private TextView messageText;
    private TextView positiveButton = null;
    private TextView negativeButton = null;
    View.OnClickListener positiveListener;
    View.OnClickListener negativeListener;
}
