package de.evmevan.controltouch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import de.evmevan.controltouch.startup.StartupController;
import de.evmevan.controltouch.testsupport.AppHost;
import de.evmevan.controltouch.testsupport.TestServer;
import homeserver.HomeServer;

/**
 * The README's start command: starts the app under Robolectric beside the home-server stand-in,
 * prints the texts on the screen and writes a PNG of the window, first on a new install, then with
 * an account on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void tearDown() throws Exception {
        HomeServer.stop();
    }

    @Test
    public void startsToStartupScreenThenToTheProfilesReturnPage() throws Exception {
        int port = TestServer.start();
        org.robolectric.android.controller.ActivityController<pageActivity> first = AppHost.start(null);
        pageActivity pa = first.get();
        assertTrue(pa.startupController instanceof StartupController);
        assertNotNull(pa.findViewById(R.id.panelslayout));
        assertTrue(show(pa, "1-new-install").contains(pa.getString(R.string.ls_qr_scanner)));

        // as after a setup link: the startup screen goes, the account points at the stand-in
        pa.hideStartupScreen();
        TestServer.useAccount(pa, port, "demo", "demo");
        pa.iKNX.getProfile(1);
        assertTrue(AppHost.waitFor(() -> pa.layoutController.currentPageController() != null
                && "Home".equals(pa.layoutController.currentPageController().page.name), 30000));
        first.pause().stop().destroy();

        // the next start reads the saved account and profile, and opens the profile's return page
        pageActivity pa2 = AppHost.start(null).get();
        assertTrue(AppHost.waitFor(() -> pa2.currentStatus == pageActivity.CONSTATUS_CONNECTED
                && "Lights".equals(pa2.layoutController.currentPageController().page.name), 30000));
        assertTrue(show(pa2, "2-account-return-page").contains("Ceiling light"));
    }

    /** Prints the visible texts of the window and writes it as a PNG; returns the texts. */
    static List<String> show(pageActivity pa, String name) throws Exception {
        View root = pa.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen " + name + ": " + texts);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts;
    }

    static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
