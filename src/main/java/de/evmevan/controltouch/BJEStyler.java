/*
 * Supplies fixed opaque ARGB colors: a default color for each cell type, chosen by cell name, and
 * constant background and foreground colors for menu pages and bars. Every value is a literal or
 * parsed from a constant string, so each call with the same input returns the same color.
 */
package de.evmevan.controltouch;

import android.graphics.Color;

// BJE config styling values


public class BJEStyler {
    
    /**
     * Matches cellName exactly and case-sensitively. Only "switch" also looks at cellvalue, where
     * any value containing "twobutton" gets its own color. Both arguments must be non-null for the
     * calls they reach.
     */
    public int    getDefaultLLColor(String cellName, String cellvalue) {
        if      (cellName.equals("sendvalue"))      { return (0xffd23096); }
        else if (cellName.equals("switch"))         { if (cellvalue.contains("twobutton")) { return (0xff3d8cca); } else { return 0xffdee816; }}
        else if (cellName.equals("dimmer"))         { return (0xffdee816); }
        else if (cellName.equals("rgb"))            { return (0xffdee816); }
        else if (cellName.equals("tempc"))          { return (0xffd26022); }
        else if (cellName.equals("tempcontrol"))    { return (0xffd26022); }
        else if (cellName.equals("iconrow"))        { return (0xff54708c); }
        else if (cellName.equals("inten"))          { return (0xff54708c); }
        else if (cellName.equals("wind"))           { return (0xff54708c); }
        else if (cellName.equals("press"))          { return (0xff54708c); }
        else if (cellName.equals("humid"))          { return (0xff54708c); }
        else if (cellName.equals("camera"))         { return (0xff54708c); }
        else if (cellName.equals("time"))           { return (0xff54708c); }
        else if (cellName.equals("freevalue"))      { return (0xff54708c); }
        else if (cellName.equals("freecontrol"))    { return (0xff54708c); }
        else if (cellName.equals("flextext"))       { return (0xff54708c); }
        else if (cellName.equals("url"))            { return (0xff54708c); }
        else if (cellName.equals("graph"))          { return (0xff54708c); }
        // An unknown cell name returns 0, which is fully transparent black because its alpha byte
        // is zero.
        return 0;
    }
    
    /**
     * menupageBGColor and barBGColor parse the same string, so they always return equal values.
     */
    public int menupageBGColor() {
        return Color.parseColor("#ff1e2a38");
    }

    public int barBGColor() {
        return Color.parseColor("#ff1e2a38");
    }
    
    public int barFGColor() {
        return Color.parseColor("#ff697d96");
    }
    
}
