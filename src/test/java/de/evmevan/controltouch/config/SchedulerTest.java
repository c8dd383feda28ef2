/*
 * Drives the scheduler screens as a user does, using the static helpers of ScenariosTest, and
 * checks the HomeServer's in-memory "schedules" document. setUp loads the Home page and opens the
 * scheduler list, which is area 3 and has mtype 11 once loaded. Each test fills rows of a
 * ScheduleController through popup wheels, the action picker and the week calendar's cells.
 * saveAndReopen then saves, runs the main looper past the delayed list reload, and opens the
 * schedule again. Each test ends by comparing fields found by XPath with the reopened controller.
 */
package de.evmevan.controltouch.config;

import static de.evmevan.controltouch.config.ScenariosTest.done;
import static de.evmevan.controltouch.config.ScenariosTest.home;
import static de.evmevan.controltouch.config.ScenariosTest.item;
import static de.evmevan.controltouch.config.ScenariosTest.menu;
import static de.evmevan.controltouch.config.ScenariosTest.names;
import static de.evmevan.controltouch.config.ScenariosTest.popupOK;
import static de.evmevan.controltouch.config.ScenariosTest.stored;
import static de.evmevan.controltouch.config.ScenariosTest.swipeDelete;
import static de.evmevan.controltouch.config.ScenariosTest.tap;
import static de.evmevan.controltouch.config.ScenariosTest.top;
import static de.evmevan.controltouch.config.ScenariosTest.waitFor;
import static de.evmevan.controltouch.config.ScenariosTest.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;
import homeserver.HomeServer;

