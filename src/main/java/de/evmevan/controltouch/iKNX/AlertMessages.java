/*
 * Wraps a serializable list of AlertMessage objects that starts out empty.
 */
package de.evmevan.controltouch.iKNX;

import java.io.Serializable;
import java.util.ArrayList;

public class AlertMessages implements Serializable {

	private static final long serialVersionUID = 3L;
	
	public ArrayList<AlertMessage> alerts = new ArrayList<AlertMessage>();

}
