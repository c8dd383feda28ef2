// Stand-in for the chart library's missing ChartView (no registry serves the library): a view holding the chart,
// which lays out and shows a plain placeholder (the title and the number of series) instead of a drawn chart.
package com.rentavan.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ChartView extends FrameLayout {

    private final CartesianChartHost chart = new CartesianChartHost(this);
    private final TextView placeholder;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeholder = new TextView(context);
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ShinobiChart getShinobiChart() {
        return chart;
    }

    /** The placeholder holds nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    void showPlaceholder(String title, int seriesCount, ChartStyle style, MainTitleStyle titleStyle) {
        setBackgroundColor(style.backgroundColor);
        placeholder.setTextColor(titleStyle.textColor);
        placeholder.setTypeface(titleStyle.typeface);
        if (titleStyle.textSize > 0) placeholder.setTextSize(titleStyle.textSize);
        placeholder.setText((title.length() > 0 ? title + "\n" : "") + seriesCount + " series");
    }
}