/** The scheduler from the menu against the home-server stand-in, driven through its screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    pageActivity pa;
    /**
     * The scheduler list from setUp; open and saveAndReopen use it to find schedules by name.
     */
    SetupController list;

    @Before
    public void setUp() throws Exception {
        pa = home();
        // Area 3 counts as loaded at mtype 11.
        list = menu(pa, 3, 11);
    }

    @After
    public void tearDown() throws Exception {
        HomeServer.stop();
    }

    ScheduleController open(String name) {
        tap(list, name);
        // The schedule editor is on top right after the tap and is used without waiting for a
        // load.
        return (ScheduleController) top(pa);
    }

    /** saves, waits for the list's reload from the stand-in 1.5 s later, and opens the schedule again */
    ScheduleController saveAndReopen(String name) {
        done(pa);
        // Robolectric's main looper is paused, so its clock is moved 1.6 s ahead to run the reload
        // posted 1.5 s after saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The row must be back in the list with its pin flag cleared before it is opened again.
        waitFor(() -> names(list).contains(name) && !item(list, name).pin);
        return open(name);
    }

    String schedule(String name, String path) {
        // The name goes inside single quotes in the path, so it must not contain one. For example,
        // "Garden light" with "type" gives //schedule[name='Garden light']/type.
        return stored("schedules", "//schedule[name='" + name + "']/" + path);
    }

    /** picks the action called name in the action picker opened by tapping row */
    void pick(View row, String name) {
        // The row click opens the action picker on top, and tap picks the action by its name
        // prefix.
        row.performClick();
        tap((SetupController) top(pa), name);
    }

    @Test
    public void listAndSwipeDelete() {
        // Two stored schedules followed by the add row.
        assertEquals("[Garden light, Heating week, Add schedule]", names(list).toString());
        swipeDelete(list, "Garden light");
        // Garden light is the schedule with nr 0, so its count falling to "0" shows that the
        // deletion was stored.
        waitFor(() -> stored("schedules", "count(//schedule[nr=0])").equals("0"));
        assertEquals("[Heating week, Add schedule]", names(menu(pa, 3, 11)).toString());
    }

    @Test
    public void newStandardScheduleWithDateWeekdaysSunsetOffsetAndValue() {
        ScheduleController s = open("Add schedule");
        s.name_row.performClick();
        // The row click makes the name field editable; the text is set on that field directly.
        s.name_row_value.setText("Porch & path");
        s.date_row.performClick();
        // Item 2 of the year wheel is expected to store next year; the month and day wheels give 3
        // and 15 directly.
        wheel(R.id.tri1, 2); // next year, March 15
        wheel(R.id.tri2, 3);
        wheel(R.id.tri3, 15);
        popupOK();
        s.days_row.performClick();
        wheel(R.id.se1, 1); // not on Monday and Sunday: 127 - 1 - 64
        wheel(R.id.se7, 1);
        popupOK();
        s.ontime_row.performClick();
        wheel(R.id.single, 2); // at sunset
        popupOK();
        s.time_row.performClick();
        wheel(R.id.single, 1); // - 1 hour
        popupOK();
        // Table lamp is stored as componentID 12. Its two plus presses give ivalue 10 (0 to 5 to
        // 10).
        pick(s.action_change_row, "Table lamp");
        s.action_dimmer_row_plusbutton.performClick();
        s.action_dimmer_row_plusbutton.performClick();

        ScheduleController again = saveAndReopen("Porch & path");
        // Weekday mask 62 follows from the days chosen. The hour and minute fields are expected to
        // hold 254 and 68 for sunset with "- 1 hour".
        assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) + 1) + " 3 15 62 254 68 12 10", schedule("Porch & path", "year") + " " + schedule("Porch & path", "month")
                + " " + schedule("Porch & path", "day") + " " + schedule("Porch & path", "wday") + " " + schedule("Porch & path", "hour") + " " + schedule("Porch & path", "minute")
                + " " + schedule("Porch & path", "componentID") + " " + schedule("Porch & path", "ivalue"));
        // The reopened editor must show the lamp's value, the offset text and the action's name.
        assertEquals(10, again.scheduleRow.ival);
        assertTrue(again.time_row_name.getText().toString().endsWith("- 1 hour"));
        assertEquals("Table lamp", again.action_dimmer_row_name.getText().toString());
    }

    @Test
    public void editStandardScheduleEnabledByInvertedComponent() {
        ScheduleController s = open("Garden light");
        s.active_row.performClick();
        wheel(R.id.single, 2); // depending on a component
        popupOK();
        // Ceiling light is stored as enabledComponent 11; the invert switch then stores
        // enabledComponentOptions 1.
        pick(s.active_comp_row, "Ceiling light");
        s.active_inv_row.performClick();

        ScheduleController again = saveAndReopen("Garden light");
        assertEquals("11 1", schedule("Garden light", "enabledComponent") + " " + schedule("Garden light", "enabledComponentOptions"));
        assertEquals("Ceiling light", again.active_comp_row_name.getText().toString());
        assertTrue(again.active_inv_row_switch.isChecked());
    }

    @Test
    public void newDayScheduleForAPeriodWithActionAndCalendarTime() {
        ScheduleController s = open("Add schedule");
        s.name_row.performClick();
        s.name_row_value.setText("Mornings");
        s.type_row.performClick();
        wheel(R.id.single, 1); // day scheduler
        // Wheel item 1 of the type popup is stored as type 1.
        popupOK();
        s.active_row.performClick();
        wheel(R.id.single, 3); // depending on a period, May 1 to September 30
        popupOK();
        // After the period choice the from row is visible, so it can be tapped.
        assertEquals(View.VISIBLE, s.active_from_row.getVisibility());
        s.active_from_row.performClick();
        // May 1 and September 30 are stored as 501 and 930, month times 100 plus day.
        wheel(R.id.tri2, 5);
        wheel(R.id.tri3, 1);
        popupOK();
        s.active_to_row.performClick();
        wheel(R.id.tri2, 9);
        wheel(R.id.tri3, 30);
        popupOK();

        s.action1_row.performClick(); // Blinds to 5, green
        ScheduleActionController a = (ScheduleActionController) top(pa);
        // Blinds is stored as componentID 16; one plus press gives ivalue 5, and the color4 row
        // stores "green".
        pick(a.action_change_row, "Blinds");
        a.action_dimmer_row_plusbutton.performClick();
        a.color4_row.performClick();
        done(pa);
        // Done returns to the schedule, whose first action row now shows the picked component.
        assertEquals("Blinds", s.action1_name.getText().toString());

        s.calendar.getCell(1, 7).performClick(); // a new time at 7:45 for the action
        s.time_action_row.performClick();
        // Wheel item 1 assigns the time to action 1; the hour comes from the tapped cell's row, 7,
        // and the minute wheel gives 45.
        wheel(R.id.single, 1);
        popupOK();
        s.time_time_row.performClick();
        wheel(R.id.tri2, 45);
        popupOK();
        s.time_done_button.performClick();
        // After Done the cell holds one child view, the new time.
        assertEquals(1, s.calendar.getCell(1, 7).getChildCount());

        ScheduleController again = saveAndReopen("Mornings");
        // The day type, the period choice stored as enabledComponent -2, and both dates are
        // expected together.
        assertEquals("1 -2 501 930", schedule("Mornings", "type") + " " + schedule("Mornings", "enabledComponent") + " " + schedule("Mornings", "fromdd") + " " + schedule("Mornings", "todd"));
        assertEquals("16 5 green", schedule("Mornings", "actions/action/componentID") + " " + schedule("Mornings", "actions/action/ivalue") + " " + schedule("Mornings", "actions/action/color"));
        assertEquals("1 7 45", schedule("Mornings", "times/time/action") + " " + schedule("Mornings", "times/time/hour") + " " + schedule("Mornings", "times/time/min"));
        assertEquals(1, again.calendar.getCell(1, 7).getChildCount());
        assertEquals(View.VISIBLE, again.active_to_row.getVisibility());
    }

    @Test
    public void editWeekScheduleActionsAndCalendarTimes() {
        ScheduleController s = open("Heating week");
        // The loaded week schedule shows one time each in cells (1, 6), (1, 22) and (6, 8).
        assertEquals("1 1 1", s.calendar.getCell(1, 6).getChildCount() + " " + s.calendar.getCell(1, 22).getChildCount() + " " + s.calendar.getCell(6, 8).getChildCount());

        s.action3_row.performClick(); // a third action: Setpoint to 19.5, yellow
        ScheduleActionController a = (ScheduleActionController) top(pa);
        pick(a.action_change_row, "Setpoint");
        // Setpoint is stored as componentID 15, the typed text becomes fvalue 19.5, and the color3
        // row stores "yellow".
        a.action_value_row.performClick();
        a.action_value_row_value.setText("19.5");
        a.color3_row.performClick();
        done(pa);

        s.calendar.getCell(6, 8).getChildAt(0).performClick(); // the time on Saturday 8:00 set to no action
        s.time_action_row.performClick();
        // Wheel item 0 means no action, which removes the time, so the cell is empty after Done.
        wheel(R.id.single, 0);
        popupOK();
        s.time_done_button.performClick();
        assertEquals(0, s.calendar.getCell(6, 8).getChildCount());

        s.calendar.getCell(3, 17).performClick(); // a new time for action 3, moved to Friday at sunset + 15 min
        s.time_action_row.performClick();
        // In order, these give action 3, sunset, an offset stored as diffmin 15, and wheel item 4
        // stored as wday 5.
        wheel(R.id.single, 3);
        popupOK();
        s.time_ontime_row.performClick();
        wheel(R.id.single, 2);
        popupOK();
        s.time_time_row.performClick();
        wheel(R.id.single, 5);
        popupOK();
        s.time_wday_row.performClick();
        wheel(R.id.single, 4);
        popupOK();
        s.time_done_button.performClick();

        ScheduleController again = saveAndReopen("Heating week");
        // action[3] is the third action, the one added above.
        assertEquals("15 19.5 yellow", schedule("Heating week", "actions/action[3]/componentID") + " " + schedule("Heating week", "actions/action[3]/fvalue")
                + " " + schedule("Heating week", "actions/action[3]/color"));
        // time[sunset] picks the one time that has a sunset element, and the count checks that
        // there is only one.
        assertEquals("3 5 15 1", schedule("Heating week", "times/time[sunset]/action") + " " + schedule("Heating week", "times/time[sunset]/wday")
                + " " + schedule("Heating week", "times/time[sunset]/diffmin") + " " + stored("schedules", "count(//schedule[nr=1]//time[sunset])"));
        // Two fixed times remain, the ones in cells (1, 6) and (1, 22), because the Saturday 8:00
        // time was removed.
        assertEquals("2", stored("schedules", "count(//schedule[nr=1]//time[not(sunset)])"));
        assertEquals(3, again.scheduleRow.actions.size());
        // After reloading, the sunset time is expected in cell (5, 16), and Saturday 8:00 stays
        // empty.
        assertEquals(1, again.calendar.getCell(5, 16).getChildCount());
        assertEquals(0, again.calendar.getCell(6, 8).getChildCount());
    }
}
