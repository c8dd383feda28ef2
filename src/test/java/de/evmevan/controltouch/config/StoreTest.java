/*
 * Drives the app's store screen under Robolectric. Each test starts the local home server and
 * registers BillingService for the in-app billing bind action. It then launches pageActivity, runs
 * the startup setup, fills the demo account and loads profile 1. Tests reach screens through
 * openMenu and tapRow, answer the PIN popup with enterPin, and use openStore to wait until the
 * product list is filled. The purchase test hands the purchase screen's result to pa itself
 * through callOnActivityResult, then checks the log and that the store and its items are
 * unchanged.
 */
package de.evmevan.controltouch.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.BillingService;
import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;
import de.evmevan.controltouch.testsupport.AppHost;
import de.evmevan.controltouch.testsupport.TestServer;
import homeserver.HomeServer;

/** The store: opened from the menu behind its PIN, its products, a purchase that ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Built fresh by setUp for each test and shared by the helper methods below.
     */
    pageActivity pa;

    @Before
    public void setUp() throws Exception {
        // TestServer.start asks HomeServer for port 0, so the returned value is the port actually
        // bound; useAccount needs it for DeviceHost.
        int port = TestServer.start();
        // Google Play's billing service as the device offers it (the stand-in)
        Application app = RuntimeEnvironment.getApplication();
        // The package manager must know both the component and its intent filter before the app's
        // implicit bind can resolve. The next call then hands that bind the binder of a freshly
        // created BillingService. All of this happens before AppHost.start builds the activity.
        ComponentName cn = new ComponentName(app, BillingService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn,
                Robolectric.buildService(BillingService.class).create().get().onBind(null));
        // A null intent makes AppHost build pageActivity without an intent, as the launcher starts
        // it.
        pa = AppHost.start(null).get();
        // waitFor keeps running the main looper until startupController is set, giving up after 30
        // seconds.
        assertTrue(AppHost.waitFor(() -> pa.startupController != null, 30000));
        pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
        // The account is filled only after the setup click, so it lands in the settings that click
        // selected.
        TestServer.useAccount(pa, port, "demo", "demo");
        // Loading profile 1 shows the first page; the next wait holds until its page controller
        // exists.
        pa.iKNX.getProfile(1);
        assertTrue(AppHost.waitFor(() -> pa.layoutController.currentPageController() != null, 30000));
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server that setUp started.
        HomeServer.stop();
    }

    @Test
    public void storeOpensFromTheMenuBehindItsPin() {
        // Both settings are written straight into appSettings before the menu opens, so the store
        // row asks for this PIN.
        pa.iKNX.appSettings.setupPIN = "1234";
        pa.iKNX.appSettings.storeRequiresPIN = true;
        CTViewController menu = openMenu();
        tapRow(menu, pa.getString(R.string.ls_store));
        // A wrong PIN pushes no screen: assertSame proves the menu controller is still the current
        // one.
        enterPin(menu, "9999");
        assertSame(menu, pa.layoutController.currentCTViewController());
        // The second tap shows the PIN popup again, and the right PIN opens StoreController.
        tapRow(menu, pa.getString(R.string.ls_store));
        enterPin(menu, "1234");
        assertTrue(pa.layoutController.currentCTViewController() instanceof StoreController);

        // the rows around it keep their own screens and flags
        pa.onBackPressed();
        // No enterPin follows these taps, so these rows open without asking for the PIN.
        tapRow(menu, pa.getString(R.string.ls_alerts_log));
        assertEquals(pa.getString(R.string.ls_alerts_log), pa.layoutController.currentCTViewController().title);
        pa.onBackPressed();
        tapRow(menu, pa.getString(R.string.ls_presence_simulation));
        assertTrue(pa.layoutController.currentCTViewController() instanceof SimulationController);
    }

    @Test
    public void storeListsTheServersProductsWithTheBillingDetails() {
        StoreController store = openStore();
        List<String> rows = new ArrayList<>();
        // Each row is built fresh by getView with a null convertView. Its four text fields are
        // joined with "|", e.g. "Extra scenes|€1.99|Ten more scenes on the home server|<amount
        // label> 1".
        for (int i = 0; i < store.listView.getAdapter().getCount(); i++) {
            View row = store.listView.getAdapter().getView(i, null, store.listView);
            rows.add(text(row, R.id.name) + "|" + text(row, R.id.price) + "|" + text(row, R.id.desc) + "|" + text(row, R.id.amount));
        }
        // Names, prices and descriptions match BillingService's catalogue in order. The trailing
        // number after the amount label is the current amount shown for each product.
        String amount = pa.getString(R.string.ls_current_amount);
        assertEquals(Arrays.asList(
                "Extra scenes|€1.99|Ten more scenes on the home server|" + amount + " 1",
                "Camera pack|€4.99|Four more cameras on the home server|" + amount + " 0"), rows);
    }

    @Test
    public void aTapOnAProductStartsAPurchaseThatEndsUnpaidAndChangesNothing() {
        StoreController store = openStore();
        // The items list is kept by reference so the last assert can prove it was never replaced
        // by a reload.
        StoreAdapter sa = (StoreAdapter) store.listView.getAdapter();
        ArrayList<StoreItem> shown = sa.items;
        // Row 1 is "Camera pack"; clicking its view starts the purchase.
        sa.getView(1, null, store.listView).performClick();

        // The shadow records the intent sender the store started; 1001 is the request code the
        // store used.
        ShadowActivity.IntentSenderRequest buy = shadowOf(pa).getLastIntentSenderRequest();
        assertEquals(1001, buy.requestCode);
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BillingService.Purchase.class.getName(), screen.getComponent().getClassName());
        // Purchase.onCreate sets RESULT_CANCELED with RESPONSE_CODE 1 and finishes, so its shadow
        // holds that result for the next call.
        Activity purchase = Robolectric.buildActivity(BillingService.Purchase.class, screen).setup().get();
        shadowOf(pa).callOnActivityResult(buy.requestCode, shadowOf(purchase).getResultCode(),
                shadowOf(purchase).getResultIntent());
        // The condition is always false, so this only runs the main looper for about 500 ms to let
        // the result be handled; the return value is ignored.
        AppHost.waitFor(() -> false, 500);
        // the store got the billing service's answer: the user canceled (1), so no reload
        assertTrue(ShadowLog.getLogsForTag("xwl").stream().anyMatch(l -> l.msg.equals("verify purchase response: 1")));
        assertSame(store, pa.layoutController.currentCTViewController());
        assertSame(shown, sa.items);
    }

    /**
     * Taps the right bar button and returns whatever controller is current afterwards, which the
     * tests treat as the menu.
     */
    CTViewController openMenu() {
        pa.findViewById(R.id.barButtonRight).performClick();
        return pa.layoutController.currentCTViewController();
    }

    /**
     * Clicks every row whose name matches, not just the first; with no match nothing happens. The
     * cast assumes the menu adapter holds SetupRow items.
     */
    void tapRow(CTViewController menu, String name) {
        ListAdapter a = menu.listView.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (name.equals(((SetupRow) a.getItem(i)).name)) a.getView(i, null, menu.listView).performClick();
    }

    /**
     * The popup is read from SetupAdapter, so a preceding tapRow must already have shown it.
     * Button 2 confirms the typed PIN.
     */
    void enterPin(CTViewController menu, String pin) {
        View popup = ((SetupAdapter) menu.listView.getAdapter()).popup.getContentView();
        ((EditText) popup.findViewById(R.id.popupEdit1)).setText(pin);
        popup.findViewById(R.id.popupButton2).performClick();
    }

    StoreController openStore() {
        tapRow(openMenu(), pa.getString(R.string.ls_store));
        StoreController store = (StoreController) pa.layoutController.currentCTViewController();
        // The store counts as ready once its first item has type "c"; if that takes over 30
        // seconds the assertion fails.
        assertTrue(AppHost.waitFor(() -> "c".equals(((StoreAdapter) store.listView.getAdapter()).items.get(0).type), 30000));
        return store;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
