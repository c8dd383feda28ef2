/*
 * Shows one or two statistics data sets as a zoomable time chart inside a page cell, and can move
 * the same chart into a full-screen popup and back. The constructor reads the component's
 * comma-separated key=value settings, builds the period buttons, requests statistics objects from
 * statC, then calls styleChart and updateChart. Later refreshes go through updateData or
 * setChartIDs, and both run updateChart, which rebuilds the axes and every series from the current
 * statistics. Full-screen state is held in fullScreen and in which parent currently holds the
 * chart container; cellDoubleTap switches both, and it stores the chart view and popup on the page
 * controller so that a new instance built for a popup component can take them over.
 */
package de.evmevan.controltouch.helperclasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavan.charts.Axis;
import com.rentavan.charts.AxisStyle;
import com.rentavan.charts.ChartStyle;
import com.rentavan.charts.ChartView;
import com.rentavan.charts.ColumnSeries;
import com.rentavan.charts.ColumnSeriesStyle;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateRange;
import com.rentavan.charts.DateTimeAxis;
import com.rentavan.charts.GridlineStyle;
import com.rentavan.charts.LineSeries;
import com.rentavan.charts.LineSeriesStyle;
import com.rentavan.charts.MainTitleStyle;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.NumberRange;
import com.rentavan.charts.PointStyle;
import com.rentavan.charts.Series;
import com.rentavan.charts.SeriesStyle;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;
import com.rentavan.charts.TickMark;
import com.rentavan.charts.TickStyle;
import com.rentavan.charts.Title;
import com.rentavan.charts.TitleStyle;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.Date;

//////////////////////////////////////////////////////////////////////////
//////////////////////////////// Chart View ///////////////////////////////
//////////////////////////////////////////////////////////////////////////

@SuppressLint("ViewConstructor")
public class MyChartView extends RelativeLayout  implements ShinobiChart.OnGestureListener  {

	/**
	 * Font asset loaded once in the constructor into normalTF and used for the title, the tick
	 * labels and the axis titles.
	 */
	private static final String DEFAULT_NORMAL_NORMAL_FONT_FILENAME = "Roboto-Light.ttf";
	/**
	 * True while the chart container sits in the popup window; cellDoubleTap flips it, and the
	 * dismiss listener, willHide, orientationChanged, relayout and updatePeriodButtons read it.
	 */
	private boolean fullScreen = false;
    /**
     * Popup created in the constructor; it is replaced by the page controller's stored popup when
     * this instance takes over an already open full-screen chart.
     */
    private PopupWindow win = null;
	/**
	 * In-cell parent that the chart container is taken out of and put back into when full screen
	 * is toggled.
	 */
	private FrameLayout cellparent = null;
	private RelativeLayout chartcontainer = null;
	private RelativeLayout loadingpanel = null;
	private LinearLayout periodButtonParent = null;
	private ImageButton buttonFS = null;
	public ShinobiChart chart = null;
	/**
	 * Time of the last fetch started by updateValue; it is null until the first call, so that
	 * first call always fetches.
	 */
	private Date lastupdate = null;
	public PageComponent pageComponent;
    public int fgColor;
    public int fgColor2;
	public View v;
	Context context;
	pageActivity pageAct; 
	CTPageController pageController;
	final Typeface normalTF;
	/**
	 * Opaque ARGB colors: seriesColor1 draws the mean or total series of the first data set, and
	 * the min and max colors draw the band series.
	 */
	int seriesColor1 = 0xffffffff;
	int seriesMinColor1 = 0xff3d8cca;
	int seriesMaxColor1 = 0xffd23096;

	/**
	 * seriesColor2 draws the mean or total series of the second data set and also colors the
	 * second Y axis.
	 */
	int seriesColor2 = 0xff54708c;
	int seriesMinColor2 = 0xff3d8cca;
	int seriesMaxColor2 = 0xffd23096;

	/**
	 * When true, relayout takes the chart width from cellparent instead of from the page view.
	 */
	public boolean matchparentheight = false;
	/**
	 * When false, updatePeriodButtons hides the button bar unless the chart is in full screen.
	 */
	public boolean periodButtonsVisible = true;
	
///////////////////////////
	///////////////////////
	private ArrayList<PeriodButton> periodButtons;

	public int toffset;
		
	/**
	 * Settings parsed from pageComponent.extra. bar selects column series instead of lines,
	 * xastype is the x-axis type used when the statistics type gives none, and raw values are
	 * mapped as value*factor+shift.
	 */
	private boolean bar;
	private int xastype;
	private boolean showDots;
	 private String yName;
	 private boolean yminset;
	 private boolean ymaxset;
	 private boolean forceYas;
	 private float factor;
	 private float shift;
	 private boolean showMinMax;
	 /**
	  * sid1 is the statistics id of the main data set; sid2 stays -1 when no second set is
	  * configured.
	  */
	 private int sid1;
	 private int sid2;
	 
	 /**
	  * Settings for the second data set, used the same way as those above; use2ndYAxes gives it
	  * its own axis on the reverse side instead of sharing the first axis.
	  */
	 private boolean use2ndYAxes;
	 private String Y2yName;
	 private boolean Y2yminset;
	 private boolean Y2ymaxset;
	 private boolean Y2forceYas;
	 private float Y2factor;
	 private float Y2shift;
	 private boolean Y2showMinMax;
	 
	 /**
	  * Statistics objects from statC; stats2 is null whenever sid2 is -1.
	  */
	 private XMLStatistics stats;
	private XMLStatistics stats2;
	
	/////////////////////////////////

	private TextView charttitle;

