package de.evmevan.controltouch.config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.PageListController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;
import de.evmevan.controltouch.testsupport.AppHost;
import de.evmevan.controltouch.testsupport.TestServer;
import homeserver.HomeServer;

/** Shared setup of the setup-screen tests: the app beside the stand-in, and what a user does on screen. */
public abstract class AppUser {
    ActivityController<pageActivity> ac;
    pageActivity pa;
    int port;

    /** Starts the stand-in and the app; with profile, the account's "Home" page is loaded and shown. */
    void start(boolean profile) throws Exception {
        port = TestServer.start();
        pa = (ac = AppHost.start(null)).get();
        if (profile) loadHome();
    }

    void loadHome() {
        pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
        TestServer.useAccount(pa, port, "demo", "demo");
        pa.iKNX.getProfile(1);
        assertTrue(waitFor(() -> top() instanceof PageListController && "Home".equals(((PageListController) top()).page.name)));
    }

    @After
    public void stopServer() throws Exception {
        HomeServer.stop();
    }

    @SuppressWarnings("unchecked")
    <T extends CTViewController> T top() {
        return (T) pa.layoutController.currentCTViewController();
    }

    /** Taps the row of the list on top that reads name. */
    SetupController tapRow(String name) {
        SetupController sc = top();
        SetupAdapter ad = (SetupAdapter) sc.listView.getAdapter();
        for (int i = 0; i < ad.items.size(); i++) {
            if (ad.items.get(i).name.equals(name)) ad.getView(i, null, sc.listView).performClick();
        }
        return sc;
    }

    SetupController tapRow(int nameId) {
        return tapRow(pa.getString(nameId));
    }

    void bar(int id) {
        pa.findViewById(id).performClick();
    }

    PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types text into the shown popup's field and presses its OK button (popup_pin). */
    void answer(String text) {
        View v = popup().getContentView();
        ((EditText) v.findViewById(R.id.popupEdit1)).setText(text);
        v.findViewById(R.id.popupButton2).performClick();
    }

    /** The message of the shown warning (popup_error), "" if none is showing. */
    String warning() {
        PopupWindow p = popup();
        TextView t = p == null || !p.isShowing() ? null : p.getContentView().findViewById(R.id.popupText2);
        return t == null ? "" : t.getText().toString();
    }

    /** Focuses a field, types into it and presses the keyboard's Done. */
    void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    boolean waitFor(java.util.concurrent.Callable<Boolean> c) {
        return AppHost.waitFor(c, 30000);
    }
}
