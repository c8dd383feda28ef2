/*
 * Drives one list-based configuration screen whose behaviour is chosen by the integer mtype passed
 * to the constructor. Modes 1, 2 and 3 get fixed rows from createList. The scenario, scheduler,
 * alert-log and picker modes fetch their data from pa.iKNX, or from pa.demoC when demo is
 * non-zero, and rebuild the list in callbacks such as ScenarioLoaded, CommandsLoaded and
 * SchedulerLoaded. Those callbacks can arrive in either order, so partial results wait in the
 * listItemsP fields until a ...CompletelyLoaded method finds what it needs and switches mtype to
 * the editing mode. Edits go back to the device as XML strings built here for scenes and
 * schedules, and live previews go as space-separated lines. Rows are SetupRow objects shown
 * through SetupAdapter, or through ScheduleAdapter when a single schedule is edited in mode 12.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.RightBarButton;
import de.evmevan.controltouch.helperclasses.ScrollLockListView;
import de.evmevan.controltouch.iKNX.AlertMessage;
import de.evmevan.controltouch.iKNX.AlertMessages;
import de.evmevan.controltouch.iKNX.iKNXController;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance changes mode during its life: ScenariosLoaded, ScenarioCompletelyLoaded and
 * SchedulerCompletelyLoaded rewrite mtype (4 to 5, 6 to 7, 10 or 11 to 11), so any later test of
 * mtype sees the editing mode rather than the value the constructor received.
 */
@SuppressLint("InflateParams")
public class SetupController extends CTViewController {
    public RelativeLayout container;
    /**
     * Selects the behaviour of nearly every method. Values tested in this class: 1, 2 and 3 build
     * fixed lists; 4/5 go through getScenarios and ScenariosLoaded; 6/7 load and edit one scene; 8
     * is the searchable picker (88 is mapped to it); 9 shows alerts; 10/11 load and edit
     * schedules; 12 edits one schedule through ScheduleAdapter.
     */
    public int mtype;
    private ScheduleAdapter scheduleAdapter;
    /**
     * Holds this controller so anonymous listeners and Runnables can pass it on; inside them a
     * bare this would mean the inner object instead.
     */
    public Object self;
    /**
     * Index into listItems of the schedule being edited. saveScheduler treats -1 as a new schedule
     * and inserts it; any other value is copied into the existing row.
     */
    public int currentedit;
    /**
     * Session-only live-preview switch, set from the row of type 100 in previewSetupRow; it is the
     * deciding flag when rememberPreview is off.
     */
    public boolean doPreview;
    /**
     * Adapter position of the most recently swiped row, or -1 before any swipe or when
     * getPositionForView could not place the view.
     */
    private int lastItemClicked = -1;
    /**
     * Rows currently shown. Load callbacks replace this reference with a new list instead of
     * filling the old one, so each of them reassigns setupAdapter.items as well.
     */
    private ArrayList<SetupRow> listItems;
    /**
     * Mode 8 only: the full, sorted row set; listItems is rebuilt from it on every filter change,
     * so rows are never lost by filtering.
     */
    private ArrayList<SetupRow> listItemsRAW;
    /**
     * Rows still available to add. In mode 7 these are scene components not yet used plus every
     * command; in mode 11 the synthetic rows plus the loaded actions and commands. addAction and
     * the delete listener move rows between this list and listItems.
     */
    public ArrayList<SetupRow> listItems2;
    public ArrayList<SetupRow> listItems3;
    private SetupAdapter setupAdapter;
    /**
     * The single delete button that is currently visible. hideDelete hides it and clears this
     * field, so at most one row shows a delete button at a time.
     */
    private ImageButton delButton = null;
    /**
     * Besides being an addAction target, parentSC is read by pageTitleClick (its canaddscenes) and
     * by the mode-12 done button, which calls parentSC.saveScheduler.
     */
    public SetupController parentSC = null;
    public ScheduleController parentScC = null;
    public SimulationController parentSimuC = null;
    private PopupWindow popup;
    /**
     * Scene id for modes 6 and 7. 0 means a new scene: the constructor then calls addScenario, and
     * ScenarioAdded later stores the id the device assigned.
     */
    private int sID = 0;
    public EditText searchET;
    public boolean sunenabled = false;
    /**
     * When true, SchedulerCompletelyLoaded leaves out the trailing add-schedule row.
     */
    public boolean addnotallowed = false;
    public boolean objDep = false;
    /**
     * Set by ScenariosLoaded. A child scene editor reads it through parentSC, and pageTitleClick
     * refuses to open the rename popup when it is false.
     */
    public boolean canaddscenes = false;
    public ConfigSetupController parent11 = null;
    /**
     * True only when the constructor receives type 8 itself, not 88. Script rows (types -5 to -8)
     * are then gathered under one synthetic group row.
     */
    boolean scriptsapart = false;
    public ScheduleActionController parentScCA = null;
    public boolean newweeknday = false;
    public int sunsettime = 1800;
    public int sunrisetime = 600;
    /**
     * Current search text, lower-cased only at comparison time in updateListItemsGroupedP; an
     * empty string shows every row.
     */
    public String filtertext = "";

    public pageActivity pa;

