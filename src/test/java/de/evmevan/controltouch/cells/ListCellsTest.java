/*
 * Each test drives cells on list pages by clicks, touch presses or typed text. It then waits
 * through sent or check until HomeServer.values holds the expected value for an address, or until
 * the cell shows a value set on the server. All tests begin on the Home page of profile 1 loaded
 * by CellTestBase and reach other pages with open and back, which wait for the named page before
 * any cell is looked up. Values put into HomeServer.values before open give a cell a status to
 * read when its page loads.
 */
package de.evmevan.controltouch.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.PopupWindow;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.PageListController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.config.SetupController;
import homeserver.HomeServer;

/** Cells on list pages, driven as a user does, against the home-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListCellsTest extends CellTestBase {

    @Test
    public void switchReachesServerAndItsStatusComesBack() throws Exception {
        open("Lights");
        SwitchCell c = cell("Ceiling light");
        // sent polls the server's values for up to 30 seconds, so the tap counts once the
        // switching address holds 1.
        c.v.performClick();
        sent("1/1/1", "1");
        // The status change made on the server's side must reach the cell: its right toggle button
        // turns unchecked without any tap.
        HomeServer.setValue("1/1/1", "0", "1.001");
        check(() -> !((ToggleButton) c.v.findViewById(R.id.buttonright)).isChecked());
    }

    @Test
    public void blindsStopAndConfirm() {
        // Seeds the Shutter's status before Blinds opens; the inverted Shutter further down shows
        // this 1 as off.
        HomeServer.values.put("4/6/2", "1");
        open("Blinds");
        cell("Blind").v.performClick();
        sent("4/1/1", "1");
        // A second tap on the same cell sends 0 to another address instead of repeating the first
        // command.
        cell("Blind").v.performClick();
        sent("4/1/3", "0");
        SwitchCell awning = cell("Awning");
        // A hold of 0 ms is a tap; the right button's tap and the left button's 700 ms hold reach
        // different addresses, 4/2/3 and 4/2/1.
        press(awning.v.findViewById(R.id.buttonright), 0);
        sent("4/2/3", "0");
        press(awning.v.findViewById(R.id.buttonleft), 700);
        sent("4/2/1", "1");
        cell("Gate").v.performClick();
        idle(300);
        // The Gate sends nothing on the tap itself: after 300 ms the address is still unset, and
        // only the dialog's positive button sends the 1.
        assertNull(value("4/3/1"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sent("4/3/1", "1");
        SwitchCell shutter = cell("Shutter"); // inverted: the status 1 shows as off, and a tap sends 0
        check(() -> !((ToggleButton) shutter.v.findViewById(R.id.buttonright)).isChecked());
        shutter.v.performClick();
        sent("4/6/1", "0");
    }

    @Test
    public void dimmerValueAndOnOff() {
        HomeServer.values.put("1/2/2", "0");
        open("Lights");
        DimmerCell d = cell("Table lamp");
        EditText in = d.v.findViewById(R.id.valueinput);
        in.setText("70");
        in.onEditorAction(EditorInfo.IME_ACTION_DONE);
        sent("1/2/1", "70");
        d.v.findViewById(R.id.togglebutton).performClick();
        sent("1/2/3", "0");
        // press dispatches DOWN and UP touch events to the cell view itself rather than calling
        // performClick.
        press(cell("Garden light on").v, 0);
        sent("1/4/1", "1");
    }

    @Test
    public void sendValueSceneLearnPulseLinkMenuAccount() {
        press(cell("Evening").v, 0);
        sent("1/2/1", "30");
        HomeServer.values.put("1/2/1", "70");
        // Evening first sent its stored 30; with the server's value now 70, a 1300 ms hold opens a
        // dialog whose positive button takes it over, so after All off sends 0 the next tap on
        // Evening sends 70.
        press(cell("Evening").v, 1300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        press(cell("All off").v, 0);
        sent("1/2/1", "0");
        press(cell("Evening").v, 0);
        sent("1/2/1", "70");
        open("Blinds");
        press(cell("Door opener").v, 0);
        sent("4/4/1", "1");
        // The pulse must show 1 and then 0 on the same address; each sent waits for its own value
        // in turn.
        sent("4/4/1", "0");
        press(cell("Manual").v, 0);
        assertEquals("https://www.example.org/manual", shadowOf(pa).getNextStartedActivity().getDataString());
        press(cell("Scenes").v, 0);
        check(() -> pa.layoutController.currentCTViewController() instanceof SetupController
                && ((SetupController) pa.layoutController.currentCTViewController()).mtype == 5);
        // Leaving the setup screen opened by Scenes takes one bar tap here and one more inside
        // back before Blinds shows again.
        pa.findViewById(R.id.barButtonLeft).performClick();
        idle(500);
        back("Blinds");
        press(cell("Holiday home").v, 0);
        check(() -> pa.iKNX.selectedAccount == 1);
    }

    @Test
    public void valueDisplaysAndControls() {
        open("Climate");
        // Only the first value waits, as it arrives after the page shows; each cell keeps its own
        // format, two decimals here and one for Humidity.
        check(() -> "21.50 °C".equals(text(cell("Living room"), R.id.value)));
        assertEquals("45.0 %", text(cell("Humidity"), R.id.value));
        assertEquals("101325 Pa", text(cell("Air pressure"), R.id.value));
        assertEquals("3.2 m/s", text(cell("Wind"), R.id.value));
        assertEquals("12000 lux", text(cell("Brightness"), R.id.value));
        check(() -> "50.00%".equals(text(cell("Blinds"), R.id.value)));
        // From the shown 50.00%, one minus tap sends 45, a step of 5 written with six decimals.
        cell("Blinds").v.findViewById(R.id.minbutton).performClick();
        sent("2/3/1", "45.000000");
        cell("Setpoint").v.findViewById(R.id.plusbutton).performClick();
        sent("2/2/1", "21.500000");
        back("Home");
        open("Values");
        check(() -> "1234.5 kWh".equals(text(cell("Energy"), R.id.value)));
        // Only the date part of the clock's text is compared, formatted in GMT, so the time of day
        // it shows does not matter.
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        check(() -> text(cell("Clock"), R.id.value).startsWith(day.format(new Date())));
        check(() -> "Welcome home".equals(text(cell("Message"), R.id.name)));
    }

    @Test
    public void rgbAndColourTemperature() {
        open("Lights");
        cell("LED strip").v.findViewById(R.id.rgbtopframe_llm).performClick();
        sent("1/3/1", "0");
        assertEquals("0", value("1/3/2"));
        RGBCell w = cell("Warm white");
        w.v.findViewById(R.id.buttonOpenClose).performClick();
        w.v.findViewById(R.id.rgbrightbutton).performClick();
        sent("131/1/4", "0");
        w.v.findViewById(R.id.rgbtopframe_llm).performClick();
        sent("131/1/0", "1");
    }

    @Test
    public void thermostatAndSonos() {
        open("Climate");
        RTCCell t = cell("Bathroom");
        check(() -> "21.5 ºC".equals(text(t, R.id.rtc_comf_text)));
        // One plus tap raises the comfort setpoint from 21.5 to 22.0, a step of 0.5, and the
        // server's rtc1 entry then carries that setpoint.
        t.v.findViewById(R.id.rtc_plusbutton).performClick();
        check(() -> "22.0 ºC".equals(text(t, R.id.rtc_comf_text)));
        assertTrue(value("rtc1").contains("setPoint=22.0"));
        back("Home");
        open("Media");
        SonosCell s = cell("Kitchen speaker");
        check(() -> "Radio".equals(text(s, R.id.metatxt2)));
        s.v.findViewById(R.id.buttonMute).performClick();
        s.v.findViewById(R.id.buttonPlayPause).performClick();
        check(() -> value("sonos-RINCON_0001").contains("\"device_muted\":true"));
        check(() -> value("sonos-RINCON_0001").contains("\"status\":\"X"));
        assertEquals("https://www.example.org/", shadowOf((WebView) cell("Web page").v.findViewById(R.id.webv)).getLastLoadedUrl());
        // a page with only its external address shows that one
        assertEquals("https://remote.example.org/", shadowOf((WebView) cell("Remote page").v.findViewById(R.id.webv)).getLastLoadedUrl());
    }

    @Test
    public void iconRowIconTypes() {
        open("Media");
        IconRowCell q = cell("Quick");
        q.v.findViewById(R.id.rowiconh1).performClick();
        sent("1/2/1", "30");
        q.v.findViewById(R.id.rowiconh2).performClick();
        sent("1/1/1", "1");
        back("Home");
        open("Blinds");
        IconRowCell r = cell("Shortcuts");
        r.v.findViewById(R.id.rowiconh1).performClick();
        sent("4/1/1", "1");
        // A second tap on the same icon sends 0 to another address, as the Blind cell does; the
        // second icon instead toggles one address between 1 and 0.
        r.v.findViewById(R.id.rowiconh1).performClick();
        sent("4/1/3", "0");
        r.v.findViewById(R.id.rowiconh2).performClick();
        sent("4/5/1", "1");
        r.v.findViewById(R.id.rowiconh2).performClick();
        sent("4/5/1", "0");
        r.v.findViewById(R.id.rowiconh5).performClick();
        assertEquals("https://www.example.org/", shadowOf(pa).getNextStartedActivity().getDataString());
        r.v.findViewById(R.id.rowiconh3).performClick();
        check(() -> "Lights".equals(page().page.name));
        back("Blinds");
        cell("Shortcuts").v.findViewById(R.id.rowiconh4).performClick();
        check(() -> pa.layoutController.currentCTViewController() instanceof SetupController);
    }

    @Test
    public void pagesSubPagesPagePinAndPullToRefresh() {
        assertEquals("Rooms", text(cell("Rooms"), R.id.name));
        open("Lights");
        back("Home");
        // A wrong PIN leaves the Home page shown; the right one opens Safe.
        enterPin("0000");
        assertEquals("Home", page().page.name);
        enterPin("1234");
        check(() -> "Safe".equals(page().page.name));
        back("Home");
        PageComponent before = page().page;
        SwipeRefreshLayout pull = ((PageListController) page()).refreshLayout;
        long t = SystemClock.uptimeMillis();
        // Drags from y 20 to 620 in steps of 40, which is 16 events: a DOWN at 20 and 15 MOVEs,
        // each stamped y ms after t, then an UP at t + 700.
        for (int y = 20; y <= 620; y += 40)
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 620, 0));
        check(pull::isRefreshing);
        // Robolectric steps the spinner's animation without the draw pass that reports its end to the view; a device's does
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(pull, "mCircleView"), "onAnimationEnd");
        // After the refresh Home is shown through a new PageComponent, so the pages were reloaded
        // and not just redrawn.
        check(() -> page().page != before && "Home".equals(page().page.name));
    }

    /**
     * Tapping Safe opens a popup; the PIN goes into its edit field and its second button submits
     * it. Callers check which page shows afterwards.
     */
    void enterPin(String pin) {
        cell("Safe").v.performClick();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) w.getContentView().findViewById(R.id.popupEdit1)).setText(pin);
        w.getContentView().findViewById(R.id.popupButton2).performClick();
        idle(300);
    }

    /** the page's own refresh keeps the colour of a cell below the screen, which it shows when scrolled to */
    @Test
    @Config(qualifiers = "h470dp")
    public void rgbStatusOfCellBelowTheScreen() {
        HomeServer.values.put("1/3/4", "10");
        open("Blinds");
        PageListController p = (PageListController) page();
        // On this short screen the last entry is below the screen; selecting it scrolls there so
        // the Porch light's view exists for cell to find.
        p.listView.setSelection(p.pageAdapter.getCount() - 1);
        check(() -> ((RGBCell) cell("Porch light")).rval == 10);
    }

    /**
     * Throws ClassCastException if the view of that id is not a TextView.
     */
    static String text(BaseCell c, int id) {
        return ((TextView) c.v.findViewById(id)).getText().toString();
    }
}
