package de.evmevan.controltouch.helperclasses.wheel.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items
    private T items[];
    /**
     * -1 means no limit. Any value above -1 replaces items.length as the item count, even when it
     * is larger than the array.
     */
    public int max = -1;
    
    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indices outside the array yield null, which also covers counts from max beyond
        // items.length.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
    	if (max > -1) {
    		return max;
    	}
        return items.length;
    }
    
	/**
	 * Sets the item count limit for the chosen month
	 * @param month the month to be chosen
	 * @return true if the item count limit has changed
	 */
	public boolean setMaxCountForMonth(int month) {
	    boolean b_return = false;
      int old_max = max;

		// A month outside 0 to 12 leaves max unchanged, so the method returns false.
		if (month == 0) max = 32;
		if (month == 1) max = 32;
		if (month == 2) max = 30;
		if (month == 3) max = 32;
		if (month == 4) max = 31;
		if (month == 5) max = 32;
		if (month == 6) max = 31;
		if (month == 7) max = 32;
		if (month == 8) max = 32;
		if (month == 9) max = 31;
		if (month == 10) max = 32;
		if (month == 11) max = 31;
        if (month == 12) max = 32;
      
      if (old_max != max)   b_return = true;

		return ((b_return));
	}
}
