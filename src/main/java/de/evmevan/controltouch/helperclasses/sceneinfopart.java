/*
 * One value of a scene: its target sid, a label, a type, an enabled flag, and an integer and a
 * float value. callScenario only uses ival, and only from parts whose enabled is 1.
 */
package de.evmevan.controltouch.helperclasses;

class sceneinfopart
{
    public int sid=0;
    public String name="";
    public int type=0;
    public int enabled=0;
    public int ival=0;
    public float fval=0;

    public sceneinfopart(int sid, String name, int type, int enabled, int ival, float fval)
    {
        this.sid=sid;
        this.name=name;
        this.type=type;
        this.enabled=enabled;
        this.ival=ival;
        this.fval=fval;
    }
}
