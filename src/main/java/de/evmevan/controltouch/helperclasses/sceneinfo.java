package de.evmevan.controltouch.helperclasses;

import android.content.Context;

import de.evmevan.controltouch.pageActivity;

class sceneinfo
{
    public int sid;
    public String name;
    public sceneinfopart[] parts;

    public sceneinfo(int sid, pageActivity parent)
    {
    }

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
                demo.setDemoValue(parts[i].sid, "" + parts[i].ival);
            }
        }
    }
}
