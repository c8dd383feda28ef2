package de.evmevan.controltouch.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.DateRange;
import com.rentavan.charts.NumberRange;
import com.rentavan.charts.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Date;
import java.util.List;

import de.evmevan.controltouch.PagePhotoController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.MyChartView;
import de.evmevan.controltouch.helperclasses.PagePhotoButton;

/**
 * Graph cells and tiles against the stand-in's statistics.xml: 1 = two days hourly (type 10, x axis 3 days
 * in steps of 3 h), 2 = two hours (type 20, 2 h in minutes), 3 = two weeks of whole degrees (type 30, 14 days).
 */
@RunWith(RobolectricTestRunner.class)
public class GraphCellTest extends CellTestBase {
    static final long H = 3600, D = 86400;

    @Test
    public void graphCellLoadsStatisticAndPeriodButtonsSwitchIt() {
        open("Values");
        MyChartView cv = ((GraphCell) cell("Temperature")).chartView;
        shows(cv, 48, 18.30, 22.70, 3 * D, 3 * H);
        ViewGroup buttons = cv.v.findViewById(R.id.buttonparent);
        assertEquals(3, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        shows(cv, 13, 20.31, 21.70, 2 * H, 60);
        buttons.getChildAt(2).performClick();
        shows(cv, 14, 15, 25, 14 * D, D);
        buttons.getChildAt(1).performClick();
        shows(cv, 48, 18.30, 22.70, 3 * D, 3 * H);
    }

    @Test
    public void photoTileGoesFullScreenWithPeriodButtons() {
        open("Garden");
        MyChartView cv = null;
        for (PagePhotoButton b : ((PagePhotoController) page()).buttons) if (b.chartView != null) cv = b.chartView;
        shows(cv, 13, 20.31, 21.70, 2 * H, 60);
        ViewGroup buttons = cv.v.findViewById(R.id.buttonparent);
        View container = cv.v.findViewById(R.id.chartcontainer);
        View parent = (View) container.getParent();
        View fs = cv.v.findViewById(R.id.buttonFS);
        assertEquals(View.GONE, buttons.getVisibility());

        fs.performClick();
        PopupWindow win = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(win.isShowing());
        assertEquals(R.id.framefullscreen, ((View) container.getParent()).getId());
        assertEquals(View.VISIBLE, buttons.getVisibility());
        buttons.getChildAt(1).performClick();
        shows(cv, 48, 18.30, 22.70, 3 * D, 3 * H);

        fs.performClick();
        assertTrue(!win.isShowing());
        assertEquals(parent, container.getParent());
        assertEquals(View.GONE, buttons.getVisibility());
    }

    /**
     * Waits for the min, max-min, max and mean lines of n points with the given extremes, then checks the axes:
     * y = the extremes padded by 10 % of their span, x = window seconds up to the last point, start rounded to step.
     */
    static void shows(MyChartView cv, int n, double min, double max, long window, long step) {
        check(() -> cv.chart.getSeries().size() == 4 && cv.chart.getSeries().get(0).getDataAdapter().size() == n);
        List<Series<?>> s = cv.chart.getSeries();
        assertEquals(min, extreme(s.get(0).getDataAdapter(), -1), 1e-4);
        assertEquals(max, extreme(s.get(2).getDataAdapter(), 1), 1e-4);
        NumberRange y = (NumberRange) cv.chart.getYAxis().getDefaultRange();
        assertEquals(min - 0.1 * (max - min), y.getMinimum(), 1e-4);
        assertEquals(min + 1.1 * (max - min), y.getMaximum(), 1e-4);
        DataAdapter<?, ?> mean = s.get(3).getDataAdapter();
        long last = ((Date) mean.get(n - 1).getX()).getTime() / 1000;
        DateRange x = (DateRange) cv.chart.getXAxis().getDefaultRange();
        assertEquals(last, x.getMaximum().getTime() / 1000);
        assertEquals((last - window) / step * step, x.getMinimum().getTime() / 1000);
    }

    /** the largest (sign 1) or smallest (sign -1) y of the points */
    static double extreme(DataAdapter<?, ?> d, int sign) {
        double e = sign * -Double.MAX_VALUE;
        for (int i = 0; i < d.size(); i++) e = sign * Math.max(sign * e, sign * (Double) d.get(i).getY());
        return e;
    }
}
