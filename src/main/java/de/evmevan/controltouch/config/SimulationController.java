/*
 * Drives the presence-simulation screen by asking the activity's iKNX object for the schedulable
 * actions and the current simulation. It builds the list only once both answers are in:
 * ActionsLoaded and SimulationLoaded each set a flag, and whichever runs second calls
 * completelyLoaded. That method merges the two lists, sorts them and flattens the actions into a
 * grouped tree. The SimulationAdapter reads loading, readonly, simuStatus and items directly from
 * this object, so each change is followed by updateCells. Swipes reveal a delete button that moves
 * an action back to the pickable list, addAction moves one the other way, and the check button
 * sends the chosen ids as XML.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.RightBarButton;
import de.evmevan.controltouch.helperclasses.ScrollLockListView;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint({"DefaultLocale", "InflateParams"})
public class SimulationController extends CTViewController {

    // The single delete button now shown, or null; hideDelete hides it before another one appears.
    private ImageButton delButton = null;
    // List position of the last swiped row.
    public int lastItemClicked;
    // Actions not in the simulation, in display order with their levels set, handed to
    // SetupController for adding.
    public ArrayList<SetupRow> actions;
    // Filtered copy of the loaded actions; completelyLoaded removes the entries already in the
    // simulation.
    public ArrayList<SetupRow> actionsRAW;

    public SetupController parentSC = null;
    // Set by SimulationLoaded and ActionsLoaded respectively; completelyLoaded runs only once both
    // are true.
    public boolean nr1loaded;
    public boolean nr2loaded;
    // -1 until loaded; popupResult toggles 0 with 1 and 2 with 3.
    public int simuStatus;
    public boolean readonly;
    public boolean loading;
    public SimulationAdapter simulationAdapter;

    public pageActivity pa;
    public Object self = this;
    // Actions in the simulation, null until SimulationLoaded runs.
    public ArrayList<SetupRow> items = null;

    public SimulationController(Context context, RelativeLayout layout,SetupController parentSC) {

        super(context, layout);
        this.parentSC = parentSC;


        listView = new ScrollLockListView(this.context);
        lastItemClicked = -1;

        pa = (pageActivity) this.context;
        pa.iKNX.configMenuDisplayed =  true;
        title = this.context.getResources().getString(R.string.ls_presence_simulation);
        items = null;
        actions = null;
        nr1loaded = false;
        nr2loaded = false;
        // With these values the adapter shows only its spinner row until both loads finish.
        simuStatus = -1;
        readonly = false;
        loading = true;

        // Requests both data sets; the flags let completelyLoaded run once, after the second
        // result arrives, whichever comes first.
        pa.iKNX.getScheduleActions(this);
        pa.iKNX.getSimulation(this);

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        listView.setLayoutParams(parms);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);


        barBgColor = pa.layoutController.styler.barBGColor();
        barFgColor = Color.WHITE;
        backgroundColor = Color.WHITE;
        listView.setBackgroundColor(Color.argb(255,255,255,255));
        listView.setCacheColorHint(Color.argb(255,255,255,255));
        listView.setDivider(new ColorDrawable(Color.argb(255,224,224,224)));
        listView.setDividerHeight(1);
        listView.setOnTouchListener(pa.mGestureListener);
        view.addView(listView);

        // A null list is fine here because loading is true, and completelyLoaded assigns items
        // before clearing loading.
        simulationAdapter = new SimulationAdapter(this.context, this, null);
        simulationAdapter.container = container;
        simulationAdapter.fgColor = 0xFF093C5B;
        listView.setAdapter(simulationAdapter);
        simulationAdapter.notifyDataSetChanged();


        RightBarButton rightBbarButton = new RightBarButton();

        rightBbarButton.name = "";
        rightBbarButton.backgroundDrawable = R.drawable.bjecheck;
        // The check button saves and then closes this screen.
        rightBbarButton.onClickListener = doneButtonListener;
        this.rightBarButton = rightBbarButton;
        pa.updateBar();

    }

    public void ActionsLoaded(ArrayList<SetupRow> listItems) {
        // Reuses or creates actionsRAW, then keeps only types 0 and above plus groups (-99999);
        // all other negative types are left out.
        if (actionsRAW != null)
            actionsRAW.clear();
        else
            actionsRAW = new ArrayList<>(0);

        for (int i = 0; i < listItems.size(); i++) {
            SetupRow item = listItems.get(i);
            if (item.type >= 0 || item.type == -99999) {
                actionsRAW.add(item);
            }
        }

        nr2loaded = true;
        if (nr1loaded && nr2loaded)
            completelyLoaded();
    }



    public void SimulationLoaded(ArrayList<SetupRow> listItems, int status, boolean isReadonly) {
        simuStatus = status;
        readonly = isReadonly;
        // Kept by reference, so later sorting and edits change this same list.
        items = listItems;
        nr1loaded = true;
        if (nr1loaded && nr2loaded)
            completelyLoaded();
    }


    public void addAction(SetupRow a, boolean addToNextSchedule) {
        // Moves a picked action from actions into items, marks it deletable and keeps items sorted
        // by name, ignoring case.
        a.canDelete = true;
        items.add(a);
        Collections.sort(items, new Comparator<SetupRow>() {
            @Override
            public int compare(SetupRow lhs, SetupRow rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
        actions.remove(a);
        updateCells();
    }

    public void completelyLoaded() {

        // For each simulation item, the last action in actionsRAW with the same id is removed from
        // actionsRAW and gives the item its type and name. Items without a match keep their own
        // fields, and actionsRAW ends up holding only actions not yet in the simulation.
        for (int i = 0; i < items.size(); i++) {
            SetupRow item = items.get(i);
            int toRemove = -1;
            for (int ii = 0; ii < actionsRAW.size(); ii++) {
                SetupRow action = actionsRAW.get(ii);
                if (action.id == item.id)
                    toRemove = ii;
            }
            if (toRemove >= 0) {
                SetupRow action = actionsRAW.get(toRemove);
                actionsRAW.remove(action);
                item.type = action.type;
                item.options = action.type;
                item.name = action.name;
            }
            // Deleting is allowed only when the simulation is editable.
            item.canDelete = !readonly;
        }

        Collections.sort(items, new Comparator<SetupRow>() {
            @Override
            public int compare(SetupRow lhs, SetupRow rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });

        // groups (type -99999) come first
        Collections.sort(actionsRAW, new Comparator<SetupRow>() {
            // Groups sort by name ahead of other actions, which then sort by name; this order also
            // sets the order of siblings in the flattened tree.
            @Override
            public int compare(SetupRow lhs, SetupRow rhs) {
                if (lhs.type == -99999 && rhs.type == -99999)
                    return lhs.name.compareToIgnoreCase(rhs.name);
                if (lhs.type == -99999 && rhs.type != -99999)
                    return -1;
                if (lhs.type != -99999 && rhs.type == -99999)
                    return 1;
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });

        if (actions != null)
            actions.clear();
        else
            actions = new ArrayList<>(0);

        // Parent 0 is the top level; actions is rebuilt from actionsRAW.
        updateListItemsGrouped(0, "");
        simulationAdapter.items = items;
        // Cleared only after the adapter has items, since getCount reads items.size() once loading
        // is false.
        loading = false;

        updateCells();
    }

    // Refreshes the bar and hides any delete button left visible.
    public void hideDelete() {
        pa.updateBar();
        if (delButton != null) {
            delButton.setVisibility(View.GONE);
            delButton = null;
        }
    }

    public void popupResult(int result) {
        // Only result 1 changes anything: 0 and 1 swap, 2 and 3 swap, and the new value is sent to
        // iKNX before the rows redraw. For example, status 2 becomes 3, and the status row then
        // shows the playing text.
        if (result == 1) {

            if (simuStatus == 0)
                simuStatus = 1;
            else if (simuStatus == 1)
                simuStatus = 0;
            else if (simuStatus == 2)
                simuStatus = 3;
            else if (simuStatus == 3)
                simuStatus = 2;

            pa.iKNX.setSimulationStatus(simuStatus);
            updateCells();
        }
    }

    private View.OnClickListener doneButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveChanges();
            pa.layoutController.popCTViewController(false);
        }
    };

    public void saveChanges() {
        // Nothing is sent before the simulation has loaded. Otherwise the ids of items are sent in
        // list order, so ids 4 and 7 give <id>4</id> and <id>7</id> inside <ids>, one per line.
        if (items == null)
            return;
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ids>\n";
        for (int x = 0; x < items.size(); x++) {
            xml += "<id>" + items.get(x).id + "</id>\n";
        }
        xml += "</ids>\n";
        pa.iKNX.setSimulation(xml);
    }

    @Override
    public void swipeLeft(View view) {
        hideDelete();

        // Positions 0 and 1 are the status row and the header, so a row at position 2 or later
        // maps to items index position - 2. The button tag holds that index for
        // deleteButtonListener, and items that may not be deleted get no button.
        int position = listView.getPositionForView(view);
        lastItemClicked = position;
        if (lastItemClicked < 2)
            return;

        SetupRow item = items.get(position - 2);
        if (!item.canDelete)
            return;
        ImageButton btn = (ImageButton) view.findViewById(R.id.buttonDelete);
        btn.setVisibility(View.VISIBLE);
        delButton = btn;
        btn.setTag(lastItemClicked - 2);
        btn.setOnClickListener(deleteButtonListener);

    }

    @Override
    public void swipeRight(View view) {
        hideDelete();

        // Works the same as swipeLeft; both swipe directions reveal the delete button.
        int position = listView.getPositionForView(view);
        lastItemClicked = position;
        if (lastItemClicked < 2)
            return;

        SetupRow item = items.get(position - 2);
        if (!item.canDelete)
            return;
        ImageButton btn = (ImageButton) view.findViewById(R.id.buttonDelete);
        btn.setVisibility(View.VISIBLE);
        delButton = btn;
        btn.setTag(lastItemClicked - 2);
        btn.setOnClickListener(deleteButtonListener);
    }

    private View.OnClickListener deleteButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the items index set by the swipe; any list change runs updateCells, which
            // hides the button again.
            Integer intValue = (Integer) v.getTag();
            int position = intValue.intValue();

            SetupRow item = items.get(position);
            if (item != null) {
                // The removed item goes back into actions, re-sorted by name, and is marked not
                // deletable.
                item.canDelete = false;
                actions.add(item);
                Collections.sort(actions, new Comparator<SetupRow>() {
                    @Override
                    public int compare(SetupRow lhs, SetupRow rhs) {
                        return lhs.name.compareToIgnoreCase(rhs.name);
                    }
                });
                items.remove(item);
                updateCells();
            }
        }
    };

    public void updateCells() {
        // Each change first hides any visible delete button, then redraws all rows from this
        // controller's state.
        hideDelete();
        simulationAdapter.notifyDataSetChanged();
    }



    public void updateListItemsGrouped(int parent, String filter) {

        // Clears and refills actions starting from the given parent at level 0.
        actions.clear();
        updateListItemsGroupedP(parent, 0, filter);
    }

    public void updateListItemsGroupedP(int parent, int grouppp, String filter) {

        // Works depth first: each entry whose parentid matches is appended at this level, and a
        // group's children follow right after it, one level deeper. For example, group 5 at the
        // top, action A under 5 and action B at the top give 5 (level 0), A (level 1), B (level
        // 0).
        for (int i = 0; i < actionsRAW.size(); i++) {
            SetupRow item = actionsRAW.get(i);
            if (item.parentid == parent) {
                item.level = grouppp;
                actions.add(item);
                if (item.type == -99999) {
                    updateListItemsGroupedP(item.id, grouppp + 1, filter);
                }
            }
        }
    }
}
