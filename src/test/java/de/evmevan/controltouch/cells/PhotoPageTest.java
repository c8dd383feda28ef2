/*
 * Each test opens the Floor plan photo page, taps its tiles with touch presses and waits for
 * HomeServer values or tile state. A tap can open the tile's cell in p.ccell, or for the speaker
 * in p.sonosContainer, and the tests then use that cell's own views as on a list page.
 */
package de.evmevan.controltouch.cells;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import android.view.View;

import de.evmevan.controltouch.PagePhotoController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.PagePhotoButton;
import homeserver.HomeServer;

/** Cells on a photo page (iex=1): tiles that open their cell at the bottom, against the home-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageTest extends CellTestBase {
    PagePhotoController p;

    @Before
    public void openPhotoPage() {
        open("Floor plan");
        p = (PagePhotoController) page();
    }

    /**
     * Matches tiles by their component name and fails the test with AssertionError if none
     * matches.
     */
    PagePhotoButton tile(String name) {
        for (PagePhotoButton b : p.buttons) if (name.equals(b.pageComponent.name)) return b;
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void switchDimmerSendValueValueSetpointAndSubPageTiles() throws Exception {
        PagePhotoButton sw = tile("Ceiling light");
        press(sw, 0);
        sent("1/1/1", "1");
        check(() -> p.ccell instanceof SwitchCell && sw.onoff);
        HomeServer.setValue("1/1/1", "0", "1.001");
        // The tile's onoff follows a status set on the server, not only its own tap.
        check(() -> !sw.onoff);
        check(() -> "21.5 °C".equals(tile("Living room").fgtext.getText().toString()));
        PagePhotoButton dim = tile("Table lamp");
        check(() -> dim.onoff);
        // Tapping the dimmer tile's foreground icon sends 0 to 1/2/3, as the list page's toggle
        // does.
        dim.fgicon.performClick();
        sent("1/2/3", "0");
        press(tile("Garden light on"), 0);
        sent("1/4/1", "1");
        press(tile("Setpoint"), 0);
        check(() -> p.ccell instanceof FreeControlCell);
        p.ccell.v.findViewById(R.id.plusbutton).performClick();
        sent("2/2/1", "21.500000");
        assertEquals("https://remote.example.org/", shadowOf(tile("Weather").webv).getLastLoadedUrl());
        press(tile("Lights"), 0);
        check(() -> "Lights".equals(page().page.name));
    }

    @Test
    public void rgbThermostatSonosAndIconRowTiles() {
        press(tile("LED strip"), 0);
        sent("1/3/1", "0");
        PagePhotoButton rtc = tile("Bathroom");
        rtc.fgView.performClick();
        // The plus control is read from the tile's comfIconPlus field by reflection, after the tap
        // on fgView.
        ReflectionHelpers.<View>getField(rtc, "comfIconPlus").performClick();
        check(() -> value("rtc1").contains("setPoint=22.0"));
        press(tile("Kitchen speaker"), 0);
        // The speaker's cell goes into sonosContainer rather than ccell.
        check(() -> p.sonosContainer.getChildCount() > 0);
        ((SonosCell) p.sonosContainer.getChildAt(0)).v.findViewById(R.id.buttonMute).performClick();
        check(() -> value("sonos-RINCON_0001").contains("\"device_muted\":true"));
        press(tile("Quick"), 0);
        p.ccell.v.findViewById(R.id.rowiconh1).performClick();
        sent("1/2/1", "0");
        p.ccell.v.findViewById(R.id.rowiconh2).performClick();
        check(() -> pa.iKNX.selectedAccount == 1);
    }
}
