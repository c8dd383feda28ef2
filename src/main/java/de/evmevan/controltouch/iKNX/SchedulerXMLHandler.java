/*
 * Parses XML with SAX into lists of SetupRow, in a mode picked by the constructor argument. Mode 1
 * builds schedules into items. It switches to mode 11 inside actions and mode 12 inside times to
 * collect each schedule's nested lists, then returns to 1 at their closing tags. Mode 2 builds a
 * flat list into ditems, and mode 3 builds a command tree into commands. In every mode the fields
 * act as scratch values: they are reset when a record's element opens, filled as child elements
 * close, and copied into a new SetupRow when the record closes.
 */
package de.evmevan.controltouch.iKNX;

import android.content.Context;

import de.evmevan.controltouch.config.SetupRow;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SchedulerXMLHandler extends DefaultHandler {
	/**
	 * Current parse mode: it starts at the constructor value and is changed by startElement and
	 * endElement as actions and times sections open and close.
	 */
	private int ttype;
	private boolean xmlenabled;
	private int xmlenabledComponent;
	private int xmlenabledComponentOptions;
	/**
	 * Set to true by any closing sun or addnotallowed element and reset only in the constructor,
	 * so once set the value is copied into every later schedule of the same parse.
	 */
	public boolean xmlsunenabled;
	public boolean xmladdnotallowed;
	/**
	 * Set when a weeknday element opens in mode 1.
	 */
	public boolean xmlweeknday;
	private int xmlnr;
	private int xmlyear;
	private int xmlmonth;
	private int xmlday;
	private int xmlwday;
	private int xmlhour;
	private int xmlminute;
	private int xmlsceneID;
	private int xmlcomponentID;
	private String xmlname;
	private String xmlcommand;
	private int xmlivalue;
	private float xmlfvalue;
	private int xmlrvalue;
	private int xmlgvalue;
	private int xmlbvalue;
	private int xmltype;
	private int xmlfromdd;
	private int xmltodd;
	/**
	 * Null until an actions element opens inside the current schedule, so a schedule without one
	 * gets null actions.
	 */
	private ArrayList<SetupRow> xmlactions;
	/**
	 * Scratch values for one action in mode 11, reset at each action start tag.
	 */
	private int xanr;
	private int xaid;
	private String xaname;
	private int xacolor;
	private int xasceneid;
	private int xacomponentid;
	private int xaivalue;
	private int xarvalue;
	private int xagvalue;
	private int xabvalue;
	private float xafvalue;
	private String xacommand;
	/**
	 * Null until a times element opens inside the current schedule.
	 */
	private ArrayList<SetupRow> xmltimes;
	/**
	 * Scratch values for one time entry in mode 12.
	 */
	private int xtaction;
	private int xtwday;
	private int xthour;
	private int xtmin;
	private boolean xtsunrise;
	private boolean xtsunset;
	private int xtdiffmin;
	private int xtsdid;
	private int xmlrid;
	private int xmloptions;
	private int xaparent;
	/**
	 * Scratch values for one command in mode 3; xcadded stops the same command being added both
	 * when its nested commands open and when it closes.
	 */
	private String xcdesc;
	private int xctype;
	private int xcival;
	private int xcivalmin;
	private int xcivalmax;
	private String xccid;
	private float xcfval;
	private float xcfvalmin;
	private float xcfvalmax;
	private String xcsval;
	private String xcsvalcsv;
	private boolean xcadded;
	/**
	 * Node whose subs list receives new commands; null while at the top level.
	 */
	private SetupRow xcc;
	public int xmlsunrisetime;
	public int xmlsunsettime;
	
	Context context;
	/**
	 * Text is collected only between a start tag and the next end tag, so whitespace between
	 * sibling elements is dropped.
	 */
	Boolean currentElement = false;
	String currentValue = null; 

	public ArrayList<SetupRow> items = null;
	public ArrayList<SetupRow> ditems = null;
	public ArrayList<SetupRow> commands = null;
	/**
	 * List that the next command in mode 3 is appended to; it moves down and up the tree with xcc.
	 */
	public ArrayList<SetupRow> xcsubs = null;
	
	/**
	 * Field initializers leave the three lists null here, so each branch creates a new empty list.
	 */
	public SchedulerXMLHandler(int type) {
		ttype = type;
		xcdesc = "";
		xccid = "";
		xcsval = "";
		xcsvalcsv = "";
		xcc = null;
		xmlcommand = "";
		xmlsunenabled = false;
		xmladdnotallowed = false;
		if (items!=null) items.clear();
			else items = new ArrayList<SetupRow>(0);
		if (ditems!=null) ditems.clear();
			else ditems = new ArrayList<SetupRow>(0);
		if (commands!=null) commands.clear();
			else commands = new ArrayList<SetupRow>(0);
		xcsubs = commands;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		if (currentElement) {
			currentValue = currentValue + new String(ch, start, length);
		} 
	}
	
	@Override
	public void endElement(String uri, String localName, String name) {

		currentElement = false;

		// A parse failure, such as empty text for a number, is caught silently, so the target
		// field keeps its old value and that element is otherwise ignored.
		try {

			if (ttype==1) {
			
				if (localName.equalsIgnoreCase("nr")) {
					xmlnr = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("sunsettime")) {
					xmlsunsettime = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("sunrisetime")) {
					xmlsunrisetime = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("type")) {
					xmltype = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("year")) {
					xmlyear = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("month")) {
					xmlmonth = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("day")) {
					xmlday = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("wday")) {
					xmlwday = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("hour")) {
					xmlhour = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("minute")) {
					xmlminute = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("sceneID")) {
					xmlsceneID = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("componentID")) {
					xmlcomponentID = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("name")) {
					xmlname = currentValue;
				} else if (localName.equalsIgnoreCase("ivalue")) {
					xmlivalue = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("fvalue")) {
					xmlfvalue = Float.parseFloat(currentValue);
				} else if (localName.equalsIgnoreCase("rvalue")) {
					xmlrvalue = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("gvalue")) {
					xmlgvalue = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("bvalue")) {
					xmlbvalue = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("enabled")) {
					xmlenabled = Integer.parseInt(currentValue)!=0;
				} else if (localName.equalsIgnoreCase("enabledComponent")) {
					xmlenabledComponent = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("enabledComponentOptions")) {
					xmlenabledComponentOptions = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("fromdd")) {
					xmlfromdd = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("todd")) {
					xmltodd = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("command")) {
					xmlcommand = currentValue;
				} else if (localName.equalsIgnoreCase("sun")) {
					xmlsunenabled = true;
				} else if (localName.equalsIgnoreCase("addnotallowed")) {
					xmladdnotallowed = true;
				} else if (localName.equalsIgnoreCase("schedule")) {
					SetupRow newItem = new SetupRow();
					newItem.nr = xmlnr;
					newItem.type = xmltype;
					newItem.fromdd = xmlfromdd;
					newItem.todd = xmltodd;
					newItem.year = xmlyear;
					newItem.month = xmlmonth;
					newItem.day = xmlday;
					newItem.wday = xmlwday;
					newItem.hour = xmlhour;
					newItem.minute = xmlminute;
					newItem.sceneID = xmlsceneID;
					newItem.componentID = xmlcomponentID;
					newItem.ival = xmlivalue;
					newItem.fval = xmlfvalue;
					newItem.rvalue = xmlrvalue;
					newItem.gvalue = xmlgvalue;
					newItem.bvalue = xmlbvalue;
					// componentID -5 is split by rvalue, so -5 with rvalue 2 becomes -7; any other
					// rvalue keeps -5.
					if (newItem.componentID == -5) {
						if (newItem.rvalue==1) newItem.componentID = -6;
						if (newItem.rvalue==2) newItem.componentID = -7;
						if (newItem.rvalue==3) newItem.componentID = -8;
					}
					newItem.enabled = xmlenabled;
					newItem.enabledComponent = xmlenabledComponent;
					newItem.enabledComponentOptions = xmlenabledComponentOptions;
					newItem.sun = xmlsunenabled;
					newItem.addnotallowed = xmladdnotallowed;
					newItem.name = xmlname;
					newItem.command = xmlcommand;
					newItem.canDelete = true;
					newItem.actions = xmlactions;
					newItem.times = xmltimes;
					items.add (newItem);
				}

			} // endif;
			
			
			// Because the mode-1 block above already ran for this element, a closing actions
			// element sets the mode back to 1 without being read as a schedule field.
			if (ttype==11) {
				if (localName.equalsIgnoreCase("nr")) {
					xanr = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("id")) {
					xaid = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("name")) {
					// Replaces the literal text "&apos;" that can remain after the parser's own
					// entity decoding.
					xaname = currentValue.replaceAll("&apos;", "'");
				} else if (localName.equalsIgnoreCase("color")) {
					// Unknown or missing names keep 1; matching ignores case, so "Green" gives 4.
					xacolor = 1;
					if (currentValue.equalsIgnoreCase("blue")) xacolor = 2;
					if (currentValue.equalsIgnoreCase("yellow")) xacolor = 3;
					if (currentValue.equalsIgnoreCase("green")) xacolor = 4;
					if (currentValue.equalsIgnoreCase("orange")) xacolor = 5;
					if (currentValue.equalsIgnoreCase("purple")) xacolor = 6;
				} else if (localName.equalsIgnoreCase("sceneid")) {
					xasceneid = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("componentid")) {
					xacomponentid = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("ivalue")) {
					xaivalue = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("rvalue")) {
					xarvalue = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("gvalue")) {
					xagvalue = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("bvalue")) {
					xabvalue = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("fvalue")) {
					xafvalue = Float.parseFloat(currentValue);
				} else if (localName.equalsIgnoreCase("command")) {
					xacommand = currentValue.replaceAll("&apos;", "'");
				} else if (localName.equalsIgnoreCase("action")) {
					// A closing action element turns the scratch values into one action row of the
					// current schedule.
					if (xmlactions!=null) {
						SetupRow newItem = new SetupRow();
						newItem.nr = xanr;
						newItem.id = xaid;
						newItem.color = xacolor;
						newItem.name = xaname;
						newItem.sceneID = xasceneid;
						newItem.componentID = xacomponentid;
						newItem.ival = xaivalue;
						newItem.rvalue = xarvalue;
						newItem.gvalue = xagvalue;
						newItem.bvalue = xabvalue;
						newItem.fval = xafvalue;
						newItem.command = xacommand;
						xmlactions.add(newItem);
					}
				} else if (localName.equalsIgnoreCase("actions")) {
					// Later elements feed the schedule fields again.
					ttype = 1;
				}
			} // endif
			
			// Here action is a number naming an action, not a nested record.
			if (ttype==12) {
				if (localName.equalsIgnoreCase("sdid")) {
					xtsdid = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("action")) {
					xtaction = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("wday")) {
					xtwday = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("hour")) {
					xthour = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("min")) {
					xtmin = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("sunrise")) {
					// Sunrise and sunset are flags set by the element's presence; diffmin holds a
					// minute offset.
					xtsunrise = true;
				} else if (localName.equalsIgnoreCase("sunset")) {
					xtsunset = true;
				} else if (localName.equalsIgnoreCase("diffmin")) {
					xtdiffmin = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("time")) {
					if (xmltimes!=null) {
						SetupRow newItem = new SetupRow();
						newItem.actionnr = xtaction;
						newItem.id = xtsdid;
						newItem.wday = xtwday;
						newItem.hour = xthour;
						newItem.minute = xtmin;
						newItem.sunrise = xtsunrise;
						newItem.sunset = xtsunset;
						newItem.diffmin = xtdiffmin;
						xmltimes.add(newItem);
					}
				} else if (localName.equalsIgnoreCase("times")) {
					// Later elements feed the schedule fields again.
					ttype = 1;
				}
			} // endif
			
			
			// Each closing action adds a row at level 0 whose parentid holds the parent value read
			// from the XML.
			if (ttype==2) {
			
				if (localName.equalsIgnoreCase("id")) {
					xmlrid = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("name")) {
					xmlname = currentValue.replaceAll("&apos;", "'");
				} else if (localName.equalsIgnoreCase("type")) {
					xmltype = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("options")) {
					xmloptions = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("parent")) {
					xaparent = Integer.parseInt(currentValue);
				} else if (localName.equalsIgnoreCase("action")) {
					SetupRow newItem = new SetupRow();
					newItem.id = xmlrid;
					newItem.type = xmltype;
					newItem.name = xmlname;
					newItem.options = xmloptions;
					newItem.parentid = xaparent;
					newItem.level = 0;
					ditems.add(newItem);
				}

			} // endif;
			
			
			if (ttype==3) {
			
				if (localName.equalsIgnoreCase("cid")) {
					xccid = currentValue;
				} else if (localName.equalsIgnoreCase("desc")) {
					xcdesc = currentValue;
				} else if (localName.equalsIgnoreCase("type")) {
					// The type must close before value, min and max, since those branches read
					// xctype to decide how to parse.
					xctype = Integer.valueOf(currentValue);
				} else if (localName.equalsIgnoreCase("value")) {
					// Type 2 parses an int and type 3 a float; types 4 and 5 keep the raw text,
					// and any other type drops the value.
					if (xctype==2) xcival = Integer.valueOf(currentValue);
					else if (xctype==3) xcfval = Float.valueOf(currentValue);
					else if (xctype==4) xcsval = currentValue;
					else if (xctype==5) xcsval = currentValue;
				} else if (localName.equalsIgnoreCase("csv")) {
					xcsvalcsv = currentValue;
				} else if (localName.equalsIgnoreCase("min")) {
					if (xctype==2) xcivalmin = Integer.valueOf(currentValue);
					else if (xctype==3) xcfvalmin = Float.valueOf(currentValue);
				} else if (localName.equalsIgnoreCase("max")) {
					if (xctype==2) xcivalmax = Integer.valueOf(currentValue);
					else if (xctype==3) xcfvalmax = Float.valueOf(currentValue);
				} else if (localName.equalsIgnoreCase("command")) {
					// A command is added here as a leaf with null subs unless its nested commands
					// opening already added it as a branch; the type is offset by 1000, so type 2
					// is stored as 1002.
					if (!xcadded) {
					SetupRow newItem = new SetupRow();
						newItem.type  = xctype + 1000;
						newItem.name = xcdesc;
						newItem.id = 0;
						newItem.cid = xccid;
						newItem.sval = xcsval;
						newItem.svalcsv = xcsvalcsv;
						newItem.ival = xcival;
						newItem.ivalmin = xcivalmin;
						newItem.ivalmax = xcivalmax;
						newItem.fval = xcfval;
						newItem.fvalmin = xcfvalmin;
						newItem.fvalmax = xcfvalmax;
						newItem.subs = null;
						newItem.parent = xcc;
						xcsubs.add(newItem);
						xcadded = true;
					}
				} else if (localName.equalsIgnoreCase("commands")) {
					// Climbs one level to the parent node, or back to the top-level list when the
					// parent is null; if xcc is already null, the exception is caught and the
					// level stays unchanged.
					xcc = xcc.parent;
					if (xcc==null) xcsubs = commands;
					else xcsubs = xcc.subs;
				}	

			} // endif;
			
		} catch (Exception e) {
		}
		
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {

		// Clearing the buffer here means each element's text starts empty.
		currentElement = true;
		currentValue = "";
		
		if (ttype==1) {
		
			if (localName.equalsIgnoreCase("weeknday")) xmlweeknday = true;
			// Resets every schedule field except the sun and addnotallowed flags; enabledComponent
			// defaults to -1 and the nested lists to null.
			if (localName.equalsIgnoreCase("schedule")) {
				xmlnr = 0;
				xmltype = 0;
				xmlyear = 0;
				xmlmonth = 0;
				xmlday = 0;
				xmlwday = 0;
				xmlhour = 0;
				xmlminute = 0;
				xmlsceneID = 0;
				xmlcomponentID = 0;
				xmlivalue = 0;
				xmlfvalue = 0;
				xmlrvalue = 0;
				xmlgvalue = 0;
				xmlbvalue = 0;
				xmlenabled = false;
				xmlenabledComponent = -1;
				xmlenabledComponentOptions = 0;
				xmlname = "";
				xmlcommand = "";
				xmlfromdd = 0;
				xmltodd = 0;
				xmltimes = null;	
				xmlactions = null;
			}

			// Switching the mode here makes the following mode-11 block see this same element, but
			// "actions" does not match "action", so nothing is reset.
			if (localName.equalsIgnoreCase("actions")) {
				xmlactions = new ArrayList<SetupRow>(0);
				ttype = 11;
			}
			if (localName.equalsIgnoreCase("times")) {
				xmltimes = new ArrayList<SetupRow>(0);
				ttype = 12;
			}
		
		} // endif;
		
		
		if (ttype==11) {		
			if (localName.equalsIgnoreCase("action")) { 
				xanr = 0;
				xaid = 0;
				xaname = "";
				xacolor = 1;
				xasceneid = 0;
				xacomponentid = 0;
				xaivalue = 0;
				xarvalue = 0;
				xagvalue = 0;
				xabvalue = 0;
				xafvalue = 0;
				xacommand = "";
				// xaparent is also reset here, although only mode 2 copies it into a row.
				xaparent = 0;
			}
		} // endif
		
		// Resets the time scratch values so one entry's sunrise or sunset flag does not carry into
		// the next.
		if (ttype==12) {
			if (localName.equalsIgnoreCase("time")) { 
				xtsdid = 0;
				xtaction = 0;
				xtwday = 0;
				xthour = 0;
				xtmin = 0;
				xtsunrise = false;
				xtsunset = false;
				xtdiffmin = 0;
			}
		} // endif
		
		
		// Resets the scratch values for each action row in mode 2.
		if (ttype==2) {		
			if (localName.equalsIgnoreCase("action")) { 
				xmlname = "";
				xmlrid = 0;
				xmltype = 0;
				xmloptions = 0;
				xaparent = 0;
			}
		} // endif;
		
		// Opening a nested commands list turns the current command into a branch node: it is added
		// with an empty subs list and becomes the parent of the commands that follow. This needs
		// its desc to have closed first, since an empty desc skips the step.
		if (ttype==3) {		
			if (localName.equalsIgnoreCase("commands")) {
				if (xcdesc.length()>0) {
					if (!xcadded) {
					SetupRow newItem = new SetupRow();
						newItem.type  = xctype + 1000;
						newItem.id = 0;
						newItem.name = xcdesc;
						newItem.cid = xccid;
						newItem.sval = xcsval;
						newItem.svalcsv = xcsvalcsv;
						newItem.ival = xcival;
						newItem.ivalmin = xcivalmin;
						newItem.ivalmax = xcivalmax;
						newItem.fval = xcfval;
						newItem.fvalmin = xcfvalmin;
						newItem.fvalmax = xcfvalmax;
						newItem.subs = new ArrayList<SetupRow>(0);
						newItem.parent = xcc;
						xcsubs.add(newItem);
						xcadded = true;
						xcsubs = newItem.subs;
						xcc = newItem;
					}
				}
			}
			
			// Min defaults to 1 and max to 0, so a command without min and max elements carries a
			// min greater than its max.
			if (localName.equalsIgnoreCase("command")) { 
				xccid = "";
				xcdesc = "";
				xcsval = "";
				xcsvalcsv = "";
				xctype = 0;
				xcival = 0;
				xcivalmin = 1;
				xcivalmax = 0;
				xcfval = 0;
				xcfvalmin = 1;
				xcfvalmax = 0;
				xcadded = false;
			}
		} // endif;
		
		
	}
	
}
