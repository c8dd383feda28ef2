/*
 * Acts as a SAX handler that turns an alert-log XML stream into AlertMessage objects. startElement
 * resets the text buffer and the per-alert defaults, and characters gathers element text.
 * endElement stores that text in the field matching the tag, and on closing an alert it appends
 * one message to items.
 */
package de.evmevan.controltouch.iKNX;

import android.content.Context;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AlertLogXMLHandler extends DefaultHandler {
	
	// XML nodes
	Context context;
	/**
	 * True only between a start tag and the next end tag, so text outside that span is dropped.
	 */
	Boolean currentElement = false;
	String currentValue = null;
	private String xmlmessage;
	private String xmlwhen;
	private String xmlsnapshot;
	private String xmlsnapdevice;
	private String xmlsnapac;
	public ArrayList<AlertMessage> items = null;

	public void characters(char[] ch, int start, int length) {
		if (currentElement)
			currentValue += new String(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {
		currentElement = false;
		if (localName.equalsIgnoreCase("message"))
			xmlmessage = currentValue;
		else if (localName.equalsIgnoreCase("when"))
			xmlwhen = currentValue;
		else if (localName.equalsIgnoreCase("snapshot"))
			xmlsnapshot = currentValue;
		else if (localName.equalsIgnoreCase("snapdevice"))
			xmlsnapdevice = currentValue;
		else if (localName.equalsIgnoreCase("snapac"))
			xmlsnapac = currentValue;
		else if (localName.equalsIgnoreCase("alert")) {
			// An alert with an empty when value is skipped. The "-1" defaults let Integer.valueOf
			// parse when the snapshot or snapdevice tags are absent.
			if (!xmlwhen.equals("") ) {
				AlertMessage ll = new AlertMessage();
				ll.message = xmlmessage;
				ll.when = xmlwhen;
				ll.snapshot = Integer.valueOf(xmlsnapshot);
				ll.snapdevice = Integer.valueOf(xmlsnapdevice);
				ll.snapac = xmlsnapac;
				items.add(ll);
			}
		}
	}

	// Called when tag starts
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		currentElement = true;
		currentValue = "";
		// The else binds to the inner if, so a later alerts element clears and reuses the same
		// list.
		if (localName.equalsIgnoreCase("alerts"))
			if (items==null) items = new ArrayList<AlertMessage>(0);
			else items.clear();
		if (localName.equalsIgnoreCase("alert")) {
			xmlmessage = "";
			xmlwhen = "";
			xmlsnapshot = "-1";
			xmlsnapdevice = "-1";
			xmlsnapac = "";
		}
	}

}
