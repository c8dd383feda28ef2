/*
 * Builds a header row that shows only the component's name and is tagged with its PageComponent.
 * The row height, the text size and the equal side padding all scale with GSF times BJEREM, and
 * the name is drawn in the page's fgColor2.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;

@SuppressLint("ViewConstructor")
public class GroupHeaderCell extends BaseCell
{
    @SuppressLint("InflateParams")
	public GroupHeaderCell(Context context, CTPageController pageact, PageComponent comp, int cellflags, int rownumber)
    {
        super(context, pageact, comp, cellflags, rownumber);

        float gsf=pageAct.iKNX.appSettings.GSF;
        float BJEREM=pageAct.iKNX.BJEREM;

        Resources resources = getResources();
        int pixelsLeftRightPadding=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,gsf*BJEREM,resources.getDisplayMetrics())+0.5f);

    	LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	v = vi.inflate(R.layout.cell_groupheader, null);
    	addView(v);
    	
		  LinearLayout llm=(LinearLayout) v.findViewById(R.id.groupheader_llm);
		  FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				  												  				(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2+gsf*BJEREM*1.55f, resources.getDisplayMetrics())+0.5f));
		  llm.setLayoutParams(lp);
		  
		  
        TextView name = (TextView) v.findViewById(R.id.name);
    	if(name!=null)
    	{
    		name.setText(comp.name);
			name.setTextColor(pageact.fgColor2);
        	name.setPadding(pixelsLeftRightPadding, 0, pixelsLeftRightPadding, 0);
        	// The text size is 0.87 units rounded to a whole sp; for example, 17.4 plus 0.5
        	// truncates to 17.
        	name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (gsf*BJEREM*0.87f+0.5));
    	}

        // The tag lets code that reaches this view read back its PageComponent with getTag.
        v.setTag(comp);
    }

}
