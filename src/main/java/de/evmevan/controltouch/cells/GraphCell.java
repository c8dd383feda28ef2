/*
 * Wraps a MyChartView in a list cell. The constructor inflates cell_graph and builds the chart
 * with the same page controller, component, flags and row number as the cell. It pads the chart by
 * 5 dp on every side and adds it to graphlayout. Every lifecycle and update callback the cell
 * receives is passed straight on to the chart, which does its own drawing and refreshing.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.MyChartView;

@SuppressLint("ViewConstructor")
public class GraphCell extends BaseCell
{
	LinearLayout 	graphlayout;
	MyChartView	chartView;
	
	@SuppressLint("InflateParams")
	public GraphCell(Context context, CTPageController pageact, PageComponent comp, int cellflags, int rownumber)
	{
		super(context, pageact, comp, cellflags, rownumber);
		
    	LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	v = vi.inflate(R.layout.cell_graph, null);
    	addView(v);
		
    	Resources resources = getResources();
		
		graphlayout=(LinearLayout)v.findViewById(R.id.graphlayout);

        // 5 dp rounded down to whole pixels after adding 0.5; at density 2 that is 10.5, which
        // becomes 10.
        float pixels=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics())+0.5f);

		// The chart takes the full width, and its height comes from its own content.
		ViewGroup.LayoutParams layoutParamsLL=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				  												  				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		
		chartView=new MyChartView(context, pageact, comp, cellflags, rownumber);

		chartView.setLayoutParams(layoutParamsLL);
		chartView.setPadding((int) pixels, (int) pixels, (int) pixels, (int) pixels);
		
		graphlayout.addView(chartView);
		
		v.findViewById(R.id.cellLeftLine).setBackgroundColor(comp.getLLColor());
	}	
	
	@Override
	public void didShow()	{	chartView.relayout();										}
	
    @Override
    public void onDestroy()	{	((ViewGroup)chartView.getParent()).removeView(chartView);
    							super.onDestroy();											}
    									
    @Override
    public void onPause()	{	chartView.onPause();								}
    @Override
    public void onResume()	{	chartView.onResume();								}

	@Override
	public void orientationChanged()	{	chartView.orientationChanged();						}
	
	@Override
	public void updateValue()			{	
		chartView.updateValue();								
											}

	
	@Override
	public void willHide()	{	chartView.willHide();						}
	
	@Override
	public void willShow()	{	chartView.willShow();						}

}
