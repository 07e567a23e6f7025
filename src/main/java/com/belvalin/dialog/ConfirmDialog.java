/*
 * A confirmation dialog with a title, a message and two buttons, built on TimedDialog. The
 * constructor inflates the layout and wires both buttons so that a tap dismisses first and then
 * calls the matching listener, if one is set. Both listener setters return the dialog for chaining
 * and raise a flag. Callers can read that flag through isListenerSet to tell whether any action
 * was attached.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.TimedDialog;
import com.belvalin.lite.R;

public class ConfirmDialog extends TimedDialog {

    public ConfirmDialog(Context context) {
        this(context, R.style.jk);
    }
    
    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }
    
    private void initViews() {
        setContentView(R.layout.c7);
        // Reset here so a new dialog reports no listener until a setter runs; either setter sets
        // it to true, and nothing in this class clears it again.
        this.listenerSet = false;
        titleText = (TextView) findViewById(R.id.c0);
        messageText = (TextView) findViewById(R.id.kz);
        positiveButton = (TextView) findViewById(R.id.j3);
        positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
    
    /**
     * Also marks listenerSet, so isListenerSet returns true even if the listener passed in is
     * null.
     */
    public ConfirmDialog setPositiveListener(View.OnClickListener listener) {
    	this.positiveListener = listener;
        this.listenerSet = true;
        return this;
    }
    
    public void setTitle(String title) {
    	// The title view is bound in the constructor, so this works whether or not the dialog is
    	// showing yet, and the text appears immediately.
    	this.titleText.setText(title);
    }

    public boolean isListenerSet() {
        return listenerSet;
    }

    public ConfirmDialog setNegativeListener(View.OnClickListener listener) {
    	this.negativeListener = listener;
        this.listenerSet = true;
        return this;
    }
    
    public void setMessage(String message) {
    	this.messageText.setText(message);
    }
    
    private TextView titleText;
    private TextView messageText;
    private TextView positiveButton = null;
    private TextView negativeButton = null;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private boolean listenerSet = false;
}
