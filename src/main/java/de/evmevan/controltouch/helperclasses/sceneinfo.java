/*
 * A fixed scene named "Evening" with four parts. callScenario writes each enabled part's ival to
 * the demo controller under the part's sid. Neither the constructor's sid nor parent changes the
 * parts.
 */
package de.evmevan.controltouch.helperclasses;

import android.content.Context;

import de.evmevan.controltouch.pageActivity;

class sceneinfo
{
    public int sid;
    public String name;
    public sceneinfopart[] parts;

    /**
     * The demo scene: the living room lights of demo 1, by value slot.
     */
    public sceneinfo(int sid, pageActivity parent)
    {
        this.sid=sid;
        name="Evening";
        parts=new sceneinfopart[] {
            new sceneinfopart(26, "Ceiling light", 0, 1, 1, 0),
            new sceneinfopart(390, "Ceiling light", 1, 1, 60, 0),
            new sceneinfopart(24, "Wall lights", 0, 1, 1, 0),
            new sceneinfopart(389, "Wall lights", 1, 0, 30, 0)
        };
    }

    /**
     * Looks up a string resource by name in the app's own package; getIdentifier returns 0 when
     * none exists.
     */
    public static int getStringIdentifier(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public void callScenario(DemoController demo)
    {
        for (int i=0; i<parts.length; i++)
        {
            if (parts[i].enabled==1)
            {
                // The value is sent as text, so 60 becomes "60"; the part with enabled 0 (sid 389)
                // is skipped.
                demo.setDemoValue(parts[i].sid, "" + parts[i].ival);
            }
        }
    }
}
