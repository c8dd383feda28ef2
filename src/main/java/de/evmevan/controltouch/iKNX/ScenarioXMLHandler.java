/*
 * Parses scenario XML through SAX into SetupRow lists, in a mode set by the constructor: 1 fills
 * flat item lists and 3 builds a tree of command rows. In item mode, a component's child tags fill
 * scratch fields that startElement resets, and the closing component tag turns them into one row;
 * command texts are also kept as plain strings. In command mode, nested commands elements become
 * nested subs lists, tracked by the current parent xcc, the target list xcsubs and the flag
 * xcadded. Items can only be stored after a components start tag, because that tag creates items
 * and ditems.
 */
package de.evmevan.controltouch.iKNX;

import android.content.Context;

import de.evmevan.controltouch.config.SetupRow;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ScenarioXMLHandler extends DefaultHandler {
    Boolean currentElement = false;
    String currentValue = null;

    /**
     * With any value other than 1 or 3, endElement stores nothing.
     */
    private int ttype;

    /**
     * Item-mode output is split by the enabled tag: enabled rows go here and the rest go to
     * ditems. Both stay null until a components tag is read.
     */
    public ArrayList<SetupRow> items = null;
    public ArrayList<SetupRow> ditems = null;
    public ArrayList<SetupRow> dcommands = null;
    public ArrayList<String> commands = null;

    Context context;

    private int xmlrid;
    private String xmlname;
    private int xmltype;
    private int xmlivalue;
    private float xmlfvalue;
    private int xmlrvalue,xmlgvalue,xmlbvalue;
    private int xmloptions;
    private boolean xmlenabled;
    private String xmlcommand;
    private int xmlparent;

    public ArrayList<SetupRow> xcsubs = null;

    private String xcdesc;
    private String xccid;
    private int xctype;
    private String xcsval;
    private String xcsvalcsv;
    private int xcival;
    private int xcivalmin, xcivalmax;
    private float xcfval;
    private float xcfvalmin, xcfvalmax;

    /**
     * False while the current command has no row yet. The row is built by whichever comes first, a
     * nested commands start or the command's own end, so each command is added exactly once.
     */
    private boolean xcadded;

    /**
     * The command row whose subs list is being filled, or null at the top level; xcsubs then
     * points to dcommands.
     */
    private SetupRow xcc;

    public void characters(char[] ch, int start, int length) {
        if (currentElement) {
            currentValue = currentValue + (new String(ch, start, length));
        }
    }

    public ScenarioXMLHandler(int pttype) {
        ttype = pttype;

        // xcadded starts true so the outermost commands start tag does not create a tree node.
        xcadded = true;
        xcdesc = "";
        xccid = "";
        xcsval = "";
        xcsvalcsv = "";

        xcc = null;

        xmlcommand = "";

        if (commands != null) commands.clear();
        else commands = new ArrayList<>(0);

        if (dcommands != null) dcommands.clear();
        else dcommands = new ArrayList<>(0);

        xcsubs = dcommands;
    }

    public void endElement(String uri, String localName, String qName) {
        currentElement = false;

        // Any exception, such as a parse error on non-numeric text, ends this call without a
        // message and leaves that field at its previous value.
        try {
            if (ttype == 1) { // items
                if (localName.equalsIgnoreCase("id")) xmlrid = Integer.parseInt(currentValue);
                else if (localName.equalsIgnoreCase("name")) xmlname = currentValue.replaceAll("&apos;", "'");
                else if (localName.equalsIgnoreCase("type")) xmltype = Integer.parseInt(currentValue);
                else if (localName.equalsIgnoreCase("ivalue")) xmlivalue = Integer.parseInt(currentValue);
                else if (localName.equalsIgnoreCase("fvalue")) xmlfvalue = Float.parseFloat(currentValue);
                else if (localName.equalsIgnoreCase("rvalue")) xmlrvalue = Integer.parseInt(currentValue);
                else if (localName.equalsIgnoreCase("gvalue")) xmlgvalue = Integer.parseInt(currentValue);
                else if (localName.equalsIgnoreCase("bvalue")) xmlbvalue = Integer.parseInt(currentValue);
                else if (localName.equalsIgnoreCase("enabled")) xmlenabled = (0 != Integer.parseInt(currentValue));
                else if (localName.equalsIgnoreCase("options")) xmloptions = Integer.parseInt(currentValue);
                else if (localName.equalsIgnoreCase("parent")) xmlparent = Integer.parseInt(currentValue);
                else if (localName.equalsIgnoreCase("command")) {
                    xmlcommand = currentValue;
                    commands.add(xmlcommand);
                } else if (localName.equalsIgnoreCase("component")) {
                    // A component without a name is dropped; the name was reset to empty at its
                    // start tag.
                    if (!xmlname.equals("")) {
                        SetupRow row = new SetupRow();
                        row.name = xmlname;
                        row.id = xmlrid;
                        row.canDelete = true;
                        row.type = xmltype;
                        row.ival = xmlivalue;
                        row.fval = xmlfvalue;
                        row.rvalue = xmlrvalue;
                        row.gvalue = xmlgvalue;
                        row.bvalue = xmlbvalue;
                        row.options = xmloptions;
                        row.parentid = xmlparent;
                        row.level = 0;

                        // For type 0 the on/off state comes from ivalue: 0 gives false, and any
                        // other value, such as 5, gives true.
                        if (row.type == 0) { // onoff
                            row.onoff = false;
                            if (xmlivalue != 0) row.onoff = true;
                        }

                        if (xmlenabled) items.add(row);
                        else ditems.add(row);
                    }
                }
            }
            if (ttype == 3) { // commands
                if (localName.equalsIgnoreCase("cid")) xccid = currentValue;
                else if (localName.equalsIgnoreCase("desc")) xcdesc = currentValue;
                else if (localName.equalsIgnoreCase("type")) xctype = Integer.valueOf(currentValue);
                else if (localName.equalsIgnoreCase("value")) {
                    // value, min and max are read according to xctype, so the type tag must come
                    // before them. If xctype is still 0 from the reset, the text is ignored. Type
                    // 2 reads integers, type 3 floats, and types 4 and 5 keep the raw string.
                    if (xctype == 2) xcival = Integer.valueOf(currentValue);
                    else if (xctype == 3) xcfval = Float.valueOf(currentValue);
                    else if ((xctype == 4) || (xctype == 5)) xcsval = currentValue;
                }
                else if (localName.equalsIgnoreCase("csv")) xcsvalcsv = currentValue;
                else if (localName.equalsIgnoreCase("min")) {
                    if (xctype == 2) xcivalmin = Integer.valueOf(currentValue);
                    else if (xctype == 3) xcfvalmin = Float.valueOf(currentValue);
                }
                else if (localName.equalsIgnoreCase("max")) {
                    if (xctype == 2) xcivalmax = Integer.valueOf(currentValue);
                    else if (xctype == 3) xcfvalmax = Float.valueOf(currentValue);
                }
                else if (localName.equalsIgnoreCase("command")) { // now add parameter
                    // Only a leaf command gets here with xcadded false, because a command with
                    // children became a row when its nested commands tag opened. The leaf row has
                    // no subs list.
                    if (!xcadded) {
                        SetupRow row = new SetupRow();
                        // Command rows carry xctype plus 1000, so a type 2 command becomes row
                        // type 1002.
                        row.type = xctype + 1000;
                        row.name = xcdesc;
                        row.id = 0;
                        row.cid = xccid;
                        row.sval = xcsval;
                        row.svalcsv = xcsvalcsv;
                        row.ival = xcival;
                        row.ivalmin = xcivalmin;
                        row.ivalmax = xcivalmax;
                        row.fval = xcfval;
                        row.fvalmin = xcfvalmin;
                        row.fvalmax = xcfvalmax;
                        row.subs = null;
                        row.parent = xcc;

                        xcsubs.add(row);

                        xcadded = true;
                    }
                } else if (localName.equalsIgnoreCase("commands")) {
                    // move up
                    xcc = xcc.parent;
                    // Back at the top level, new rows go to dcommands again. At the outermost
                    // closing commands tag xcc is already null, so xcc.parent throws and the catch
                    // ends the call.
                    if (xcc == null) {
                        xcsubs = dcommands;
                    } else {
                        xcsubs = xcc.subs;
                    }
                }
            }

        } catch(Exception ee) {
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        currentElement = true;
        currentValue = "";

        if (localName.equalsIgnoreCase("components")) {
            if (items == null) items = new ArrayList<>(0);
            else items.clear();

            if (ditems == null) ditems = new ArrayList<>(0);
            else ditems.clear();
        }

        // Resets the scratch fields so that a component's missing tags read as zero, empty or
        // false, not as the previous component's values.
        if (localName.equalsIgnoreCase("component")) {
            xmlname = "";
            xmlrid = 0;
            xmltype = 0;
            xmlivalue = 0;
            xmlfvalue = 0.0f;
            xmlrvalue = 0;
            xmlgvalue = 0;
            xmlbvalue = 0;
            xmloptions = 0;
            xmlenabled = false;
            xmlcommand = "";
            xmlparent = 0;
        }

        if (ttype == 3) { // commands
            if (localName.equalsIgnoreCase("commands")) { // now get parameter/s
                // A commands tag inside a command that has no row yet means that command has
                // children. Its row gets an empty subs list and becomes the new parent and target.
                // Trace for A containing B: A's row is added to dcommands here, B joins A's subs
                // at B's end, the closing commands tag restores dcommands, and A's own end adds
                // nothing.
                if (!xcadded) { // working on a non-leaf command
                    SetupRow row = new SetupRow();
                    row.type = xctype+1000;
                    row.id = 0;
                    row.name = xcdesc;
                    row.cid = xccid;
                    row.sval = xcsval;
                    row.svalcsv = xcsvalcsv;
                    row.ival = xcival;
                    row.ivalmin = xcivalmin;
                    row.ivalmax = xcivalmax;
                    row.fval = xcfval;
                    row.fvalmin = xcfvalmin;
                    row.fvalmax = xcfvalmax;
                    row.subs = new ArrayList<>(0);
                    row.parent = xcc;

                    xcsubs.add(row);

                    xcadded = true;

                    xcsubs = row.subs;
                    xcc = row;
                }
            }
            // With no min or max tag, a command keeps min 1 and max 0, so its minimum is above its
            // maximum.
            if (localName.equalsIgnoreCase("command")) { // get out ready for properties
                xccid = "";
                xcdesc = "";
                xcsval = "";
                xcsvalcsv = "";
                xctype = 0;
                xcival = 0;
                xcivalmin = 1;
                xcivalmax = 0;
                xcfval = 0.0f;
                xcfvalmin = 1.0f;
                xcfvalmax = 0.0f;
                xcadded = false;
            }
        }
    }
}