    /**
     * Builds the list view, chooses the adapter by mode and starts the asynchronous loads. Modes
     * 4, 6, 9 and 10 leave the list in a placeholder or loading state until a callback rebuilds
     * it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public SetupController(Context c, int type, RelativeLayout layout, Object data) {
        super(c, layout);
        listView = new ScrollLockListView(context);
        self = this;
        isConfigController = true;
        title = context.getResources().getString(R.string.ls_config);
        // The context must be a pageActivity; the cast throws ClassCastException for any other
        // Context.
        pa = (pageActivity) context;
        pa.iKNX.configMenuDisplayed = true;

        mtype = type;
        doPreview = false;
        // scriptsapart is tested before 88 is rewritten to 8, so only an original 8 groups
        // scripts. Swapping these two lines would make 88 group scripts too.
        if (mtype == 8)
            scriptsapart = true;
        if (mtype == 88) mtype = 8;

        // Converts 48 dp, scaled by GSF, to pixels; adding 0.5 makes the int cast round to the
        // nearest pixel. Example: GSF 1.1 and density 1.5 give 52.8 dp, then 79.2 px, then 79.7,
        // stored as 79.
        double px = (48.0f * pa.iKNX.appSettings.GSF);
        Resources r = pa.getResources();
        px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
        px = px + 0.5;
        int barheight = (int) px;

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // In mode 8 the list starts one bar height lower, leaving room for the search frame that
        // is added to view later in this constructor.
        if (mtype == 8) p.topMargin = barheight;
        listView.setLayoutParams(p);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listView.setBackgroundColor(Color.argb(255, 255, 255, 255));
        listView.setCacheColorHint(Color.argb(255, 255, 255, 255));
        listView.setDivider(new ColorDrawable(Color.argb(255, 224, 224, 224)));
        listView.setDividerHeight(1);
        listItems = new ArrayList<SetupRow>();
        listItems2 = null;
        view.addView(listView);
        listView.setBackgroundColor(0xffcac9ce);
        // createList needs mtype, title and listItems to be set already. For modes 4, 6 and 10 it
        // adds only a placeholder row of type 9, which the load callbacks replace.
        createList();

        FrameLayout.LayoutParams ps;
        if (mtype == 8) {
            FrameLayout fl = new FrameLayout(context);
            fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            fl.setBackgroundColor(0xffffffff);

            // yborder is 3 dp and xborder 6 dp, both scaled by GSF and rounded like barheight.
            // With density 2 and GSF 1: bar 96 px, xborder 12, yborder 6, so the field is 84 px
            // high with 12 px side margins.
            px = (3.0f * pa.iKNX.appSettings.GSF);
            r = pa.getResources();
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
            px = px + 0.5;
            int yborder = (int) px;
            px = (6.0f * pa.iKNX.appSettings.GSF);
            r = pa.getResources();
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
            px = px + 0.5;
            int xborder = (int) px;
            searchET = new EditText(context);
            ps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barheight - xborder);
            ps.setMargins(xborder, yborder, xborder, xborder);
            searchET.setLayoutParams(ps);
            searchET.setPadding(xborder, yborder, xborder, yborder);
            searchET.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            searchET.setBackgroundResource(R.drawable.dimvalueedit);
            searchET.setSingleLine(true);
            searchET.setMaxLines(1);
            searchET.setLines(1);
            searchET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            searchET.setHint(R.string.ls_search);
            // Each edit copies the whole text into filtertext and calls updateTable. When the
            // adapter's SType is 8, updateTable flattens listItemsRAW again through the filter.
            searchET.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    filtertext = searchET.getText().toString();
                    updateTable();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}
            });
            fl.addView(searchET);

            view.addView(fl);

            // In mode 8, data must be an ArrayList<SetupRow>. The cast keeps the caller's list
            // object, so the sort and the removals below change that same list.
            listItemsRAW = (ArrayList<SetupRow>) data;

            // Levels are cleared because updateListItemsGroupedP assigns them again from the group
            // nesting on every rebuild.
            for (int i = 0; i < listItemsRAW.size(); i++)
                listItemsRAW.get(i).level = 0;

            // Moves rows of types -5 to -8 out of the top list into the subs of one new row of
            // type 1001. The i-- after remove makes the loop re-read slot i, which now holds the
            // next row; without it, two adjacent script rows would leave the second behind. With
            // no scripts found, the group is not added at all.
            if (scriptsapart) {
                SetupRow szenestree = new SetupRow();
                szenestree.type = 1001;
                szenestree.name = pa.getResources().getString(R.string.ls_scripts);
                szenestree.subs = new ArrayList<>();
                for (int i = 0; i < listItemsRAW.size(); i++) {
                    if (listItemsRAW.get(i).type == -5 || listItemsRAW.get(i).type == -6 || listItemsRAW.get(i).type == -7 || listItemsRAW.get(i).type == -8) {
                        SetupRow sub = listItemsRAW.get(i);
                        szenestree.subs.add(sub);
                        listItemsRAW.remove(i);
                        i--;
                    }
                }
                if (szenestree.subs.size() > 0) listItemsRAW.add(szenestree);
                else szenestree.subs = null;
            }

            // Sort order: types of 1000 and above first, then -99999 groups by name, then -1, then
            // every non-negative type, then the other negatives with -3 before -2 before the rest.
            // Ties fall to ascending type, then to case-insensitive name. Example: groups "b" and
            // "A" with types 5, -2, 1001, -1, 0, -7 sort to 1001, "A", "b", -1, 0, 5, -2, -7.
            Collections.sort(listItemsRAW, new Comparator<SetupRow>() {
                @Override
                public int compare(SetupRow o1, SetupRow o2) {
                    if (o1.type >= 1000 && o2.type < 1000) return -1;
                    if (o1.type < 1000 && o2.type >= 1000) return 1;

                    if (o1.type == -99999 && o2.type == -99999) return o1.name.compareToIgnoreCase(o2.name);
                    if (o1.type == -99999 && o2.type != -99999) return -1;
                    if (o1.type != -99999 && o2.type == -99999) return 1;

                    if (o1.type == -1 && o2.type != -1) return -1;
                    if (o2.type == -1 && o1.type != -1) return 1;

                    if (o1.type < 0 && o2.type >= 0) return 1;
                    if (o2.type < 0 && o1.type >= 0) return -1;

                    if (o1.type == -3 && o2.type != -3) return -1;
                    if (o2.type == -3 && o1.type != -3) return 1;
                    if (o1.type == -2 && o2.type != -2) return -1;
                    if (o2.type == -2 && o1.type != -2) return 1;

                    if (o1.type < o2.type) return -1;
                    if (o2.type < o1.type) return 1;
                    return o1.name.compareToIgnoreCase(o2.name);
                }
            });

            // Fills listItems starting from the rows whose parentid is 0, unfiltered.
            updateListItemsGrouped(0, "");
        }

        // Mode 12 edits one schedule: data is that SetupRow, wrapped by ScheduleAdapter. The
        // check-mark bar button runs doneButtonListener, which hands the row to
        // parentSC.saveScheduler.
        if (mtype == 12) {
            scheduleAdapter = new ScheduleAdapter(c, this, (SetupRow) data);
            scheduleAdapter.container = container;
            scheduleAdapter.fgColor = 0xff093c5b;
            listView.setAdapter(scheduleAdapter);
            scheduleAdapter.notifyDataSetChanged();
            RightBarButton rbb = new RightBarButton();
            rbb.name = "";
            rbb.backgroundDrawable = R.drawable.bjecheck;
            rbb.onClickListener = doneButtonListener;
            rightBarButton = rbb;
        }
        else {
            // Every other mode uses SetupAdapter over the current listItems object; when a
            // callback later swaps listItems, it also assigns the new list to setupAdapter.items.
            setupAdapter = new SetupAdapter(c, this, mtype, R.layout.cell_empty, listItems);
            setupAdapter.container = container;
            setupAdapter.fgColor = 0xff093c5b;
            listView.setAdapter(setupAdapter);
            setupAdapter.notifyDataSetChanged();
        }

        barBgColor = pa.layoutController.styler.barBGColor();
        barFgColor = 0xffffffff;
        backgroundColor = Color.argb(255, 255, 255, 255);

        // A non-zero demo sends the request to pa.demoC instead of the device; the answer arrives
        // in ScenariosLoaded, which turns mode 4 into 5.
        if (mtype == 4){
            if(pa.iKNX.demo!=0){
                pa.demoC.getScenarios(this);
            }else{
                pa.iKNX.getScenarios(this);
            }
        }

        // A null data means a new scene (sID 0). Clearing listItemsP1 to P3 and listItemsP3Set
        // lets CommandsLoaded and ScenarioLoaded tell whether the other half of this load has
        // already arrived.
        if (mtype == 6) {
            SetupRow sr = (SetupRow) data;
            if (sr != null) sID = sr.id;
            else sID = 0;
            listItemsP1 = null;
            listItemsP2 = null;
            listItemsP3 = null;
            listItemsP3Set = false;
            if(pa.iKNX.demo!=0){
                pa.demoC.getScenario(this, sr.id);
                pa.demoC.getCommands(this);
            }else{
                // A new scene is first created on the device; ScenarioAdded then stores its id and
                // asks for the scene and the commands, just as the else branch does for an
                // existing one.
                if (sID == 0) pa.iKNX.addScenario(this);
                else {
                    pa.iKNX.getScenario(this, sr.id);
                    pa.iKNX.getCommands(this);
                }
            }
            if (sID == 0) title = context.getResources().getString(R.string.ls_scenario_name);
            else title = sr.name;
            RightBarButton rbb = new RightBarButton();
            rbb.name = "";
            rbb.backgroundDrawable = R.drawable.bjecheck;
            rbb.onClickListener = doneButtonListener;
            rightBarButton = rbb;
        }

        // Starts the busy indicator, which AlertLogLoaded stops once the log has been read.
        if (mtype == 9) {
            stopSecond = true;
            startIndicatorAnimation();
            pa.iKNX.getAlertLog(this);
        }

        // All three Set flags are cleared before any request goes out, so
        // SchedulerCompletelyLoaded runs only after schedules, actions and commands from this load
        // have all been received.
        if (mtype == 10) {
            listItemsP1 = null;
            listItemsP2 = null;
            listItemsP3 = null;
            listItemsP1Set = false;
            listItemsP2Set = false;
            listItemsP3Set = false;
            if (pa.iKNX.demo != 0) {
                pa.demoC.getSchedules(this);
                pa.demoC.getScheduleActions(this);
                pa.demoC.getCommands(this);
            } else {
                pa.iKNX.getSchedulers(this);
                pa.iKNX.getScheduleActions(this);
                pa.iKNX.getCommands(this);
            }
        }

        pa.updateBar();
        // Swipes on the list reach swipeLeft and swipeRight through the activity's gesture
        // listener.
        listView.setOnTouchListener(pa.mGestureListener);
    }

    /**
     * Appends the rows of the fixed modes to listItems without clearing it; updateTable clears the
     * list first. Modes 4, 6 and 10 get a single placeholder row of type 9, and modes 5, 7 and 8
     * only set the title.
     */
    private void createList() {
        if (mtype == 1) {
            title = context.getResources().getString(R.string.ls_config);

            // Example: with selectedAccount 1 and account name "Home", the row reads the
            // ls_account text, then " 2", then a line break and "Home". A null or empty name
            // leaves off the second line.
            if (pa.iKNX.multipleAccounts) {
                String aname = pa.iKNX.appSettings.accountName;
                if (aname != null && aname.length() > 0) aname = "\n" + pa.iKNX.appSettings.accountName;
                else aname = "";
                SetupRow sr = new SetupRow();
                sr.name = context.getResources().getString(R.string.ls_account) + " " + (pa.iKNX.selectedAccount + 1) + aname;
                sr.type = 8;
                listItems.add(sr);
            }

            SetupRow sr2 = new SetupRow();
            sr2.name = context.getResources().getString(R.string.ls_setup);
            sr2.type = 7;
            listItems.add(sr2);

            SetupRow sr10 = new SetupRow();
            sr10.name = context.getResources().getString(R.string.ls_preferences);
            sr10.type = 7;
            listItems.add(sr10);

            SetupRow sr5 = new SetupRow();
            sr5.name = context.getResources().getString(R.string.ls_scenarios);
            sr5.type = 7;
            listItems.add(sr5);

            SetupRow sr7 = new SetupRow();
            sr7.name = context.getResources().getString(R.string.ls_scheduler);
            sr7.type = 7;
            listItems.add(sr7);

            SetupRow sr1 = new SetupRow();
            sr1.name = context.getResources().getString(R.string.ls_alerts_log);
            sr1.type = 7;
            listItems.add(sr1);

            SetupRow srstore = new SetupRow();
            srstore.name = context.getResources().getString(R.string.ls_store);
            srstore.type = 7;
            listItems.add(srstore);

            SetupRow srsimu = new SetupRow();
            srsimu.name = context.getResources().getString(R.string.ls_presence_simulation);
            srsimu.type = 7;
            listItems.add(srsimu);

            SetupRow sr6 = new SetupRow();
            sr6.name = context.getResources().getString(R.string.ls_qr_scanner);
            sr6.type = 7;
            listItems.add(sr6);

            // Type 2 rows with empty names separate the groups of rows here; in mode 2 the same
            // type carries section titles.
            SetupRow sr3 = new SetupRow();
            sr3.name = "";
            sr3.type = 2;
            listItems.add(sr3);

            SetupRow sr4 = new SetupRow();
            sr4.name = context.getResources().getString(R.string.ls_load_profile_configuration);
            sr4.type = 1;
            listItems.add(sr4);

            SetupRow sr8 = new SetupRow();
            sr8.name = "";
            sr8.type = 2;
            listItems.add(sr8);

            SetupRow sr9 = new SetupRow();
            // The two demo rows each switch their label on their own demo value, 1 or 2, so at
            // most one of them offers to stop.
            if (pa.iKNX.demo == 1)
                sr9.name = context.getResources().getString(R.string.ls_stop_demo_1);
            else
                sr9.name = context.getResources().getString(R.string.ls_start_demo_1);
            sr9.type = 1;
            listItems.add(sr9);

            SetupRow srA = new SetupRow();
            if (pa.iKNX.demo == 2)
                srA.name = context.getResources().getString(R.string.ls_stop_demo_2);
            else
                srA.name = context.getResources().getString(R.string.ls_start_demo_2);
            srA.type = 1;
            listItems.add(srA);

            SetupRow sr = new SetupRow();
            sr.name = "";
            sr.type = 2;
            listItems.add(sr);

            SetupRow sra = new SetupRow();
            sra.name = context.getResources().getString(R.string.ls_about);
            sra.type = 1;
            listItems.add(sra);
        }

        // Mode 2's row order is a contract: saveChangesEx reads values back by fixed index.
        // Adding, removing or reordering a row here means shifting the offsets used there.
        if (mtype == 2) {
            title = context.getResources().getString(R.string.ls_setup);

            SetupRow sr7 = new SetupRow();
            sr7.name = context.getResources().getString(R.string.ls_general);
            sr7.type = 2;
            listItems.add(sr7);

            SetupRow sr0 = new SetupRow();
            sr0.name = context.getResources().getString(R.string.ls_version);
            String version;
            // The version comes from the installed package; if the package manager cannot find
            // this package name, the row shows "Unknown".
            try {
                version = context
                        .getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "Unknown";
            }
            sr0.value = version;
            sr0.type = 3;
            listItems.add(sr0);

            if (pa.iKNX.selectedAccount == 0) {
                SetupRow sr = new SetupRow();
                sr.name = context.getResources().getString(R.string.ls_multiple_configurations);
                sr.type = 6;
                sr.onoff = pa.iKNX.multipleAccounts;
                listItems.add(sr);
            }

            SetupRow srah = new SetupRow();
            srah.name = context.getResources().getString(R.string.ls_accountname);
            srah.type = 4;
            srah.value = pa.iKNX.appSettings.accountName;
            listItems.add(srah);

            SetupRow sr1 = new SetupRow();
            sr1.name = context.getResources().getString(R.string.ls_account);
            sr1.type = 2;
            listItems.add(sr1);

            SetupRow sr2 = new SetupRow();
            sr2.name = context.getResources().getString(R.string.ls_username);
            sr2.type = 4;
            sr2.value = pa.iKNX.appSettings.Username;
            listItems.add(sr2);

            SetupRow sr3 = new SetupRow();
            sr3.name = context.getResources().getString(R.string.ls_password);
            sr3.type = 5;
            sr3.value = pa.iKNX.appSettings.Password;
            listItems.add(sr3);

            SetupRow sraa = new SetupRow();
            sraa.name = context.getResources().getString(R.string.ls_device);
            sraa.type = 2;
            listItems.add(sraa);

            SetupRow srab = new SetupRow();
            srab.name = context.getResources().getString(R.string.ls_ip_or_host);
            srab.type = 4;
            srab.value = pa.iKNX.appSettings.DeviceHost;
            // A stored host shorter than 2 characters is replaced by the locally discovered
            // address. The port is appended only when it differs from 2199: port 3671 gives the
            // found address plus ":3671", while 2199 gives the bare address.
            if (srab.value.length() < 2) {
                if (pa.foundPort != 2199)
                    srab.value = pa.foundIPlocal + ":" + pa.foundPort;
                else
                    srab.value = pa.foundIPlocal;
            }
            listItems.add(srab);

            srab = new SetupRow();
            srab.name = context.getResources().getString(R.string.ls_ip_or_host_external);
            srab.type = 4;
            srab.value = pa.iKNX.appSettings.DeviceHostRemote;
            // The discovered remote host is used only when both the stored local and the stored
            // remote host are shorter than 2 characters, so a configured local host suppresses
            // this fallback.
            if (pa.iKNX.appSettings.DeviceHost.length() < 2 && srab.value.length() < 2) {
                if (pa.foundPort != 2199)
                    srab.value = pa.foundHostRemote + ":" + pa.foundPort;
                else
                    srab.value = pa.foundHostRemote;
            }
            listItems.add(srab);

            SetupRow srac = new SetupRow();
            srac.name = context.getResources().getString(R.string.ls_shared_key);
            srac.type = 4;
            srac.value = pa.iKNX.appSettings.SharedKey;
            listItems.add(srac);

            SetupRow sr9 = new SetupRow();
            sr9.name = context.getResources().getString(R.string.ls_profile);
            sr9.type = 2;
            listItems.add(sr9);

            SetupRow srad = new SetupRow();
            srad.name = context.getResources().getString(R.string.ls_profile) + ": " + pa.iKNX.appSettings.ProfileName;
            srad.type = 7;
            srad.ival = pa.iKNX.appSettings.Profile;
            listItems.add(srad);

            SetupRow srv = new SetupRow();
            srv.name = context.getResources().getString(R.string.ls_load_profile_configuration);
            srv.type = 1;
            listItems.add(srv);

            SetupRow srb = new SetupRow();
            srb.name = context.getResources().getString(R.string.ls_authorization);
            srb.type = 2;
            listItems.add(srb);

            SetupRow src = new SetupRow();
            src.name = context.getResources().getString(R.string.ls_pin_for_setup);
            src.type = 5;
            // pin marks this masked field as the setup PIN row; saveChangesEx reads its value at
            // offset + 13.
            src.pin = true;
            src.value = pa.iKNX.appSettings.setupPIN;
            listItems.add(src);

            SetupRow srd = new SetupRow();
            srd.name = context.getResources().getString(R.string.ls_required_for_scenarios);
            srd.type = 6;
            srd.onoff = pa.iKNX.appSettings.scenariosRequiresPIN;
            listItems.add(srd);

            srd = new SetupRow();
            srd.name = context.getResources().getString(R.string.ls_required_for_scheduler);
            srd.type = 6;
            srd.onoff = pa.iKNX.appSettings.schedulerRequiresPIN;
            listItems.add(srd);

            srd = new SetupRow();
            srd.name = context.getResources().getString(R.string.ls_required_for_alerts);
            srd.type = 6;
            srd.onoff = pa.iKNX.appSettings.alertRequiresPIN;
            listItems.add(srd);

            SetupRow srf = new SetupRow();
            srf.name = context.getResources().getString(R.string.ls_remote_access);
            srf.type = 2;
            listItems.add(srf);

            SetupRow srg = new SetupRow();
            srg.name = context.getResources().getString(R.string.ls_enable_remote_knx_access);
            srg.type = 1;
            listItems.add(srg);

            SetupRow srh = new SetupRow();
            srh.name = context.getResources().getString(R.string.ls_disable_remote_knx_access);
            srh.type = 1;
            listItems.add(srh);

            SetupRow sri = new SetupRow();
            sri.name = context.getResources().getString(R.string.ls_android_options);
            sri.type = 2;
            listItems.add(sri);

            // This switch has an empty label; saveChangesEx still reads it by position, at offset
            // + 21.
            SetupRow srk = new SetupRow();
            srk.name = "";
            srk.type = 6;
            srk.onoff = pa.iKNX.appSettings.useNprot;
            listItems.add(srk);

            SetupRow srj = new SetupRow();
            srj.name = context.getResources().getString(R.string.ls_show_status_bar);
            srj.type = 6;
            srj.onoff = pa.iKNX.appSettings.showStatusBar;
            listItems.add(srj);


            srj = new SetupRow();
            srj.name = "remember preview setting";
            srj.type = 6;
            srj.onoff = pa.iKNX.appSettings.rememberPreview;
            listItems.add(srj);

            srj = new SetupRow();
            srj.name = context.getResources().getString(R.string.ls_android_options_1);
            srj.type = 6;
            srj.onoff = pa.iKNX.appSettings.showBackground;
            listItems.add(srj);

            srj = new SetupRow();
            srj.name = context.getResources().getString(R.string.ls_android_options_2);
            srj.type = 6;
            srj.onoff = pa.iKNX.appSettings.aniBackground;
            listItems.add(srj);

            SetupRow srl = new SetupRow();
            srl.name = context.getResources().getString(R.string.ls_send_receipts);
            srl.type = 1;
            listItems.add(srl);
        }

        if (mtype == 3) {
            title = context.getResources().getString(R.string.ls_profiles);

            SetupRow srs = new SetupRow();
            srs.name = context.getResources().getString(R.string.ls_get_profiles);
            srs.type = 1;
            listItems.add(srs);

            // Each profile string is "<number> <name>", split at the first space. "7 Living room"
            // gives ival 7 and name "Living room". Entries without a space are skipped, and a
            // prefix that is not an integer makes parseInt throw NumberFormatException.
            for (int j = 0; j < pa.iKNX.appSettings.profiles.size(); j++) {
                SetupRow sr = new SetupRow();
                String s = pa.iKNX.appSettings.profiles.get(j);
                int posi = s.indexOf(' ');
                if (posi >= 0) {
                    sr.name = s.substring(posi + 1, s.length());
                    sr.type = 1;
                    sr.ival = Integer.parseInt(s.substring(0, posi));
                    listItems.add(sr);
                }
            }
        }

        if (mtype == 4) {
            title = context.getResources().getString(R.string.ls_scenarios);
            SetupRow sr = new SetupRow();
            sr.name = context.getResources().getString(R.string.ls_loading_scenarios);
            sr.type = 9;
            listItems.add(sr);
        }

        if (mtype == 5) {
            title = context.getResources().getString(R.string.ls_scenarios);
        }

        if (mtype == 6) {
            title = context.getResources().getString(R.string.ls_scenario);
            SetupRow sr = new SetupRow();
            sr.name = context.getResources().getString(R.string.ls_loading_scenario);
            sr.type = 9;
            listItems.add(sr);
        }

        if (mtype == 7) {
            title = context.getResources().getString(R.string.ls_scenario);
        }

        if (mtype == 8) {
            title = context.getResources().getString(R.string.ls_add_action);
        }

        if (mtype == 9) {
            title = context.getResources().getString(R.string.ls_alerts_log);
            SetupRow sr = new SetupRow();
            sr.name = context.getResources().getString(R.string.ls_clear_log);
            sr.type = 1;
            listItems.add(sr);

            // Alerts are listed in reverse of their stored order. Each row keeps the message, its
            // time and the snapshot fields (ival, rvalue, sval) of the alert, with type 11.
            AlertMessages msgs = pa.currentAlerts();
            for (int i = 0; i < msgs.alerts.size(); i++) {
                AlertMessage msg = msgs.alerts.get(msgs.alerts.size() - i - 1);
                SetupRow sr0 = new SetupRow();
                sr0.name = msg.message;
                sr0.value = msg.when;
                sr0.ival = msg.snapshot;
                sr0.rvalue = msg.snapdevice;
                sr0.sval = msg.snapac;
                sr0.type = 11;
                listItems.add(sr0);
            }
        }

        if (mtype == 10) {
            title = context.getResources().getString(R.string.ls_scheduler);
            SetupRow sr = new SetupRow();
            sr.name = context.getResources().getString(R.string.ls_loading_scheduler);
            sr.type = 9;
            listItems.add(sr);
        }
    }

