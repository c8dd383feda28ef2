package de.evmevan.controltouch.config;

/**
 * Data for one store row. StoreController fills it and StoreAdapter draws it.
 */
public class StoreItem {
	public String type; // "c" = store item, "Loading" = loading indicator
	public String name;
	public String desc;
	public int amount;
	public String itemID;
	public int itemNR;
	public String price;
	public boolean updateCell;
}
