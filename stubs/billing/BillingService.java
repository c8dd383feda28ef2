/*
 * Stand-in for Google Play's in-app billing service (and its purchase screen), because Google Play
 * is outside the app. It answers the store's calls of the billing interface (b.a.a.a.a_2): product
 * details from its catalogue below, and a purchase screen that always ends unpaid (the user
 * cancels), so a purchase never completes. Not in the app's manifest: a host registers it for the
 * action "com.android.vending.billing.InAppBillingService.BIND" and binds onBind's binder.
 */
package billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import b.a.a.a.a_2;

public class BillingService extends Service {

	/** the store's catalogue: sku, title, description, price */
	static final String[][] CATALOGUE = {
		{"ct.scenes.extra", "Extra scenes", "Ten more scenes on the home server", "€1.99"},
		{"ct.camera.pack", "Camera pack", "Four more cameras on the home server", "€4.99"},
	};

	static String[] product(String sku) {
		for (String[] p : CATALOGUE) if (p[0].equals(sku)) return p;
		return null;
	}

	final a_2.a_3 binder = new a_2.a_3() {
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			try {
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
					String[] p = product(sku);
					if (p != null) details.add(new JSONObject().put("productId", p[0]).put("type", type)
							.put("title", p[1]).put("description", p[2]).put("price", p[3]).toString());
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle b = new Bundle();
			if (product(sku) == null) {
				b.putInt("RESPONSE_CODE", 4); // item unavailable
				return b;
			}
			Intent purchase = new Intent(BillingService.this, Purchase.class);
			b.putInt("RESPONSE_CODE", 0);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, purchase,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			return b;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The purchase screen: the user cancels, so it ends unpaid. */
	public static class Purchase extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)); // user canceled
			finish();
		}
	}
}
