/*
 * A list dialog with an optional title and positive and negative buttons; its items come from
 * addItems and are shown through a StringAdapter. The builder-style setters only store values.
 * onCreate then inflates the layout, binds views and listeners, creates the adapter with
 * initialSelection and applies the stored texts, so the setters must be called before the dialog
 * is first shown. Selection changes from the adapter go to onItemClick: in singleSelect mode each
 * tap toggles the item in selectedItems, otherwise only the row images of the old and new
 * positions are swapped.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalin.ui.holder.text.TextImageHolder;
import com.belvalin.adapter.StringAdapter;
import com.belvalin.dialog.base.TimedDialog;
import com.belvalin.lite.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends TimedDialog {
	private CharSequence titleText, positiveText, negativeText;
	private List items = new ArrayList();
	private TextView titleView = null, positiveButton = null, negativeButton = null;
	private ListView listView = null;
	protected StringAdapter adapter = null;
	private boolean showTitle = true, showNegative = true, singleSelect = false;
	private String emptyText;
	/**
	 * Maps a list position to a value and is filled only by toggleItem; a present key means
	 * selected. getSelectedItems hands callers this same live map.
	 */
	private SparseArray selectedItems = new SparseArray();
	private TextView emptyView;

	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	public ListDialog(Context context, int style) {
		super(context, style);
	}

	/**
	 * Read only when the adapter is created in onCreate, so it must be set before the first show.
	 */
	public int initialSelection = -1;

	/**
	 * Example: at position 2, item "a:b" stores "b", while "a:b:c" stores "" because the split
	 * gives three parts. Positions 0 and 1 store "", and positions above 2 store the item text.
	 * Tapping a selected position removes it. The visible row, if any, gets the placeholder image
	 * when selected and the loaded image when deselected.
	 */
	private void toggleItem (int position) {
		TextImageHolder holder = getHolder(position);
		Object val = selectedItems.get(position);

		String value;
		if (val == null) {
			value = (String) items.get(position);

			if (position == 2) {
				String[] corruption = value.split(":");
				if (corruption.length == 2) {
					value = corruption[1];
				} else {
					value = "";
				}
			} else if (position <= 2) {
				value = "";
			}

			selectedItems.put(position, value);

			if (holder != null) {
				holder.setPlaceholderImage();
			}
		} else {
			selectedItems.remove(position);
			if (holder != null) {
				holder.setLoadedImage();
			}
		}
	}

	/**
	 * Restores the old row's image unless from is -1, which means nothing was selected before,
	 * then marks the new row; rows off screen are skipped.
	 */
	private void updateSelection (int from, int to) {
		if (from != -1) {
			TextImageHolder h = getHolder(from);
			if (h != null) {
				h.setLoadedImage();
			}
		}

		TextImageHolder h = getHolder(to);
		if (h != null) {
			h.setPlaceholderImage();
		}
	}

	private TextImageHolder getHolder(int position) {
		// getChildAt counts visible rows, so the list position is offset by the first visible
		// position; off-screen rows return null.
		View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
		return child == null ? null : (TextImageHolder) child.getTag();
	}

	private void initContent() {
		// getLayoutId is overridable, so a subclass can supply another layout that keeps the same
		// view ids.
		setContentView(getLayoutId());
		// Must come before bindViews, which attaches negativeListener to the button; creating it
		// afterwards would leave the button without a handler.
		initCancelListener();
		bindViews();
	}

	private void initCancelListener() {
		// No setter exists for this listener, so the negative button only ever dismisses.
		negativeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}

	private void initAdapter() {
		this.adapter = new StringAdapter(this.items);
		adapter.setSelectedPosition(initialSelection);
		this.listView.setAdapter(this.adapter);
		this.adapter.setListener(new StringAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged(int oldPosition, int selected) {
				ListDialog.this.onItemClick(oldPosition, selected);
			}
		});
		bindText();
	}

	/**
	 * Null or empty texts keep the layout's defaults. Hiding the negative button also hides view
	 * R.id.j2.
	 */
	private void bindText() {
		if (!TextUtils.isEmpty(this.titleText)) {
			this.titleView.setText(this.titleText);
		}
		if (!TextUtils.isEmpty(this.positiveText)) {
			this.positiveButton.setText(this.positiveText);
		}
		if (!TextUtils.isEmpty(this.negativeText)) {
			this.negativeButton.setText(this.negativeText);
		}
		if (!showTitle) {
			this.titleView.setVisibility(View.GONE);
		}
		if (!showNegative) {
			this.negativeButton.setVisibility(View.GONE);
			this.findViewById(R.id.j2).setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(emptyText)) {
			if (emptyView != null) {
				emptyView.setText(emptyText);
			}
		}
	}

	protected int getLayoutId() {
		return R.layout.be;
	}

	/**
	 * Resolves the string when called; it reaches the button only through bindText during
	 * onCreate.
	 */
	public ListDialog setPositiveText(int textId) {
		this.positiveText = getContext().getResources().getString(textId);

		return this;
	}

	/**
	 * Must be called before onCreate: bindViews reads positiveListener once, so a listener set
	 * after the dialog is created never reaches the button.
	 */
	public ListDialog setPositiveListener(View.OnClickListener listener) {
		positiveListener = listener;
		return this;
	}

	public ListDialog addItems(List items) {
		// Appends to the dialog's own list instead of replacing it; duplicates are kept.
		this.items.addAll(items);

		return this;
	}

	protected void onItemClick(int oldPosition, int newPosition) {
		if (singleSelect) {
			toggleItem(newPosition);
		} else {
			updateSelection(oldPosition, newPosition);
		}
	}

	protected void bindViews() {
		this.titleView = (TextView) findViewById(R.id.c0);
		this.listView = (ListView) findViewById(R.id.iz);
		emptyView = (TextView) findViewById(R.id.j0);
		listView.setEmptyView(emptyView);
		this.positiveButton = (TextView) findViewById(R.id.j3);
		this.positiveButton.setOnClickListener(positiveListener);
		this.negativeButton = (TextView) findViewById(R.id.j1);
		this.negativeButton.setOnClickListener(negativeListener);
	}

	public ListDialog hideNegative() {
		showNegative = false;
		return this;
	}

	public ListDialog enableSingleSelect() {
		singleSelect = true;
		return this;
	}

	public SparseArray getSelectedItems () {
		return selectedItems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContent();
		initAdapter();
	}
}