	private ChartView chartView;
	/**
	 * The order in the constructor matters. baseFontSize is set before styleChart uses it, period
	 * buttons are created while extra is parsed and only afterwards pruned and added to the view,
	 * and the second statistics set is requested only once sid2 is known from extra.
	 */
	@SuppressLint("InflateParams")
	public MyChartView(Context context, CTPageController pageController, PageComponent pageComponent, int fgColor, int fgColor2) {
		super(context);

        this.pageComponent = pageComponent;
		this.fgColor=fgColor;
        this.fgColor2 = fgColor2;

		this.context = context;
		this.pageController = pageController;

		normalTF = Typeface.createFromAsset(context.getAssets(),
                DEFAULT_NORMAL_NORMAL_FONT_FILENAME);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent and then attached to this RelativeLayout.
		v = inflater.inflate(R.layout.chartview, null); 
		addView(v);
		pageAct = (pageActivity)context;
		// Every size below comes from scale. applyDimension converts dp to pixels and +0.5f rounds
		// to the nearest pixel; with scale 10 on a density-2 display, scaledpaddingFS is 3*10*2 =
		// 60 px.
		float scale = pageAct.iKNX.appSettings.GSF * pageAct.iKNX.BJEREM;
		
		Resources r = getResources();
		int scaledpadding = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale, r.getDisplayMetrics())+0.5f);
		int scaledpaddingFS = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*scale, r.getDisplayMetrics())+0.5f); 
		int scaledpaddingleft = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.8f*scale, r.getDisplayMetrics())+0.5f); 
		
		///////////////////////////////////////////////
		periodButtons= new ArrayList<PeriodButton>(); 
		pageAct = (pageActivity)context;
		/////////////////////////////////////////////// 
		
		toffset = pageAct.statC.toffset; 
		bar = false;
		xastype = 1;
		showDots = false;
		yName = "";
		yminset = false;
		ymaxset = false;
		forceYas = false;
		factor = 1;
		shift = 0;
		showMinMax = true; 
		// Integer.parseInt throws NumberFormatException when value is not an integer string, which
		// aborts construction.
		sid1 = Integer.parseInt(pageComponent.value);
		sid2 = -1;
		use2ndYAxes = false;
		Y2yName = "";
		Y2yminset = false ;
		Y2ymaxset = false;
		Y2forceYas = false;
		Y2factor = 1;	
		Y2shift = 0;
		Y2showMinMax = true;

		loadingpanel = (RelativeLayout) v.findViewById(R.id.loadingpanel);
		// The loading panel stays visible until updateData or updateChart finds data.
		setLoading(true);
		
		stats  = pageAct.statC.getStatisticsData(sid1, this);
		stats2 = null; 

		charttitle = (TextView) v.findViewById(R.id.charttitle);
		charttitle.setPadding(scaledpaddingleft,0, scaledpadding,0);
		// The title text size is scale rounded to whole sp, so 14.6 becomes 15.
		charttitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)((1.0f*scale)+0.5f));
		charttitle.setTextColor(fgColor);
		charttitle.setText(pageComponent.name); 
		

		// Get the ShinobiChart from the chart view of the layout
		chartView = (ChartView) v.findViewById(R.id.chart);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)chartView.getLayoutParams();
		// The initial chart height is 90% of the page view width, so a width of 800 px gives 720
		// px.
		lp.height = 9*pageController.view.getWidth()/10;
		chartView.setLayoutParams(lp);
		
		chart = chartView.getShinobiChart();
		chart.setTitle("");
		cellparent = (FrameLayout) v.findViewById(R.id.chartparent);
		
		// Set the license key
		chart.setLicenseKey("YOUR-SHINOBI-LICENSE-KEY");

		// This instance receives the chart's gesture callbacks, which are all empty at the end of
		// the class.
		chart.setOnGestureListener(MyChartView.this);
		
		//////////////////// periodButtonParent
		periodButtonParent = (LinearLayout)v.findViewById(R.id.buttonparent);
		// The button bar spans the full width and is scaledpaddingFS pixels high.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,scaledpaddingFS);
		periodButtonParent .setLayoutParams(llp);
		
		buttonFS = (ImageButton) v.findViewById(R.id.buttonFS);
		buttonFS.setOnClickListener(fsClick);

		/////////////////////////////////pcomponent.extra :
		
		chartcontainer = (RelativeLayout)v.findViewById(R.id.chartcontainer);
		
		// Entries are separated by commas and each has the form key=value. An entry with no value
		// gives kv a length of 1, because String.split drops trailing empty strings, and it is
		// skipped. Keys are matched exactly and case-sensitively, and unknown keys fall through
		// every test.
		if (pageComponent.extra != null && pageComponent.extra.length()>0)
		{
			String[] pairs = pageComponent.extra.split(",");
			for (int j=0;j<pairs.length;j++)
			{
				String[] kv = pairs[j].split("=");
				if (kv.length>1)
				{
					String key = kv[0];
					if (key.compareTo("yname")==0)
					{
						// The y-axis title arrives hex-encoded and is turned back into text by
						// decodeFromHexidecimal.
						yName = decodeFromHexidecimal(kv[1]);
					}

					if(key.compareTo("showDots")==0)
					{
						// Any value other than "no" switches the option on, and the same holds for
						// the yes/no keys below.
						if(kv[1].compareTo("no")==0) showDots=false;
						else showDots=true;
					}
					if(key.compareTo("bar")==0)
					{
						if(kv[1].compareTo("no")==0) bar=false;
						else bar=true;
					}
					key.compareTo("bgstyle");
					if(key.compareTo("xasType")==0)
					{
						// Integer.valueOf and Float.valueOf throw NumberFormatException on
						// malformed values, which aborts the constructor.
						xastype = Integer.valueOf(kv[1]);
					}
					if(key.compareTo("showMinMax")==0)
					{
						if(kv[1].compareTo("no")==0) showMinMax=false;
						else showMinMax=true;
					}
					if(key.compareTo("forceYas")==0)
					{
						if(kv[1].compareTo("no")==0) forceYas=false;
						else forceYas=true;
					}
					// An explicit bound also sets its flag. updateChart then uses the bound to
					// widen the range, or as the exact bound when forceYas is set.
					if(key.compareTo("ymin")==0){ ymin = Float.valueOf(kv[1]); yminset = true; }
					if(key.compareTo("ymax")==0){ ymax = Float.valueOf(kv[1]); ymaxset = true; }

					if(key.compareTo("factor")==0){ factor = Float.valueOf(kv[1]); }
					if(key.compareTo("shift")==0){ shift = Float.valueOf(kv[1]); }

					// A second statistics id turns on the second data set; it is fetched once
					// parsing has finished.
					if(key.compareTo("2ndSID")==0) { sid2 = Integer.valueOf(kv[1]); }

					if(key.compareTo("use2ndYAxes")==0)
					{
						if(kv[1].compareTo("no")==0) use2ndYAxes=false;
						else use2ndYAxes=true;
					}
					if (key.compareTo("Y2yname")==0)
					{
						Y2yName = decodeFromHexidecimal(kv[1]);
					}					
					if(key.compareTo("Y2showMinMax")==0)
					{
						if(kv[1].compareTo("no")==0) Y2showMinMax=false;
						else Y2showMinMax=true;
					}
					if(key.compareTo("Y2forceYas")==0)
					{
						if(kv[1].compareTo("no")==0) Y2forceYas=false;
						else Y2forceYas=true;
					}
					if(key.compareTo("Y2ymin")==0){ Y2ymin = Float.valueOf(kv[1]); Y2yminset = true; }
					if(key.compareTo("Y2ymax")==0){ Y2ymax = Float.valueOf(kv[1]); Y2ymaxset = true; }
					if(key.compareTo("Y2factor")==0){ Y2factor = Float.valueOf(kv[1]); }
					if(key.compareTo("Y2shift")==0){ Y2shift = Float.valueOf(kv[1]); }
					
					// EI* keys set a button's id1 and EJ* keys set its id2. The last letter
					// selects slot 1 to 5, and the first key that names a slot creates its button.
					if(key.compareTo("EIH")==0){ setTopButton(Integer.valueOf(kv[1]),1,true);}
					if(key.compareTo("EID")==0){ setTopButton(Integer.valueOf(kv[1]),2,true);}
					if(key.compareTo("EIW")==0){ setTopButton(Integer.valueOf(kv[1]),3,true);}
					if(key.compareTo("EIM")==0){ setTopButton(Integer.valueOf(kv[1]),4,true);}
					if(key.compareTo("EIY")==0){ setTopButton(Integer.valueOf(kv[1]),5,true);}
					
					if(key.compareTo("EJH")==0){ setTopButton(Integer.valueOf(kv[1]),1,false);}
					if(key.compareTo("EJD")==0){ setTopButton(Integer.valueOf(kv[1]),2,false);}
					if(key.compareTo("EJW")==0){ setTopButton(Integer.valueOf(kv[1]),3,false);}
					if(key.compareTo("EJM")==0){ setTopButton(Integer.valueOf(kv[1]),4,false);}
					if(key.compareTo("EJY")==0){ setTopButton(Integer.valueOf(kv[1]),5,false);}
				}
			}
		}
		
		// baseFontSize must be set before styleChart runs; labels are drawn at 70% of it.
		baseFontSize = 20*pageAct.iKNX.appSettings.GSF;		
		// Buttons are pruned before they are added, so dropped buttons never reach the view.
		removeInvalidPeriodButtons();
		addPeriodButtonsToView(); 
		updatePeriodButtons(); 		
		
		if (sid2 != -1)	stats2  = pageAct.statC.getStatisticsData(sid2, this);

		////////////////////////////////////////// show in window
		
		View popupView = inflater.inflate(R.layout.popup_win, null, false);
		// Focusable popup that fills the screen and hosts the chart container in full-screen mode.
		win = new PopupWindow( popupView,LayoutParams.MATCH_PARENT, 
                 LayoutParams.MATCH_PARENT ,true);
		win.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// If the popup is dismissed some other way while in full screen, this toggles back
				// so the container returns to the cell. When cellDoubleTap dismisses it,
				// fullScreen is already false and nothing happens again.
				if (fullScreen) cellDoubleTap();
			}
		});
		
		// An instance for a popup component takes over the chart view and popup stored by an
		// earlier cellDoubleTap. Marking fullScreen lets the next toggle or dismiss return to the
		// cell.
		if (pageComponent.myPopupWindow)
		{
			// is this a spawned cell ?
			// if so, take over the chart view and popup window stored in the page controller.
			if(pageController.chartView != null)
			{
				 this.chartView = pageController.chartView;
				 chart = this.chartView.getShinobiChart();
				
				 win = pageController.popupWin;
				
				 fullScreen = true;
			}
		}
		
		// Styling comes before the data rebuild, so updateChart picks up the label sizes set here.
		styleChart();
		
		chart.redrawChart();
		
		updateChart();
		
		chart.redrawChart();
		
	}
		
	///////////////////////////////////////////////////////////////////////////////
	private void addPeriodButtonsToView()
	{
		Resources r = getResources();
		
		for (int j=0;j<periodButtons.size();j++)
		{
			PeriodButton pb = periodButtons.get(j);
			pb.InitImages(fgColor2);
			
			int scaledpadding = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, r.getDisplayMetrics())+0.5f); 

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(scaledpadding, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			param.setMargins(0, 0, 0, 0);
			periodButtonParent.addView(pb,param);
			periodButtonParent.setPadding(0,0,0,0);
		}
		
		// updatePeriodButtons, which the constructor calls next, sets the visibility again from
		// periodButtonsVisible and fullScreen.
		if (periodButtons.size()>0) periodButtonParent.setVisibility(View.VISIBLE);
		else periodButtonParent.setVisibility(View.GONE);
		
	}

	/**
	 * Runs only when a second data set is configured. It drops buttons whose id1 is -1 and clears
	 * the list when fewer than two remain: three slots with one lacking id1 keep two buttons,
	 * while two slots with one lacking id1 keep none.
	 */
	private void removeInvalidPeriodButtons()
	{
		if (sid2 == -1) return;
		if (periodButtons.size()>0)
		{
			for (int j=0;j<periodButtons.size();j++)
			{
				PeriodButton pb = periodButtons.get(j);
				if (pb.id1 == -1)
				{
					periodButtons.remove(pb);
					// remove shifts later elements one place to the left, so j is stepped back to
					// check the element that moved into this index.
					j--;
				}
			}
		}
		if (periodButtons.size()<2) periodButtons.clear();
	}
	///////////////////////////////////////////////////////////////////////////////
    private void setTopButton(int id, int bid,boolean top)
    {
    	PeriodButton pb2 = null;
		for (int j=0;j<periodButtons.size();j++)
		{
			PeriodButton pb = periodButtons.get(j);
			if (pb.bid == bid)
			{
				pb2 = pb;
			}
		}
		if (pb2 == null)
		{
			pb2 = new PeriodButton(pageAct);
			pb2.bid = bid;
			// Each button keeps a link back to this chart view.
			pb2.parent = this;
			periodButtons.add(pb2);
		}
		if (top) pb2.id1 = id;
		else pb2.id2 = id;    	
    }
		
	/**
	 * Parses two ASCII hex digits as one byte. parseInt with radix 16 gives 0 to 255, and the cast
	 * wraps values above 127 to negative bytes with the same bit pattern. A non-hex digit throws
	 * NumberFormatException, which is not caught here.
	 */
	byte strToChar(byte h, byte l)
	{
		byte[] hl = {0, 0};
		hl[0] = h;
		hl[1] = l;
		return (byte) Integer.parseInt(new String(hl), 16);
	}
	
	
	/**
	 * Turns consecutive character pairs of src into bytes and reads the result as UTF-8, so 6 hex
	 * digits give 3 bytes. A trailing odd character is dropped, because bc has length/2 entries
	 * and the loop stops before the last index. If the conversion throws, an empty string is
	 * returned.
	 */
	String decodeFromHexidecimal(String src) 
	{
		byte[] bd = src.getBytes();
		byte[] bc = new byte[bd.length/2];
		int j=0;
		for(int i=0;i<bd.length-1;i+=2)
		{
			bc[j] = strToChar(bd[i], bd[i+1]);
			j++;			
		}
		String sc = "";
		try {
			sc = new String(bc,"UTF8");
		}
		catch(Exception e){}
		return sc;
	}
	
	////////////////////////////////////////////////////////////////////////////
	
	OnClickListener fsClick = new OnClickListener() {
		
		// The full-screen button uses the same toggle as cellDoubleTap.
		@Override
		public void onClick(View v) 
		{
			cellDoubleTap();
		}
	};
	/**
	 * Toggles between the in-cell chart and the popup. fullScreen is flipped first so
	 * updatePeriodButtons and the dismiss listener see the new state.
	 */
	public void cellDoubleTap()
	{
		fullScreen = !fullScreen;
		updatePeriodButtons();
	
		if (!fullScreen)
		{
			chart.setTitle("");
			MainTitleStyle mainTitleStyle = chart.getTitleStyle();
			mainTitleStyle.setOverlapsChart(true);
			chart.setTitleStyle(mainTitleStyle);
						
			buttonFS.setImageResource(R.drawable.camfs1);

			// The container moves only when both the popup and the in-cell parent exist; otherwise
			// only the title and the button icon change.
			if (win != null && cellparent != null)
			{
				((FrameLayout)chartcontainer.getParent()).removeView(chartcontainer);
				
				cellparent.addView(chartcontainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				// The cell size is 95% of the page width with 90% of that as height, so a width of
				// 1000 px gives 950 x 855 px.
				int cw = 95*pageController.view.getWidth()/100;
				int ch = 9*cw/10;
				ViewGroup.LayoutParams pp = (ViewGroup.LayoutParams)chartView.getLayoutParams();
				if (pp == null) pp = new LinearLayout.LayoutParams(cw, ch);
				
				pp.width = cw;
				pp.height = ch;
				
				chartView.setLayoutParams(pp);
				
				FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				chartcontainer.setLayoutParams(clp);
								
				// Dismissing after fullScreen was cleared keeps the dismiss listener from toggling
				// a second time.
				this.win.dismiss();
				
				pageComponent.myPopupWindow = false;

			}
		}
		else
		{
			chart.setTitle(pageComponent.name);
			MainTitleStyle mainTitleStyle = chart.getTitleStyle();
			mainTitleStyle.setOverlapsChart(false);
			chart.setTitleStyle(mainTitleStyle);
						
			buttonFS.setImageResource(R.drawable.camfs2);
			
			if (win != null && cellparent != null)
			{
				cellparent.removeView(chartcontainer);
								
				// Fallback gradient colors, replaced by the page's two background colors whenever
				// a page controller is present.
				int c1 = 0xff2f4863;
				int c2 = 0xff1c2738;
				if (pageController != null)
				{
                    if (pageController instanceof CTPageController) {
                        c1 = pageController.page.getBackgroundColor();
                        c2 = pageController.page.getBackgroundColor2();
                    }
				}

				FrameLayout frame = (FrameLayout) win.getContentView().findViewById(R.id.framefullscreen); 

				frame.addView(chartcontainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {c1,c2}); 
	        	gd.setCornerRadius(0f);
	        	frame.setBackgroundDrawable(gd);

	    		// Height 0 with weight 1 lets the chart fill the vertical space its LinearLayout
	    		// parent leaves over.
	    		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
	    		chartView.setLayoutParams(pp);

				
				FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				chartcontainer.setLayoutParams(clp);

				// The popup is centered over the activity's panelslayout view.
				win.showAtLocation((View) pageAct.findViewById(R.id.panelslayout), Gravity.CENTER, 0, 0);

				pageComponent.myPopupWindow = true;

				// save the spawned chart view and popup window in the page controller
				pageController.chartView = chartView;
				pageController.popupWin = win;
			}
			
		}
		
	}
	/**
	 * Explicit axis bounds from extra; they are read only when the matching *set flag is true.
	 */
	private float ymin;
	private float ymax;
	private float Y2ymin;
	private float Y2ymax;
	
    /**
     * Does nothing in full screen, where the popup layout sets the size. Otherwise the height is
     * 80% of the width, so 1000 px of page width gives 950 x 760 px.
     */
    public void relayout()
    {
        if (this.fullScreen) return;
    	ViewGroup.LayoutParams rootLayoutParams = this.chartView.getLayoutParams();
        int cw = 95*this.pageController.view.getWidth()/100;
        if (this.matchparentheight) cw = 95*this.cellparent.getWidth()/100;

        rootLayoutParams.width = cw; 

        rootLayoutParams.height = 8*cw/10;        
        this.chartView.setLayoutParams(rootLayoutParams);
        chart.redrawChart();
    }

    /**
     * Rebuilds the full-screen presentation without changing fullScreen, and is used after a
     * rotation. It follows the entering branch of cellDoubleTap, but first takes the container out
     * of whichever FrameLayout holds it.
     */
    public void relayoutFullscreen()
    {
        chart.setTitle(pageComponent.name);
		MainTitleStyle mainTitleStyle = chart.getTitleStyle();
		mainTitleStyle.setOverlapsChart(false);
		chart.setTitleStyle(mainTitleStyle);
					
		buttonFS.setImageResource(R.drawable.camfs2);
		
		if (win != null && cellparent != null)
		{
			cellparent.removeView(chartcontainer);
			
			int c1 = 0xff2f4863;
			int c2 = 0xff1c2738;
			if (pageController != null)
			{
                if (pageController instanceof CTPageController) {
                    c1 = pageController.page.getBackgroundColor();
                    c2 = pageController.page.getBackgroundColor2();
                }
			}

			((FrameLayout)chartcontainer.getParent()).removeView(chartcontainer);

			FrameLayout frame = (FrameLayout) win.getContentView().findViewById(R.id.framefullscreen);
			frame.addView(chartcontainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {c1,c2});
        	gd.setCornerRadius(0f);
        	frame.setBackgroundDrawable(gd);

    		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
    		chartView.setLayoutParams(pp);

			
			FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			chartcontainer.setLayoutParams(clp);
			
			win.showAtLocation((View) pageAct.findViewById(R.id.panelslayout), Gravity.CENTER, 0, 0);

			pageComponent.myPopupWindow = true;

			pageController.chartView = chartView;
			pageController.popupWin = win;
		}
		
    }
	

	/**
	 * Only in full screen, relayoutFullscreen runs on the main looper 500 ms after the orientation
	 * change.
	 */
	public void orientationChanged()
	{
        if (fullScreen)
        {
        	// just recreate my full screen
            new Handler(this.pageAct.getMainLooper()).postDelayed(new Runnable()
            {
                public void run()
                {
                	relayoutFullscreen();
                }
            }, 500L);
        }
	}
	public void willShow()
	{}
	
	/**
	 * Leaving the page while in full screen closes the popup and puts the container back into its
	 * cell.
	 */
	public void willHide()
	{
		if (fullScreen) cellDoubleTap();
	}
	/**
	 * Passes the activity lifecycle on to the chart view.
	 */
	public void onResume()
	{
		chartView.onResume();
	}
	public void onPause()
	{
		chartView.onPause();
	}

	
	/**
	 * Switches data sets at run time; id2 = -1 drops the second set. The buttons are then
	 * re-marked (a button is selected when its id1 equals sid1), and the chart is restyled,
	 * rebuilt and zoomed back to its new default ranges.
	 */
	public void setChartIDs(int id1, int id2)
	{
		sid1 = id1;
		sid2 = id2;
		
		setLoading(true);
		
    	stats = pageAct.statC.getStatisticsData(sid1, this);
		if (sid2 !=-1) stats2 = pageAct.statC.getStatisticsData(sid2, this);
		else stats2 = null;
		
        updatePeriodButtons();
        styleChart();
        updateChart();
        resetZoom();
		
	}
	/**
	 * The casts expect the numeric Y axis and the date X axis that updateChart creates. Both
	 * displayed ranges are set back to the default ranges that updateChart computed.
	 */
	public void resetZoom()
	{
        NumberAxis axis1 = (NumberAxis) chart.getYAxis();
        if (axis1 != null)
        {
        	NumberRange dr = (NumberRange) axis1.getDefaultRange();
        	axis1.requestCurrentDisplayedRange(dr.getMinimum(), dr.getMaximum());

        }

        DateTimeAxis axis2 = (DateTimeAxis) chart.getXAxis();
        if (axis2 != null)
        {

        	DateRange dr = (DateRange) axis2.getDefaultRange();
        	axis2.requestCurrentDisplayedRange(dr.getMinimum(), dr.getMaximum());
        }
	}

	//////////////////////

	
	public void updateValue()
	{
		Date rightnow = new Date();
        // Fetches at most once every 60 000 ms: calls at 0 s, 30 s and 61 s fetch on the first and
        // the third.
        boolean fetch = lastupdate == null || rightnow.getTime() - lastupdate.getTime() > 60000;
		if (fetch) 
		{
			lastupdate = rightnow;
			updateData(false);
		}
	}
	/**
	 * Returns early while stats or chart is missing. The loading panel is shown while either data
	 * set is still loading, the chart is rebuilt in every case, and axisreset additionally drops
	 * any zoom.
	 */
	public void updateData(boolean axisreset)
	{
		if (stats == null) return;
		if (chart == null) return;

		stats.updateIfRequired();
		if (stats2 != null) stats2.updateIfRequired();
		
		boolean newstat = false;
		if (sid2 != -1 && stats2 != null)
		{
			if (stats2.loading) newstat = true;
		}
		if ((stats != null) && (stats.loading)) newstat = true;		
		setLoading(newstat);
		
		updateChart();

		if (axisreset) { resetZoom(); }
		
	}
	///////////////////////////////////////////////
	
	public void styleChart() 
	{
		ChartStyle chartStyle = chart.getStyle();
		
		chartStyle.setBackgroundColor(0);
		chartStyle.setPlotAreaBackgroundColor(0);
		
		if (pageComponent.name.length()>1)
		{
			MainTitleStyle mainTitleStyle = chart.getTitleStyle();
			mainTitleStyle.setTextColor(fgColor);
			mainTitleStyle.setTextSize(baseFontSize);
			mainTitleStyle.setOverlapsChart(true);
			mainTitleStyle.setPosition(Title.Position.CENTER);
			mainTitleStyle.setTypeface(normalTF);
			chart.setTitleStyle(mainTitleStyle);
		}
	
        int labsiz = (int)(0.7*baseFontSize);
        DateTimeAxis ax = (DateTimeAxis) chart.getXAxis();
        if (ax != null )
        {   
        	AxisStyle as = ax.getStyle();
        	TickStyle ts = as.getTickStyle();
            ts.setLabelTextSize( labsiz );
            TitleStyle ats = as.getTitleStyle();
            ats.setTextSize(labsiz);
        }
        NumberAxis ax2 = (NumberAxis) chart.getYAxis();
        if (ax2 != null )
        {
        	AxisStyle as = ax2.getStyle(); 
        	TickStyle ts = as.getTickStyle();
            ts.setLabelTextSize( labsiz );
            TitleStyle ats = as.getTitleStyle();
            ats.setTextSize(labsiz);
        }
        ax2 = null;
		if (stats2 != null) 
		{
			if (use2ndYAxes)
			{
				if (chart.getAllYAxes().size()>1)
				{
					ax2 = (NumberAxis) chart.getAllYAxes().get(1);
				}
			}
		}
		if (ax2 != null)
		{
			AxisStyle as = ax2.getStyle();
        	TickStyle ts = as.getTickStyle();
        	ts.setLabelTextSize( labsiz );
        	TitleStyle ats = as.getTitleStyle();
            ats.setTextSize(labsiz);
        }
	}

	private float baseFontSize;
	
	public void setFontSize(float s)
	{
		// Divides the pixel size by the system display density and truncates, so 60 px at density
		// 3 gives 20. That value becomes both the title size and the new baseFontSize before
		// restyling.
		int size = (int) (s / Resources.getSystem().getDisplayMetrics().density);
		 		
        MainTitleStyle mts = chart.getTitleStyle();
        mts.setTextSize(size);
        baseFontSize = size;
        chart.setTitleStyle(mts);

		styleChart();
	}
	
	/**
	 * Gives the buttons their edge or middle shapes and selects the button whose id1 equals sid1.
	 * A single button gets only the first-button shape, because the j == 0 test comes first.
	 */
	public void updatePeriodButtons()
	{
		for (int j=0;j<periodButtons.size();j++)
		{
			PeriodButton pb = periodButtons.get(j);
			if (j == 0) pb.setFirstButton();
			else if (j == periodButtons.size()-1) pb.setLastButton();
			else pb.setMiddleButton();

			if (pb.id1 == sid1) pb.setSelected(true);
			else pb.setSelected(false);
		}
		if ( !periodButtonsVisible && !fullScreen) periodButtonParent.setVisibility(View.GONE);
		else periodButtonParent.setVisibility(View.VISIBLE);
		
	}
	
	public void setLoading(boolean loading)
	{
		if (loading) loadingpanel.setVisibility(View.VISIBLE);
		else loadingpanel.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds the chart from the current statistics: default X range, primary Y range, optional
	 * second Y axis, and then every series from scratch.
	 */
	public void updateChart() 
	{	
		Date n = new Date();
		
		if (chart == null) return;
		if (stats==null) return;
		
		int labsiz = (int)(0.7*baseFontSize);
		Axis ax; 

		// The tens digit of stattype picks the x-axis type and the units digit picks the value
		// layout (0 gives min/mean/max, 1 and 2 give totals). A tens digit of 0 falls back to
		// xastype.
		int type = stats.stattype/10;
		if (type == 0) type = xastype;

		// tr: rounding step of the chart start in seconds, rm: minimum displayed span in seconds
		int tr = 3600;
		// Defaults cover type 1 and any unlisted type: 3 days shown, rounded to 1 h, or to 3 h for
		// type 1. Type 2 shows 2 h rounded to 60 s, type 3 shows 14 days, type 5 shows 60 days and
		// type 4 shows 1095 days, each rounded to whole days.
		long rm = 3*86400;
		if (type==1)
		{
			tr = 3*3600;
		}
		else if (type==2)
		{
			rm = 2*3600;
			tr = 60;
		}
		else if (type==3)
		{
			rm = 14*86400;
			tr = 86400;
		}
		else if (type==5)
		{
			rm = 60*86400;
			tr = 86400;
		}		
		else if (type==4)
		{
			rm = 1095L*86400;
			tr = 86400;
		}		

		DateRange dr ;
		// With fewer than two points the window ends about now and spans rm, starting at now - rm
		// rounded down to tr. For type 2 at 100 000 s this gives 92 760 to 99 960 s.
		if (stats.data.size()<2)
		{
			long cs = n.getTime()/1000-rm;
			long ccs = cs/tr*tr;
        	Date min = new Date(ccs*1000);
        	Date max = new Date((ccs+rm)*1000);
        	dr = new DateRange(min, max);
		}
		else
		{
			// With data, the range runs from the first to the last sample. When that span is
			// shorter than rm, the start moves back to last - rm so at least rm is shown; the
			// start is then rounded down to a multiple of tr.
			StatisticsElement sse = stats.data.get(0);
			StatisticsElement sse2 = stats.data.get(stats.data.size()-1);
			long cs2 = sse.time.getTime()/1000;
			long tr2 = (sse2.time.getTime() - sse.time.getTime())/1000;
			if (tr2 < rm)
			{
				cs2 = (sse2.time.getTime()/1000)-rm;
			}
			else rm = tr2;
			tr2 = rm/50;
			cs2 /= tr;
			cs2 *= tr;
        	Date min = new Date((long)cs2*1000);
        	Date max = new Date(sse2.time.getTime());
        	dr = new DateRange(min, max);
		}

		ax = (DateTimeAxis) chart.getXAxis();
        // The X axis is created on the first run and then reused, so its settings are reapplied on
        // every rebuild.
        if (ax == null)	{ax = new DateTimeAxis(); chart.setXAxis(ax); }
        ax.setExpectedLongestLabel("xxxx xxxx xx");
        ax.setTickMarkClippingModeHigh(TickMark.ClippingMode.TICKS_AND_LABELS_PERSIST);

        ax.setDefaultRange(dr);
        ax.enableGesturePanning(true);
        ax.enableGestureZooming(true);
        ax.enableMomentumPanning(true);
        ax.enableMomentumZooming(true);
        // Panning and zooming are limited to the default range just computed.
        ax.allowPanningOutOfDefaultRange(false);
        AxisStyle as = ax.getStyle();
        as.setLineColor(0xff000000);
        GridlineStyle gs = as.getGridlineStyle();
        gs.setGridlinesShown(true);
        gs.setLineWidth(1);
        gs.setLineColor(0xff000000);
        as.setGridlineStyle(gs);
        TickStyle ts = as.getTickStyle();
        ts.setLineColor(fgColor2);
        ts.setLabelColor(fgColor2);
        ts.setLabelTextSize(labsiz);
        ts.setLabelTypeface(normalTF);        
        
        TitleStyle ats = as.getTitleStyle();
        ats.setPadding(0);
        ats.setMargin(0);
        ats.setTextColor(fgColor2);
        ats.setTypeface(normalTF);
        ats.setTextSize(labsiz);
        
        // The primary Y axis is likewise created once and reused.
        NumberAxis ax2 = (NumberAxis) chart.getYAxis();
        if (ax2 == null) 
        {
        	ax2 = new NumberAxis();
        	ax2.setPosition(Axis.Position.NORMAL);
        	chart.setYAxis(ax2);
        }
    	ax2.setPosition(Axis.Position.NORMAL);
        
		float min = stats.totmin1;
		float max = stats.totmax1;
		// For min/mean/max data with showMinMax off, the range uses the second pair of totals
		// instead of the outer min/max totals.
		if (stats.stattype%10 == 0)
		{
			if (!showMinMax) {min = stats.totmin2; max = stats.totmax2;}
		}
		// The range goes through the same value*factor+shift mapping as the plotted points, so
		// axis and data agree.
		min = min*factor+shift;
		max = max*factor+shift;

		if (stats2 != null) 
		{
			// A second set without its own axis shares this axis, and the range becomes the union
			// of both mapped ranges.
			if (!use2ndYAxes)
			{
				float min1 = stats2.totmin1;
				float max1 = stats2.totmax1;
				if (stats2.stattype%10 == 0)
				{
					if (!Y2showMinMax) {min1 = stats2.totmin2; max1 = stats2.totmax2;}
				}
				min1 = min1*Y2factor+Y2shift;
				max1 = max1*Y2factor+Y2shift;
				if (min1<min) min = min1;
				if (max1>max) max = max1;
			}
		}
        // Without forceYas, explicit bounds can only widen the range; with forceYas they replace
        // it exactly.
        if (yminset)
        {
        	if (forceYas) min = ymin;
        	else if (ymin<min) min = ymin;
        }
        if (ymaxset)
        {
        	if (forceYas) max = ymax;
        	else if (ymax>max) max = ymax;
        }
        // A zero or negative span becomes 1 so the axis never collapses: min = max = 5 gives 5 to
        // 6, and after padding 4.9 to 6.1.
        float ds = max-min;
        if (ds<=0) ds = 1;
        max = min+ds;

        float min2 = min;
        // Adds 10% padding below and extends the top to 1.2 spans above the new minimum. A minimum
        // that was not negative is clamped at 0: 10..30 becomes 8..32, and 0..10 becomes 0..12.
        if (!forceYas)
        {
            min = min - 0.1f * ds;
            if (min2>=0 && min<0) min = 0;
            max = min + 1.2f * ds;
        }

        ax2.setDefaultRange(new NumberRange((double)min, (double)max));
        ax2.enableGesturePanning(true);
        ax2.enableGestureZooming(true);
        ax2.enableMomentumPanning(true);
        ax2.enableMomentumZooming(true);
        ax2.allowPanningOutOfDefaultRange(false);
        ax2.setExpectedLongestLabel("aaaaaaa");
        
        if (yName.length()>0) ax2.setTitle(yName);
        else ax2.setTitle("");
                
        int labcol = fgColor2;
        NumberAxis pax = ((NumberAxis)ax2); 
        
        as = pax.getStyle();
		
        // With a separate second axis, the primary axis line, ticks and labels use the same value
        // as seriesColor1 so each axis matches its series.
        if (this.use2ndYAxes) 
        { 
        	labcol = 0xffffffff; 
        	as.setLineColor(labcol); 
    	}
        else { as.setLineColor(0xff000000); } 
        as.setGridlineStyle(gs);
        
        ats = as.getTitleStyle();
        ts = as.getTickStyle();
        ts.setLineColor(labcol);
        ts.setLabelColor(labcol);
        ts.setLabelTypeface(normalTF);
        ts.setLabelTextSize(labsiz);
        ats.setTextColor(labcol);
        ats.setPosition(Title.Position.CENTER);
        ats.setPadding(5);
        ats.setMargin(0);
        ats.setTypeface(normalTF);
        ats.setTextSize(labsiz);

        
        int labcol2 = seriesColor2;
        NumberAxis ax3 = null;
        if (stats2 != null) 
		{
			if (use2ndYAxes)
			{
				// The second axis is created once on the reverse side and reused when the chart
				// already has two Y axes.
				if (chart.getAllYAxes().size()>1) 
				{
					ax3 = (NumberAxis) chart.getAllYAxes().get(1);
				}
				else
				{
					ax3 = new NumberAxis();
					ax3.setPosition(Axis.Position.REVERSE);
					chart.addYAxis(ax3);
				}
				
	        	
	        	ax3.setPosition(Axis.Position.REVERSE);

				// Same range rules as the primary axis, applied with the Y2 settings to the second
				// data set alone.
				min = stats2.totmin1;
				max = stats2.totmax1;
				if (stats2.stattype%10 == 0)
				{
					if (!Y2showMinMax) {min = stats2.totmin2; max = stats2.totmax2;}
				}
				min = min*Y2factor+Y2shift;
				max = max*Y2factor+Y2shift;
				if (Y2yminset)
		        {
		        	if (Y2forceYas) min = Y2ymin;
		        	else if (Y2ymin<min) min = Y2ymin;
		        }
		        if (Y2ymaxset)
		        {
		        	if (Y2forceYas) max = Y2ymax;
		        	else if (Y2ymax>max) max = Y2ymax;
		        }
		        ds = max-min;
		        if (ds<=0) ds = 1;
		        max = min+ds;
		        
		        min2 = min;
		        if (!this.Y2forceYas)
		        {
		            min = min - 0.1f * ds;
		            if (min2>=0 && min<0) min = 0;
		            max = min + 1.2f * ds;
		        }

		        ax3.setDefaultRange(new NumberRange((double)min, (double)max));
		        ax3.enableGesturePanning(true);
		        ax3.enableGestureZooming(true);
		        ax3.enableMomentumPanning(true);
		        ax3.enableMomentumZooming(true);
		        ax3.allowPanningOutOfDefaultRange(false);
		        
		        if (this.Y2yName.length()>0) ax3.setTitle(Y2yName);
		        else ax3.setTitle("");
	        			        
		        as = ax3.getStyle();

		        as.setLineColor(labcol2); 

		    	as.setGridlineStyle(gs);
		    	
		        
		        
		        ats = as.getTitleStyle();
		        ts = as.getTickStyle();
		        ts.setLineColor(labcol2);
		        ts.setLabelColor(labcol2);
		        ts.setLabelTypeface(normalTF);
		        ts.setLabelTextSize(labsiz);
		        ats.setTextColor(labcol2);
		        ats.setPosition(Title.Position.CENTER);
		        ats.setPadding(0);
		        ats.setMargin(0);
		        ats.setTypeface(normalTF);
		        ats.setTextSize(labsiz);		       
			}
		}
                
        
        //////////////////////////////////////////////
        while(chart.getSeries().size()>0)
        {
        	Series s = chart.getSeries().get(0);
        	chart.removeSeries(s);
        }
                
		// With fewer than two samples the axes are set but no series are drawn, and the loading
		// panel is left as it was.
		if (stats.data.size()<2) { return; }
		setLoading(false);
		
		// Column mode. The loop runs for the first set and, when stats2 exists, a second time for
		// stats2 with the Y2 settings.
		if (bar)
		{
			for (int sn = 1;sn == 1 || (sn == 2 && stats2 != null );sn++)
			{
				XMLStatistics stats3 = stats;
				boolean smm = this.showMinMax;
				float zfactor = this.factor;
				float zshift = this.shift;
				
				if (sn == 2) {	stats3 = stats2; smm = this.Y2showMinMax; zfactor = this.Y2factor; zshift = this.Y2shift; }
				
				// For min/mean/max data, three column series share stack 1. A transparent base
				// runs up to min, then a band from min to mean, then a band from mean to max.
				if (stats3.stattype%10 == 0)
				{
		        	if (smm)
					{
						SimpleDataAdapter s1 = new SimpleDataAdapter<Date,Double>();
						for (int p=0;p<stats3.data.size();p++)
						{
							StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
							// valuetype 1 reads the integer fields (ending in i) and any other
							// value reads the float fields (ending in f); the same split applies
							// in every loop below.
							if( stats3.valuetype==1 ) 
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.mini*zfactor+zshift));
								s1.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.minf*zfactor+zshift));
								s1.add(dp);								
							}
						}
			        	ColumnSeries line1 = new ColumnSeries();
			        	line1.setDataAdapter(s1);
						// Line and area color 0 make the base column invisible, so only the bands
						// above it show.
						line1.setStackId(1);
			        	ColumnSeriesStyle lineStyle = (ColumnSeriesStyle) line1.getStyle();
			        	lineStyle.setLineColor( 0);
			        	lineStyle.setLineWidth(2);
			        	lineStyle.setLineShown(true);
			        	lineStyle.setAreaColor(0);
			        	lineStyle.setFillStyle(SeriesStyle.FillStyle.FLAT);
			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(line1, ax, ax3);
			        	else chart.addSeries(line1, ax, ax2);
			        	
						SimpleDataAdapter s2 = new SimpleDataAdapter<Date,Double>();
						for (int p=0;p<stats3.data.size();p++)
						{
							StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
							if( stats3.valuetype==1 ) 
							{
								// The bands hold differences scaled but not shifted, because
								// stacking adds them to the already shifted base. With min 2, mean
								// 5, max 9, factor 10 and shift 1, the tops land at 21, 51 and 91,
								// which equal each value*10+1.
								DataPoint dp = new DataPoint(sse.time, (Double)(double)((sse.meani-sse.mini)*zfactor));
								s2.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)((sse.meanf-sse.minf)*zfactor));
								s2.add(dp);								
							}
						}
			        	ColumnSeries bar2 = new ColumnSeries();
			        	bar2.setDataAdapter(s2);
			        	bar2.setStackId(1);
			        	ColumnSeriesStyle barStyle2 = (ColumnSeriesStyle) bar2.getStyle();
			        	barStyle2.setLineColor( this.seriesMinColor1); 
			        	barStyle2.setLineWidth(2);
			        	barStyle2.setLineShown(true);
			        	barStyle2.setAreaColor(this.seriesMinColor1);
			        	barStyle2.setFillStyle(SeriesStyle.FillStyle.FLAT);
			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(bar2, ax, ax3);
			        	else chart.addSeries(bar2, ax, ax2);
			        	
			        	SimpleDataAdapter s3 = new SimpleDataAdapter<Date,Double>();
			        	for (int p=0;p<stats3.data.size();p++)
			        	{
			        		StatisticsElement sse = (StatisticsElement)stats3.data.get(p);			        		
				        	if( stats3.valuetype==1 ) 
							{
			        			DataPoint dp = new DataPoint(sse.time, (Double)(double)((sse.maxi-sse.meani)*zfactor));
						        s3.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)((sse.maxf-sse.meanf)*zfactor));
								s3.add(dp);								
							}
			        	}
			        	ColumnSeries bar3 = new ColumnSeries();
			        	bar3.setDataAdapter(s3);
			        	bar3.setStackId(1);
			        	ColumnSeriesStyle barStyle3 = (ColumnSeriesStyle) bar3.getStyle();
			        	barStyle3.setLineColor( this.seriesMaxColor1);
			        	barStyle3.setLineWidth(2);
			        	barStyle3.setLineShown(true);
			        	barStyle3.setAreaColor(this.seriesMaxColor1);
			        	barStyle3.setFillStyle(SeriesStyle.FillStyle.FLAT);			        	
			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(bar3, ax, ax3);
			        	else chart.addSeries(bar3, ax, ax2);			        	 	
					}
		        	else
		        	{
		        		//////////////////////////////////////////
		        		
						SimpleDataAdapter s2 = new SimpleDataAdapter<Date,Double>();
						for (int p=0;p<stats3.data.size();p++)
						{
							StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
							if( stats3.valuetype==1 ) 
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.meani*zfactor+zshift));
								s2.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.meanf*zfactor+zshift));
								s2.add(dp);								
							}
						}
			        	ColumnSeries bar2 = new ColumnSeries();
			        	bar2.setDataAdapter(s2);
			        	ColumnSeriesStyle barStyle2 = (ColumnSeriesStyle) bar2.getStyle();
			        	int scol = this.seriesColor1;
			        	if (sn == 2) scol = this.seriesColor2;
			        	
			        	barStyle2.setLineColor( scol);
			        	barStyle2.setLineWidth(2);
			        	barStyle2.setLineShown(true);
			        	barStyle2.setAreaColor(0); 

			        	barStyle2.setFillStyle(SeriesStyle.FillStyle.FLAT);
			        	
			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(bar2, ax, ax3);
			        	else chart.addSeries(bar2, ax, ax2);
			        	
			        	
		        		//////////////////////////////////////////
		        	}
				}	/////////////////////////////////////////////End of Bar statistics
				else
				{    	
			    	// Total-type data (units digit 1) is plotted as one column series of mapped
			    	// totals.
			    	if (stats3.stattype%10 == 1)
			    	{
				    	SimpleDataAdapter s1 = new SimpleDataAdapter<Date,Double>();
				    	for (int p=0;p<stats3.data.size();p++)
				    	{
				    		StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
				    		if( stats3.valuetype==1 ) 
							{
				    			DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.totali*zfactor+zshift));
							    s1.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.totalf*zfactor+zshift));
								s1.add(dp);								
							}			    	
				    	}
		    			int scol = seriesColor1;
		    			if (sn == 2) scol = seriesColor2;	    			

			    		ColumnSeries line1 = new ColumnSeries();
			    		line1.setDataAdapter(s1);
			    		ColumnSeriesStyle lineStyle1 = (ColumnSeriesStyle) line1.getStyle();
						lineStyle1.setLineColor( scol);

						lineStyle1.setLineWidth(2);
						lineStyle1.setLineShown(true);						

			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(line1, ax, ax3);
			        	else chart.addSeries(line1, ax, ax2);
		    		}
			    	else if (stats3.stattype%10 == 2)
			    	{
				    	SimpleDataAdapter s1 = new SimpleDataAdapter<Date,Double>();
				    	for (int p=0;p<stats3.data.size();p++)
				    	{
				    		StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
				    		if( stats3.valuetype==1 ) 
							{
				    			DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.totali*zfactor+zshift));
							    s1.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.totalf*zfactor+zshift));
								s1.add(dp);								
							}			    	
				    	}
		    			int scol = seriesColor1;
		    			if (sn == 2) scol = seriesColor2;	    			

			    		ColumnSeries line1 = new ColumnSeries();
			    		line1.setDataAdapter(s1);
			    		ColumnSeriesStyle lineStyle1 = (ColumnSeriesStyle) line1.getStyle();
						lineStyle1.setLineColor( scol);
						lineStyle1.setLineWidth(2);
						lineStyle1.setLineShown(true);						

			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(line1, ax, ax3);
			        	else chart.addSeries(line1, ax, ax2);
			    	}	
				}
			}
		}
		else
		{
		
			// Line mode follows the same per-set loop as column mode.
			for (int sn = 1;sn == 1 || ( sn==2 && stats2 != null);sn++)
			{
				XMLStatistics stats3 = stats;
				boolean smm = this.showMinMax;
				float zfactor = this.factor;
				float zshift = this.shift;
				
				if (sn == 2) 
				{ 
					stats3 = stats2; 
					smm = this.Y2showMinMax; 
					zfactor = this.Y2factor; 
					zshift = this.Y2shift;
				}
				
				if (stats3.stattype%10 == 0)
				{
		        	if (smm)
					{
						SimpleDataAdapter s1 = new SimpleDataAdapter<Date,Double>();
						for (int p=0;p<stats3.data.size();p++)
						{
							StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
							if( stats3.valuetype==1 ) 
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.mini*zfactor+zshift));
								s1.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.minf*zfactor+zshift));
								s1.add(dp);								
							}
						}

						LineSeries line1 = new LineSeries();
			        	line1.setDataAdapter(s1);
						// line1 (min) and line2 (max-min) share stack id 10*sn+1, so line2 plots
						// at the max value. Set 1 uses 11 and set 2 uses 21, so the two sets never
						// stack onto each other.
						line1.setStackId(10*sn+1);
						LineSeriesStyle s = (LineSeriesStyle) line1.getStyle();
						s.setLineColor( this.seriesMinColor1);
						if (this.showDots) 
						{ 
							PointStyle ps = s.getPointStyle();
							ps.setPointsShown(true);
							ps.setColor(this.seriesMinColor1);
							ps.setRadius(2f);
							ps.setInnerRadius(0.01f);
							s.setPointStyle(ps);
						}

			        	
			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(line1, ax, ax3);
			        	else chart.addSeries(line1, ax, ax2);
						
					
			        	SimpleDataAdapter s2 = new SimpleDataAdapter<Date,Double>();
						for (int p=0;p<stats3.data.size();p++)
						{
							StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
							if( stats3.valuetype==1 ) 
							{
								// As in column mode, only the difference is scaled, because
								// stacking adds it to the shifted minimum.
								DataPoint dp = new DataPoint(sse.time, (Double)(double)((sse.maxi-sse.mini)*zfactor));
								s2.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)((sse.maxf-sse.minf)*zfactor));
								s2.add(dp);								
							}
						}
						LineSeries line2 = new LineSeries();
			        	line2.setDataAdapter(s2);
						line2.setStackId(10*sn+1);
			        	LineSeriesStyle lineStyle2 = (LineSeriesStyle) line2.getStyle();
			        	lineStyle2.setLineColor( this.seriesMaxColor1);
			        	lineStyle2.setAreaColor(0);
			        	lineStyle2.setFillStyle(SeriesStyle.FillStyle.FLAT);
						if (this.showDots) 
						{ 
							PointStyle ps = lineStyle2.getPointStyle();
							ps.setPointsShown(true);
							ps.setColor(this.seriesMaxColor1);
							ps.setRadius(2f);
							ps.setInnerRadius(0.01f);
							lineStyle2.setPointStyle(ps);
						}

			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(line2, ax, ax3);
			        	else chart.addSeries(line2, ax, ax2);

			        	
						SimpleDataAdapter s3 = new SimpleDataAdapter<Date,Double>();
						for (int p=0;p<stats3.data.size();p++)
						{
							StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
							if( stats3.valuetype==1 ) 
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.maxi*zfactor+zshift));
								s3.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.maxf*zfactor+zshift));
								s3.add(dp);								
							}
						}
						// line3 draws the mapped maximum directly, without stacking, in the max
						// color.
						LineSeries line3 = new LineSeries();
			        	line3.setDataAdapter(s3);
			        	LineSeriesStyle lineStyle3 = (LineSeriesStyle) line3.getStyle();
			        	lineStyle3.setLineColor( this.seriesMaxColor1);
						if (this.showDots) 
						{ 
							PointStyle ps = lineStyle3.getPointStyle();
							ps.setPointsShown(true);
							ps.setColor(this.seriesMaxColor1);
							ps.setRadius(2f);
							ps.setInnerRadius(0.01f);
							lineStyle3.setPointStyle(ps);
						}

			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(line3, ax, ax3);
			        	else chart.addSeries(line3, ax, ax2);

						SimpleDataAdapter s4 = new SimpleDataAdapter<Date,Double>();
						for (int p=0;p<stats3.data.size();p++)
						{
							StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
							if( stats3.valuetype==1 ) 
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.meani*zfactor+zshift));
								s4.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.meanf*zfactor+zshift));
								s4.add(dp);								
							}
						}
			    		// The mean line uses the set's own series color, so the two data sets can
			    		// be told apart.
			    		int scol = this.seriesColor1;
			    		if (sn == 2) scol = this.seriesColor2;

						LineSeries line4 = new LineSeries();
			        	line4.setDataAdapter(s4);
			        	LineSeriesStyle lineStyle4 = (LineSeriesStyle) line4.getStyle();
			        	lineStyle4.setLineColor(scol);
						if (this.showDots) 
						{ 
							PointStyle ps = lineStyle4.getPointStyle();
							ps.setPointsShown(true);
							ps.setColor(scol );
							ps.setRadius(2f);
							ps.setInnerRadius(0.01f);
							lineStyle4.setPointStyle(ps);
						}

			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(line4, ax, ax3);
			        	else chart.addSeries(line4, ax, ax2);
						
					}
					else
		        	{
		        		///////////////////////////////
						SimpleDataAdapter s2 = new SimpleDataAdapter<Date,Double>();
						// Without min/max, only the mean line is drawn.
						for (int p=0;p<stats3.data.size();p++)
						{
							StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
							if( stats3.valuetype==1 ) 
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.meani*zfactor+zshift));
								s2.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.meanf*zfactor+zshift));
								s2.add(dp);								
							}
						}
			        	LineSeries bar2 = new LineSeries();
			        	bar2.setDataAdapter(s2);
			        	LineSeriesStyle barStyle2 = (LineSeriesStyle) bar2.getStyle();
			        	int scol = this.seriesColor1;
			        	if (sn == 2) scol = this.seriesColor2;
			        	
			        	barStyle2.setLineColor( scol);
						if (this.showDots) 
						{ 
							PointStyle ps = barStyle2.getPointStyle();
							ps.setPointsShown(true);
							ps.setColor(scol );
							ps.setRadius(2f);
							ps.setInnerRadius(0.01f);
							barStyle2.setPointStyle(ps);
						}

			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(bar2, ax, ax3);
			        	else chart.addSeries(bar2, ax, ax2);
			        	
			    		////////////////////////////////
		        	}
		        }
				else 
				{
			    	
			    	
			    	// Total-type data is drawn as one line of mapped totals, with optional dots.
			    	if (stats3.stattype%10 == 1)
			    	{
				    	SimpleDataAdapter s1 = new SimpleDataAdapter<Date,Double>();
				    	for (int p=0;p<stats3.data.size();p++)
				    	{
				    		StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
				    		if( stats3.valuetype==1 ) 
							{
				    			DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.totali*zfactor+zshift));
							    s1.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.totalf*zfactor+zshift));
								s1.add(dp);								
							}			    	
				    	}
		    			int scol = seriesColor1;
		    			if (sn == 2) scol = seriesColor2;	    			

	    				LineSeries line1 = new LineSeries();
			    		line1.setDataAdapter(s1);
			    		LineSeriesStyle lineStyle1 = (LineSeriesStyle) line1.getStyle();
			    		lineStyle1.setLineColor( scol);
						if (this.showDots) 
						{ 
							PointStyle ps = lineStyle1.getPointStyle();
							ps.setPointsShown(true);
							ps.setColor(scol );
							ps.setRadius(2f);
							ps.setInnerRadius(0.01f);
							lineStyle1.setPointStyle(ps);
						}

			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(line1, ax, ax3);
			        	else chart.addSeries(line1, ax, ax2);
		    		}
			    	else if (stats3.stattype%10 == 2)
			    	{
				    	// Units digit 2 is drawn exactly like units digit 1.
				    	SimpleDataAdapter s1 = new SimpleDataAdapter<Date,Double>();
				    	for (int p=0;p<stats3.data.size();p++)
				    	{
				    		StatisticsElement sse = (StatisticsElement)stats3.data.get(p);
				    		if( stats3.valuetype==1 ) 
							{
				    			DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.totali*zfactor+zshift));
							    s1.add(dp);
							}
							else
							{
								DataPoint dp = new DataPoint(sse.time, (Double)(double)(sse.totalf*zfactor+zshift));
								s1.add(dp);								
							}			    	
				    	}
		    			int scol = seriesColor1;
		    			if (sn == 2) scol = seriesColor2;	    			

			    		LineSeries line1 = new LineSeries();
			    		line1.setDataAdapter(s1);
			    		LineSeriesStyle lineStyle1 = (LineSeriesStyle) line1.getStyle();
			    		lineStyle1.setLineColor( scol);
						if (this.showDots) 
						{ 
							PointStyle ps = lineStyle1.getPointStyle();
							ps.setPointsShown(true);
							ps.setColor(scol );
							ps.setRadius(2f);
							ps.setInnerRadius(0.01f);
							lineStyle1.setPointStyle(ps);
						}

			        	if (this.use2ndYAxes && sn == 2) chart.addSeries(line1, ax, ax3);
			        	else chart.addSeries(line1, ax, ax2);
			    	}	
				}
			}
		}
		
        // Redraws once after all axes and series are in place.
        chart.redrawChart();
	}

	/**
	 * The gesture callbacks below take no action; panning and zooming come from the axis settings
	 * made in updateChart.
	 */
	@Override
	public void onDoubleTapDown(ShinobiChart shinobiChart, PointF point) {
	}

	@Override
	public void onDoubleTapUp(ShinobiChart shinobiChart, PointF point) {
	}

	@Override
	public void onLongTouchDown(ShinobiChart shinobiChart, PointF point) {
	}

	@Override
	public void onLongTouchUp(ShinobiChart shinobiChart, PointF point) {
	}

	@Override
	public void onPinch(ShinobiChart shinobiChart, PointF point1, PointF point2,
			PointF scale) {
	}

	@Override
	public void onPinchEnd(ShinobiChart shinobiChart, PointF point, boolean flag,
			PointF scale) {
	}

	@Override
	public void onSecondTouchDown(ShinobiChart shinobiChart, PointF point1, PointF point2) {
	}

	@Override
	public void onSecondTouchUp(ShinobiChart shinobiChart, PointF point1, PointF point2) {
	}

	@Override
	public void onSingleTouchDown(ShinobiChart shinobiChart, PointF point) {
	}

	@Override
	public void onSingleTouchUp(ShinobiChart shinobiChart, PointF point) {
	}

	@Override
	public void onSwipe(ShinobiChart shinobiChart, PointF point1, PointF point2) {
	}

	@Override
	public void onSwipeEnd(ShinobiChart shinobiChart, PointF point, boolean flag,
			PointF velocity) {
	}

		
	
}
