/*
 * Simulates device state in memory: a list of 1000 status slots holds the values, writes addressed
 * by id strings update a slot and any slots linked to it, and reads hand a slot's text to a cell,
 * page component or photo controller. Scenario, schedule and command lists are served
 * asynchronously: each getter stores its caller, then a 500 ms Timer posts a runnable to the
 * activity's UI thread, which builds SetupRow lists and passes them to the caller cast to
 * SetupController. Ids starting with "rtc" go instead to a thermostat-style model kept in the rtc_
 * fields. The class also builds a page tree from a bundled XML resource, feeds bundled statistics
 * XML to a stats handler, and applies scenario and schedule edits sent as tag-delimited text. The
 * constructor must run first, because it fills the slot list that every read and write indexes.
 */
package de.evmevan.controltouch.helperclasses;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;

import de.evmevan.controltouch.LocalImage;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.PagePhotoController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.cells.BaseCell;
import de.evmevan.controltouch.config.SetupController;
import de.evmevan.controltouch.config.SetupRow;
import de.evmevan.controltouch.iKNX.ProfileXMLHandler;
import de.evmevan.controltouch.iKNX.StatisticsXMLHandler;
import de.evmevan.controltouch.pageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * All simulated state lives in instance fields with no locking. The list-building runnables run on
 * the UI thread, while the get and set methods run on whichever thread calls them.
 */
public class DemoController {

	/**
	 * Activity given to the constructor. It posts callbacks to the UI thread, opens raw resources,
	 * is passed to the storage permission request and receives the parsed base page.
	 */
	pageActivity pa;

	/**
	 * Starts at 11; rtc actions 1, 2 and 3 set 8, 12 and 11, and action 4 also resets it to 11.
	 * The read side reports it as state and maps 12 to iconState 5, 8 to iconState 2 and any other
	 * value to 0.
	 */
	int rtc_status;
	/**
	 * Moves in steps of 0.5 and is kept within 17.0 to 25.0 by action 4.
	 */
	float rtc_setpoint;
	/**
	 * Cycles through -1 to 5 with wrap-around. -1 is reported as currentFanSpeed 1 but sent
	 * unchanged as setFanSpeed.
	 */
	int rtc_fanspeed;
	int rtc_fahrenheit;
	/**
	 * 0 until the first action 6, which sets it to 1 or -1. It selects which heatCoolState rules
	 * apply when reading.
	 */
	int rtc_heatcool;

	/**
	 * Starts with one scene whose id is 1. returnScheduleActions reads index 0 and relies on that
	 * entry.
	 */
	ArrayList<sceneinfo> scenes;
	ArrayList<scheduleinfo> schedules;
	/**
	 * Indexed directly by slot number, so valid ids are 0 to 999. Lookups outside that range throw
	 * and are swallowed by the callers.
	 */
	ArrayList<statusinfo> statusInfo;


	/**
	 * Fills the slot list before any initDemoValue call. With an empty list, each get(id) would
	 * throw and the catch in initDemoValue would silently drop every initial value.
	 */
	public DemoController(pageActivity pageActiv)
	{
		pa=pageActiv;
		rtc_status=11;
		rtc_setpoint=21.0f;
		rtc_fanspeed=-1;
		rtc_fahrenheit=0;
		rtc_heatcool=0;
		statusInfo = new ArrayList<statusinfo>();
		scenes = new ArrayList<sceneinfo>();
		schedules = new ArrayList<scheduleinfo>();
		scenes.add(new sceneinfo(1,pa));

		// 1000 entries cover the highest slot used here, 812, and leave room for ids up to 999.
		for (int i = 0; i < 1000; i++) {
			statusinfo sinfo = new statusinfo();
			statusInfo.add(sinfo);
		}
		// Type 1 marks a slot that getDemoI reads. getDemoF returns 0 for such a slot.
		initDemoValue(390,"0",1);
		initDemoValue(389,"0",1);
		initDemoValue(388,"0",1);
		initDemoValue(379,"0",1);
		initDemoValue(439,"0",1);
		initDemoValue(134,"0",1);
		initDemoValue(136,"0",1);
		initDemoValue(69,"0",1);
		initDemoValue(2,"0",1);
		initDemoValue(3,"0",1);
		initDemoValue(4,"0",1);
		initDemoValue(26,"0",1);
		initDemoValue(24,"0",1);
		initDemoValue(22,"0",1);
		initDemoValue(20,"0",1);
		initDemoValue(7,"0",1);

		initDemoValue(328,"0",1);
		initDemoValue(331,"0",1);
		initDemoValue(10,"0",1);
		initDemoValue(8,"0",1);
		initDemoValue(78,"0",1);
		initDemoValue(47,"0",1);
		initDemoValue(43,"0",1);
		initDemoValue(68,"0",1);
		initDemoValue(49,"0",1);
		initDemoValue(27,"0",1);
		initDemoValue(29,"0",1);
		initDemoValue(423,"0",1);

		initDemoValue(337,"0",1);
		initDemoValue(364,"0",1);
		initDemoValue(329,"0",1);
		initDemoValue(352,"0",1);
		initDemoValue(357,"0",1);
		initDemoValue(359,"0",1);
		initDemoValue(369,"0",1);
		initDemoValue(46,"0",1);
		initDemoValue(58,"0",1);
		initDemoValue(71,"0",1);
		initDemoValue(72,"0",1);
		initDemoValue(73,"0",1);
		initDemoValue(74,"0",1);
		initDemoValue(75,"0",1);
		initDemoValue(76,"0",1);
		initDemoValue(661,"0",1);
		initDemoValue(662,"0",1);
		initDemoValue(663,"0",1);
		initDemoValue(664,"0",1);
		initDemoValue(665,"0",1);
		initDemoValue(666,"0",1);
		initDemoValue(667,"0",1);
		initDemoValue(668,"0",1);
		initDemoValue(800,"0",1);
		initDemoValue(801,"0",1);
		initDemoValue(802,"0",1);
		initDemoValue(803,"100",1);
		initDemoValue(804,"127",1);
		initDemoValue(805,"0",1);
		initDemoValue(806,"0",1);
		initDemoValue(807,"0",1);
		initDemoValue(808,"0",1);
		initDemoValue(809,"0",1);
		initDemoValue(810,"0",1);
		initDemoValue(811,"0",1);
		initDemoValue(812,"3",1);
		initDemoValue(23,"0",1);

		// Type 2 marks a slot that getDemoF reads, so these slots hold decimal text such as
		// "17.14".
		initDemoValue(59,"17.14",2);
		initDemoValue(60,"9139",2);
		initDemoValue(61,"82452",2);
		initDemoValue(62,"10429",2);
		initDemoValue(63,"643",2);
		initDemoValue(64,"2.2",2);
		initDemoValue(66,"36.5",2);
		initDemoValue(88,"101122",2);

		initDemoValue(455,"20.0",2);
		initDemoValue(162,"19.0",2);
		initDemoValue(151,"25.0",2);
		initDemoValue(171,"20.0",2);
		initDemoValue(184,"20.0",2);
		initDemoValue(454,"20.3",2);
		initDemoValue(201,"19.4",2);
		initDemoValue(202,"22.7",2);
		initDemoValue(203,"20.1",2);
		initDemoValue(204,"19.9",2);

		initDemoValue(470,"0",1);

		// Runs after the earlier initDemoValue(331,"0",1), so slot 331 starts at "1". Later calls
		// for the same slot win.
		initDemoValue(331,"1",1);
		initDemoValue(456,"1",1);
		initDemoValue(99,"10",1);
	}

