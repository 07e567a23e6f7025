/*
 * A language picker that overrides the getLayoutResId, setupViews and bindListeners hooks of
 * BaseTemplateDialog. Eight buttons each call selectLanguage with a two-letter code. If the chosen
 * code equals the current language from LanguageManager, the dialog only dismisses. Otherwise the
 * code goes to the listener and the dialog stays open, leaving the next step to the listener.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.BaseTemplateDialog;
import com.belvalin.lite.R;
import com.belvalin.utils.LanguageManager;

public class LanguageDialog extends BaseTemplateDialog {

    public LanguageDialog(Context context) {
        super(context, R.style.jk);
        // Kept separately for the LanguageManager lookup in selectLanguage.
        this.context = context;
    }

    private void selectLanguage(String languageId) {
        // Example: with the current id "en", tapping English only dismisses, while tapping Tamil
        // passes "ta" to the listener and leaves the dialog showing. With no listener set, tapping
        // a different language does nothing.
        if (languageId.equals(LanguageManager.getInstance().getLanguageId(this.context))) {
            dismiss();
        }
        else {
            if (listener != null) {
                listener.onLanguageSelected(languageId);
            }
        }
    }

    public void setListener(OnLanguageSelectedListener listener) {
        this.listener = listener;
    }

    private Context context;


    @Override
    protected int getLayoutResId() {
        return R.layout.df;
    }

    public interface OnLanguageSelectedListener {
        public void onLanguageSelected(String languageId);
    }

    @Override
    protected void setupViews() {
        getWindow().getDecorView().setBackgroundResource(R.color.cd);
        hindiButton = (TextView) findView(R.id.nx);
        englishButton = (TextView) findView(R.id.o4);
        tamilButton = (TextView)findView(R.id.ny);
        teluguButton = (TextView)findView(R.id.nz);
        malayalamButton = (TextView)findView(R.id.o0);
        kannadaButton = (TextView)findView(R.id.o1);
        punjabiButton = (TextView)findView(R.id.o2);
    }

    @Override
    protected void bindListeners() {
        hindiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLanguage("hi");
            }
        });

        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLanguage("en");
            }
        });

        tamilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLanguage("ta");
            }
        });

        teluguButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLanguage("te");
            }
        });

        malayalamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLanguage("ml");
            }
        });

        kannadaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLanguage("kn");
            }
        });

        punjabiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLanguage("pa");
            }
        });

        // The eighth button has no field and is found with findViewById instead of findView; it
        // selects "mr".
        findViewById(R.id.o3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLanguage("mr");
            }
        });
    }

    private TextView hindiButton, englishButton, tamilButton, teluguButton, malayalamButton, kannadaButton, punjabiButton;
    private OnLanguageSelectedListener listener;

    @Override
    public void onAttachedToWindow() {
        // The animation style is set before the base call, so it is already in place when the base
        // attach logic runs.
        getWindow().setWindowAnimations(R.style.e5);
        super.onAttachedToWindow();
    }
}