    @Override
    public void pageTitleClick() {
        // Renaming is possible only in scene edit mode, and only when the parent scenario list
        // allows adding scenes or there is no parent.
        if (mtype != 7) return;
        if (parentSC != null && parentSC.canaddscenes == false) return;

        Resources r = pa.getResources();
        // Button size is 160 by 40 dp scaled by GSF, and its margins are 5, 2 and 1 dp, each
        // rounded to whole pixels like barheight in the constructor.
        double px = (160.0f * pa.iKNX.appSettings.GSF);
        px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
        px = px + 0.5;
        int pwidth = (int) px;
        px = (40.0f * pa.iKNX.appSettings.GSF);
        px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
        px = px + 0.5;
        int pheight = (int) px;
        px = (5.0f * pa.iKNX.appSettings.GSF);
        px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
        px = px + 0.5;
        int padding1 = (int) px;
        px = (2.0f * pa.iKNX.appSettings.GSF);
        px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
        px = px + 0.5;
        int padding2 = (int) px;
        px = (1.0f * pa.iKNX.appSettings.GSF);
        px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
        px = px + 0.5;
        int padding3 = (int) px;
        LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(pwidth, pheight);
        lpb.setMargins(0, padding1, padding2, padding3);

        LayoutInflater inflater = (LayoutInflater) pa.getSystemService(pageActivity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_pin, null, false);
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView t = (TextView) popup.getContentView().findViewById(R.id.popupText1);
        t.setText(R.string.ls_scenario_name);
        // Text size is 14 times GSF, plus 0.5 and truncated to whole sp. GSF 1.2 gives 16.8, then
        // 17.3, stored as 17.
        px = (14.0f * pageAct.iKNX.appSettings.GSF);
        px = px + 0.5;
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) px);
        EditText et = (EditText) popup.getContentView().findViewById(R.id.popupEdit1);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        px = (14.0f * pageAct.iKNX.appSettings.GSF);
        px = px + 0.5;
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) px);
        // The field starts with the current title, which is the scene name once ScenarioAdded or
        // the constructor has set it.
        et.setText(title);
        Button b = (Button) popup.getContentView().findViewById(R.id.popupButton1);
        b.setLayoutParams(lpb);
        b.setText(R.string.ls_cancel);
        b.setOnClickListener(popupCancelListener);
        px = (14.0f * pageAct.iKNX.appSettings.GSF);
        px = px + 0.5;
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) px);
        b = (Button) popup.getContentView().findViewById(R.id.popupButton2);
        b.setLayoutParams(lpb);
        b.setText(R.string.ls_ok);
        b.setOnClickListener(popupOKListener3);
        px = (14.0f * pageAct.iKNX.appSettings.GSF);
        px = px + 0.5;
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) px);
        popup.showAtLocation((View) pa.findViewById(R.id.panelslayout), Gravity.CENTER, 0, 0);
    }

    @Override
    public void minIndicatorCount() {}
    @Override
    public void plusIndicatorCount() {}

    /**
     * Applies one value read from the device to every scene component row whose id equals the
     * numeric key; a key that does not parse as an integer is ignored. Type 0 stores the integer
     * and sets onoff only for exactly 1, types 1 and 31 store the integer, and type 32 stores the
     * float. A status that fails to parse leaves that row unchanged, and type 5 rows are not
     * touched.
     */
    public void setScenarioStatusValue(String status, String key, int value) {
        if (mtype != 7) return;

        int id;
        try {
            id = Integer.valueOf(key);
        } catch (Exception e) {
            return;
        }

        for (int i = 0; i < listItems.size(); i++) {
            SetupRow sr = listItems.get(i);

            if (sr.type >= 0 && sr.type < 100) {
                if (sr.id == id) {
                    try {
                        if (sr.type == 0) {
                            sr.ival = Integer.valueOf(status);
                            if (sr.ival == 1) sr.onoff = true;
                            else sr.onoff = false;
                        }
                        if (sr.type == 1) sr.ival = Integer.valueOf(status);
                        if (sr.type == 5) {}
                        if (sr.type == 31) sr.ival = Integer.valueOf(status);
                        if (sr.type == 32) sr.fval = Float.valueOf(status);
                    } catch (Exception e) {}
                }
            }
        }
    }

    /**
     * Needs setupAdapter, which exists in every mode except 12. It ends the adapter's loading
     * state and redraws every row.
     */
    public void setScenarioStatusValuesDone() {
        setupAdapter.stopLoadingScenarioStatus();
        setupAdapter.notifyDataSetChanged();
        refreshTable();
    }

    public void saveChanges() {
        saveChangesEx(true);
    }

    /**
     * Writes the mode-2 rows back into appSettings by fixed index. For account 0 the extra
     * multiple-configurations row at index 2 gives offset 2, so the username is read at index 5
     * and the password at 6; for other accounts every index is one lower. askRemoveProfile
     * controls whether clearing the username offers to reset the pages.
     */
    public void saveChangesEx(boolean askRemoveProfile) {
        hideDelete();

        if (mtype == 2) {
            // the multiple configurations row only exists for the first account
            int offset;
            if (pa.iKNX.selectedAccount == 0) {
                pa.iKNX.multipleAccounts = listItems.get(2).onoff;
                offset = 2;
            } else {
                offset = 1;
            }
            pa.iKNX.appSettings.accountName = listItems.get(offset + 1).value;

            // usernameCleared is worked out before the password comparison, so it depends on the
            // username alone: it is true only when the username changed and the new one is empty.
            boolean credentialsChanged = pa.iKNX.appSettings.Username.compareTo(listItems.get(offset + 3).value) != 0;
            boolean usernameCleared = credentialsChanged && listItems.get(offset + 3).value.length() < 1;
            if (pa.iKNX.appSettings.Password.compareTo(listItems.get(offset + 4).value) != 0)
                credentialsChanged = true;

            pa.iKNX.appSettings.Username = listItems.get(offset + 3).value;
            pa.iKNX.appSettings.Password = listItems.get(offset + 4).value;
            pa.iKNX.appSettings.DeviceHost = listItems.get(offset + 6).value;
            pa.iKNX.appSettings.DeviceHostRemote = listItems.get(offset + 7).value;
            pa.iKNX.appSettings.SharedKey = listItems.get(offset + 8).value;
            pa.iKNX.appSettings.setupPIN = listItems.get(offset + 13).value;
            pa.iKNX.appSettings.scenariosRequiresPIN = listItems.get(offset + 14).onoff;
            pa.iKNX.appSettings.schedulerRequiresPIN = listItems.get(offset + 15).onoff;
            pa.iKNX.appSettings.alertRequiresPIN = listItems.get(offset + 16).onoff;
            pa.iKNX.appSettings.useNprot = listItems.get(offset + 21).onoff;
            pa.iKNX.appSettings.showStatusBar = listItems.get(offset + 22).onoff;
            pa.iKNX.appSettings.rememberPreview = listItems.get(offset + 23).onoff;
            pa.iKNX.appSettings.showBackground = listItems.get(offset + 24).onoff;
            pa.iKNX.appSettings.aniBackground = listItems.get(offset + 25).onoff;

            // Changed credentials invalidate the selected profile: Profile becomes -1, the profile
            // list and name are cleared, and both warning flags are reset so they can be raised
            // again.
            if (credentialsChanged) {
                pa.iKNX.appSettings.Profile = -1;
                pa.iKNX.appSettings.profiles.clear();
                pa.iKNX.appSettings.ProfileName = "";
                pa.iKNX.UPSKStatusWarning = false;
                pa.iKNX.UnauthWarning2 = false;
            }

            // Settings are saved before the menu updates, so those updates see the new values; the
            // second update runs only after a credential change.
            pa.saveSettingsToFile();
            pa.layoutController.setupMenuUpdate(0);
            if (credentialsChanged) pa.layoutController.setupMenuUpdate(1);

            // The prompt is the same popup_pin layout with the edit field hidden; OK runs
            // popupOKListener2, which replaces the pages with an empty tree.
            if (usernameCleared && askRemoveProfile) {
                Resources r = pa.getResources();
                double px = (160.0f * pa.iKNX.appSettings.GSF);
                px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
                px = px + 0.5;
                int pwidth = (int) px;
                px = (40.0f * pa.iKNX.appSettings.GSF);
                px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
                px = px + 0.5;
                int pheight = (int) px;
                px = (5.0f * pa.iKNX.appSettings.GSF);
                px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
                px = px + 0.5;
                int padding1 = (int) px;
                px = (2.0f * pa.iKNX.appSettings.GSF);
                px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
                px = px + 0.5;
                int padding2 = (int) px;
                px = (1.0f * pa.iKNX.appSettings.GSF);
                px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
                px = px + 0.5;
                int padding3 = (int) px;
                LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(pwidth, pheight);
                lpb.setMargins(0, padding1, padding2, padding3);

                LayoutInflater inflater = (LayoutInflater) pa.getSystemService(pageActivity.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.popup_pin, null, false);
                popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                TextView t = (TextView) popup.getContentView().findViewById(R.id.popupText1);
                t.setText(R.string.ls_remove_local_profile_from_app_qm);
                px = (14.0f * pageAct.iKNX.appSettings.GSF);
                px = px + 0.5;
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) px);
                EditText et = (EditText) popup.getContentView().findViewById(R.id.popupEdit1);
                et.setText("");
                et.setVisibility(View.GONE);
                px = (14.0f * pageAct.iKNX.appSettings.GSF);
                px = px + 0.5;
                et.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) px);
                Button b = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                b.setLayoutParams(lpb);
                b.setText(R.string.ls_cancel);
                b.setOnClickListener(popupCancelListener);
                px = (14.0f * pageAct.iKNX.appSettings.GSF);
                px = px + 0.5;
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) px);
                b = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                b.setLayoutParams(lpb);
                b.setText(R.string.ls_ok);
                b.setOnClickListener(popupOKListener2);
                px = (14.0f * pageAct.iKNX.appSettings.GSF);
                px = px + 0.5;
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) px);
                popup.showAtLocation((View) pa.findViewById(R.id.panelslayout), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Leaving mode 2 saves without the remove-profile prompt and then asks whether to load the
     * selected profile's configuration; OK runs popupOKListener.
     */
    @Override
    public void slideInLeft() {
        hideDelete();

        super.slideInLeft();

        if (mtype == 2) {
            saveChangesEx(false);

            Resources r = pa.getResources();
            double px = (160.0f * pa.iKNX.appSettings.GSF);
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
            px = px + 0.5;
            int pwidth = (int) px;
            px = (40.0f * pa.iKNX.appSettings.GSF);
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
            px = px + 0.5;
            int pheight = (int) px;
            px = (5.0f * pa.iKNX.appSettings.GSF);
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
            px = px + 0.5;
            int padding1 = (int) px;
            px = (2.0f * pa.iKNX.appSettings.GSF);
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
            px = px + 0.5;
            int padding2 = (int) px;
            px = (1.0f * pa.iKNX.appSettings.GSF);
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) px, r.getDisplayMetrics());
            px = px + 0.5;
            int padding3 = (int) px;
            LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(pwidth, pheight);
            lpb.setMargins(0, padding1, padding2, padding3);

            LayoutInflater inflater = (LayoutInflater) pa.getSystemService(pageActivity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_pin, null, false);
            popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            TextView t = (TextView) popup.getContentView().findViewById(R.id.popupText1);
            t.setText(R.string.ls_load_profile_configuration_qm);
            px = (14.0f * pageAct.iKNX.appSettings.GSF);
            px = px + 0.5;
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) px);
            EditText et = (EditText) popup.getContentView().findViewById(R.id.popupEdit1);
            et.setText("");
            et.setVisibility(View.GONE);
            Button b = (Button) popup.getContentView().findViewById(R.id.popupButton1);
            b.setLayoutParams(lpb);
            b.setText(R.string.ls_cancel);
            b.setOnClickListener(popupCancelListener);
            px = (14.0f * pageAct.iKNX.appSettings.GSF);
            px = px + 0.5;
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) px);
            b = (Button) popup.getContentView().findViewById(R.id.popupButton2);
            b.setLayoutParams(lpb);
            b.setText(R.string.ls_ok);
            b.setOnClickListener(popupOKListener);
            px = (14.0f * pageAct.iKNX.appSettings.GSF);
            px = px + 0.5;
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) px);
            popup.showAtLocation((View) pa.findViewById(R.id.panelslayout), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Shared by every popup built here; popup always refers to the one opened most recently.
     */
    private View.OnClickListener popupCancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            popup.dismiss();
        }
    };

    /**
     * Reloads the profile whose number is stored in appSettings.Profile. After a credential change
     * that number is -1, because saveChangesEx reset it.
     */
    private View.OnClickListener popupOKListener = new View.OnClickListener() {
        public void onClick(View v) {
            popup.dismiss();
            iKNXController ikc = ((pageActivity) context).iKNX;
            ikc.getProfile(ikc.appSettings.Profile);
        }
    };

    /**
     * Replaces the main page tree with a minimal page, section and start component named after the
     * app, without the animated switch (false), and writes the components to file.
     */
    private View.OnClickListener popupOKListener2 = new View.OnClickListener() {
        public void onClick(View v) {
            popup.dismiss();
            pageActivity p = (pageActivity) context;
            PageComponent page = new PageComponent(p, "page");
            PageComponent sec = new PageComponent(p, "section");
            PageComponent st = new PageComponent(p, "start");
            sec.addChildComponent(st);
            page.addChildComponent(sec);
            page.name = p.getResources().getString(R.string.app_name);
            p.setNewMainPageComponentEx(page, false);
            p.saveComponentsToFile();
        }
    };

    /**
     * Renames on the device and updates the bar; the parent scenario list is refreshed once the
     * device has answered. The popup closes even if the edit field is missing.
     */
    private View.OnClickListener popupOKListener3 = new View.OnClickListener() {
        public void onClick(View v) {
            if (popup != null) {
                EditText et = (EditText) popup.getContentView().findViewById(R.id.popupEdit1);
                if (et != null) {
                    title = et.getText().toString();
                    pageActivity p = (pageActivity) context;
                    p.iKNX.renameScenario(sID, title, SetupController.this);
                    p.updateBar();
                }
                popup.dismiss();
            }
        }
    };

    /**
     * The button's tag holds the row position set in swipeLeft or swipeRight. hideDelete runs
     * before every list change, so that position is still valid when the button is pressed.
     */
    private View.OnClickListener deleteButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            Integer posi = (Integer) v.getTag();
            SetupRow sr = listItems.get(posi);
            // In scenario-list mode the row is removed locally right away, without waiting for the
            // device to confirm. The listener object itself, not the controller, is what
            // deleteScenario receives.
            if (mtype == 5 && sr != null) {
                pa.iKNX.deleteScenario(sr.id, this);
                listItems.remove(sr);
                setupAdapter.items = listItems;
                setupAdapter.notifyDataSetChanged();
                refreshTable();
            }
            // Component rows (type below 1000) go back to listItems2 so they can be picked again.
            // Command rows are dropped, because addAction put a fresh copy in the scene and left
            // the original in listItems2.
            if (mtype == 7 && sr != null) {
                if (sr.type < 1000) listItems2.add(sr);
                listItems.remove(sr);
                sr = listItems.get(listItems.size() - 1);
                if (sr.type != 101) {
                    // add add action row
                    if (!listItems2.isEmpty()) {
                        SetupRow sr2 = new SetupRow();
                        sr2.canDelete = false;
                        sr2.type = 101;
                        sr2.name = context.getResources().getString(R.string.ls_add_action);
                        listItems.add(sr2);
                    }
                } else {
                    // The add-action row is removed once nothing is left to add, and restored
                    // above when a deletion makes a row available again.
                    if (listItems2.isEmpty()) {
                        listItems.remove(sr);
                    }
                }

                setupAdapter.items = listItems;
                setupAdapter.notifyDataSetChanged();
                refreshTable();
            }

            // Deletes a schedule by number with a schedule element that carries only nr and an
            // empty delete tag. self is passed because this here would be the listener.
            if (mtype == 11) {
                String command = "<schedule>\n<nr>" + sr.nr + "</nr>\n<delete></delete>\n</schedule>\n";

                if (pa.iKNX.demo != 0)
                    pa.demoC.saveSchedule(self, command);
                else
                    pa.iKNX.saveScheduler(self, command);

                if (sr != null)
                    listItems.remove(sr);

                setupAdapter.items = listItems;
                setupAdapter.notifyDataSetChanged();
                refreshTable();
            }
        }
    };

    /**
     * In mode 7 the scene is written out as XML and saved before leaving. Mode 6 means the scene
     * never finished loading, so the screen is popped without saving. Mode 12 hands the edited
     * schedule to the parent list controller.
     */
    private View.OnClickListener doneButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mtype == 6 || mtype == 7) {
                if (mtype == 7) {
                    String content = "";
                    String components = "";
                    String commands = "";
                    int cnt0 = 0;
                    int cnt1 = 0;
                    // Rows below 100 are components and rows of 1000 or more are commands; the
                    // control rows 100, 101 and 102 are left out. Types 1002 and 1003 append their
                    // value, and 1004 and 1005 append sval only when it is non-empty, giving cid
                    // or cid,value.
                    for (int i = 0; i < listItems.size(); i++) {
                        SetupRow sr = listItems.get(i);
                        if (sr.type < 100) {
                            cnt0++;
                            String s = xmlText(sr.name);
                            // Locale.ENGLISH keeps %f using a dot as the decimal separator
                            // whatever the device locale, so fval 0.5 is written as 0.500000.
                            components += String.format(Locale.ENGLISH, "<component>\n<id>%d</id>\n<name>%s</name>\n<type>%d</type>\n<ivalue>%d</ivalue>\n<fvalue>%f</fvalue>\n<rvalue>%d</rvalue>\n<gvalue>%d</gvalue>\n<bvalue>%d</bvalue>\n</component>\n", sr.id, s, sr.type, sr.ival, sr.fval, sr.rvalue, sr.gvalue, sr.bvalue);
                        }
                        if (sr.type >= 1000) {
                            cnt1++;
                            String cmd = sr.cid;
                            if (sr.type == 1002) cmd = cmd + "," + sr.ival;
                            if (sr.type == 1003) cmd = cmd + "," + sr.fval;
                            if (sr.sval != null) {
                                if (sr.type == 1004 && sr.sval.length() > 0) cmd = cmd + "," + sr.sval;
                                if (sr.type == 1005 && sr.sval.length() > 0) cmd = cmd + "," + sr.sval;
                            }
                            commands += "<command>" + cmd + "</command>\n";
                        }
                    }

                    // All commands come before all components. Example: one type 1 component with
                    // id 3 and ival 40 plus one 1002 command "x" with ival 5 give count 1, ccount
                    // 1, then <command>x,5</command>, then the component block.
                    content = commands + components;

                    content = String.format(Locale.ENGLISH, "<scene>\n<id>%d</id>\n<count>%d</count>\n<ccount>%d</ccount>\n<components>\n", sID, cnt0, cnt1) + content + "</components>\n</scene>\n";

                    if (pa.iKNX.demo != 0)
                        pa.demoC.saveScenario(content, this);
                    else
                        pa.iKNX.saveScenario(content, this);
                }

                pa.layoutController.popCTViewController(false);
            }

            if (mtype == 12) {
                parentSC.saveScheduler(scheduleAdapter.item);
                pa.layoutController.popCTViewController(false);
            }
        }
    };

    /**
     * Shows the delete button on a swiped row only if the row allows deletion and the mode is 5, 7
     * or 11. Any earlier button is hidden first, and the row's position is stored in the tag for
     * deleteButtonListener.
     */
    @Override
    public void swipeLeft(View _item) {
        hideDelete();
        lastItemClicked = listView.getPositionForView(_item);
        if (lastItemClicked < 0) return;
        if (listItems.get(lastItemClicked).canDelete) {
            if (mtype == 7 || mtype == 5 || mtype == 11) {
                delButton = (ImageButton) _item.findViewById(R.id.buttonDelete);
                delButton.setVisibility(View.VISIBLE);
                delButton.setTag(lastItemClicked);
                delButton.setOnClickListener(deleteButtonListener);
            }
        }
    }

    /**
     * Same as swipeLeft; both swipe directions show the delete button.
     */
    @Override
    public void swipeRight(View _item) {
        hideDelete();
        lastItemClicked = listView.getPositionForView(_item);
        if (lastItemClicked < 0) return;
        if (listItems.get(lastItemClicked).canDelete) {
            if (mtype == 7 || mtype == 5 || mtype == 11) {
                delButton = (ImageButton) _item.findViewById(R.id.buttonDelete);
                delButton.setVisibility(View.VISIBLE);
                delButton.setTag(lastItemClicked);
                delButton.setOnClickListener(deleteButtonListener);
            }
        }
    }

    /**
     * Also refreshes the bar. Most list changes call this first so a visible delete button, whose
     * tag is a position, cannot act on a row that has moved.
     */
    public void hideDelete() {
        if (pa != null) pa.updateBar();
        if (delButton != null) {
            delButton.setVisibility(View.GONE);
            delButton = null;
        }
    }

    /**
     * Sends every component and command of the scene in one previewComponents call. It runs when
     * doPreview is on, or when both previewScenarios and rememberPreview are set; with no such
     * rows nothing is sent.
     */
    public void previewAll() {
        if (mtype != 7) return;
        if (doPreview == false && (pa.iKNX.appSettings.previewScenarios == false || pa.iKNX.appSettings.rememberPreview == false))
            return;
        String previewstring = "";

        for (int i = 0; i < listItems.size(); i++) {
            SetupRow sr = listItems.get(i);
            if ((sr.type >= 0 && sr.type < 100) || (sr.type >= 1000)) {
                previewstring = previewstring + previewString(sr);
            }
        }

        if (previewstring.length() > 0)
            pa.iKNX.previewComponents(previewstring, this);
    }

    /**
     * Asks the device for the current value of each component's group. All requests are issued
     * between initMultiRequest and doMultiRequest, in that order.
     */
    public void loadCurrentScenarioSettings() {
        if (mtype != 7) return;

        pa.iKNX.initMultiRequest();

        for (int i = 0; i < listItems.size(); i++) {
            SetupRow sr = listItems.get(i);
            if (sr.type >= 0 && sr.type < 100) {
                pa.iKNX.getValueForGroup("" + sr.id, this, 0);
            }
        }

        pa.iKNX.doMultiRequest();
    }

    /**
     * A zero ival sends type 5 rows with options 3 down the colour branch of previewString; other
     * row types are previewed with ival 0.
     */
    @Override
    public void previewRGBColor(SetupRow sr) {
        sr.ival = 0;

        previewSetupRow(sr);
    }

    @Override
    public void previewCTColor(SetupRow sr) {
        // Colour values are cleared and ival is raised to at least 1, so previewString takes its
        // ival > 0 branch for type 5 rows with options 3.
        if (sr.type == 5 && sr.options == 3) {
            sr.rvalue = 0;
            sr.gvalue = 0;
            sr.bvalue = 0;
            if (sr.ival < 1) sr.ival = 1;
        }

        previewSetupRow(sr);
    }

    /**
     * The row of type 100 is the preview switch: it sets doPreview, and with rememberPreview also
     * stores the choice in settings, then previews everything when switched on. Any other
     * component or command row is previewed alone, either when both stored settings are on or when
     * only the session switch is on and rememberPreview is off.
     */
    public void previewSetupRow(SetupRow sr) {
        if (mtype != 7) return;

        if (sr.type == 100) {
            if (pa.iKNX.appSettings.rememberPreview)
            {
                pa.iKNX.appSettings.previewScenarios = sr.onoff;
                pa.saveSettingsToFile();
            }
            doPreview = sr.onoff;
            if (doPreview) previewAll();
        } else {
            if (pa.iKNX.appSettings.previewScenarios && pa.iKNX.appSettings.rememberPreview)
            {
                if ((sr.type >= 0 && sr.type < 100) || (sr.type >= 1000))
                    pa.iKNX.previewComponents(previewString(sr), this);
            } else {
                if (doPreview && pa.iKNX.appSettings.rememberPreview == false) {
                    if ((sr.type >= 0 && sr.type < 100) || (sr.type >= 1000))
                        pa.iKNX.previewComponents(previewString(sr), this);
                }
            }
        }
    }

    /**
     * Builds one preview line. Commands give "0 -10 0 0 0 0 0 " plus cid or cid,value: cid c of
     * type 1002 with ival 7 gives "0 -10 0 0 0 0 0 c,7". Components give "id type ival fval r g
     * b", e.g. "12 1 50 0.000000 0 0 0".
     */
    public String previewString(SetupRow sr) {
        if (sr.type >= 1000) {
            String cmd = sr.cid;
            if (sr.type == 1002) cmd = cmd + "," + sr.ival;
            if (sr.type == 1003) cmd = cmd + "," + sr.fval;
            if (sr.sval != null) {
                if (sr.type == 1004 && sr.sval.length() > 0) cmd = cmd + "," + sr.sval;
                if (sr.type == 1005 && sr.sval.length() > 0) cmd = cmd + "," + sr.sval;
            }
            return String.format(Locale.ENGLISH, "0 -10 0 0 0 0 0 %s\n", cmd);
        }

        int ival = 0;
        ival = sr.ival;
        // For type 5 with options 3, a positive ival clears r, g and b on the row itself;
        // otherwise ival is sent as 0 and fval is cleared. The row object is changed, not just the
        // line.
        if (sr.type == 5 && sr.options == 3) {
            if (ival > 0) {
                ival = sr.ival;
                sr.rvalue = 0;
                sr.gvalue = 0;
                sr.bvalue = 0;
            } else {
                ival = 0;
                sr.fval = 0;
                sr.fval = 0;
            }
        }
        return String.format(Locale.ENGLISH, "%d %d %d %f %d %d %d\n", sr.id, sr.type, ival, sr.fval, sr.rvalue, sr.gvalue, sr.bvalue);
    }

    /**
     * Called by a child scene editor after ScenarioAdded. It asks pa.iKNX directly, without the
     * demo test the constructor makes.
     */
    public void refreshScenariosList() {
        pa.iKNX.getScenarios(this);
    }

    /**
     * Flags every row's updateCell and asks the list to lay out again; the adapter's data is left
     * untouched.
     */
    @Override
    public void refreshTable() {
        hideDelete();
        for (int i = 0; i < listItems.size(); i++) {
            listItems.get(i).updateCell = true;
        }
        listView.forceLayout();
    }

    /**
     * Both are empty: value refreshes do nothing on this screen.
     */
    public void refreshValues() {}
    public void refreshValuesEx(boolean usecache) {}

    /**
     * In picker mode the rows are flattened again from listItemsRAW with the current filter. In
     * every other mode listItems is cleared and createList runs again, which only restores rows
     * for modes 1, 2, 3 and the placeholder modes.
     */
    @Override
    public void updateTable() {
        if (listView == null) return;

        hideDelete();
        if (setupAdapter != null && setupAdapter.SType == 8) {
            updateListItemsGrouped(0, filtertext);
            setupAdapter.items = listItems;
            setupAdapter.notifyDataSetChanged();
        } else {
            listItems.clear();
            createList();
            if (setupAdapter != null) {
                setupAdapter.items = listItems;
                setupAdapter.notifyDataSetChanged();
            } else
            if (scheduleAdapter != null) {
                scheduleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears listItems and refills it depth-first from the rows whose parentid equals id.
     */
    public void updateListItemsGrouped(int id, String filter) {
        listItems.clear();
        updateListItemsGroupedP(id, 0, filter);
    }

    /**
     * Walks listItemsRAW in its sorted order. Each row whose parentid matches is given this level,
     * added if its name contains the filter ignoring case, and, for a -99999 group, followed by
     * its own children one level deeper. Groups are kept whatever their name: with filter "lam",
     * group G holding "Lamp" and "Fan" keeps G and "Lamp" at level 1, and a group with no matches
     * still shows, empty.
     */
    public void updateListItemsGroupedP(int id, int level, String filter) {
        for (int i = 0; i < listItemsRAW.size(); i++) {
            SetupRow sr = listItemsRAW.get(i);
            if (sr.parentid == id) {
                sr.level = level;
                if (filter.length() > 0) {
                    if (sr.name.toLowerCase().contains(filter.toLowerCase()) || sr.type == -99999) listItems.add(sr);
                }
                else listItems.add(sr);

                if (sr.type == -99999) updateListItemsGroupedP(sr.id, level + 1, filter);
            }
        }
    }


    // scheduler

    public void addAction(SetupRow sr, boolean enabledComponent) {
        // In picker mode the picker closes itself, then forwards the chosen row to the first
        // parent that is set, in the order parentSimuC, parentScCA, parentScC, parentSC.
        if (mtype == 8) {
            pa.layoutController.popCTViewController(false);
            if (parentSimuC != null) parentSimuC.addAction(sr, enabledComponent);
            else if (parentScCA != null) parentScCA.addAction(sr, enabledComponent);
            else if (parentScC != null) parentScC.addAction(sr, enabledComponent);
            else parentSC.addAction(sr, enabledComponent);
            return;
        }

        // In mode 12 the picked row fills in the schedule being edited. enabledComponent sets only
        // the enabling row and its id; any other pick replaces the action with either a command or
        // a component, scene or script.
        if (mtype == 12) {
            if (enabledComponent) {
                SetupRow item = scheduleAdapter.item;
                item.enabledSR = sr;
                item.enabledComponent = sr.id;
            } else {
                SetupRow item = scheduleAdapter.item;
                // Commands get their own copy with a valid range; a source range that is empty or
                // inverted becomes 0 to 100. The schedule's value fields are reset and componentID
                // -10 marks a command action.
                if (sr.type >= 1000) {
                    SetupRow cmd = new SetupRow();
                    cmd.type = sr.type;
                    cmd.name = sr.name;
                    cmd.cid = sr.cid;
                    cmd.parent = sr.parent;
                    cmd.command = sr.command;
                    cmd.canDelete = false;
                    if (sr.type == 1002) {
                        if (sr.ivalmin < sr.ivalmax) {
                            cmd.ivalmin = sr.ivalmin;
                            cmd.ivalmax = sr.ivalmax;
                        } else {
                            cmd.ivalmin = 0;
                            cmd.ivalmax = 100;
                        }
                        item.ival = 0;
                    }
                    if (sr.type == 1003) {
                        if (sr.fvalmin < sr.fvalmax) {
                            cmd.fvalmin = sr.fvalmin;
                            cmd.fvalmax = sr.fvalmax;
                        } else {
                            cmd.fvalmin = 0;
                            cmd.fvalmax = 100;
                        }
                        item.fval = 0;
                    }
                    if (sr.type == 1004) {
                        item.sval = "";
                    }
                    if (sr.type == 1005) {
                        item.sval = "";
                        cmd.svalcsv = sr.svalcsv;
                    }
                    item.commandSR = cmd;
                    item.actionSR = null;
                    item.componentID = -10;
                } else {
                    item.ival = 0;
                    item.fval = 0;
                    item.actionSR = sr;
                    item.commandSR = null;
                    if (sr.type >= 0) {
                        item.componentID = sr.id;
                        item.sceneID = -1;
                    }
                    if (sr.type == -2) {
                        item.componentID = -2;
                        item.sceneID = -1;
                    }
                    // Example: a row of type -7 with id 9 gives componentID -7, rvalue 2 and
                    // sceneID 9; updateSRaction reverses this when the schedule is reloaded.
                    if (sr.type < -4 && sr.type > -9) {
                        // script action: 1 = start, 2 = restart, 3 = stop
                        int mode = 1;
                        if (sr.type == -7) mode = 2;
                        if (sr.type == -8) mode = 3;
                        item.componentID = sr.type;
                        item.rvalue = mode;
                        item.sceneID = sr.id;
                    }
                    if (sr.type == -1) {
                        item.sceneID = sr.id;
                        item.componentID = -1;
                    }
                }
            }
            scheduleAdapter.notifyDataSetChanged();
            refreshTable();
            return;
        }

        // Scene edit path. A command is copied as a new deletable row with a 0 to 100 fallback
        // range and a zero value, and is inserted before the last row, which is the add-action
        // row.
        if (sr.type >= 1000) {
            SetupRow cmd = new SetupRow();
            cmd.type = sr.type;
            cmd.name = sr.name;
            cmd.cid = sr.cid;
            cmd.parent = sr.parent;
            cmd.canDelete = true;
            if (sr.type == 1002) {
                if (sr.ivalmin < sr.ivalmax) {
                    cmd.ivalmin = sr.ivalmin;
                    cmd.ivalmax = sr.ivalmax;
                } else {
                    cmd.ivalmin = 0;
                    cmd.ivalmax = 100;
                }
                cmd.ival = 0;
            }
            if (sr.type == 1003) {
                if (sr.fvalmin < sr.fvalmax) {
                    cmd.fvalmin = sr.fvalmin;
                    cmd.fvalmax = sr.fvalmax;
                } else {
                    cmd.fvalmin = 0;
                    cmd.fvalmax = 100;
                }
                cmd.fval = 0;
            }
            if (sr.type == 1004) {
                cmd.sval = "";
            }
            if (sr.type == 1005) {
                cmd.sval = "";
                cmd.svalcsv = sr.svalcsv;
            }
            listItems.add(listItems.size() - 1, cmd);
        } else {
            // A component row moves from listItems2 into the scene, so it cannot be picked twice.
            // An HVAC-type row (31) starts at value 1.
            if (sr.type == 31) sr.ival = 1;
            listItems.add(listItems.size() - 1, sr);
            listItems2.remove(sr);
        }

        // Keeps the add-action row last only while listItems2 still holds rows that can be added.
        SetupRow last = listItems.get(listItems.size() - 1);
        if (last != null) {
            if (last.type != 101) {
                // add add action row
                if (!listItems2.isEmpty()) {
                    SetupRow sr2 = new SetupRow();
                    sr2.canDelete = false;
                    sr2.type = 101;
                    sr2.name = context.getResources().getString(R.string.ls_add_action);
                    listItems.add(sr2);
                }
            } else if (listItems2.isEmpty()) {
                listItems.remove(last);
            }
        }

        // The new row is previewed at once when preview is active.
        previewSetupRow(sr);
        setupAdapter.items = listItems;
        setupAdapter.notifyDataSetChanged();
        refreshTable();
    }

    /**
     * Stores an edited or new schedule locally, sends the whole schedule to the device or to the
     * demo, and reloads the list. currentedit -1 inserts the row before the last one, which is the
     * add-schedule row when present; any other value copies sr into the row at that index.
     */
    public void saveScheduler(SetupRow sr) {
        if (currentedit == -1) {
            sr.pin = true;
            listItems.add(listItems.size() - 1, sr);
        }
        else
            listItems.get(currentedit).copy(sr);

        // The command text is cid, with the schedule's ival, fval or sval appended for types 1002
        // to 1005; with no command it stays empty.
        String cmd = "";
        if (sr.commandSR != null) {
            cmd = sr.commandSR.cid;
            if (sr.commandSR.type == 1002)
                cmd = cmd + "," + sr.ival;
            if (sr.commandSR.type == 1003)
                cmd = cmd + "," + sr.fval;
            if (sr.commandSR.type == 1004)
                cmd = cmd + "," + sr.sval;
            if (sr.commandSR.type == 1005)
                cmd = cmd + "," + sr.sval;
        }

        // Each action's command text is computed the same way and kept in commandtotal, which the
        // actions block below writes out.
        if (sr.type != 0 && sr.actions != null) {
            for (SetupRow action : sr.actions) {
                String cmd2 = "";
                if (action.commandSR != null) {
                    cmd2 = action.commandSR.cid;
                    if (action.commandSR.type == 1002)
                        cmd2 = cmd2 + "," + action.ival;
                    if (action.commandSR.type == 1003)
                        cmd2 = cmd2 + "," + action.fval;
                    if (action.commandSR.type == 1004)
                        cmd2 = cmd2 + "," + action.sval;
                    if (action.commandSR.type == 1005)
                        cmd2 = cmd2 + "," + action.sval;
                }
                action.commandtotal = cmd2;
            }
        }

        // Only names pass through xmlText; all other values are inserted as they are. enabled is
        // written as 1 or 0 through bToI.
        String command = "<schedule>\n<nr>" + sr.nr + "</nr>\n<type>" + sr.type + "</type>\n<name>" + xmlText(sr.name) + "</name>\n";
        command += "<enabled>" + bToI(sr.enabled) + "</enabled>\n<enabledComponent>" + sr.enabledComponent + "</enabledComponent>\n<enabledComponentOptions>" + sr.enabledComponentOptions + "</enabledComponentOptions>\n<enabledFrom>" + sr.fromdd + "</enabledFrom>\n<enabledTo>" + sr.todd + "</enabledTo>\n";
        command += "<year>" + sr.year + "</year>\n<month>" + sr.month + "</month>\n<day>" + sr.day + "</day>\n<wday>" + sr.wday + "</wday>\n<hour>" + sr.hour + "</hour>\n<minute>" + sr.minute + "</minute>\n";
        command += "<sceneID>" + sr.sceneID + "</sceneID>\n<componentID>" + sr.componentID + "</componentID>\n<ivalue>" + sr.ival + "</ivalue>\n<fvalue>" + sr.fval + "</fvalue>\n<rvalue>" + sr.rvalue + "</rvalue>\n<gvalue>" + sr.gvalue + "</gvalue>\n<bvalue>" + sr.bvalue + "</bvalue>\n";
        command += "<command>" + cmd + "</command>\n";

        // Type 0 schedules carry only the single action fields above. Every other type adds
        // actions and times lists, empty when the list is null.
        if (sr.type != 0) {
            command += "<actions>\n";
            if (sr.actions != null) {
                for (SetupRow action : sr.actions) {
                    command += "<action>\n";
                    // Colour codes map to names: 2 blue, 3 yellow, 4 green, 5 orange, 6 purple; 1
                    // and any other value give red.
                    String col = "red";
                    if (action.color == 2) col = "blue";
                    if (action.color == 3) col = "yellow";
                    if (action.color == 4) col = "green";
                    if (action.color == 5) col = "orange";
                    if (action.color == 6) col = "purple";
                    command += "<nr>" + action.nr + "</nr>\n<id>" + action.id + "</id>\n<name>" + xmlText(action.name) + "</name>\n";
                    command += "<color>" + col + "</color>\n<sceneID>" + action.sceneID + "</sceneID>\n<componentID>" + action.componentID + "</componentID>\n<ivalue>" + action.ival + "</ivalue>\n<fvalue>" + action.fval + "</fvalue>\n<rvalue>" + action.rvalue + "</rvalue>\n<gvalue>" + action.gvalue + "</gvalue>\n<bvalue>" + action.bvalue + "</bvalue>\n";
                    command += "<command>" + action.commandtotal + "</command>\n";
                    command += "</action>\n";
                }
            }
            command += "</actions>\n";

            // A time marked sunrise or sunset gets an empty marker element plus diffmin. When both
            // flags are set, diffmin still appears only once.
            command += "<times>\n";
            if (sr.times != null) {
                for (SetupRow time : sr.times) {
                    String sun1 = "";
                    String sun2 = "";
                    String diff = "";
                    if (time.sunrise) {
                        sun1 = "<sunrise></sunrise>\n";
                        diff = "<diffmin>" + time.diffmin + "</diffmin>\n";
                    }
                    if (time.sunset) {
                        sun2 = "<sunset></sunset>\n";
                        diff = "<diffmin>" + time.diffmin + "</diffmin>\n";
                    }
                    command += "<time>\n<sdid>" + time.id + "</sdid>\n<action>" + time.actionnr + "</action>\n<wday>" + time.wday + "</wday>\n<hour>" + time.hour + "</hour>\n<min>" + time.minute + "</min>\n" + sun1 + sun2 + diff + "</time>\n";
                }
            }
            command += "</times>\n";
        }

        command += "</schedule>\n";

        if (pa.iKNX.demo != 0)
            pa.demoC.saveSchedule(this, command);
        else
            pa.iKNX.saveScheduler(this, command);

        // The device list is read again after 1500 ms. The Handler is created inside runOnUiThread
        // so it belongs to the main thread's Looper whatever thread calls this; new Handler() on a
        // thread without a Looper throws.
        if (pa.iKNX.demo != 0) {
            pa.demoC.getSchedules(this);
        }
        else {
            pa.runOnUiThread(new Runnable() {
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            pa.iKNX.getSchedulers(self);
                        }
                    }, 1500);
                }
            });
        }

        // The adapter shows the locally changed list at once, before the delayed reload arrives.
        setupAdapter.notifyDataSetChanged();
        refreshTable();
    }

    int bToI(boolean value) {
        return value ? 1 : 0;
    }

    // & is escaped before <, so the ampersand of &lt; is not escaped a second time.
    private String xmlText(String value) {
        // value + "" turns a null name into the text "null" instead of throwing.
        String s = value + "";
        s = s.replace("&", "&amp;");
        return s.replace("<", "&lt;");
    }

    /**
     * Staging areas for asynchronous loads. P1 holds schedules or scene rows, P2 schedule actions
     * or the scene's available rows, P3 commands, and P4 the scene's command strings in
     * "cid,value" form. The Set flags record arrival even when a result is null.
     */
    private ArrayList<SetupRow> listItemsP1;
    private ArrayList<SetupRow> listItemsP2;
    private ArrayList<SetupRow> listItemsP3;
    private ArrayList<String> listItemsP4;
    private boolean listItemsP1Set;
    private boolean listItemsP2Set;
    private boolean listItemsP3Set;

    /**
     * Records the actions. In mode 10 it completes the load only if schedules and commands have
     * already arrived; in any other mode it only stores them.
     */
    public void ScheduleActionsLoaded(ArrayList<SetupRow> actions) {
        listItemsP2 = actions;
        listItemsP2Set = true;
        if (mtype == 10 &&
                listItemsP1Set && listItemsP3Set
                ) {
            SchedulerCompletelyLoaded();
        }
    }

    /**
     * In mode 10 it waits for the other two results. In mode 11, which is a reload after saving,
     * the stored actions and commands are reused and the list is rebuilt at once.
     */
    public void SchedulerLoaded(ArrayList<SetupRow> items) {
        listItemsP1 = items;
        listItemsP1Set = true;
        if (mtype == 10) {
            if (listItemsP2Set && listItemsP3Set
                    )
                SchedulerCompletelyLoaded();
        } else {
            if (mtype == 11) {
                SchedulerCompletelyLoaded();
            }
        }
    }

    /**
     * In mode 6, P1 or P2 being non-null means ScenarioLoaded has already run, because the
     * constructor cleared both; the commands are then the last piece. Otherwise ScenarioLoaded
     * finishes the job when it sees listItemsP3Set.
     */
    public void CommandsLoaded(ArrayList<SetupRow> commands) {
        listItemsP3 = commands;
        listItemsP3Set = true;
        if (mtype == 6) {
            if (listItemsP1 != null || listItemsP2 != null)
                ScenarioCompletelyLoaded();
        }
        if (mtype == 10) {
            if (listItemsP1Set && listItemsP2Set
                    )
                SchedulerCompletelyLoaded();
        }
    }

    /**
     * Synthetic rows for the time/date and presence-simulation actions. updateSRaction links
     * schedules to these same objects, and they are also offered in listItems2.
     */
    private SetupRow srSDT;
    private SetupRow srps1;
    private SetupRow srps2;
    private SetupRow srps3;

    /**
     * Turns the loaded schedules into the editable list and switches to mode 11. Each schedule and
     * each of its actions has its enabling row and its action or command rows resolved against the
     * loaded lists, before the picker lists are assembled.
     */
    public void SchedulerCompletelyLoaded() {
        hideDelete();

        if (mtype == 10 || mtype == 11) {
            mtype = 11;

            srSDT = new SetupRow();
            srSDT.canDelete = false;
            srSDT.type = -2;
            srSDT.name = context.getResources().getString(R.string.ls_send_time_date);

            srps1 = new SetupRow();
            srps1.canDelete = false;
            srps1.type = -12;
            srps1.rvalue = 1;
            srps1.name = context.getResources().getString(R.string.ls_presence_simulation) + ": " + context.getResources().getString(R.string.ls_simu_start_playback);

            srps2 = new SetupRow();
            srps2.canDelete = false;
            srps2.type = -12;
            srps2.rvalue = 2;
            srps2.name = context.getResources().getString(R.string.ls_presence_simulation) + ": " + context.getResources().getString(R.string.ls_simu_start_record);

            srps3 = new SetupRow();
            srps3.canDelete = false;
            srps3.type = -12;
            srps3.rvalue = 3;
            srps3.name = context.getResources().getString(R.string.ls_presence_simulation) + ": " + context.getResources().getString(R.string.ls_simu_stop);

            if (listItemsP1 != null)
                for (int i = 0; i < listItemsP1.size(); i++) {
                    SetupRow sr = listItemsP1.get(i);
                    // If several rows share the enabling id, the last non-negative match wins,
                    // because the loop does not stop at the first hit.
                    if (sr.enabledComponent > 0 && listItemsP2 != null) {
                        for (int j = 0; j < listItemsP2.size(); j++) {
                            SetupRow sr2 = listItemsP2.get(j);
                            if (sr2.id == sr.enabledComponent && sr2.type >= 0)
                                sr.enabledSR = sr2;
                        }
                    }
                    updateSRaction(sr);
                    if (sr.actions != null) {
                        for (int i2 = 0; i2 < sr.actions.size(); i2++) {
                            SetupRow sr2 = sr.actions.get(i2);
                            updateSRaction(sr2);
                        }
                    }
                }

            // listItems3 keeps only rows of types 0, 1 and -99999 from the loaded actions.
            listItems3 = new ArrayList<>();
            if (listItemsP2 != null)
                for (int j = 0; j < listItemsP2.size(); j++) {
                    SetupRow sr2 = listItemsP2.get(j);
                    if (sr2.type == 0 || sr2.type == 1 || sr2.type == -99999) {
                        listItems3.add(sr2);
                    }
                }

            // Picker order: the time/date row, then the three simulation rows, then every loaded
            // action row, then every command.
            listItems2 = new ArrayList<SetupRow>();
            listItems2.add(srSDT);
            listItems2.add(srps1);
            listItems2.add(srps2);
            listItems2.add(srps3);
            if (listItemsP2 != null)
                for (int j = 0; j < listItemsP2.size(); j++) {
                    listItems2.add(listItemsP2.get(j));
                }
            if (listItemsP3 != null)
                for (int j = 0; j < listItemsP3.size(); j++) {
                    listItems2.add(listItemsP3.get(j));
                }

            if (!addnotallowed) {
                SetupRow sra = new SetupRow();
                sra.canDelete = false;
                sra.type = 100;
                sra.name = context.getResources().getString(R.string.ls_add_schedule);
                listItemsP1.add(sra);
            }

            // The schedules list itself becomes listItems, so listItemsP1 and listItems are the
            // same object from here on.
            listItems = listItemsP1;
            setupAdapter.items = listItems;
            setupAdapter.SType = 11;
            setupAdapter.notifyDataSetChanged();
            refreshTable();
        }
    }

    /**
     * Switches a loaded scene to edit mode. The rows end up as the preview switch (100), the
     * get-current-settings row (102), the scene's components, its commands and finally the
     * add-action row when anything can still be added.
     */
    public void ScenarioCompletelyLoaded() {
        hideDelete();

        if (mtype == 6) {
            mtype = 7;

            SetupRow sra = new SetupRow();
            sra.canDelete = false;
            sra.type = 102;
            sra.name = context.getResources().getString(R.string.ls_scenario_get_current_settings);
            // 102 is inserted at index 0 first and 100 after it, so the preview switch ends up at
            // index 0 and this row at index 1.
            listItemsP1.add(0, sra);


            SetupRow sr0 = new SetupRow();
            sr0.canDelete = false;
            sr0.type = 100;
            if (pa.iKNX.appSettings.rememberPreview)
                sr0.onoff = pa.iKNX.appSettings.previewScenarios;
            else
                sr0.onoff = false;
            sr0.name = context.getResources().getString(R.string.ls_live_preview);
            listItemsP1.add(0, sr0);

            // Each command string is split at its first comma after position 0: "abc,40" gives cid
            // "abc" and value "40". A string with no comma is a bare cid with an empty value,
            // which makes numeric types fall back to 0 when parsing fails. Strings whose cid is
            // not found among the commands are skipped.
            if (listItemsP4 != null && listItemsP3 != null) {
                for (int i = 0; i < listItemsP4.size(); i++) {
                    String componentcsv = listItemsP4.get(i);
                    String value = "";
                    int posi = componentcsv.indexOf(",");
                    if (posi > 0) {
                        value = componentcsv.substring(posi + 1);
                        componentcsv = componentcsv.substring(0, posi);
                    }
                    SetupRow src = findCommandIn(listItemsP3, componentcsv);
                    if (src != null) {
                        SetupRow sr = new SetupRow();
                        sr.type = src.type;
                        sr.name = src.name;
                        sr.cid = src.cid;
                        sr.parent = src.parent;
                        sr.canDelete = true;
                        if (sr.type == 1002) {
                            if (src.ivalmin < src.ivalmax) {
                                sr.ivalmin = src.ivalmin;
                                sr.ivalmax = src.ivalmax;
                            } else {
                                sr.ivalmin = 0;
                                sr.ivalmax = 100;
                            }
                            try {
                                sr.ival = Integer.valueOf(value);
                            } catch (Exception e) {
                                sr.ival = 0;
                            }
                        }
                        if (sr.type == 1003) {
                            if (src.fvalmin < src.fvalmax) {
                                sr.fvalmin = src.fvalmin;
                                sr.fvalmax = src.fvalmax;
                            } else {
                                sr.fvalmin = 0;
                                sr.fvalmax = 100;
                            }
                            try {
                                sr.fval = Float.valueOf(value);
                            } catch (Exception e) {
                                sr.fval = 0;
                            }
                        }
                        if (sr.type == 1004) {
                            sr.sval = value;
                        }
                        if (sr.type == 1005) {
                            sr.sval = value;
                            sr.svalcsv = src.svalcsv;
                        }
                        listItemsP1.add(sr);
                    }
                }
            }


            // Every command is also made available for adding, next to the unused components
            // already in listItemsP2.
            if (listItemsP3 != null)
                for (int i = 0; i < listItemsP3.size(); i++) {
                    listItemsP2.add(listItemsP3.get(i));
                }
            if (listItemsP2.size() > 0) {
                // add add action row
                SetupRow sr = new SetupRow();
                sr.canDelete = false;
                sr.type = 101;
                sr.name = context.getResources().getString(R.string.ls_add_action);
                listItemsP1.add(sr);
            }

            listItems = listItemsP1;
            listItems2 = listItemsP2;
            listItems3 = listItemsP3;
            setupAdapter.items = listItems;
            setupAdapter.SType = 7;
            setupAdapter.notifyDataSetChanged();
            refreshTable();

            // The scene is previewed as soon as it opens only when the stored preview setting is
            // both remembered and on.
            if (pa.iKNX.appSettings.rememberPreview && pa.iKNX.appSettings.previewScenarios)
                previewAll();
        }
    }

    /**
     * Stores the scene's rows, the rows available to add and its command strings; it completes
     * only if CommandsLoaded has already run.
     */
    public void ScenarioLoaded(ArrayList<SetupRow> items, ArrayList<SetupRow> items2,
            ArrayList<String> components) {
        listItemsP1 = items;
        listItemsP2 = items2;
        listItemsP4 = components;

        if (listItemsP3Set) ScenarioCompletelyLoaded();
    }

    /**
     * Resets the list to the clear-log row, empties the alerts and saves the current time in whole
     * seconds as alertLogSince.
     */
    public void clearLog() {
        listItems.clear();
        SetupRow sr = new SetupRow();
        sr.name = context.getResources().getString(R.string.ls_clear_log);
        sr.type = 1;
        listItems.add(sr);
        setupAdapter.items = listItems;
        setupAdapter.notifyDataSetChanged();

        AlertMessages msgs = pa.currentAlerts();
        msgs.alerts.clear();
        pa.iKNX.appSettings.alertLogSince = System.currentTimeMillis() / 1000;
        pa.saveSettingsToFile();
    }

    /**
     * Rebuilds the log as createList does for mode 9, newest entry taken from the end of the
     * stored list, and stops the indicator started in the constructor.
     */
    public void AlertLogLoaded() {
        ArrayList<SetupRow> items = new ArrayList<SetupRow>();

        stopIndicatorAnimation();

        SetupRow sr = new SetupRow();
        sr.name = context.getResources().getString(R.string.ls_clear_log);
        sr.type = 1;
        items.add(sr);
        AlertMessages msgs = pa.currentAlerts();
        for (int i = 0; i < msgs.alerts.size(); i++) {
            AlertMessage msg = msgs.alerts.get(msgs.alerts.size() - i - 1);
            SetupRow sr0 = new SetupRow();
            sr0.name = msg.message;
            sr0.value = msg.when;
            sr0.ival = msg.snapshot;
            sr0.rvalue = msg.snapdevice;
            sr0.sval = msg.snapac;
            sr0.type = 11;
            items.add(sr0);
        }
        listItems = items;
        setupAdapter.items = listItems;
        setupAdapter.notifyDataSetChanged();
    }

    /**
     * Called once a new scene exists on the device: it takes over the assigned id and name,
     * requests the scene and the commands as for an existing scene, and asks the parent list to
     * reload so the new scene shows there.
     */
    public void ScenarioAdded(int id, String name) {
        title = name;
        sID = id;
        pa.iKNX.getScenario(this, id);
        pa.iKNX.getCommands(this);

        if (parentSC != null)
            parentSC.refreshScenariosList();
    }

    /**
     * Only modes 4 and 5 react. When adding is allowed, a row with cid "addscene" is appended to
     * the received list, which then becomes listItems.
     */
    public void ScenariosLoaded(ArrayList<SetupRow> items, boolean canaddscenes) {
        hideDelete();

        if (mtype == 4 || mtype == 5) {
            mtype = 5;
            this.canaddscenes = canaddscenes;

            if (canaddscenes) {
                SetupRow sr0 = new SetupRow();
                sr0.type = 7;
                sr0.name = context.getResources().getString(R.string.ls_add_scenario);
                sr0.cid = "addscene";
                items.add(sr0);
            }
            listItems = items;
            setupAdapter.items = listItems;
            setupAdapter.SType = 5;
            setupAdapter.notifyDataSetChanged();
            refreshTable();
        }
    }

    /**
     * Runs code on the UI thread; the Timer task below runs on the timer's own thread.
     */
    private void timerMethod(Runnable code) {
        pa.runOnUiThread(code);
    }

    private Runnable loadProfilesAfterTimer = new Runnable() {
        public void run() {
            loadProfileList();
        }
    };

    /**
     * Only the profiles screen (mode 3) fetches; warnings are reset first so this request can
     * raise them again.
     */
    public void loadProfileList() {
        if (mtype != 3) return;

        pa.iKNX.resetWarnings();
        pa.iKNX.getProfiles();
    }

    /**
     * Waits 400 ms on a one-off Timer, then posts loadProfileList to the UI thread and cancels the
     * timer, which ends its thread.
     */
    public void loadProfilesAfterShortDelay() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                timerMethod(loadProfilesAfterTimer);
                timer.cancel();
            }
        };
        timer.schedule(task, 400);
    }


    /**
     * Depth-first search by exact cid, descending into subs; the first match in list order is
     * returned, otherwise null.
     */
    private SetupRow findCommandIn(ArrayList<SetupRow> items, String componentcsv) {
        for (int i = 0; i < items.size(); i++) {
            SetupRow src = items.get(i);
            if (src.cid.compareTo(componentcsv) == 0) {
                return src;
            }

            if (src.subs != null) {
                SetupRow f = findCommandIn(src.subs, componentcsv);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Day 13 of the given month in year 2000 only supplies a date inside that month; month is
     * 1-based, hence month - 1 for Calendar. A length above 3 uses the full name, otherwise the
     * short one, and either is cut to length characters.
     */
    public String getLocalMonth(int month, int length) {
        Calendar c = Calendar.getInstance();
        c.set(2000, month - 1, 13);
        if (length > 3) {
            CharSequence cs = DateFormat.format("MMMM", c);
            if (cs.length() > length) return cs.subSequence(0, length).toString();
            return cs.toString();
        } else {
            CharSequence cs = DateFormat.format("MMM", c);
            if (cs.length() > length) return cs.subSequence(0, length).toString();
            return cs.toString();
        }
    }

    /**
     * day uses Calendar's DAY_OF_WEEK numbering. The current date is moved by whole days until its
     * weekday matches: if today is 4 and day is 2, it moves back 2 × 86,400,000 ms. The name is
     * then formatted and cut to length like getLocalMonth.
     */
    public String getLocalWDay(int day, int length) {
        Calendar c = Calendar.getInstance();
        int day2 = c.get(Calendar.DAY_OF_WEEK);
        if (day2 > day) {
            c.setTimeInMillis(c.getTimeInMillis() - (day2 - day) * 60 * 24 * 60 * 1000);
        } else if (day > day2) {
            c.setTimeInMillis(c.getTimeInMillis() + (day - day2) * 60 * 24 * 60 * 1000);
        }
        if (length > 3) {
            CharSequence cs = DateFormat.format("EEEE", c);
            if (cs.length() > length) return cs.subSequence(0, length).toString();
            return cs.toString();
        } else {
            CharSequence cs = DateFormat.format("E", c);
            if (cs.length() > length) return cs.subSequence(0, length).toString();
            return cs.toString();
        }
    }

    /**
     * The epoch day is a Thursday, so adding 3 days puts number 0 on a Sunday, 1 on a Monday and
     * so on. The date is read in the device's time zone, and the name is returned with only its
     * first letter in upper case.
     */
    public String getLocalWDay2(int number) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis((number + 3) * 60 * 24 * 60 * 1000);
        String name = DateFormat.format("EEEE", c).toString();
        return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
    }

    /**
     * -1 means a fixed direction chosen by down; any other number returns the object-dependent
     * text.
     */
    public String getLocalUPDOWN(int number, boolean down) {
        if (number == -1) {
            if (down)
                return context.getResources().getString(R.string.ls_down);
            return context.getResources().getString(R.string.ls_up);
        }
        return context.getResources().getString(R.string.ls_objectdep);
    }

    /**
     * -1 returns on or off according to on, -2 the period-dependent text, and anything else the
     * object-dependent text.
     */
    public String getLocalONOFF(int number, boolean on) {
        if (number == -1) {
            if (on)
                return context.getResources().getString(R.string.ls_on);
            return context.getResources().getString(R.string.ls_off);
        }
        if (number == -2) {
            return context.getResources().getString(R.string.ls_depend_period);
        }
        return context.getResources().getString(R.string.ls_objectdep);
    }

    /**
     * The code is 128 plus the offset in minutes: 113 is -15, 98 is -30, 68 is -60, 8 is -120, and
     * 143, 158, 188 and 248 are the positive offsets. Any other value returns an empty string.
     */
    public String getLocalOffset(int offset) {
        String ow = "";

        if (offset == 8)
            ow = String.format(Locale.ENGLISH, "- 2 %s", context.getResources().getString(R.string.ls_hours));
        if (offset == 68)
            ow = String.format(Locale.ENGLISH, "- 1 %s", context.getResources().getString(R.string.ls_hour));
        if (offset == 98)
            ow = String.format(Locale.ENGLISH, "- 30 %s", context.getResources().getString(R.string.ls_minutes));
        if (offset == 113)
            ow = String.format(Locale.ENGLISH, "- 15 %s", context.getResources().getString(R.string.ls_minutes));
        if (offset == 128)
            ow = String.format(Locale.ENGLISH, "+/- 0 %s", context.getResources().getString(R.string.ls_minutes));
        if (offset == 248)
            ow = String.format(Locale.ENGLISH, "+ 2 %s", context.getResources().getString(R.string.ls_hours));
        if (offset == 188)
            ow = String.format(Locale.ENGLISH, "+ 1 %s", context.getResources().getString(R.string.ls_hour));
        if (offset == 158)
            ow = String.format(Locale.ENGLISH, "+ 30 %s", context.getResources().getString(R.string.ls_minutes));
        if (offset == 143)
            ow = String.format(Locale.ENGLISH, "+ 15 %s", context.getResources().getString(R.string.ls_minutes));

        return ow;
    }

    /**
     * Labels an action. A scene or component row gets a script prefix or its value appended by
     * type (on/off or up/down, percent, HVAC mode, temperature to one decimal). Otherwise a
     * command row gets its value in brackets, e.g. "Dim (40)"; with neither row the result is
     * empty.
     */
    public String getActionName(SetupRow scene, int intval, float fltval, String sval, SetupRow cmd) {
        String name = "";

        if (scene != null) {
            name = scene.name;
            if (scene.type == -5) {
                name = String.format(Locale.ENGLISH, "%s %s", context.getResources().getString(R.string.ls_script), name);
            }
            if (scene.type == -6) {
                name = String.format(Locale.ENGLISH, "%s %s", context.getResources().getString(R.string.ls_start_script), name);
            }
            if (scene.type == -7) {
                name = String.format(Locale.ENGLISH, "%s %s", context.getResources().getString(R.string.ls_restart_script), name);
            }
            if (scene.type == -8) {
                name = String.format(Locale.ENGLISH, "%s %s", context.getResources().getString(R.string.ls_stop_script), name);
            }
            if (scene.type == 0) {
                // options 2 picks the up/down wording; any other value picks on/off. A positive
                // intval counts as down or on.
                if (scene.options == 2)
                    name = name + " " + getLocalUPDOWN(-1, intval > 0);
                else
                    name = name + " " + getLocalONOFF(-1, intval > 0);
            }
            if (scene.type == 1) {
                name = name + String.format(Locale.ENGLISH, " %d", intval) + "%";
            }
            // intval 1 to 4 pick their own mode texts; 0 and any other value use the mode-0 text.
            if (scene.type == 31) {
                String s = context.getResources().getString(R.string.ls_hvac_mode_0);
                if (intval == 1) s = context.getResources().getString(R.string.ls_hvac_mode_1);
                if (intval == 2) s = context.getResources().getString(R.string.ls_hvac_mode_2);
                if (intval == 3) s = context.getResources().getString(R.string.ls_hvac_mode_3);
                if (intval == 4) s = context.getResources().getString(R.string.ls_hvac_mode_4);
                name = context.getResources().getString(R.string.ls_set_hvac_mode) + " " + name + " " + context.getResources().getString(R.string.ls_to) + " " + s;
            }
            if (scene.type == 32) {
                name = context.getResources().getString(R.string.ls_set_temperature) + " " + name + " " + context.getResources().getString(R.string.ls_to) + String.format(Locale.ENGLISH, " %.1f", fltval);
            }
        } else if (cmd != null) {
            name = cmd.name;
            if (cmd.type == 1002) {
                name = cmd.name + " (" + intval + ")";
            }
            if (cmd.type == 1003) {
                name = cmd.name + " (" + fltval + ")";
            }
            if (cmd.type == 1004 || cmd.type == 1005) {
                name = cmd.name + " (" + sval + ")";
            }
        }
        return name;
    }

    /**
     * Counts the rows visible under parent. A -99999 group whose ival is 0 adds its descendants,
     * and if it has none it removes itself; any other row, including other groups, counts as one.
     * Example: group G (ival 0) with two children, then row X, all under parent 0, count 1 + 2 + 1
     * = 4.
     */
    public int countTreeItems(int parent) {
        int cnt = 0;
        for (int i = 0; i < listItems.size(); i++) {
            SetupRow sr = listItems.get(i);
            if (sr.parentid == parent) {
                cnt++;
                if (sr.type == -99999 && sr.ival == 0) {
                    int cnt2 = countTreeItems(sr.id);
                    if (cnt2 == 0) cnt--;
                    else cnt += cnt2;
                }
            }
        }

        return cnt;
    }

    /**
     * Returns the row at visible position searchposi under parent, numbered as countTreeItems
     * counts, or null. With the example above, position 0 is G, 1 and 2 recurse into G, and 3
     * skips G's two rows to return X. An empty group never matches and takes no position.
     */
    public SetupRow getTreeItem(int parent, int searchposi) {
        int posi = 0;
        for (int i = 0; i < listItems.size(); i++) {
            SetupRow sr = listItems.get(i);
            if (sr.parentid == parent) {
                if (searchposi == posi && !(sr.type == -99999 && countTreeItems(sr.id) == 0)) return sr;
                else posi++;
                if (sr.type == -99999 && sr.ival == 0) {
                    SetupRow sr2 = getTreeItem(sr.id, searchposi - posi);
                    if (sr2 != null) return sr2;

                    int cnt2 = countTreeItems(sr.id);
                    if (cnt2 == 0) posi--;
                    else posi += cnt2;
                }
            }
        }

        return null;
    }

    /**
     * Resolves the ids stored on a schedule or action into the row objects the list shows,
     * matching against the loaded action rows, the synthetic rows or the commands. Where several
     * rows match, the last match in the list wins.
     */
    public void updateSRaction(SetupRow sr) {
        // componentID -1 with a sceneID above 0 or below -1 refers to a row of type -1 with that
        // id.
        if ((sr.sceneID > 0 || sr.sceneID < -1) && sr.componentID == -1) {
            if (listItemsP2 != null)
                for (int j = 0; j < listItemsP2.size(); j++) {
                    SetupRow sr2 = listItemsP2.get(j);
                    if (sr2.id == sr.sceneID && sr2.type == -1)
                        sr.actionSR = sr2;
                }
        } else if (sr.sceneID > 0 && sr.componentID < -4 && sr.componentID > -9) {
            int t = -6;
            if (sr.rvalue == 2) t = -7;
            if (sr.rvalue == 3) t = -8;
            if (listItemsP2 != null)
                for (int j = 0; j < listItemsP2.size(); j++) {
                    SetupRow sr2 = listItemsP2.get(j);
                    if (sr2.id == sr.sceneID && sr2.type == t)
                        sr.actionSR = sr2;
                }
        }
        else if (sr.componentID > 0) {
            if (listItemsP2 != null)
                for (int j = 0; j < listItemsP2.size(); j++) {
                    SetupRow sr2 = listItemsP2.get(j);
                    if (sr2.id == sr.componentID && sr2.type >= 0)
                        sr.actionSR = sr2;
                }
        }
        else if (sr.componentID == -2) {
            sr.actionSR = srSDT;
        } else if (sr.componentID == -12) {
            if (sr.rvalue == 1) {
                sr.actionSR = srps1;
            }
            if (sr.rvalue == 2) {
                sr.actionSR = srps2;
            }
            if (sr.rvalue == 3) {
                sr.actionSR = srps3;
            }
        } else if (sr.componentID == -10){
            if (listItemsP3 != null) {
                String value = "";
                String componentcsv = sr.command;
                int posi = componentcsv.indexOf(",");
                if (posi > 0) {
                    value = componentcsv.substring(posi + 1);
                    componentcsv = componentcsv.substring(0, posi);
                }
                SetupRow src = findCommandIn(listItemsP3, componentcsv);
                if (src != null) {
                    SetupRow sr2 = new SetupRow();
                    sr2.type = src.type;
                    sr2.name = src.name;
                    sr2.cid = src.cid;
                    sr2.parent = src.parent;
                    sr2.canDelete = true;
                    if (sr2.type == 1002) {
                        if (src.ivalmin < src.ivalmax) {
                            sr2.ivalmin = src.ivalmin;
                            sr2.ivalmax = src.ivalmax;
                        } else {
                            sr2.ivalmin = 0;
                            sr2.ivalmax = 100;
                        }
                        try {
                            sr.ival = Integer.valueOf(value);
                        } catch (Exception e) {
                            sr.ival = 0;
                        }
                    }
                    if (sr2.type == 1003) {
                        if (src.fvalmin < src.fvalmax) {
                            sr2.fvalmin = src.fvalmin;
                            sr2.fvalmax = src.fvalmax;
                        } else {
                            sr2.fvalmin = 0;
                            sr2.fvalmax = 100;
                        }
                        try {
                            sr.fval = Float.valueOf(value);
                        } catch (Exception e) {
                            sr.fval = 0;
                        }
                    }
                    if (sr2.type == 1004) {
                        sr.sval = value;
                    }
                    if (sr2.type == 1005) {
                        sr.sval = value;
                        sr2.svalcsv = src.svalcsv;
                    }
                    sr.commandSR = sr2;
                }
            }
        }
    }
}
