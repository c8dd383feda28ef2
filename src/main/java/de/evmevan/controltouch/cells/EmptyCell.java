/*
 * Placeholder cell that inflates an empty layout, gives it a fixed height scaled from the app
 * settings, and shows the component's name and left-line colour when a component is given.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;

public class EmptyCell extends BaseCell {

	@SuppressLint("InflateParams")
	public EmptyCell(Context context, CTPageController controller, PageComponent pc, int fgColor, int fgColor2)
	{
		super(context, controller, pc, fgColor, fgColor2);
		Resources r = getResources();
		// Example: h = 10 at a density of 2 gives a right padding of 20 px and a left padding of
		// 16 px.
		float h = pageAct.iKNX.appSettings.GSF * pageAct.iKNX.BJEREM;
		int paddingNameR = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, r.getDisplayMetrics()) + 0.5);
		int paddingNameL = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h * 0.8f, r.getDisplayMetrics()) + 0.5);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = (View) inflater.inflate(R.layout.cell_empty, null);
		this.addView(v);

		LinearLayout llm = (LinearLayout) v.findViewById(R.id.emptycell_llm);
		// The outer container is 4h + 2 dp high and the inner row 4h dp, so the outer one is 2 dp
		// taller; the inner row uses weight 1.
		int mainHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h * 4 + 2, r.getDisplayMetrics()) + 0.5);
		llm.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mainHeight));
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.emptycell_ll);
		mainHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h * 4, r.getDisplayMetrics()) + 0.5);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mainHeight, 1));
		TextView name = (TextView) v.findViewById(R.id.name);
		// A null component leaves the name empty, so a cell can be built without one.
		if (name != null && pc != null) {
			name.setText(pc.name);
			name.setTextColor(fgColor);
			name.setPadding(paddingNameL, 0, paddingNameR, 0);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (h * 1 + 0.5));
		}
		View cv = v.findViewById(R.id.cellLeftLine);
		// Without a component there is no line colour, so the left line is hidden instead of
		// coloured.
		if (pc == null)
			cv.setVisibility(View.GONE);
		else
			cv.setBackgroundColor(pc.getLLColor());
	}
}
