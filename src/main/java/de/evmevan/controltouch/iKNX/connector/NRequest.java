package de.evmevan.controltouch.iKNX.connector;

import de.evmevan.controltouch.iKNX.xxterConnector;

/**
 * One request of the N-protocol connection. NConnector fills the request side (xxreq, reqURL,
 * post, singleRequest, bin), NSocketThread the answer (statusCode, text or binary body, simuactive).
 */
public class NRequest {
	public xxterConnector xxreq = null;
	public String post = "";
	public String reqURL = "";
	public boolean singleRequest = false;
	public boolean bin = false;

	public int statusCode = 0;
	public String requestResultString = null;
	public byte[] binbuf = null;
	public boolean simuactive = false;
}
