package de.evmevan.controltouch.helperclasses;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import de.evmevan.controltouch.pageActivity;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPserver extends AsyncTask<Void, byte[], Boolean>
{
	/**
	 * Recreated by each run, so stopNow closes the socket the loop is actually using.
	 */
	private DatagramSocket udpSocket = null;
	/**
	 * Set once the loop has exited and the socket is closed; stopNow polls it.
	 */
	public boolean finished=false;
	/**
	 * Read at the top of each loop pass; set by stopNow or once the 30 second window has passed.
	 */
	public boolean stop=false;
	public pageActivity delegate=null;
	// where the search goes and the port it is sent from (a run may point it at one host)
	public static String broadcastAddress="255.255.255.255";
	public static int broadcastPort=2198;
	public static int localPort=2198;

    @Override
    protected void onPreExecute()
    {
    	// Reset before each run so flags left by a previous run do not end the new loop at once.
    	finished=false;
    	stop=false;
    }

    public void stopNow()
    {
    	stop=true;
		// Closing the socket makes a pending receive or send throw; the outer catch turns that
		// into the end of the run.
		udpSocket.close();
		// Blocks the caller for at most 10 × 100 ms = 1 second and returns earlier once finished
		// is set.
		for (int i=0; i<10; i++)
		{
			SystemClock.sleep(100);
			if (finished) break;
		}
    }
    
    @Override
    protected Boolean doInBackground(Void... bytes) 
    {
    	try 
    	{
    		String msg="Searching bcts\n";
    		
    		// Releases a socket left from an earlier run so localPort can be bound again.
    		if(udpSocket!=null)
    			udpSocket.close();

    		boolean broadcast = true;

    	    // Create a Datagram socket to send and receive.
    		udpSocket=new DatagramSocket(localPort);
    	    udpSocket.setBroadcast(broadcast);
			udpSocket.setReuseAddress(true);
    	    // Without a reply, receive gives up after 200 ms with an InterruptedIOException, so
    	    // the loop still reaches the send steps and the time check.
    	    udpSocket.setSoTimeout(200);

    	    // Replies longer than 300 bytes are cut to the buffer size.
    	    byte[] buffer = new byte[300];

    	    // Create a UDP packet to receive data on.
    	    DatagramPacket pkt = new DatagramPacket(buffer, buffer.length);
    		// each search request is broadcast once
    		boolean sendCtSearch=true;
    		boolean sendVcSearch=true;
    		long connectionTestStart=System.currentTimeMillis();
	    	String message="";

    	    // Each pass waits for at most one reply and then sends the next pending search:
    	    // "Searching bcts" after the first wait, "Searching bvcs" after the second, and
    	    // nothing after that.
    	    do {
    	    	try
    	    	{

    	    		if (stop) break;

    	    		// Block while waiting for a packet.
					udpSocket.receive(pkt);

    	    		// Put the message bytes in a String.
    	    		message = new String(pkt.getData());
    	    		// getData returns the whole reused 300-byte buffer, so the text is cut to this
    	    		// packet's length to drop bytes from an earlier, longer reply.
    	    		int len=pkt.getLength();
    	    		if (message.length()>len) message=message.substring(0,len);

    	    		message = message + "";
					message.trim();

					if (message.contains("VC "))
					{
						String xxter="";
						if (message.startsWith("Here I am - ") && message.length()>12)
						{
							String[] parts = message.split("\n");
							xxter=parts[0].substring(12);
							xxter=xxter.trim();
						}
						else if (message.startsWith("Here I am # ") && message.length()>12)
						{
							String[] parts = message.split("\n");
							xxter=parts[0].substring(12);
							xxter=xxter.trim();
							if (xxter.contains("-")) {
								xxter = xxter.substring(xxter.indexOf("-") + 1);
							}
							else xxter="";
						}
						// Stays -1 when no "VC " line yields three numbers.
						int vc=-1;
						String[] parts = message.split("\n");
						for (String part:parts)
						{
							if (part.contains("VC "))
							{
								part=part.substring(3).trim();
								String[] verparts = part.split("[.]");
								if (verparts.length==3)
									try
									{
										// For example, "VC 1.2.3" gives 1000000 + 2000 + 3 =
										// 1002003; a non-numeric part leaves vc unchanged.
										vc = 1000000 * Integer.valueOf(verparts[0]) + 1000 * Integer.valueOf(verparts[1]) + 1 * Integer.valueOf(verparts[2]);
									} catch (Exception ex) {
									}
							}

						}
						String ipaddress = pkt.getAddress().getHostAddress();
						ipaddress=ipaddress.replaceAll("(\\r|\\n)","");
						xxter=xxter.replaceAll("(\\r|\\n)","");
						// Only values below 1000002 are passed on. For example, "1.0.1" gives
						// 1000001, and a reply with no parsed version gives -1.
						if (vc<1000002) delegate.iKNX.testCACheck(ipaddress, xxter, "VC", vc);
					}
					else
					{
	    	    		String msg2=message.split("\n")[0];
	    	    		if (msg2.startsWith("Here I am"))
						{
							int vcport = 2199;
							String name = "";
							if (msg2.startsWith("Here I am -"))
							{
								vcport = 2199;
								int lastspace = msg2.indexOf(" - ");
								if (lastspace>0)
								{
									name = msg2.substring(lastspace + 3);
								}
							}
							else if (msg2.startsWith("Here I am #"))
							{
								int lastspacehash = msg2.indexOf(" # ");
								int lastspace = msg2.indexOf("-");
								if (lastspacehash>0 && lastspace>lastspacehash)
								{
									try
									{
										vcport = Integer.valueOf(msg2.substring(lastspacehash + 3, lastspace));
									} catch (Exception ex) {
									}
									name = msg2.substring(lastspace + 1);
								}
								else if (lastspacehash>0)
								{
									// only port
									try
									{
										vcport = Integer.valueOf(msg2.substring(lastspacehash + 3));
									} catch (Exception ex) {
									}
								}
							}
							delegate.xxterFound(pkt.getAddress().getHostAddress().replaceAll("(\\r|\\n)",""), name.replaceAll("(\\r|\\n)",""), vcport);

							String xxter="";
							if (message.startsWith("Here I am - ") && message.length()>12)
							{
								String[] parts = message.split("\n");
								xxter=parts[0].substring(12);
								xxter=xxter.trim();
							}
							else if (message.startsWith("Here I am # ") && message.length()>12)
							{
								String[] parts = message.split("\n");
								xxter=parts[0].substring(12);
								xxter=xxter.trim();
								if (xxter.contains("-")) {
									xxter = xxter.substring(xxter.indexOf("-") + 1);
								}
								else xxter="";
							}
							// Same number scheme as the VC check; stays -1 without a three-part
							// "CT " line. For example, "CT 1.2.9" gives 1002009, which is below
							// 1003000 and so is passed on.
							int ct=-1;
							String[] parts = message.split("\n");
							for (String part:parts)
							{
								if (part.contains("CT "))
								{
									part=part.substring(3);
									String[] verparts = part.split("[.]");
									if (verparts.length==3)
										ct = 1000000 * Integer.valueOf(verparts[0]) + 1000 * Integer.valueOf(verparts[1]) + 1 * Integer.valueOf(verparts[2]);
								}

							}
							String ipaddress = pkt.getAddress().getHostAddress();
							ipaddress=ipaddress.replaceAll("(\\r|\\n)","");
							xxter=xxter.replaceAll("(\\r|\\n)","");
							if (ct<1003000) delegate.iKNX.testCACheck(ipaddress, xxter, "CT", ct);
						}
					}
    	    		
    	    	}
    	    	catch (InterruptedIOException ex)
    	    	{
    	    	}
    	    	
    	    	if (sendCtSearch)
    		    {
	        		InetAddress broadcastAddress = InetAddress.getByName(UDPserver.broadcastAddress);
	        		int msgLength = msg.length();
	        		byte[] message2 = msg.getBytes();
	    	        DatagramPacket p = new DatagramPacket(message2, msgLength, broadcastAddress, broadcastPort);
	    	        udpSocket.send(p);
	    	        sendCtSearch=false;
    		    }
    	    	else if (sendVcSearch)
    	    	{
	        		InetAddress broadcastAddress = InetAddress.getByName(UDPserver.broadcastAddress);
	        		byte[] message2 = "Searching bvcs\n".getBytes();
	    	        // 15 is the byte length of "Searching bvcs\n".
	    	        DatagramPacket p = new DatagramPacket(message2, 15, broadcastAddress, broadcastPort);
	    	        udpSocket.send(p);
	    	        msg="Searching bvcs\n";
	    	        sendVcSearch=false;
    	    	}
		    	// After 30 seconds stop is set, so the next pass breaks out of the loop.
		    	if (System.currentTimeMillis() - connectionTestStart>30000) stop=true;
    	    } while (true);
    	}
    	catch (Exception ex)
    	{
    		// Any exception other than a receive timeout ends the run, including the one caused by
    		// stopNow closing the socket.
    		Log.d("xwl","exception UDPserver: " + ex.getLocalizedMessage());
    	}
    	if (udpSocket!=null)
    		udpSocket.close();
    	// Set on the background thread so stopNow can see it before onPostExecute runs.
    	finished=true;

		return null;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
    	finished=true;
    }
    
}
