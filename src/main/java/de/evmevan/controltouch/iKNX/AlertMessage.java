/*
 * Holds one alert. Java serialization keeps only message and when, so the snapshot fields come
 * back as null or zero.
 */
package de.evmevan.controltouch.iKNX;

import java.io.Serializable;

public class AlertMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	// persistent fields
	public String message;
	public String when;

	// not serialized
	public transient String snapac;
	public transient int snapdevice;
	public transient int snapshot;

}
