package com.belvalin.widgets;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Fills the suggestions of an EmailAutoCompleteTextView: once the text holds one '@', each mail
 * domain that starts with what follows the '@' is offered as name@domain.
 */
class EmailTextWatcher implements TextWatcher {
    private final EmailAutoCompleteTextView view;

    EmailTextWatcher(EmailAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Cleared on every edit, so old suggestions never stay once the text no longer qualifies.
        view.getSuggestions().clear();
        int at = text.indexOf('@');
        // at > 0 needs a non-empty name before the '@'. Text starting with '@' offers nothing.
        if (at > 0 && view.hasAtSignOnce()) {
            String name = text.substring(0, at);
            String domainPart = text.substring(at + 1);
            for (Object group : view.mailGroups) {
                String domain = String.valueOf(group);
                // An exact match is left out because the text already equals it. An empty part
                // after the '@' matches every domain.
                if (domain.startsWith(domainPart) && !domain.equals(domainPart)) {
                    view.getSuggestions().add(name + "@" + domain);
                }
            }
        }
        if (view.adapter != null) {
            view.adapter.notifyDataSetChanged();
        }
    }
}
