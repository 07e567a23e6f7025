package com.belvalin.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down adapter over the suggestions of an EmailAutoCompleteTextView.
 */
class MailSuggestionAdapter extends BaseAdapter implements Filterable {
    private final EmailAutoCompleteTextView view;
    private final Context context;
    private final int layoutRes;

    MailSuggestionAdapter(EmailAutoCompleteTextView view, Context context, int layoutRes) {
        this.view = view;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return view.getSuggestions().size();
    }

    @Override
    public Object getItem(int position) {
        return view.getSuggestions().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay with a suggestion when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView, because both inflated and recycled rows are cast
        // to TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(getItem(position)));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The constraint is ignored; EmailTextWatcher builds the list. performFiltering
                // runs on a worker thread, so it hands back a copy rather than the live list.
                ArrayList list = new ArrayList(view.getSuggestions());
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The results are not read; the adapter keeps showing the live suggestions list.
                notifyDataSetChanged();
            }
        };
    }
}
