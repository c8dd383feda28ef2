/*
 * Parses XML with SAX into a list of ids: each closing id element appends a new SetupRow carrying
 * that id to items. The status text is kept in xmlstatus, and any readonly element sets
 * xmlreadonly.
 */
package de.evmevan.controltouch.iKNX;

import android.content.Context;

import de.evmevan.controltouch.config.SetupRow;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SimulationXMLHandler extends DefaultHandler{	
	Context context;
	Boolean currentElement = false;
	String currentValue = null;

	public ArrayList<SetupRow> items = null;
	private int xmlid = 0;
	public int xmlstatus = 0;
	public boolean xmlreadonly = false;
	private SetupRow xcc;
	
	public SimulationXMLHandler() {
		items = new ArrayList<SetupRow>(0);
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		if (currentElement) {
			currentValue = currentValue + new String(ch, start, length);
		} 
	}
	
	@Override
	public void endElement(String uri, String localName, String name) {
		currentElement = false;
		try {
			// A non-numeric id throws before the row is created, and the exception is caught, so
			// no row is added for it.
			if (localName.equalsIgnoreCase("id")) {
				xmlid = Integer.parseInt(currentValue);
				xcc = new SetupRow();
				xcc.id = xmlid;
				items.add(xcc);
			}else if (localName.equalsIgnoreCase("status")) {
				xmlstatus = Integer.parseInt(currentValue);
			}	
		} catch (Exception e) { }
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		currentElement = true;
		currentValue = "";
		if (localName.equalsIgnoreCase("readonly")) xmlreadonly = true;
		// Opening an id sets xmlid to -1 until its closing tag parses a value.
		if (localName.equalsIgnoreCase("id")) xmlid = -1;	
	}
}
