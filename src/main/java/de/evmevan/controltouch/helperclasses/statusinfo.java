/*
 * One status value whose kind t selects the field in use: 1 means the integer i, 2 means the float
 * f. Any other kind reads as the empty string and ignores writes.
 */
package de.evmevan.controltouch.helperclasses;

class statusinfo
{
    public short t=0;
    public int i=0;
    public float f=0;

    public statusinfo()
    {
    }

    public String getValue()
    {
        if (t==1) return ""+i;
        else if (t==2) return ""+f;

        return "";
    }

    public void setValue(String val)
    {
        // A comma decimal is accepted, so "21,5" gives 21.5; unparseable text leaves the previous
        // value.
        try {
            if (t == 1) i = Integer.valueOf(val);
            else if (t == 2) f = Float.valueOf(val.replace(",", "."));
        }
        catch (Exception ex)
        {

        }
    }

}
