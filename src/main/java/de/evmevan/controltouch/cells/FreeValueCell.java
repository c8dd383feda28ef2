/*
 * Shows one numeric value as a row, with a name on the left and the formatted value on the right.
 * The constructor starts from the units, preunits and decimals it is given. Key=value pairs in
 * comp.extra can override those and can also set factor and shift. It then inflates cell_value,
 * sizes everything from BJEREM times GSF, and shows the component's stored value. Status strings
 * for the component's status group and calls to setValue both parse a float, store it in the
 * PageComponent and redraw through setToValue.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;

import java.util.Locale;
import java.util.regex.Pattern;

@SuppressLint("ViewConstructor")
public class FreeValueCell extends BaseCell
{
	private TextView tv;

	/**
	 * Text placed before and after the number. By the end of the constructor any escape sequence
	 * from extra has been replaced. These strings are inserted into a format pattern, so a literal
	 * percent sign must be held as %%.
	 */
	public String 		units, preunits;
	public int			decimals;
	/**
	 * The shown number is the raw value times factor plus shift; the defaults of 1 and 0 leave it
	 * unchanged.
	 */
	public float		factor, shift;
	
	@SuppressLint({"InflateParams", "RtlHardcoded"})
	public FreeValueCell(Context context, CTPageController pageact, PageComponent comp, int cellflags, int rownumber, int decimals, String units, String preunits)
	{
		super(context, pageact, comp, cellflags, rownumber);
		this.units=units;this.preunits=preunits;this.decimals=decimals;
		// The defaults are set before extra is parsed, so a missing or unparsable factor or shift
		// leaves the value unscaled.
		factor=1f; shift=0;
		
		// extra holds comma separated key=value pairs; units use escape sequences like *s; for special characters
		if(comp.extra!=null && comp.extra.length()>0)
		{
			// Commas end a pair and each pair is cut at every '=', with only the text between the
			// first and second '=' kept. That is why a comma or '=' in a value must be written as
			// *k; or *i;.
			String extras[]=comp.extra.split(",");
			for(int i=0;i<extras.length;i++)
			{
				String keyval[]=extras[i].split("=");
				// A pair such as "units=" splits into a single element and is skipped, so the
				// constructor argument stays.
				if(keyval.length>1)
				{
					if(keyval[0].equals("units"))
					{
						this.units=keyval[1];
						this.units = this.units.replaceAll(Pattern.quote("*s;"), " ");
						// *p; becomes %% rather than %, because units is inserted into a pattern
						// that is formatted a second time, where %% yields one percent sign.
						this.units = this.units.replaceAll(Pattern.quote("*p;"), "%%");
						this.units = this.units.replaceAll(Pattern.quote("*k;"), ",");
						this.units = this.units.replaceAll(Pattern.quote("*i;"), "=");
						this.units = this.units.replaceAll(Pattern.quote("*n;"), "&");
						this.units = this.units.replaceAll(Pattern.quote("*g;"), "\u00ba");
						this.units = this.units.replaceAll(Pattern.quote("*2;"), "\u00B2");
						this.units = this.units.replaceAll(Pattern.quote("*3;"), "\u00B3");
						this.units = this.units.replaceAll(Pattern.quote("*e;"), "\u20AC");
					}
					if(keyval[0].equals("preunits"))
					{
						this.preunits=keyval[1];
						this.preunits = this.preunits.replaceAll(Pattern.quote("*s;"), " ");
						this.preunits = this.preunits.replaceAll(Pattern.quote("*p;"), "%%");
						this.preunits = this.preunits.replaceAll(Pattern.quote("*k;"), ",");
						this.preunits = this.preunits.replaceAll(Pattern.quote("*i;"), "=");
						this.preunits = this.preunits.replaceAll(Pattern.quote("*n;"), "&");
						this.preunits = this.preunits.replaceAll(Pattern.quote("*g;"), "\u00ba");
						this.preunits = this.preunits.replaceAll(Pattern.quote("*2;"), "\u00B2");
						this.preunits = this.preunits.replaceAll(Pattern.quote("*3;"), "\u00B3");
						this.preunits = this.preunits.replaceAll(Pattern.quote("*e;"), "\u20AC");
					}
					if(keyval[0].equals("factor"))
					{
						try {
							// An unparsable number is ignored and the earlier value stays.
							factor=Float.valueOf(keyval[1]);
						}
						catch (Exception e) {}
					}
					if(keyval[0].equals("decimals"))
					{
						try {
							this.decimals=Integer.valueOf(keyval[1]);
						}
						catch (Exception e) {}
					}
					if(keyval[0].equals("shift"))
					{
						try {
							shift=Float.valueOf(keyval[1]);
						}
						catch (Exception e) {}
					}
				}
			}
		}
		
    	LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	v = vi.inflate(R.layout.cell_value, null);
    	addView(v);
		
        TextView tv_name=(TextView) v.findViewById(R.id.name);
        tv=(TextView) v.findViewById(R.id.value);
        tv.setTextColor(cellflags);
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        float gsf=pageAct.iKNX.appSettings.GSF;
        float BJEREM=pageAct.iKNX.BJEREM;
    	Resources resources = getResources();
        // Each size is a multiple of BJEREM*GSF in dp, converted to pixels and rounded by adding
        // 0.5 before truncating. With a product of 10 at density 2, the right padding is 20 px and
        // the left padding (0.8 of it) is 16 px.
        int pixelsRightPadding=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,BJEREM*gsf, resources.getDisplayMetrics())+0.5f);
        int pixelsLeftPadding=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,BJEREM*gsf*0.8f, resources.getDisplayMetrics())+0.5f);
        
		  LinearLayout llm=(LinearLayout) v.findViewById(R.id.valuecell_llm);
		  // The outer row is 2 dp taller than the inner layout set below: 4 units plus 2 dp
		  // against 4 units.
		  FrameLayout.LayoutParams layoutParamsLL=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				  												  				(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4f*BJEREM*gsf+2f, resources.getDisplayMetrics())+0.5f));
		  llm.setLayoutParams(layoutParamsLL);
		  
		  LinearLayout ll=(LinearLayout) v.findViewById(R.id.valuecell_ll);
		  LinearLayout.LayoutParams layoutParamsLL2= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				  												(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4f*BJEREM*gsf, resources.getDisplayMetrics())+0.5f), 1f);
		  ll.setLayoutParams(layoutParamsLL2);
		  
		  v.findViewById(R.id.cellLeftLine).setBackgroundColor(comp.getLLColor());
		  
        
    	if(tv_name!=null)
    	{
    		tv_name.setText(comp.name);
    		tv_name.setTextColor(cellflags);
    		tv_name.setPadding(pixelsLeftPadding, 0, pixelsRightPadding, 0);
    		// The text size is BJEREM*GSF rounded to a whole sp, so 10.4 becomes 10 and 10.6
    		// becomes 11.
    		tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (1*BJEREM*gsf+0.5));
    	}
    	if(tv!=null)
    	{
    		// This replaces the colour taken from cellflags above, so the value text uses fgColor2
    		// while the name keeps cellflags.
    		tv.setTextColor(pageact.fgColor2);
    		tv.setPadding(0, 0, pixelsRightPadding, 0);
    		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (1.0f*BJEREM*gsf+0.5));
    	}
    	ImageButton b=(ImageButton) v.findViewById(R.id.buttonDelete);
    	if(b!=null)
    	{
    		 // The delete button is a square as tall as the inner row, with half a unit of right
    		 // margin.
    		 LinearLayout.LayoutParams layoutParams2= new LinearLayout.LayoutParams((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4f*BJEREM*gsf, resources.getDisplayMetrics())+0.5f),
		        															        (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4f*BJEREM*gsf, resources.getDisplayMetrics())+0.5f));
    		 layoutParams2.setMargins(0, 0, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,BJEREM*gsf*0.5f,resources.getDisplayMetrics())+0.5f),0);
    		 
    		b.setLayoutParams(layoutParams2);
    	}
		// Shows the value the component already holds, so a new cell displays the last known value
		// before any status arrives.
		setToValue(comp.getCurrentFValue());
    }

    /**
     * Group strings leave this cell unchanged; only the status group updates it.
     */
    @Override
	public void processGroupString(String grpadrstr, String valstr, String ctstr){}
    @Override
	public void processStatusString(String grpadrstr, String valstr, String ctstr){
    	// A matching status string is handled exactly like a direct setValue call.
    	if(pageComponent.statusgroup.equals(grpadrstr))
    		setValue(valstr, "", 0);												}
    
    public void setToValue(float f)
    {
		try 
		{      
			String format;
	        // One of four patterns is picked by which of preunits and units are empty. With
	        // preunits "", decimals 1 and units "ºC", the pattern is %.1fºC, and 21.34 with factor
	        // 1 and shift 0 shows as 21.3ºC in the default locale.
	        if (this.units.equals(""))
	    		if(this.preunits.equals(""))  format=String.format(Locale.getDefault(), "%%.%df", this.decimals);
	    		else format=String.format(Locale.getDefault(), "%s%%.%df", this.preunits, this.decimals);
	        else
	    		if(this.preunits.equals(""))  format=String.format(Locale.getDefault(), "%%.%df%s", this.decimals, this.units);
	    		else format=String.format(Locale.getDefault(), "%s%%.%df%s", this.preunits, this.decimals, this.units);
	        
	    	// A formatting failure, such as a lone % in units, is swallowed and the previous text
	    	// stays.
	    	tv.setText(String.format(format, f*factor+shift));
		} 
		catch (Exception e){}
		
    }
    @Override
	public void setValue(String valstr, String ctstr, int datatype)
    {
    	try {
			// Non-numeric input throws here and is swallowed, so neither the stored value nor the
			// text changes.
			float f=Float.valueOf(valstr);
	        // The value is stored before drawing, which keeps the component in step with the text;
	        // the constructor reads it back for the next cell built.
	        pageComponent.setCurrentFValue(f);
	        setToValue(f);
		}
    	catch (Exception e){}
    }

    @Override
    public void updateValue()
    {
    	// Requests the current value of the status group and passes this cell along with the
    	// request.
    	pageAct.iKNX.getValueForGroup(pageComponent.statusgroup,this,0);
    }
}
