/*
 * Shows the report reasons. ItemAdapter asks for a holder and a binding for each item, and these
 * are cast to ReportViewHolder and ToggleOption, so every item must be a ToggleOption. Binding
 * sets the label and the check icon from enabled, and sends row taps to the listener set through
 * setOnItemClickListener.
 */
package com.belvalin.mvp.ui.report.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapter.ItemAdapter;
import com.belvalin.beans.ToggleOption;
import com.belvalin.lite.R;
import com.belvalin.ui.holder.text.BaseViewHolder;

public class ReportAdapter extends ItemAdapter {
    private ItemClickListener listener;

    @Override
    protected BaseViewHolder createViewHolder(ViewGroup viewGroup, Object itemData) {
        return createReportViewHolder(viewGroup, (ToggleOption) itemData);
    }

    protected ReportViewHolder createReportViewHolder(ViewGroup viewGroup, ToggleOption itemData) {
        return new ReportViewHolder(inflateItemView(R.layout.dd, viewGroup));
    }

    @Override
    protected void bindViewHolder(BaseViewHolder viewHolder, int position, Object itemData) {
        bindItem((ReportViewHolder) viewHolder, position, (ToggleOption) itemData);
    }

    public void setOnItemClickListener(ItemClickListener l) {
        listener = l;
    }

    /**
     * A new click listener that captures this item is set on every bind, so a recycled row reports
     * the item it now shows; taps do nothing while no listener is set.
     */
    protected void bindItem(ReportViewHolder holder, int adapterPosition, final ToggleOption item) {
        holder.titleView.setText(item.label);
        if (item.enabled) {
            holder.showChecked();
        } else {
            holder.showUnchecked();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(ToggleOption item);
    }
}
