/*
 * Presents a poster image with a title built from the stored voted party, plus three buttons. One
 * button just closes the dialog; the other two post a Counter event carrying 2 or 3 on the default
 * event bus before closing, leaving the response to subscribers. The window's layout and gravity
 * are set when it attaches, and the bitmap arrives separately through setPoster.
 */
package com.belvalin.dialog.poster;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.event.Counter;
import com.belvalin.lite.R;
import com.belvalin.mvp.ui.elections.prefs.ElectionPrefs;

import de.greenrobot.event.EventBus;

public class PosterDialog extends Dialog {
    private View contentView;
    private ImageView posterView;
    private TextView titleView;

    public PosterDialog(Context context) {
        super(context, R.style.j_);
        setContentView(R.layout.c5);
        setCanceledOnTouchOutside(true);
        this.titleView = (TextView) this.findViewById(R.id.kk);
        this.posterView = (ImageView) this.findViewById(R.id.kl);
        this.contentView = this.findViewById(R.id.kj);
        String votedParty = ElectionPrefs.getVotedParty(context);
        // With no stored party the title keeps the text from the layout; otherwise the party name
        // is formatted into string i0.
        if (!TextUtils.isEmpty(votedParty)) {
            this.titleView.setText(this.getContext().getString(R.string.i0, votedParty));
        }
        this.setupButtons();
    }

    private void setupButtons() {
        this.findViewById(R.id.kr).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                PosterDialog.this.dismiss();
            }
        });
        this.findViewById(R.id.kp).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final Counter counter = new Counter();
                // This button posts count 2 and the next one posts 3, so subscribers can tell the
                // two apart by the value alone.
                counter.count = 2;
                EventBus.getDefault().post(counter);
                PosterDialog.this.dismiss();
            }
        });
        this.findViewById(R.id.kq).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final Counter counter = new Counter();
                counter.count = 3;
                EventBus.getDefault().post(counter);
                PosterDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        // Layout size and gravity are applied before calling super, each time the dialog's window
        // attaches.
        final Window window = this.getWindow();
        window.setLayout(-1, -2);
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = 17;
        window.setAttributes(attributes);
        super.onAttachedToWindow();
    }

    public void setPoster(final Bitmap imageBitmap) {
        // Can be called any time after construction, because the image view is already found in
        // the constructor.
        this.posterView.setImageBitmap(imageBitmap);
    }
}
