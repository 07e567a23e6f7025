/*
 * Turns an AutoCompleteTextView into an email entry field: construction wires a
 * MailSuggestionAdapter, an EmailTextWatcher and a one-character threshold, and the suggestion
 * list and mail groups are package-visible lists those helpers share with the view. setMailGroups
 * replaces the groups and asks the adapter to refresh, and hasAtSignOnce lets the helpers check
 * the typed text.
 */
package com.belvalin.widgets;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

/**
 * <P>Email auto complete text view.
 * <OL>Changes and Features : Custom {@link android.text.TextWatcher}
 * <LI>1、support email address auto complete.</LI>
 * </OL>
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {
    public EmailAutoCompleteTextView(Context context) {
        super(context);
        initView();
    }


    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * These field initializers run after the super constructor returns and before the constructor
     * body, so textWatcher and both lists already exist when initView uses them.
     */
    ArrayList suggestions = new ArrayList();
    private TextWatcher textWatcher = new EmailTextWatcher(this);
    ArrayList mailGroups = new ArrayList();
    MailSuggestionAdapter adapter;

    private void initView() {
        adapter = new MailSuggestionAdapter(this, getContext(),
                android.R.layout.simple_list_item_1);
        setAdapter(adapter);
        setThreshold(1);//1 char
        addTextChangedListener(textWatcher);
        // default single line
        setSingleLine(true);
        // default has suggestion
        setSuggestion(true);
    }

    final ArrayList getSuggestions() {
        return this.suggestions;
    }

    /**
     * Returns true for zero or one '@' and stops scanning at the second, so "a@b" gives true and
     * "a@b@c" gives false.
     */
    final boolean hasAtSignOnce() {
        String str = getText().toString();
        int atSignCount = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '@') {
                atSignCount++;
            }
            if (atSignCount >= 2) {
                return false;
            }
        }
        return true;
    }

    public void setMailGroups(String[] groups) {
        mailGroups.clear();
        if (groups != null) {
            for (String str : groups) {
                mailGroups.add(str);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Replaces the whole input type with one of two raw values, so it overrides any input type set
     * in layout XML.
     */
    public void setSuggestion(boolean enabled) {
        if (enabled) {
            setInputType(33);
            return;
        }
        setInputType(524321);
    }
}
