/*
 * Holds one entry of a setup list. Its fields cover text, integer and float values with bounds,
 * colour components, date and time parts, scene and component ids, and links to a parent,
 * sub-rows, related rows and arbitrary objects. copy fills a row from another. Most fields are
 * assigned directly, so the links are shared between both rows. The actions and times lists are
 * rebuilt instead, with a fresh copy of each entry. Fields that copy never assigns keep their
 * current values in the target.
 */
package de.evmevan.controltouch.config;

import java.util.ArrayList;

public class SetupRow {
	  public int parentid;
	  public int level;
	  public int type = 1;
	  public String name = "";
	  public String value = "";
	  public boolean onoff = false;
	  public boolean pin = false;
	  public int ival;
	  public int id;
	  public float fval;
	  public int rvalue;
	  public int gvalue;
	  public int bvalue;
	  public boolean updateCell = false;
	  public boolean canDelete = false;
	  public int ivalmin = 0;
	  public int ivalmax = 0;
	  public float fvalmin = 0;
	  public float fvalmax = 0;
	  public String sval = "";
	  public String svalcsv = "";
	  public SetupRow parent = null;
	  /**
	   * Stays null until assigned. copy shares the same list object rather than duplicating it.
	   */
	  public ArrayList<SetupRow> subs = null;
	  public String cid = "";
	  public Object ref = null;
	  public Object ref2 = null;
	  public Object ref3 = null;
	  public Object ref4 = null;
	  public boolean editvis = false;
	  public boolean myPopupWindow = false;
	  public int nr;
	  public int year;
	  public int month;
	  public int day;
	  public int wday;
	  public int hour;
	  public int minute;
	  public int sceneID;
	  public int componentID;
	  public boolean enabled;
	  public int enabledComponent;
	  public int enabledComponentOptions;
	  public int options;
	  public boolean sun;
	  public boolean addnotallowed;
	  public String command;
	  public SetupRow commandSR = null;
	  public SetupRow enabledSR = null;
	  public SetupRow actionSR = null;
	  public int fromdd;
	  public int todd;
	  public int color;
	  public int actionnr;
	  public int diffmin;
	  public boolean sunset;
	  public boolean sunrise;
	  
	  public String commandtotal;

	  public ArrayList<SetupRow> actions = null;
	  public ArrayList<SetupRow> times = null;
	  
	  public SetupRow()
	  {	  
	  }

	  /**
	   * Assigns parent, subs, ref and the command, enabled and action rows by reference, so
	   * changes through them are seen by both rows. ref2, ref3, ref4, editvis, options and
	   * commandtotal are not assigned.
	   */
	  public void copy(SetupRow from)
	  {
		  parentid = from.parentid;
		  level = from.level;
		  type = from.type;
		  name = from.name;
		  value = from.value;
		  onoff = from.onoff;
		  pin = from.pin;
		  ival = from.ival;
		  id   = from.id;
		  fval = from.fval;
		  rvalue = from.rvalue;
		  gvalue = from.gvalue;
		  bvalue = from.bvalue;
		  updateCell = from.updateCell;
		  canDelete = from.canDelete;
		  ivalmin = from.ivalmin;
		  ivalmax = from.ivalmax;
		  fvalmin = from.fvalmin;
		  fvalmax = from.fvalmax;
		  sval = from.sval;
		  svalcsv = from.svalcsv;
		  parent = from.parent;
		  subs = from.subs;
		  cid = from.cid;
		  ref = from.ref;
		  myPopupWindow = from.myPopupWindow;
		  nr = from.nr;
		  year = from.year;
		  month = from.month;
		  day = from.day;
		  wday = from.wday;
		  hour = from.hour;
		  minute = from.minute;
		  sceneID = from.sceneID;
		  componentID = from.componentID;
		  enabled = from.enabled;
		  enabledComponent = from.enabledComponent;
		  enabledComponentOptions = from.enabledComponentOptions;
		  sun = from.sun;
		  addnotallowed = from.addnotallowed;
		  command = from.command;
		  commandSR = from.commandSR;
		  enabledSR = from.enabledSR;
		  actionSR = from.actionSR;
		  fromdd = from.fromdd;
		  todd = from.todd;
		  color = from.color;
		  actionnr = from.actionnr;
		  diffmin = from.diffmin;
		  sunset = from.sunset;
		  sunrise = from.sunrise;

		  // Each entry is copied through copy, so nested actions and times lists are duplicated to
		  // any depth. A null list in the source leaves this list null.
		  if( from.actions != null ) 
		  {
			  actions = new ArrayList<SetupRow>();
			  for( int i = 0; i < from.actions.size(); i++ )
			  {
				  SetupRow row = from.actions.get(i);			// now copy entry to new actions
				  SetupRow Arow = new SetupRow();
				  Arow.copy(row);
				  actions.add(Arow);
			  }
		  } else actions = null;

		  if( from.times != null ) 
		  {
			  times = new ArrayList<SetupRow>();
			  for( int i = 0; i < from.times.size(); i++ )
			  {
				  SetupRow row = from.times.get(i);			// now copy entry to new times
				  SetupRow Trow = new SetupRow();
				  Trow.copy(row);
				  times.add(Trow);
			  }
		  } else times = null;
	  }
}