	/**
	 * Resolves a string resource by name in this app's package. Android returns 0 when no resource
	 * of that name exists.
	 */
	public static int getStringIdentifier(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * Timer tasks run on a background thread, so every SetupController callback is routed through
	 * here to run on the activity's UI thread.
	 */
	private void timerMethod(Runnable runnable)
	{
	    pa.runOnUiThread(runnable);
	}

	/**
	 * Caller stored by getScenarios. While it is still null the runnable does nothing.
	 */
	private Object scenLV=null;
	/**
	 * Builds one row per scene, with type 7, the scene id as row id and an empty value. The list
	 * is then passed to ScenariosLoaded with false as the second argument.
	 */
	private Runnable returnScenarios = new Runnable(){
        public void run() {
                if (scenLV==null) return;
                ArrayList<SetupRow> GG= new ArrayList<SetupRow>();
                for(int i=0;i<scenes.size();i++)
                {
                        sceneinfo tci=scenes.get(i);
                        SetupRow sr=new SetupRow();
                        sr.name=tci.name;
                        sr.type=7;
                        sr.value="";
                        sr.id=tci.sid;
                        GG.add(sr);
                }
                ((SetupController)scenLV).ScenariosLoaded(GG,false);
        }
	};

	/**
	 * Caller and scenario id are shared fields. A second getScenario call before the first timer
	 * fires replaces both, so both deliveries report the second scenario to the second caller.
	 */
	private Object scenTV=null;
	private int scenID=0;

	/**
	 * Splits the parts of the matching scene into two lists: parts with enabled 1 go first, all
	 * others second. If several scenes share the id, all their parts are added.
	 */
	private Runnable returnScenario = new Runnable(){
        public void run() {
                if (scenTV==null) return;
                ArrayList<SetupRow> GG= new ArrayList<SetupRow>();
                ArrayList<SetupRow> HH= new ArrayList<SetupRow>();
                for(int i=0;i<scenes.size();i++)
                {
                        sceneinfo tci=scenes.get(i);
                        if (tci.sid==scenID)
                        {
                                for(int j=0;j<tci.parts.length;j++)
                                {
                                        sceneinfopart tcip=tci.parts[j];
                                        SetupRow sr=new SetupRow();
                                        sr.name=tcip.name;
                                        sr.id=tcip.sid;
                                        sr.canDelete=true;
                                        sr.type=tcip.type;
                                        sr.ival=tcip.ival;
                                        sr.fval=tcip.fval;
                                        sr.rvalue=0;
                                        sr.gvalue=0;
                                        sr.bvalue=0;
                                        // For type 0 parts the switch state comes from the integer
                                        // value: ival 0 gives onoff false, and any other value,
                                        // such as 1 or 255, gives true.
                                        if (sr.type==0)
                                        {
                                                sr.onoff=false;
                                                if (sr.ival!=0) sr.onoff=true;
                                        }
                                        if (tcip.enabled==1) GG.add(sr);
                                        else HH.add(sr);
                                }
                        }
                }
                ((SetupController)scenTV).ScenarioLoaded(GG,HH,null);
        }
	};

	private Object commandSender=null;

	/**
	 * The command list is always delivered as null, after the same 500 ms delay as the other
	 * lists.
	 */
	private Runnable returnCommands = new Runnable(){
		public void run() {
			if (commandSender==null) return;
			((SetupController)commandSender).CommandsLoaded(null);
		}
	};


    /**
     * schs1 receives the schedule list and schs2 the schedule action list. Each is replaced by the
     * next call of its getter.
     */
    private Object schs1=null;
    private Object schs2=null;

    /**
     * Converts every stored schedule to a row and renumbers it as it goes, so the row nr and the
     * schedule's sid both equal its list position.
     */
    private Runnable returnSchedules = new Runnable(){
        public void run() {
            if (schs1==null) return;
            ArrayList<SetupRow> GG= new ArrayList<SetupRow>();
            int count=0;
            for(int i=0;i<schedules.size();i++)
            {
                    scheduleinfo si=schedules.get(i);
                    SetupRow sr=new SetupRow();
                    sr.nr=count;
                    // Rewrites the stored sid, so the nr that saveSchedule later looks up matches
                    // the positions from the most recent load. After a removal, positions shift
                    // and are renumbered on the next load.
                    si.sid=count;
                    sr.year=si.year;
                    sr.month=si.month;
                    sr.day=si.day;
                    sr.wday=si.wday;
                    sr.hour=si.hour;
                    sr.minute=si.minute;
                    sr.sceneID=si.sceneID;
                    sr.componentID=si.compID;
                    sr.ival=si.ival;
                    sr.fval=si.fval;
                    sr.rvalue=si.rval;
                    sr.gvalue=si.gval;
                    sr.bvalue=si.bval;
                    // Component id -5 is split by rvalue: 1 gives -6, 2 gives -7 and 3 gives -8.
                    // Any other rvalue keeps -5.
                    if (sr.componentID==-5)
                    {
                            if (sr.rvalue==1) sr.componentID=-6;
                            if (sr.rvalue==2) sr.componentID=-7;
                            if (sr.rvalue==3) sr.componentID=-8;
                    }
                    sr.enabled=false;
                    if (si.enabled==1) sr.enabled=true;
                    sr.enabledComponent=si.enabledComp;
                    sr.enabledComponentOptions=si.enabledCompOpt;
                    sr.sun=true; //<< special demo
                    sr.addnotallowed=false; //<< special demo
                    sr.name=si.name;
                    sr.command="";
                    sr.canDelete=true;
                    GG.add(sr);
                    count++;
            }

            ((SetupController)schs1).SchedulerLoaded(GG);
        }
    };

    /**
     * Offers the parts of the first scene as templates for schedule actions. Every value is reset
     * to zero and the switch to off, whatever the scene currently stores.
     */
    private Runnable returnScheduleActions = new Runnable(){
        public void run() {
            if (schs2==null) return;

            //only demo scenario component
            sceneinfo tci=scenes.get(0);
            ArrayList<SetupRow> GG= new ArrayList<SetupRow>();
            for(int j=0;j<tci.parts.length;j++)
            {
                    sceneinfopart tcip=tci.parts[j];
                    SetupRow sr=new SetupRow();
                    sr.name=tcip.name;
                    sr.id=tcip.sid;
                    sr.canDelete=true;
                    sr.type=tcip.type;
                    sr.ival=0;
                    sr.fval=0;
                    sr.rvalue=0;
                    sr.gvalue=0;
                    sr.bvalue=0;
                    sr.onoff=false;
                    GG.add(sr);
            }
            ((SetupController)schs2).ScheduleActionsLoaded(GG);
        }
    };

	/**
	 * Stores the caller and schedules a one-shot delivery 500 ms later. Each call creates a new
	 * Timer.
	 */
	public void getCommands(Object callBackSetupController)
	{
		commandSender=callBackSetupController;
		new Timer().schedule(new TimerTask() {
			public void run() {
				timerMethod(returnCommands);
			}
		}, 500);
	}

    /**
     * Same delayed delivery as getCommands. The scene list is read when the timer fires, not when
     * this is called.
     */
    public void getScenarios(Object callBackSetupController)
    {
            scenLV=callBackSetupController;
            new Timer().schedule(new TimerTask() {
                public void run() {
                            timerMethod(returnScenarios);
                }
            }, 500);
    }

    /**
     * The scenario id is stored with the caller, so the scene contents are read only when the
     * runnable runs 500 ms later.
     */
    public void getScenario(Object callBackSetupController,int scenarioID)
    {
            scenTV=callBackSetupController;
            scenID=scenarioID;
            new Timer().schedule(new TimerTask() {
                public void run() {
                            timerMethod(returnScenario);
                }
            }, 500);
    }

    /**
     * Delivery renumbers the stored schedules, see returnSchedules.
     */
    public void getSchedules(Object callBackSetupController)
    {
            schs1=callBackSetupController;
            new Timer().schedule(new TimerTask() {
                public void run() {
                            timerMethod(returnSchedules);
                }
            }, 500);
    }
	/**
	 * Delivers the first scene's parts with zeroed values after 500 ms.
	 */
	public void getScheduleActions(Object callBackSetupController)
	{
		schs2=callBackSetupController;
		new Timer().schedule(new TimerTask() {
			public void run() {
				timerMethod(returnScheduleActions);
			}
		}, 500);
	}


	/**
	 * Returns the float only when initDemoValue gave the slot type 2. Other types give 0, and an
	 * id below 0 or above 999 throws inside the try and also gives 0.
	 */
	public float getDemoF(int id)
	{
		try {
			statusinfo si=statusInfo.get(id);
			if (si.t==2)
                return si.f;
            else
                return 0;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Returns the integer only for type 1 slots, otherwise 0. An out-of-range id is caught and
	 * gives 0.
	 */
	public int getDemoI(int id)
	{
		try {
			statusinfo si=statusInfo.get(id);
			if (si.t==1)
                return si.i;
			else
				return 0;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

    /**
     * Parses the id as a decimal integer. For example, "12" reads slot 12, while "abc" or " 12"
     * fails to parse and gives 0.
     */
    public int getDemoI(String id)
    {
        try {
			return getDemoI(Integer.valueOf(id).intValue());
        }
		catch (Exception e)
		{
			return 0;
		}
    }

    public float getDemoF(String id)
    {
        try {
			return getDemoF(Integer.valueOf(id).intValue());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * The id decides the source: a leading "rtc" first, then any id containing "VOLUME", then any
     * containing "ga131", otherwise a plain slot number. The resulting text, which stays empty if
     * a lookup fails, is passed to every callback type the object matches.
     */
    public void getDemoValueForGroup(String id,Object callBackCell,int notusedyet,int insID)
	{
		if (callBackCell==null) return;
		String ret="";
		if (id.startsWith("rtc")) {
            int rtc_fs= rtc_fanspeed;
            // An unset fan speed of -1 is reported as speed 1. setFanSpeed below still sends the
            // raw -1.
            if (rtc_fs==-1) rtc_fs=1;
            int ost=0;
            if (rtc_status==0x0C) ost=5;
            if (rtc_status==0x08) ost=2;

            // The reported room temperature is fixed, so only the setpoint and mode change
            // heatCoolState.
            float temp=19.8f;
            int heatcool=-1;
            // With the default mode 0 and setpoint 21.0, 19.8 is not above 21.0, so heatcool is
            // set to 1, and then 19.8 < 20.0 changes it to 2. With setpoint 18.5, 19.8 > 19.5
            // gives -2. With setpoint 19.5, neither test fires and it stays -1.
            if (rtc_heatcool==0)
            {
                if (temp>rtc_setpoint)
                {
                    if (temp>(rtc_setpoint+1.0f))
                        heatcool=-2;
                }
                else
                    heatcool=1;

                if (temp<(rtc_setpoint-1.0f))
                    heatcool=2;
            }
            else if (rtc_heatcool==1) {
                if (temp<(rtc_setpoint-1.0f))
                    heatcool=2;
                else
                    heatcool=1;
            }
            else if (rtc_heatcool==-1) {
                if (temp>(rtc_setpoint+1.0f))
                    heatcool=-2;
            }
            else
            {
                heatcool=1;
            }
            // In default state with a dot-decimal locale this yields state=11, iconState=0,
            // setPoint=21.000000, currentTemp=19.800000, heatCoolState=2, currentFanSpeed=1,
            // setFanSpeed=-1, fahrenheit=0. %f follows the default locale.
            String temstr="state=%d,canOperate=1,iconState=%d,setPoint=%f,currentTemp=%f,heatCoolState=%d,currentFanSpeed=%d,setFanSpeed=%d,fahrenheit=%d";
            temstr=String.format(temstr, rtc_status,ost,rtc_setpoint,temp,heatcool,rtc_fs,rtc_fanspeed,rtc_fahrenheit);
            byte[] bb=new byte[0];
            try {
                // The Java platform requires every implementation to support UTF-8, so the empty
                // catch is never reached and bb is always filled.
                bb = temstr.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                ;
            }
            // Android's DEFAULT flag wraps long output and ends it with a newline, so receivers
            // get Base64 text with a trailing line break.
            ret= Base64.encodeToString(bb, Base64.DEFAULT);
        }
		else if (id.contains("VOLUME"))
		{
            statusinfo vdata=statusInfo.get(99);
            ret=vdata.getValue();
		}
        else if (id.contains("ga131"))
        {
            // Everything from the ninth character on must parse as an integer, which is added to
            // 800. A non-numeric remainder or a slot past 999 leaves the result empty.
            String gaddString=id.substring(8);
            try {
                int gadd=800+Integer.valueOf(gaddString);
                statusinfo vdata=statusInfo.get(gadd);
                ret=vdata.getValue();
            }
            catch (Exception e){}
        }
		else {
			try {
				int gatoi=Integer.valueOf(id);
				// A negative numeric id returns the current time in whole seconds since the Unix
				// epoch as text. For example, "-1" gives the current Unix time.
				if (gatoi<0) //controltouch vars
				{
					ret=Long.valueOf(System.currentTimeMillis()/1000).toString();
				}
				else
				{
					// A slot past 999 throws here and the empty catch leaves ret as "".
					statusinfo vdata=statusInfo.get(gatoi);
					ret=vdata.getValue();
				}
			}
			catch (Exception e)
			{

			}
		}

		// The three checks are independent ifs. An object of none of these types receives nothing,
		// and one matching several types is called once per type.
		if (callBackCell instanceof BaseCell)
        {
			BaseCell bs=(BaseCell)callBackCell;
			bs.setValue(ret,"",notusedyet);
		}
		if (callBackCell instanceof PageComponent)
		{
			PageComponent pc=(PageComponent)callBackCell;
			pc.setValue(ret, "", notusedyet);
		}
        if (callBackCell instanceof PagePhotoController)
        {
            PagePhotoController pc=(PagePhotoController)callBackCell;
            pc.processStatus(id,ret);
        }
	}

	/**
	 * Sets the slot's read type before its value. Type 1 makes the slot visible to getDemoI and
	 * type 2 to getDemoF. Out-of-range ids are ignored.
	 */
	public void initDemoValue(int id, String value,int type)
	{
		try {
			statusinfo si=statusInfo.get(id);
			if (si!=null) {
				si.t=(short) type;
				si.setValue(value);
			}
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Changes only the value and keeps whatever type the slot already has, so numeric reads of a
	 * slot never passed to initDemoValue depend on that type.
	 */
	public void setDemoValue(int id, String value)
	{
		try {
			statusinfo si=statusInfo.get(id);
			if (si!=null) {
				si.setValue(value);
			}
		}
		catch (Exception e)
		{

		}
	}
	
	public String BOOLTONNS(boolean in)
	{
		if (in) return "1"; else return "0";
	}

	/**
	 * Gives "50" for true, so a switch write can mirror itself into a level slot at half level.
	 */
	public String BOOLTONNSD(boolean in)
	{
		if (in) return "50"; else return "0";
	}
	
	/**
	 * Parses the value once as an integer, then routes by id. rtc and VOLUMESET ids return at
	 * once. Every other id falls through a chain of independent checks, so one id may update
	 * several slots, and finally the calling BaseCell is refreshed.
	 */
	public void setDemoValueForGroup(String value,String id, String target,Object currentContext)
	{
        int ival=0;
        // Values that are not plain integers, such as "21.5" or "", leave ival at 0, so every
        // ival>0 test below treats them as off.
        try  { ival=Integer.valueOf(value); } catch (Exception e){;}
        if (id.startsWith("rtc"))
        {
            // The part after "rtc" must hold three comma-separated integers. The first is skipped,
            // the second is the action and the third its argument: "rtc1,4,1" raises the setpoint
            // by 0.5. Fewer integers make Scanner throw out of this method.
            String param=id.substring(3);
            int action=0;
            int argument=0;
            Scanner sc = new Scanner(param);
            sc.useDelimiter(",");
            sc.nextInt();
            action=sc.nextInt();
            argument=sc.nextInt();
            if (action==1) rtc_status=8;
            if (action==2) rtc_status=12;
            if (action==3) rtc_status=11;
            if (action==4)
            {
                // The step is applied before clamping: from 25.0, argument 1 gives 25.5, which is
                // clamped back to 25.0. From 17.0, any other argument gives 16.5, which becomes
                // 17.0.
                if (argument==1) rtc_setpoint=rtc_setpoint+0.5f; else rtc_setpoint=rtc_setpoint-0.5f;
                if (rtc_setpoint<17.0f) rtc_setpoint=17.0f;
                if (rtc_setpoint>25.0f) rtc_setpoint=25.0f;
                rtc_status=11;
            }
            if (action==5)
            {
                if (argument==1) rtc_fahrenheit=1; else rtc_fahrenheit=0;
            }
            if (action==6)
            {
                if (argument==1) rtc_heatcool=1; else rtc_heatcool=-1;
            }
            if (action==7)
            {
                // Wraps at both ends: 5 plus one becomes 6 and then -1, and -1 minus one becomes
                // -2 and then 5.
                if (argument==1) rtc_fanspeed++; else rtc_fanspeed--;
                if (rtc_fanspeed<-1) rtc_fanspeed=5;
                if (rtc_fanspeed>5) rtc_fanspeed=-1;
            }
            // Returning here skips the exact-match table and the BaseCell refresh at the end.
            return;
        }
        else
        if (id.contains("VOLUMESET"))
        {
            setDemoValue(99,value);
            return;
        }
        else
        if (id.contains("131"))
        {
            String idd=id.substring(6);
            try {
                int gadd=Integer.valueOf(idd);
                gadd=800+gadd;
                statusinfo vdata=statusInfo.get(gadd);
                vdata.setValue(value);
                // Writing slot 800 drives slot 803. A positive value lifts 803 to "100" only when
                // it reads below 5, while zero or non-integer text clears 803.
                if (gadd==800)
                {
                    if (ival>0)
                    {
                        int cval=getDemoI(803);
                        if (cval<5) setDemoValue(803,"100");
                    }
                    else
                        setDemoValue(803,"0");
                }
                // Slot 804 sets slot 812 to "3", and any slot above 804 sets it to "1".
                if (gadd==804)
                {
                    getDemoI(812);
                    setDemoValue(812,"3");
                }
                if (gadd>804)
                {
                    getDemoI(812);
                    setDemoValue(812,"1");
                }

                // The else binds to the inner if, so for slots 803 to 807 a positive value turns
                // 800 on and slots 805 to 807 also set 803 to "100". A zero value changes 800 only
                // when the slot is 803.
                if (gadd>802 && gadd<808)
                    if (ival>0)
                    {
                        setDemoValue(800,"1");
                        if (gadd>804) setDemoValue(803,"100");
                    }
                    else
                        if (gadd==803) setDemoValue(800,"0");
            }
            catch (Exception e){}
        }


        // The checks below are plain ifs rather than else-ifs, so every matching block runs.
        // "5/0/2" writes slots 134 and 86, and "4/0/10" writes slot 10 and then the all on/off
        // block.
        if (  id.contentEquals("4/4/63") )
        {
                setDemoValue(390,value);
        }
        if (  id.contentEquals("4/4/62") )
        {
                setDemoValue(389,value);
        }
        if (  id.contentEquals("4/4/61") )
        {
                setDemoValue(388,value);
        }
        if (  id.contentEquals("4/4/60") )
        {
                setDemoValue(379,value);
        }
        if (  id.contentEquals("131/1/3") )
        {
                setDemoValue(439,value);
        }
        if (  id.contentEquals("31/1/3") )
        {
                setDemoValue(439,value);
        }
        if (  id.contentEquals("5/0/2") )
        {
                setDemoValue(134,value);
        }
        if (  id.contentEquals("5/0/9") )
        {
                setDemoValue(136,value);
        }
        if (  id.contentEquals("4/4/81") )
        {
                setDemoValue(69,value);
        }
        if (  id.contentEquals("4/4/82") )
        {
                setDemoValue(3,value);
        }
        if (  id.contentEquals("4/4/83") )
        {
                setDemoValue(2,value);
        }
        if (  id.contentEquals("4/4/84") )
        {
                setDemoValue(4,value);
        }
        // Each of these pairs stores the switch value and mirrors it into a level slot. For
        // example, value "1" on "4/3/6" sets slot 26 to "1" and slot 390 to "50", while "0" sets
        // 390 to "0".
        if (  id.contentEquals("4/3/6") )
        {
                setDemoValue(26,value);
                setDemoValue(390,BOOLTONNSD(ival>0));
        }
        if (  id.contentEquals("4/3/4") )
        {
                setDemoValue(24,value);
                setDemoValue(389,BOOLTONNSD(ival>0));
        }
        if (  id.contentEquals("4/3/2") )
        {
                setDemoValue(22,value);
                setDemoValue(388,BOOLTONNSD(ival>0));
        }
        if (  id.contentEquals("4/3/0") )
        {
                setDemoValue(20,value);
                setDemoValue(379,BOOLTONNSD(ival>0));
        }
        if (  id.contentEquals("4/0/4") )
        {
                setDemoValue(7,value);
                setDemoValue(439,BOOLTONNSD(ival>0));
        }
        if (  id.contentEquals("5/0/4") )
        {
                setDemoValue(328,value);
                setDemoValue(134,BOOLTONNSD(ival>0));
        }
        if (  id.contentEquals("5/0/7") )
        {
                setDemoValue(331,value);
                setDemoValue(136,BOOLTONNSD(ival>0));
        }

        if (  id.contentEquals("4/0/10") )
        {
                setDemoValue(10,value);
        }
        if (  id.contentEquals("4/0/5") )
        {
                setDemoValue(8,value);
        }
        if (  id.contentEquals("4/6/2") )
        {
                setDemoValue(78,value);
        }
        if (  id.contentEquals("4/5/6") )
        {
                setDemoValue(47,value);
        }
        if (  id.contentEquals("4/5/2") )
        {
                setDemoValue(43,value);
        }        		 
        if (  id.contentEquals("4/5/31") )
        {
                setDemoValue(68,value);
        }
        if (  id.contentEquals("4/5/8") )
        {
                setDemoValue(49,value);
        }
        if (  id.contentEquals("4/3/8") )
        {
                setDemoValue(27,value);
        }
        if (  id.contentEquals("4/3/10") )
        {
                setDemoValue(29,value);
        }
        if (  id.contentEquals("15/0/16") )
        {
                setDemoValue(423,value);
        }
        if (  id.contentEquals("5/0/22") )
        {
                setDemoValue(337,value);
        }
        if (  id.contentEquals("5/5/5") )
        {
                setDemoValue(364,value);
        }
        if (  id.contentEquals("5/0/5") )
        {
                setDemoValue(329,value);
        }
        if (  id.contentEquals("5/3/0") )
        {
                setDemoValue(352,value);
        }
        if (  id.contentEquals("5/3/13") )
        {
                setDemoValue(357,value);
        }
        if (  id.contentEquals("5/3/16") )
        {
                setDemoValue(359,value);
        }
        if (  id.contentEquals("5/3/18") )
        {
                setDemoValue(369,value);
        }
        if (  id.contentEquals("5/0/1") )
        {
                setDemoValue(85,value);
        }
        if (  id.contentEquals("5/0/2") )
        {
                setDemoValue(86,value);
        }
        if (  id.contentEquals("5/0/3") )
        {
                setDemoValue(87,value);
        }	

        if (  id.contentEquals("6/6/1") )
        {
                setDemoValue(661,value);
        }

        if (  id.contentEquals("6/6/1") )
        {
                setDemoValue(665,value);
        }

        if (  id.contentEquals("6/6/1") )
        {
                setDemoValue(666,value);
        }

        if (  id.contentEquals("6/6/2") )
        {
                setDemoValue(662,value);
        }

        if (  id.contentEquals("6/6/3") )
        {
                setDemoValue(663,value);
        }

        if (  id.contentEquals("6/6/3") )
        {
                setDemoValue(667,value);
        }

        if (  id.contentEquals("6/6/3") )
        {
                setDemoValue(668,value);
        }

        if (  id.contentEquals("6/6/4") )
        {
                setDemoValue(664,value);
        }


        if (  id.contentEquals("6/6/5") )
        {
                setDemoValue(665,value);
        }

        if (  id.contentEquals("6/6/6") )
        {
                setDemoValue(666,value);
        }

        if (  id.contentEquals("6/6/7") )
        {
                setDemoValue(667,value);
        }

        if (  id.contentEquals("6/6/8") )
        {
                setDemoValue(668,value);
        }


        if (  id.contentEquals("9/0/8") )
        {
                setDemoValue(455,value);
        }
        if (  id.contentEquals("6/0/2") )
        {
                setDemoValue(162,value);
        }
        if (  id.contentEquals("2/1/2") )
        {
                setDemoValue(151,value);
        }
        if (  id.contentEquals("7/0/2") )
        {
                setDemoValue(171,value);
        }
        if (  id.contentEquals("7/4/2") )
        {
                setDemoValue(184,value);
        }
        if (  id.contentEquals("15/3/0") )
        {
                setDemoValue(470,value);
        }

        if (  id.contentEquals("3/3/1") )
        {
                setDemoValue(331,value);
        }

        // Stores the selection in slot 456 and sets slot 455 to "21.0", "19.0" or "16.0" for ival
        // 1, 2 or 3. Other values leave 455 as it was.
        if (  id.contentEquals("1/0/33") )
        {
                setDemoValue(456,value);
                if (ival==1) setDemoValue(455,"21.0");
                else       
	                if (ival==2) setDemoValue(455,"19.0");
	                else       
	                	if (ival==3) setDemoValue(455,"16.0");
        }

        // all on / all off
        if (  id.contentEquals("4/0/10") )
        {
            if (ival>0)
            {
                setDemoValue(390,"80");
                setDemoValue(389,"80");
                setDemoValue(388,"80");
                setDemoValue(379,"80");
                setDemoValue(439,"80");

                setDemoValue(27,"1");
                setDemoValue(29,"1");
                setDemoValue(423,"1");
                setDemoValue(337,"1");
                setDemoValue(364,"1");

                setDemoValue(26,"1");
                setDemoValue(24,"1");
                setDemoValue(22,"1");
                setDemoValue(20,"1");
                setDemoValue(7,"1");
            }
            else
            {
                setDemoValue(390,"0");
                setDemoValue(389,"0");
                setDemoValue(388,"0");
                setDemoValue(379,"0");
                setDemoValue(439,"0");

                setDemoValue(27,"0");
                setDemoValue(29,"0");
                setDemoValue(423,"0");
                setDemoValue(337,"0");
                setDemoValue(364,"0");

                setDemoValue(26,"0");
                setDemoValue(24,"0");
                setDemoValue(22,"0");
                setDemoValue(20,"0");
                setDemoValue(7,"0");

                setDemoValue(800,"0");
                setDemoValue(803,"0");
                setDemoValue(812,"0");
            }
        }
        // Does the same for the second group of slots: levels go to "80" or "0" and switches to
        // "1" or "0".
        if (  id.contentEquals("4/0/5") )
        {
                if (ival>0)
                {
                    setDemoValue(134,"80");
                    setDemoValue(136,"80");

                    setDemoValue(328,"1");
                    setDemoValue(331,"1");
                    setDemoValue(329,"1");
                    setDemoValue(352,"1");
                    setDemoValue(357,"1");
                    setDemoValue(359,"1");
                }
                else
                {
                    setDemoValue(134,"0");
                    setDemoValue(136,"0");

                    setDemoValue(328,"0");
                    setDemoValue(331,"0");
                    setDemoValue(329,"0");
                    setDemoValue(352,"0");
                    setDemoValue(357,"0");
                    setDemoValue(359,"0");
                }
        }

        // Clears every level and switch slot the two groups above use, plus 10, 8, the 78 and 4x
        // slots, and 800, 803 and 812, whatever the value.
        if (  id.contentEquals("14/0/2") )
        {
                setDemoValue(390,"0");
                setDemoValue(389,"0");
                setDemoValue(388,"0");
                setDemoValue(379,"0");
                setDemoValue(439,"0");

                setDemoValue(27,"0");
                setDemoValue(29,"0");
                setDemoValue(423,"0");
                setDemoValue(337,"0");
                setDemoValue(364,"0");

                setDemoValue(26,"0");
                setDemoValue(24,"0");
                setDemoValue(22,"0");
                setDemoValue(20,"0");
                setDemoValue(7,"0");

                setDemoValue(134,"0");
                setDemoValue(136,"0");

                setDemoValue(328,"0");
                setDemoValue(331,"0");
                setDemoValue(329,"0");
                setDemoValue(352,"0");
                setDemoValue(357,"0");
                setDemoValue(359,"0");

                setDemoValue(10,"0");
                setDemoValue(8,"0");

                setDemoValue(78,"0");
                setDemoValue(43,"0");
                setDemoValue(68,"0");
                setDemoValue(49,"0");
                setDemoValue(47,"0");

                setDemoValue(800,"0");
                setDemoValue(803,"0");
                setDemoValue(812,"0");
        }


        // This id is handled in two separate blocks: ival 2 here clears the slots and sets the 66x
        // slots to "1", and ival 1 in the block further down sets fixed levels. Any other ival
        // changes nothing.
        if (  id.contentEquals("15/7/255") )
        {
            if (ival==2)
            {
                setDemoValue(390,"0");
                setDemoValue(389,"0");
                setDemoValue(388,"0");
                setDemoValue(379,"0");
                setDemoValue(439,"0");

                setDemoValue(27,"0");
                setDemoValue(29,"0");
                setDemoValue(423,"0");
                setDemoValue(337,"0");
                setDemoValue(364,"0");

                setDemoValue(26,"0");
                setDemoValue(24,"0");
                setDemoValue(22,"0");
                setDemoValue(20,"0");
                setDemoValue(7,"0");

                setDemoValue(134,"0");
                setDemoValue(136,"0");

                setDemoValue(328,"0");
                setDemoValue(331,"0");
                setDemoValue(329,"0");
                setDemoValue(352,"0");
                setDemoValue(357,"0");
                setDemoValue(359,"0");

                setDemoValue(10,"0");
                setDemoValue(8,"0");

                setDemoValue(78,"0");
                setDemoValue(43,"0");
                setDemoValue(68,"0");
                setDemoValue(49,"0");
                setDemoValue(47,"0");

                setDemoValue(665,"1");
                setDemoValue(666,"1");
                setDemoValue(662,"1");
                setDemoValue(663,"1");
                setDemoValue(667,"1");
                setDemoValue(668,"1");
                setDemoValue(664,"1");
            }
        }
        // Only ival 0 acts: it sets fixed levels on 134 and 136, switches 328 and 331 on and
        // clears the 66x slots.
        if (  id.contentEquals("14/0/6") )
        {
            if (ival==0)
            {
                setDemoValue(134,"50");
                setDemoValue(136,"30");

                setDemoValue(328,"1");
                setDemoValue(331,"1");

                setDemoValue(665,"0");
                setDemoValue(666,"0");
                setDemoValue(662,"0");
                setDemoValue(663,"0");
                setDemoValue(667,"0");
                setDemoValue(668,"0");
                setDemoValue(664,"0");
            }
        }

        // Applies a preset chosen by ival: 0 sets the first room group, while 10, 11 and 12 each
        // set 439, 423, 337, 364 and the 80x slots to fixed levels. Other values do nothing.
        if (  id.contentEquals("14/0/5") )
        {
            if (ival==0)
            {
                setDemoValue(27,"1");
                setDemoValue(29,"1");
                setDemoValue(390,"80");
                setDemoValue(26,"1");
                setDemoValue(389,"80");
                setDemoValue(24,"1");
                setDemoValue(388,"30");
                setDemoValue(22,"1");
                setDemoValue(379,"30");
                setDemoValue(20,"1");
            }
            if (ival==10)
            {
                setDemoValue(439,"80");
                setDemoValue(7,"1");
                setDemoValue(423,"1");
                setDemoValue(337,"0");
                setDemoValue(364,"0");
                setDemoValue(800,"1");
                setDemoValue(804,"50");
                setDemoValue(803,"100");
                setDemoValue(812,"3");
            }
            if (ival==11)
            {
                setDemoValue(439,"100");
                setDemoValue(7,"1");
                setDemoValue(423,"1");
                setDemoValue(337,"1");
                setDemoValue(364,"1");
                setDemoValue(800,"1");
                setDemoValue(804,"0");
                setDemoValue(803,"100");
                setDemoValue(812,"3");
            }
            if (ival==12)
            {
                setDemoValue(439,"30");
                setDemoValue(7,"1");
                setDemoValue(423,"0");
                setDemoValue(337,"0");
                setDemoValue(364,"0");
                setDemoValue(800,"1");
                setDemoValue(804,"100");
                setDemoValue(803,"40");
                setDemoValue(812,"3");
            }
        }
        if (  id.contentEquals("14/0/7") )
        {
            if (ival==0)
            {
                setDemoValue(27,"0");
                setDemoValue(29,"0");
                setDemoValue(390,"0");
                setDemoValue(26,"0");
                setDemoValue(389,"0");
                setDemoValue(24,"0");
                setDemoValue(388,"0");
                setDemoValue(22,"0");
                setDemoValue(379,"0");
                setDemoValue(20,"0");
            }
        }
        if (  id.contentEquals("15/7/255") )
        {
            if (ival==1)
            {
                setDemoValue(27,"0");
                setDemoValue(29,"0");
                setDemoValue(390,"40");
                setDemoValue(26,"1");
                setDemoValue(389,"40");
                setDemoValue(24,"1");
                setDemoValue(388,"50");
                setDemoValue(22,"1");
                setDemoValue(379,"50");
                setDemoValue(20,"1");
            }
        }


        // Stores the value in slot 78 and maps "0" to "5" to a fixed text in slot 67. Any other
        // text leaves 67 unchanged.
        if (  id.contentEquals("4/0/3") ) //thermostat status
        {
                setDemoValue(78,value);
                if (value.contentEquals("0")) setDemoValue(67,"19.0");
                if (value.contentEquals("1")) setDemoValue(67,"21.0");
                if (value.contentEquals("2")) setDemoValue(67,"18.0");
                if (value.contentEquals("3")) setDemoValue(67,"17.0");
                if (value.contentEquals("4")) setDemoValue(67,"12.0");
                if (value.contentEquals("5")) setDemoValue(67,"16.0");
        }

        if (  id.contentEquals("4/0/2") ) //thermostat temp in
        {
                setDemoValue(67,value);
        }

        //refresh here
        if (currentContext!=null)
        {
                if (currentContext instanceof BaseCell)
                {
                        BaseCell bs=(BaseCell)currentContext;
                        bs.minIndicatorCount();
                }
        }

	}
    /**
     * Reads a bundled statistics resource chosen by group id, prepends a generated header, parses
     * the result with StatisticsXMLHandler and hands its fields to the handler object. Any
     * failure, including a handler that is not an XMLStatistics, ends silently with nothing
     * delivered.
     */
    public void getStats(int groupID, Object Handler,int unklar)
    {
            // getTime()/1000/86400 is truncated to whole days and multiplied back, giving the
            // start of the current UTC day in seconds. 25200 seconds (7*60*60) is added and the
            // fixed constant subtracted, so the value changes once per day.
            String INS="<statgroup>\n<id>"+groupID+"</id>\n<vid>566</vid>\n<vtype>2</vtype>\n<type>10</type>\n<timedif>"+(((new Date().getTime()/1000/(86400) )*(86400))+(7*60*60)-1368156600)+"</timedif>\n";
            String de="";
            // Groups 89, 93, 94 and 95 pick resources 2 to 5, and every other id uses the first
            // one.
            int theid=R.raw.demostats1;
            if (groupID==89) theid=R.raw.demostats2;
            if (groupID==93) theid=R.raw.demostats3;
            if (groupID==94) theid=R.raw.demostats4;
            if (groupID==95) theid=R.raw.demostats5;
            try {
                    InputStream rawResource = null;
                    rawResource=pa.getResources().openRawResource(theid);
                    try {
                    int size = 0;
                    size = rawResource.available();
                    byte[] buffer = new byte[size];
                    while(rawResource.read(buffer) !=-1);
                    de=INS+new String(buffer,"UTF-8");
                    } finally { rawResource.close(); }

                    // Get a SAXParser from the SAXPArserFactory
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp;
                    sp = spf.newSAXParser();

                    // Get the XMLReader of the SAXParser we created
                    XMLReader xr=sp.getXMLReader();

                    // Create a new ContentHandler and apply it to the XML-Reader
                    StatisticsXMLHandler myXMLHandler=new StatisticsXMLHandler(pa);

                    xr.setContentHandler(myXMLHandler);

                    // The header and the resource text are parsed as one string, so the header's
                    // tags come before the resource content in the document order the handler
                    // sees.
                    StringReader gg=new StringReader(de);

                    xr.parse(new InputSource(gg));
                    // The cast comes before the null check, so a null handler skips the callback,
                    // while an object of another type throws and is caught below.
                    XMLStatistics handl=(XMLStatistics)Handler;
                    if (handl!=null)
                        handl.statsLoaded(myXMLHandler.items,myXMLHandler.valuetype,myXMLHandler.valueid,myXMLHandler.stattype,myXMLHandler.statid,myXMLHandler.totmin1,myXMLHandler.totmax1,myXMLHandler.totmin2,myXMLHandler.totmax2);

            } catch (Exception e) {
                    ;
            }
    }
	/**
	 * Returns the text between the first opening and closing tag and leaves restdata just after
	 * the closing tag. From "<nr>2</nr><name>x</name>", the start is 0 and the stop 6, so it
	 * returns substring(4,6) "2" and restdata begins at 11 with "<name>". If either tag is
	 * missing, it returns "" and restdata is the whole input.
	 */
	private String xmlGetValue(String token, String from)
	{
	   	int nstareindex = from.indexOf("<"+token+">");
	 	int nstopindex=from.indexOf("</"+token+">");
	 	int tokenlen=token.length();
	 	String dd="";
	 	
	 	if (nstareindex>=0 && nstopindex>=0)
	 		{
	 			dd=from.substring(nstareindex+tokenlen+2,nstopindex);
	 			restdata=from.substring(nstopindex+tokenlen+3);
	 		}
	 		else
	 			restdata=from;
        return dd;		
	}
	
	/**
	 * Cursor shared by xmlGetValue and saveSchedule. Each lookup there searches only the text
	 * after the previous tag.
	 */
	private String restdata;
	
	/**
	 * Parses the bundled profile XML into a page tree, picks the start page, attaches pages that
	 * no subpage links to under a hidden parent, stores the result on the activity and writes it
	 * to external storage. It returns 0 on success, -101 when there are no pages, -103 when the
	 * start page is out of range and -102 on any exception.
	 */
	public int parseDemoXML()
    {
		  int retme=0;
		  PageComponent basePage=null;
          try {
                XMLReader xr;

                  SAXParserFactory spf = SAXParserFactory.newInstance();
                  SAXParser sp;
                  sp = spf.newSAXParser();
                  xr=sp.getXMLReader();

                  ProfileXMLHandler myXMLHandler=new ProfileXMLHandler();
                  myXMLHandler.context=this.pa;

                    xr.setContentHandler(myXMLHandler);
                    Reader reader;
                    InputStream iS;
                    String demoFileName="demo2";
                    // getIdentifier looks up the raw resource by name at run time and returns 0 if
                    // none exists, so openRawResource then throws and the method returns -102.
                    int resFileNumber=pa.getResources().getIdentifier(demoFileName , "raw" ,pa.getPackageName());
                    iS=pa.getResources().openRawResource(resFileNumber);
                    reader=new InputStreamReader(iS,"UTF-8");
                    xr.parse(new InputSource(reader));
                    reader.close();
                  Log.d("xwl-demo","Parse complete");

                    ArrayList<PageComponent> AA=myXMLHandler.pages;
                    ArrayList<PageComponent> totalpages=new ArrayList<PageComponent>(0);

                    // Collects top-level pages that no subpage entry links to, so they stay
                    // reachable from the start page.
                    PageComponent hiddenParent=new PageComponent(pa,"hiddenpages");

                    ArrayList<LocalImage> LL=myXMLHandler.localImages;
                     localImages=LL;

                    // First pass: one new component per top-level page, copying the listed fields,
                    // so the second pass can link subpages by position before any children are
                    // added.
                    for(int i=0;i<AA.size();i++)
                    {
                          PageComponent CUR_PAGE=AA.get(i);
                          PageComponent PC=new PageComponent(pa,CUR_PAGE.type);
                          PC.name=CUR_PAGE.name;
                          PC.sendgroup=CUR_PAGE.sendgroup;
                          PC.value=CUR_PAGE.value;
                          PC.statusgroup=CUR_PAGE.statusgroup;
                          PC.value=CUR_PAGE.value;
                          PC.extra=CUR_PAGE.extra;
                          PC.rawextra=CUR_PAGE.rawextra;
                          PC.iex=CUR_PAGE.iex;
                          totalpages.add(PC);
                          CUR_PAGE.bfound=false;
                    }
                    // Second pass: each child of a top-level page becomes a new section, and each
                    // grandchild is either copied or replaced by a link to an existing page.
                    for(int i=0;i<AA.size();i++)
                    {
                        PageComponent LAYER0OBJECT=AA.get(i);
                        PageComponent PC=totalpages.get(i);
                        //LAYER1
                        for(int k=0;k<LAYER0OBJECT.childeren.size();k++)
                        {
                              PageComponent LAYER1OBJECT=LAYER0OBJECT.childeren.get(k);
                              PageComponent NEWLAYER=new PageComponent(pa,"section");
                              NEWLAYER.name=LAYER1OBJECT.name;
                              NEWLAYER.sendgroup=LAYER1OBJECT.sendgroup;
                  //ok layer 2
                                for(int l=0;l<LAYER1OBJECT.childeren.size();l++)
                                {
                                    PageComponent LAYER2OBJECT=LAYER1OBJECT.childeren.get(l);
                                    // On pages whose iex is 1, subpage entries are copied as
                                    // ordinary components instead of being linked.
                                    if ((LAYER2OBJECT.type.equals("subpage")) && (PC.iex!=1))
                                    {
                                        // link to an existing page instead of copying it
                                        int nID=Integer.parseInt(LAYER2OBJECT.value);
                                        if (AA.size()>=nID)
                                        {
                                              PageComponent B=totalpages.get(nID-1);
                                              NEWLAYER.addChildComponent(B);
                                              B.bfound=true;
                                        }
                                    }
                                    else
                                    {
                                      PageComponent COMP2=new PageComponent(pa,LAYER2OBJECT.type);
                                      COMP2.name=LAYER2OBJECT.name;
                                      COMP2.sendgroup=LAYER2OBJECT.sendgroup;
                                      COMP2.statusgroup=LAYER2OBJECT.statusgroup;
                                      COMP2.value=LAYER2OBJECT.value;
                                      COMP2.extra=LAYER2OBJECT.extra;
                                      COMP2.rawextra=LAYER2OBJECT.rawextra;
                                      COMP2.iex=LAYER2OBJECT.iex;
                                      NEWLAYER.addChildComponent(COMP2);
                                    }
                                }
                                PC.addChildComponent(NEWLAYER);
                            }
                        }
                    
                     
            	        if (totalpages.size()<1)
                    	{
                    		basePage=null;
                            retme= -101;    //parse failed
                    	}
            	        else
            	        {
                    		for(int i=0;i<totalpages.size();i++)
                    		{
                    			PageComponent fv=totalpages.get(i);
                    			if (fv.bfound==false) hiddenParent.childeren.add(fv);
                    		}
                    		// xmlstartpage is 1-based. A value past the page count gives -103, and
                    		// a value of 0 or below makes get throw, which gives -102.
                    		if ((myXMLHandler.xmlstartpage-1)<totalpages.size())
                    		{
                    			basePage=(PageComponent)totalpages.get(myXMLHandler.xmlstartpage-1);
                    			basePage.childeren.add(hiddenParent);
                                basePage.getHiddenParent();
                    			retme=0; //all okay
                    		}
                    		else
                    		{
                    			basePage=null;
                    			retme=-103;
                    		}
                    	}
          } 
          catch (Exception e) 
          {
              	   Log.d("*****", "parse DEMO XML Pasing Exception = " + e);
              	   retme=-102;
          }                     
          // The activity keeps the base page only when the parse succeeded.
          if (basePage!=null) pa.saveBase=basePage;
          if (basePage!=null)
	          try {
	  			/* sdcard Path*/
	  			  ActivityCompat.requestPermissions(pa,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 115);
	  			  // The file is written to the root of external storage. Any failure here is only
	  			  // logged and does not change the return code.
	  			  File newFile = new File(Environment.getExternalStorageDirectory(), "demoXCT.components.objects");
	  			  Log.d("xwl-demo","Environment.getExternalStorageDirectory(): "+Environment.getExternalStorageDirectory());
	  			  Log.d("xwl-demo","gebruik adb pull /sdcard/demoXCT.components.objects om de file te kopieren.");

	  			       FileOutputStream fileOut = new FileOutputStream(newFile);
	  			       ObjectOutputStream outStream = new ObjectOutputStream(fileOut);
	  			       basePage.unTagAll(0,8);
                         if (basePage!=null)
                         {
	  	                // The base page object is written first, and writeChilderen then writes
	  	                // its children to the same stream.
	  	                outStream.writeObject(basePage);
	  	                basePage.writeChilderen(outStream,pa);
                          basePage.unTagAll(0,8);
                         }
	  	                outStream.close();
	  	                fileOut.close();
	  				} catch (Exception e) {
	  					Log.d("*****", "Save error " + e.getLocalizedMessage());
	  				}
          return retme;
    }
	
    /**
     * Images collected by the profile parser. Null until parseDemoXML has run past the parse step.
     */
    public ArrayList<LocalImage> localImages;

    // expects the scenario <id> followed by <id>/<ivalue> pairs, one per component
    public void saveScenario(String rawString, Object callBackObject)
    {
     // An unknown scenario id returns without changes. Otherwise every part is first disabled, so
     // only parts named in the text with a value of 0 or more end up enabled. A malformed entry
     // stops the loop and leaves earlier parts updated and later ones disabled.
     try {
           
           // The first <id> is the scenario id. The remaining text after its closing tag holds the
           // component entries.
           int nstareID=rawString.indexOf("<id>");
           nstareID+=4;
           int nstopID=rawString.indexOf("</id>");
       	   int scID=Integer.valueOf(rawString.substring(nstareID, nstopID));                     

       	   String localRest=rawString.substring(nstopID+5);

       	   
       	   sceneinfo Cure=null;
        	for(int i=0;i<scenes.size();i++)
        	{
        		sceneinfo tci=scenes.get(i);
        		if (tci!=null && tci.sid==scID) Cure=tci;
        	}
            
        	
        	if (Cure==null) return;
        	
        for (int i=0;i<Cure.parts.length;i++)
       	   {
       		   Cure.parts[i].enabled=0;
       	   }
        	
        int nstareindex,nstopindex;
        
       	   nstareindex = localRest.indexOf("<id>");
       	   nstopindex = localRest.indexOf("</id>");
       	   

       	   // The loop ends when the remaining text holds no further id tag.
       	   while (nstareindex>=0 && nstopindex>=0)
       	   {
       		   nstareindex+=4;
       		   int comp=Integer.valueOf(localRest.substring(nstareindex,nstopindex));
       		   int ivalue=-1;
                  // The value is searched in the remaining text, so it is the first <ivalue> after
                  // the current component id. For "<id>3</id><ivalue>1</ivalue>", part 3 gets ival
                  // 1 and is enabled.
                  nstareindex = localRest.indexOf("<ivalue>");
             	  nstopindex = localRest.indexOf("</ivalue>");
             	  if (nstareindex>0 && nstopindex>0)
             	   {
             		  nstareindex+=8;
             		  ivalue=Integer.valueOf(localRest.substring(nstareindex,nstopindex));
             	   }
             	  
             	  
                   // A negative or missing value leaves the part disabled, because all parts were
                   // cleared before the loop.
                   if (ivalue>=0)
                   {
                   	   for (int i=0;i<Cure.parts.length;i++)
                   	   {
                   		   if (Cure.parts[i].sid==comp)
                   		      { 
                   					Cure.parts[i].ival=ivalue;
                   					Cure.parts[i].enabled=1;
                   					}
                   	   }
                   }
  
                 // 9 is the length of "</ivalue>", so the next search starts right after the value
                 // just read.
                 nstopindex+=9;
                 localRest=localRest.substring(nstopindex);
                 nstareindex = localRest.indexOf("<id>");
                 nstopindex = localRest.indexOf("</id>");
       	   }
       	   
         
} catch (Exception e)
{
}
         
    };
    
    /**
     * Updates the schedule whose sid equals the <nr> value, or builds a new one when none matches.
     * The fields must appear in the order they are read, because each lookup searches only after
     * the previous tag. A missing or non-numeric field throws and stops the update; a new schedule
     * is appended only once every field has parsed.
     */
    public void saveSchedule(Object callBackObject,String data)
    {
          try {
              String localRest;

                       // The nr is the list position assigned by the last schedule load, since
                       // returnSchedules rewrites each sid to its index.
                       int scID=Integer.valueOf(xmlGetValue("nr", data ));
                       localRest=restdata;
                      scheduleinfo Cure=null;
                        int schedindex=-1;
                        int insertme=0;
                      for(int i=0;i<schedules.size();i++)
                      {
                        scheduleinfo tci=schedules.get(i);
                        if (tci.sid==scID)
                        {
                              Cure=tci;
                              schedindex=i;
                        }
                      }
                      // A "<delete></delete>" tag after the nr removes the matching entry and
                      // nothing else is read.
                      if (localRest.indexOf("<delete></delete>")>=0)
                      {
                     	  schedules.remove(schedindex);
                     	  return;
                      }
                      if (Cure==null) {Cure=new scheduleinfo();insertme=1;}

                      Cure.sid=scID;

                      Cure.name=xmlGetValue("name", localRest );
                      // "<enabledComponent>" does not match inside "<enabledComponentOptions>"
                      // because the search includes the closing ">", so the two fields stay apart.
                      Cure.enabled=Integer.valueOf(xmlGetValue("enabled", restdata ));
                      Cure.enabledComp=Integer.valueOf(xmlGetValue("enabledComponent", restdata ));
                          Cure.enabledCompOpt=Integer.valueOf(xmlGetValue("enabledComponentOptions", restdata ));


                          Cure.year=Integer.valueOf(xmlGetValue("year", restdata ));
                          Cure.month=Integer.valueOf(xmlGetValue("month", restdata ));
                          Cure.day=Integer.valueOf(xmlGetValue("day", restdata ));
                          Cure.wday=Integer.valueOf(xmlGetValue("wday", restdata ));
                          Cure.hour=Integer.valueOf(xmlGetValue("hour", restdata ));
                          Cure.minute=Integer.valueOf(xmlGetValue("minute", restdata ));
                      Cure.sceneID=Integer.valueOf(xmlGetValue("sceneID", restdata ));
                          Cure.compID=Integer.valueOf(xmlGetValue("componentID", restdata ));
                      Cure.ival=Integer.valueOf(xmlGetValue("ivalue", restdata ));
                          Cure.fval=Float.valueOf(xmlGetValue("fvalue", restdata ));
                          Cure.rval=Integer.valueOf(xmlGetValue("rvalue", restdata ));
                          Cure.gval=Integer.valueOf(xmlGetValue("gvalue", restdata ));
                          Cure.bval=Integer.valueOf(xmlGetValue("bvalue", restdata ));

                          // Existing schedules are changed in place as the fields are read, so a
                          // later parse failure leaves them partly updated. New ones are added
                          // only here, at the end of the list.
                          if (insertme==1) schedules.add(Cure);
                      }
              catch (Exception e)
              {
              }
        
    };
 
    

}
