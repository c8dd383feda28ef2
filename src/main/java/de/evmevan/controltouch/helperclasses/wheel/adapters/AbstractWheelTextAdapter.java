package de.evmevan.controltouch.helperclasses.wheel.adapters;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base wheel adapter whose items are inflated from a layout resource and show
 * the text of getItemText() in one of its TextViews.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private final LayoutInflater inflater;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
	private int itemResourceId;
	private int itemTextResourceId;
	// text size in pixels, 0 keeps the size of the item layout
	private int textSize;

	/**
	 * Constructor
	 * @param context the current context
	 */
	protected AbstractWheelTextAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Gets the text of an item.
	 * @param index the item index
	 * @return the text, or null for none
	 */
	protected abstract CharSequence getItemText(int index);

	/** Sets the layout the item views are inflated from. */
	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	/** Sets the id of the TextView inside the item layout that shows the text. */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Sets the item text size in pixels. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) return null;
		return bind(convertView, parent, getItemText(index));
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return bind(convertView, parent, null);
	}

	private View bind(View view, ViewGroup parent, CharSequence text) {
		if (view == null) view = inflater.inflate(itemResourceId, parent, false);
		TextView textView = (TextView) view.findViewById(itemTextResourceId);
		textView.setText(text);
		if (textSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
