/*
 * Turns a statistics XML document into a list of StatisticsElement data points and keeps running
 * minimum and maximum bounds along the way. The SAX callbacks share state. startElement clears the
 * text buffer and, for each dpoint, clears the per-point fields. characters appends text.
 * endElement parses the finished text by element name into header fields, per-point values or
 * bounds, and appends a point to items when a dpoint closes. Header elements such as vtype and
 * timedif must close before the points that depend on them, because each value is read with
 * whatever valuetype and timedif are set at that moment. Handling stops after the first statgroup
 * closes.
 */
package de.evmevan.controltouch.iKNX;

import android.content.Context;

import de.evmevan.controltouch.helperclasses.StatisticsElement;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class StatisticsXMLHandler extends DefaultHandler{
	/**
	 * True only between a start tag and the next end tag, so whitespace between elements is not
	 * collected.
	 */
	Boolean currentElement = false;
	String currentValue = null;
    /**
     * Parsed data points in document order, read by the caller after parsing.
     */
    public ArrayList<StatisticsElement> items = null;
    public Context context;
    public int statid;
    public int valueid;
    public int stattype;
    public int valuetype;
    /**
     * Per-point values, reset to 0 or null when each dpoint starts, so a point missing a child
     * element keeps the reset value.
     */
    private Date dptime;
    private int dpmeani;
    private int dpmaxi;
    private int dpmini;
    private int dptoti;
    private float dpmeanf;
    private float dpmaxf;
    private float dpminf;
    private float dptotf;
    /**
     * Seconds added to every point time, taken from a timedif element; 0 until one closes.
     */
    private long timedif;
    private int toffset;
    /**
     * Set when a statgroup closes; from then on endElement ignores everything, so a second group
     * is never read.
     */
    private boolean statGroupDone;
    /**
     * Running bounds: set 1 spans the mean, min, max and total of every point, and set 2 spans
     * only the means. Each totXset flag marks that its bound already has a value, so the first
     * sample is taken as it is instead of being compared with the initial 0.
     */
    public float totmax1;
    public float totmin1;
    public float totmax2;
    public float totmin2;
    public boolean totminset1;
    public boolean totmaxset1;
    public boolean totminset2;
    public boolean totmaxset2;

    /**
     * toffset is read once here from the page's statistics settings and is added, in milliseconds,
     * to each point time.
     */
    public StatisticsXMLHandler(pageActivity context) {
    	this.context = context;
    	valuetype=0;
    	timedif=0;
    	toffset=context.statC.toffset;
		if (items != null)
			items.clear();
		else
			items = new ArrayList<StatisticsElement>();
		
		statGroupDone = false;
		totmax1=0f;
		totmin1=0f;
		totmax2=0f;
		totmin2=0f;
		totminset1=false;
		totmaxset1=false;
		totminset2=false;
		totmaxset2=false;
	}
    
	/**
	 * A parser may split one text node over several calls, so the pieces are concatenated.
	 */
	public void characters(char[] ch, int start, int length) {
		if (currentElement)
			currentValue = currentValue + new String(ch, start, length);
	}

	/**
	 * Parses the collected text by element name, compared without regard to case. A number that
	 * fails to parse is dropped by the catch, which leaves the previous field value in place.
	 */
	public void endElement(String pUri, String pName, String pQName) {
		currentElement = false;
		if (statGroupDone)
			return;
		/* set value */
		try {
			if (pName.equalsIgnoreCase("time")) {
				long tl=Long.parseLong(currentValue);
				// Converts seconds to milliseconds and adds both offsets: time 100, timedif 3600
				// and toffset 500 give 100000 + 500 + 3600000 = 3700500 ms.
				dptime = new Date(tl*1000+toffset+timedif*1000);
			}
			// vtype 1 reads values as integers and 2 as floats; any other vtype records no values,
			// so those points carry only their time.
			if (valuetype==1) {
				if (pName.equalsIgnoreCase("mean")) {
					dpmeani=Integer.parseInt(currentValue);
				    // Each bound uses the same pattern: take the first sample, then compare later
				    // ones. The mean also feeds set 2.
				    if (totmaxset1) {
				        if (dpmeani>totmax1)
				            totmax1=dpmeani;
				    }
				    else {
				        totmax1=dpmeani;
				        totmaxset1=true;
				    }
				    if (totminset1) {
				        if (dpmeani<totmin1)
				            totmin1=dpmeani;
				    }
				    else {
				        totmin1=dpmeani;
				        totminset1=true;
				    }
				    if (totmaxset2) {
				        if (dpmeani>totmax2)
				            totmax2=dpmeani;
				    }
				    else {
				        totmax2=dpmeani;
				        totmaxset2=true;
				    }
				    if (totminset2) {
				        if (dpmeani<totmin2)
				            totmin2=dpmeani;
				    }
				    else {
				        totmin2=dpmeani;
				        totminset2=true;
				    }
				}
				// min, max and total widen only set 1.
				if (pName.equalsIgnoreCase("min")) {
					dpmini=Integer.parseInt(currentValue);
				    if (totmaxset1) {
				        if (dpmini>totmax1)
				            totmax1=dpmini;
				    }
				    else {
				        totmax1=dpmini;
				        totmaxset1=true;
				    }
				    if (totminset1) {
				        if (dpmini<totmin1)
				            totmin1=dpmini;
				    }
				    else {
				        totmin1=dpmini;
				        totminset1=true;
				    }
				}
				if (pName.equalsIgnoreCase("max")) {
					dpmaxi=Integer.parseInt(currentValue);
				    if (totmaxset1) {
				        if (dpmaxi>totmax1)
				            totmax1=dpmaxi;
				    }
				    else {
				        totmax1=dpmaxi;
				        totmaxset1=true;
				    }
				    if (totminset1) {
				        if (dpmaxi<totmin1)
				            totmin1=dpmaxi;
				    }
				    else {
				        totmin1=dpmaxi;
				        totminset1=true;
				    }
				}
				if (pName.equalsIgnoreCase("total")) {
					dptoti=Integer.parseInt(currentValue);
				    if (totmaxset1) {
				        if (dptoti>totmax1)
				            totmax1=dptoti;
				    }
				    else {
				        totmax1=dptoti;
				        totmaxset1=true;
				    }
				    if (totminset1) {
				        if (dptoti<totmin1)
				            totmin1=dptoti;
				    }
				    else {
				        totmin1=dptoti;
				        totminset1=true;
				    }
				}
			}
			else if (valuetype==2) {
				// Float counterpart of the integer branch above, with the same rules for the
				// bounds.
				if (pName.equalsIgnoreCase("mean")) {
					dpmeanf=Float.parseFloat(currentValue);
				    if (totmaxset1) {
				        if (dpmeanf>totmax1)
				            totmax1=dpmeanf;
				    }
				    else {
				        totmax1=dpmeanf;
				        totmaxset1=true;
				    }
				    if (totminset1) {
				        if (dpmeanf<totmin1)
				            totmin1=dpmeanf;
				    }
				    else {
				        totmin1=dpmeanf;
				        totminset1=true;
				    }
				    if (totmaxset2) {
				        if (dpmeanf>totmax2)
				            totmax2=dpmeanf;
				    }
				    else {
				        totmax2=dpmeanf;
				        totmaxset2=true;
				    }
				    if (totminset2) {
				        if (dpmeanf<totmin2)
				            totmin2=dpmeanf;
				    }
				    else {
				        totmin2=dpmeanf;
				        totminset2=true;
				    }
				}
				if (pName.equalsIgnoreCase("min")) {
					dpminf=Float.parseFloat(currentValue);
				    if (totmaxset1) {
				        if (dpminf>totmax1)
				            totmax1=dpminf;
				    }
				    else {
				        totmax1=dpminf;
				        totmaxset1=true;
				    }
				    if (totminset1) {
				        if (dpminf<totmin1)
				            totmin1=dpminf;
				    }
				    else {
				        totmin1=dpminf;
				        totminset1=true;
				    }
				}
				if (pName.equalsIgnoreCase("max")) {
					dpmaxf=Float.parseFloat(currentValue);
				    if (totmaxset1) {
				        if (dpmaxf>totmax1)
				            totmax1=dpmaxf;
				    }
				    else {
				        totmax1=dpmaxf;
				        totmaxset1=true;
				    }
				    if (totminset1) {
				        if (dpmaxf<totmin1)
				            totmin1=dpmaxf;
				    }
				    else {
				        totmin1=dpmaxf;
				        totminset1=true;
				    }
				}
				if (pName.equalsIgnoreCase("total")) {
					dptotf=Float.parseFloat(currentValue);
				    if (totmaxset1) {
				        if (dptotf>totmax1)
				            totmax1=dptotf;
				    }
				    else {
				        totmax1=dptotf;
				        totmaxset1=true;
				    }
				    if (totminset1) {
				        if (dptotf<totmin1)
				            totmin1=dptotf;
				    }
				    else {
				        totmin1=dptotf;
				        totminset1=true;
				    }
				}
			}
			// Values come from the children closed since this dpoint started; only the group that
			// matches valuetype is copied.
			if (pName.equalsIgnoreCase("dpoint")) {
				StatisticsElement Item=new StatisticsElement();
				Item.time=dptime;
				if (valuetype==1) {
					Item.meani=dpmeani;
					Item.maxi=dpmaxi;
					Item.mini=dpmini;
					Item.totali=dptoti;
				}
				else if (valuetype==2) {
					Item.meanf=dpmeanf;
					Item.maxf=dpmaxf;
					Item.minf=dpminf;
					Item.totalf=dptotf;
				}
				items.add(Item);
			}
			if (pName.equalsIgnoreCase("id")) {
				statid=Integer.parseInt(currentValue);
			}
			if (pName.equalsIgnoreCase("vid")) {
				valueid=Integer.parseInt(currentValue);
			}
			// Must come before the points it governs.
			if (pName.equalsIgnoreCase("vtype")) {
				valuetype=Integer.parseInt(currentValue);
			}
			if (pName.equalsIgnoreCase("type")) {
				stattype=Integer.parseInt(currentValue);
			}
			if (pName.equalsIgnoreCase("timedif")) {
				timedif=Long.parseLong(currentValue);
			}
			if (pName.equalsIgnoreCase("statgroup")) {
				statGroupDone=true;
			}
		}
		catch (Exception ignored) {}
	}

	/**
	 * Every start tag clears the buffer, so a parent element's text that comes before a child is
	 * lost; only leaf elements yield values.
	 */
	public void startElement(String pUri, String pName, String pQName, Attributes pAttributes) {
		currentElement = true;
		currentValue = "";
		if (pName.equalsIgnoreCase("dpoint")) {
			dpmeani=0;
			dpmini=0;
			dpmaxi=0;
			dptoti=0;
			dpmeanf=0;
			dpminf=0;
			dpmaxf=0;
			dptotf=0;
			dptime=null;
		}
	}
}
