/*
 * Shows the in-app store as a list. It starts with a single loading row and asks the app core for
 * product IDs. The returned text is parsed into store items, and each item's price, title and
 * description are then fetched from the billing service on a background task before the filled
 * list is swapped into the adapter. listItems holds the list being shown and listItems2 the list
 * being built. A tapped item starts a purchase through the billing service's buy intent, and a
 * zero passed to returnVerify reloads the whole list.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.ScrollLockListView;
import de.evmevan.controltouch.iKNX.PopupError;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreController extends CTViewController {

	public SetupController parentSC = null;
	private PopupError pop = null;
	private ArrayList<StoreItem> listItems, listItems2;
	private StoreAdapter storeAdapter;
	public RelativeLayout container;
	public pageActivity pa;
	public Object self;
	ArrayList<String> skuList;

	private static final AtomicLong LAST_TIME_MS = new AtomicLong();
	/**
	 * Returns the current time in milliseconds, but always strictly greater than any value it
	 * returned before, even when called several times within the same millisecond or from several
	 * threads.
	 */
	public static long uniqueCurrentTimeMS() {
		long now = System.currentTimeMillis();
	    while(true) {
	        long lastTime = LAST_TIME_MS.get();
	        // If the clock has not moved past the last value, one more than that value is used
	        // instead. For example, if the last value was 1000 and the clock reads 1000, the
	        // result is 1001.
	        if (lastTime >= now)
	            now = lastTime+1;
	        // The compare-and-set fails if another thread stored a value in between; the loop then
	        // retries against that newer value.
	        if (LAST_TIME_MS.compareAndSet(lastTime, now))
	            return now;
	    }
	}

	@SuppressLint("ClickableViewAccessibility")
	public StoreController(Context context, int SType,  RelativeLayout container, final Object selfx) {
		super(context, container);

		listView = new ScrollLockListView(this.context);
		self = this;

		title = this.context.getResources().getString(R.string.ls_store);
		pa = (pageActivity) this.context;
		pa.iKNX.configMenuDisplayed = true;
		skuList = new ArrayList<String>();

		LinearLayout.LayoutParams cllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(cllp);
		listView.setBackgroundColor(Color.argb(255,255,255,255));
		listView.setCacheColorHint(Color.argb(255,255,255,255));
        listView.setDivider(new ColorDrawable(Color.argb(255,224,224,224)));
        listView.setDividerHeight(1);

		listItems = new ArrayList<StoreItem>();
		StoreItem ci = new StoreItem();
		ci.name =  this.context.getResources().getString(R.string.ls_loading);
		ci.type = "Loading";
		listItems.add(ci);

		view.addView(listView);
		// Requests the product list; the reply is expected to come back through IDsLoaded on this
		// object.
		pa.iKNX.getProductIDs(self);
		storeAdapter = new StoreAdapter(this.context,this, SType,
				R.layout.cell_empty, listItems);
		storeAdapter.container = this.container;
		storeAdapter.fgColor = Color.argb(255, 0, 0, 0);
		listView.setAdapter(storeAdapter);
		storeAdapter.notifyDataSetChanged();

		barBgColor = pa.layoutController.styler.barBGColor();
		barFgColor = pa.layoutController.styler.barFGColor();
		backgroundColor = Color.argb(255, 255, 255, 255);

		// Registers this controller with the activity; willHide clears the registration again.
		pa.storeController = this;
		pa.updateBar();
		listView.setOnTouchListener(pa.mGestureListener);
	}

	// overriden from CTViewController
	@Override
	public void updateTable() {
		refreshTable();
	}

	// overriden from CTViewController
	@Override
	public void willHide() {
		// Drops the activity's reference so it no longer points at a store that is hidden.
		pa.storeController = null;
	}

	public void refreshValuesEx(boolean updateLC) {
	}

	public void refreshValues() {
	}

	// overriden from CTViewController
	@Override
	public void minIndicatorCount() {
	}

	// overriden from CTViewController
	@Override
	public void plusIndicatorCount() {
	}

	// method that refreshes the table
	@Override
	public void refreshTable() {
		// Marks every item as needing a redraw before the adapter is told the data changed.
		for (int ix = 0; ix < listItems.size(); ix++) {
			StoreItem ci = listItems.get(ix);
			ci.updateCell = true;
		}
		storeAdapter.notifyDataSetChanged();
		listView.forceLayout();
	}

	public void showLoading() {
	}
	
	public void hideLoading() {
		if (pop!=null) {
			pop.hide();
			pop = null;
		}
	}

	/**
	 * Fills in listItems2 from the billing service off the main thread, then swaps it in on the
	 * main thread. emnr records the outcome: 1 for a non-zero response code, 2 for a
	 * RemoteException and 3 for a JSON parse error.
	 */
	private class OnGetStore extends AsyncTask<StoreController, Void, Integer> {

		int emnr;

		@Override
		protected Integer doInBackground(StoreController... arg0) {
			emnr = 0;

			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			try {
				// Asks billing API version 3 for details of the "inapp" products listed in
				// skuList.
				Bundle skuDetails = pa.mService.getSkuDetails(3, pa.getPackageName(), "inapp", querySkus);

				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> responseList= skuDetails.getStringArrayList("DETAILS_LIST");

					for (String thisResponse : responseList) {
						JSONObject object = new JSONObject(thisResponse);
						String sku = object.getString("productId");
						// Each returned product is matched to items by itemID, and the match
						// receives its price, title and description; items with no match keep
						// their empty name and description.
						for (int i = 0; i < listItems2.size(); i++) {
							StoreItem ssi = listItems2.get(i);
							if (ssi.itemID.equals(sku)) {
								ssi.price = object.getString("price");
								ssi.name = object.getString("title");
								ssi.desc = object.getString("description");
							}
						}
					}
				} else {
					emnr = 1;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				emnr = 2;
			} catch (JSONException t) {
				t.printStackTrace();
				emnr = 3;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs whatever emnr says, so after an error the items are shown without billing
			// details.
			listItems = listItems2;
			// Setting this to null makes the next IDsLoaded build a fresh list instead of clearing
			// the one the adapter now shows.
			listItems2 = null;
			storeAdapter.items = listItems;
			refreshTable();
		}

	}

	public void IDsLoaded(String resp) {
		if (listItems2 == null) {
			listItems2 = new ArrayList<StoreItem>();
		} else {
			listItems2.clear();
		}
		skuList.clear();
		String lines[] = resp.split("\n");
		
		for (int i=0; i<lines.length; i++) {
			// Only lines starting with "c" are used, split on single spaces as type, item number,
			// amount and product ID. For example, "c 2 50 abc" gives itemNR 2, amount 50 and
			// itemID "abc". Lines with fewer than four parts are skipped.
			if (lines[i].startsWith("c")) {
				String amounts[] = lines[i].split(" ");
				if (amounts.length > 3) {
					StoreItem ssi = new StoreItem();
					ssi.type = "c";
					// Integer.valueOf throws NumberFormatException if a field is not a whole
					// number.
					ssi.amount = Integer.valueOf(amounts[2]);
					ssi.itemID = amounts[3];
					ssi.itemNR = Integer.valueOf(amounts[1]);
					ssi.desc = "";
					ssi.name = "";
					skuList.add(ssi.itemID);
					listItems2.add(ssi);
				}
			}
		}
		new OnGetStore().execute(this);	
	}

	public void ScenariosLoaded(ArrayList<SetupRow> res) {
	}

	public void returnVerify(int response) {
		Log.d("xwl", "verify purchase response: "+response+"");
		hideLoading();
		// Only a zero response reloads the list; negative codes from tryBuy only hide the popup.
		if (response ==0) {
			listItems = new ArrayList<StoreItem>();
			StoreItem ci = new StoreItem();
			ci.name =  this.context.getResources().getString(R.string.ls_loading);
			ci.type = "Loading";
			listItems.add(ci);
			storeAdapter.items = listItems;
			pa.iKNX.getProductIDs(self);
			refreshTable();
		}
	}

	public void showWarning(String txt) {
		Log.d("xwl", "In app store error: "+txt);
		PopupError pop = new PopupError(pa, this.context.getResources().getString(R.string.ls_error), txt);
		pop.show();
	}
	public void tryBuy(StoreItem ssi) {
		
		try {
			// The payload ends in a unique hex timestamp, so each purchase request carries a
			// different value.
			String payload = "xID/inapp/" + Long.toHexString(uniqueCurrentTimeMS());
			Bundle buyIntentBundle = pa.mService.getBuyIntent(3, pa.getPackageName(), ssi.itemID, "inapp", payload);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// A non-zero response code means no buy intent was returned; -11 passed to
			// returnVerify only hides the popup.
			if (response != 0) {
				// some error
				this.returnVerify(-11);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Starts the billing purchase screen with request code 1001; its result goes to the
			// activity's onActivityResult, not to this method.
			pa.startIntentSenderForResult(pendingIntent.getIntentSender(),
			       1001, new Intent(), Integer.valueOf(0),
			       Integer.valueOf(0), Integer.valueOf(0));
		} catch (RemoteException e1) {
			e1.printStackTrace();
			this.returnVerify(-12);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
			this.returnVerify(-13);
		}

	}
}
