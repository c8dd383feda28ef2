/*
 * A plain record of a schedule entry: date, time, weekday, flags, target ids and values. It is
 * filled field by field after the empty constructor, and no range is checked.
 */
package de.evmevan.controltouch.helperclasses;

class scheduleinfo
{
    public int day=0;
    public int month=0;
    public int year=0;
    public int hour=0;
    public int minute=0;
    public int sid=0;
    public String name;
    public int enabled=0;
    public int enabledComp=0;
    public int enabledCompOpt=0;
    public int compID=0;
    public int rval=0;
    public int sceneID=0;
    public int wday=0;
    public int ival=0;
    public int bval=0;
    public float fval=0.0f;
    public int gval=0;

    public scheduleinfo()
    {
    }
}
