/*
 * Turns the store's list of StoreItem rows into views. A row of type "Loading" shows a label next
 * to a spinning indicator, and a row of type "c" shows the name, price, description and current
 * amount of an item that can be bought. Each size is a dp value multiplied by the app's GSF
 * setting before it is converted to pixels. The controller owns the list and can replace it by
 * assigning items, which getCount, getView and the click listener read directly. A tap on a "c"
 * row finds its item through the view id, which is set to the row position, and passes it to the
 * controller's tryBuy.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;

public class StoreAdapter extends ArrayAdapter<StoreItem> {

	// To store the cells
	public  ArrayList<StoreItem> items = null;
	private pageActivity context;

	public RelativeLayout container;
	public int fgColor = 0, SType = 0, popupRowMem = 0, popupRowMem2 = 0;
	private StoreController storeController;

	PopupWindow popup;
	public int focusRow = -1, focRowNr = -1;
	public View focET = null;
	public boolean hideKeyBoard = true;

	// Constructor
    public StoreAdapter(Context context, StoreController storeController, int SType, int layoutResourceId, ArrayList<StoreItem> items) {
		// Call superclass
		super(context, layoutResourceId, items);

		// Pick values and variables
		this.items = items;
		this.SType = SType;
		// The cast requires the passed Context to be a pageActivity; any other Context throws
		// ClassCastException here.
		this.context = (pageActivity) context;
		this.storeController = storeController;
		this.focET = null;
		this.focRowNr = -1;
		this.hideKeyBoard = true;
	}

	// Number of cells
	public int getCount() {
		// Counts the public items field rather than the list given to super, so a list the
		// controller assigns later is counted after notifyDataSetChanged.
		return items.size();
	}

	// Get the cells view
	@SuppressLint({ "CutPasteId", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		pageActivity activity = context;
		LayoutInflater inflater = activity.getLayoutInflater();
		Resources r = activity.getResources();
		StoreItem cell = items.get(position);

		View cl = null;
		// Clears the flag that refreshTable sets on every item, marking this row as redrawn.
		cell.updateCell = false;

		if (cell.type == "Loading") {

			cl = inflater.inflate(R.layout.cell_indicator, null, true);
			
			TextView label_ls = (TextView) cl.findViewById(R.id.name);
			label_ls.setText(cell.name);
			label_ls.setTextColor(Color.argb(255,0,0,0));
			float dp = 30 * activity.iKNX.appSettings.GSF;
			// Scales dp by GSF, then converts to pixels with the screen density and rounds by
			// adding 0.5 before truncating. For example, GSF 1 at density 2.0 gives 30 dp, which
			// is 60.5 and becomes 60 px.
			int pixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,r.getDisplayMetrics() ) + 0.5); // 1 = DP
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels);
			dp = 5 * activity.iKNX.appSettings.GSF;
			pixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,r.getDisplayMetrics() ) + 0.5); // 1 = DP
			par.setMargins(pixels, 0, pixels, 0);
			par.weight = 1.0f;
			label_ls.setLayoutParams(par);
			dp = 14 * activity.iKNX.appSettings.GSF;
			// Text size stays in sp and is only rounded here, because setTextSize with
			// COMPLEX_UNIT_SP applies the density itself. For example, GSF 1.2 gives 16.8 + 0.5,
			// which truncates to 17 sp.
			pixels = (int) (dp + 0.5);
			label_ls.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixels);

			ImageView indicator = (ImageView) cl.findViewById(R.id.indicator);
			
			dp = 20 * activity.iKNX.appSettings.GSF;
			pixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,r.getDisplayMetrics() ) + 0.5); // 1 = DP
			// Width and height come from the same dp value, so the indicator is square.
			int pixels2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,r.getDisplayMetrics() ) + 0.5); // 1 = DP
			LinearLayout.LayoutParams par2 = new LinearLayout.LayoutParams(pixels, pixels2);
			dp = 2* activity.iKNX.appSettings.GSF;
			pixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,r.getDisplayMetrics() ) + 0.5); // 1 = DP
			par2.setMargins(pixels, pixels, pixels, pixels);
			indicator.setLayoutParams(par2);

			// Spins the indicator a full turn about its own centre, taking 1200 ms per turn at
			// constant speed and restarting without end.
			final RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			rotateAnimation.setDuration(1200);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setRepeatMode(Animation.RESTART);
			rotateAnimation.setRepeatCount(Animation.INFINITE);

			indicator.setVisibility(View.VISIBLE);
			indicator.startAnimation(rotateAnimation);

		}

		if (cell.type == "c") {

			cl = inflater.inflate(R.layout.cell_store, null, true);

			LinearLayout ll = (LinearLayout) cl.findViewById(R.id.cell_store_ll);
			float dp = 5 * activity.iKNX.appSettings.GSF;
			int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,r.getDisplayMetrics() ) + 0.5);
			dp = 70 * activity.iKNX.appSettings.GSF;
			int pixels2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,r.getDisplayMetrics() ) + 0.5); // 1 = DP
			// Fixes the height of a whole store row at 70 dp times GSF; AbsListView params are
			// used because the row is a direct child of the list.
			ll.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels2));

			TextView label_name = (TextView) cl.findViewById(R.id.name);
			dp = 20 * activity.iKNX.appSettings.GSF;
			int pixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,r.getDisplayMetrics() ) + 0.5);
			// A width of 0 with a weight lets the parent LinearLayout split its spare width among
			// weighted siblings in proportion to their weights.
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(0, pixels);
			par.weight = 1.26f;
			par.setMargins(margin, 0, margin, 0);
			label_name.setLayoutParams(par);
			label_name.setText(cell.name);
			label_name.setTextColor(Color.argb(255, 0, 0, 0));
			dp = 14 * activity.iKNX.appSettings.GSF;
			pixels = (int) (dp + 0.5);
			label_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixels);

			TextView label_price = (TextView) cl.findViewById(R.id.price);
			dp = 20 * activity.iKNX.appSettings.GSF;
			pixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,r.getDisplayMetrics() ) + 0.5);
			par = new LinearLayout.LayoutParams(0, pixels);
			par.weight = 0.62f;
			par.setMargins(margin, 0, margin, 0);
			label_price.setLayoutParams(par);
			label_price.setText(cell.price);
			dp = 14 * activity.iKNX.appSettings.GSF;
			pixels = (int) (dp + 0.5);
			label_price.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixels);
			label_price.setTextColor(Color.argb(255, 0, 0, 0));

			TextView label_desc = (TextView) cl.findViewById(R.id.desc);
			dp = 50 * activity.iKNX.appSettings.GSF;
			pixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,r.getDisplayMetrics() ) + 0.5);
			par = new LinearLayout.LayoutParams(0, pixels);
			par.weight = 10.00f;
			par.setMargins(margin, 0, margin, 0);
			label_desc.setLayoutParams(par);
			label_desc.setText(cell.desc);
			dp = 10 * activity.iKNX.appSettings.GSF;
			pixels = (int) (dp + 0.5);
			label_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixels);
			label_desc.setTextColor(Color.argb(255, 0, 0, 0));

			TextView label_amount = (TextView) cl.findViewById(R.id.amount);
			dp = 50 * activity.iKNX.appSettings.GSF;
			pixels = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,r.getDisplayMetrics() ) + 0.5);
			par = new LinearLayout.LayoutParams(0, pixels);
			par.weight = 3;
			par.setMargins(margin, 0, margin, 0);
			label_amount.setLayoutParams(par);
			// Prefixes the amount with a localized label, joined by a single space.
			label_amount.setText(this.context.getResources().getString(R.string.ls_current_amount) + " " + cell.amount);
			dp = 10 * activity.iKNX.appSettings.GSF;
			pixels = (int) (dp + 0.5);
			label_amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixels);
			label_amount.setTextColor(Color.argb(255, 0, 0, 0));

			cl.setOnClickListener(CellListener);
		}
		// The position stored as the view id is what CellListener uses to find the tapped item
		// again, so it must match the index in items.
		cl.setId(position);
		cl.setOnTouchListener(context.mGestureListener);
		return cl;
	};

	private View.OnClickListener CellListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the row index that getView stored with setId; items must still be the list the
			// row was built from.
			int idx = v.getId();
			StoreItem ssi = items.get(idx);
			storeController.tryBuy(ssi);
		}
	};

}
