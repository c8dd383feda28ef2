/*
 * Holds the controller's connection and UI settings and saves them with Java serialization in a
 * versioned format. writeObject puts the format number into alertLogSince for the default field
 * write, encrypts the credentials, and then appends the transient fields. readObject uses the
 * number it finds there to decide which of those extra fields to read back. The host getters
 * derive the address and port from DeviceHost, DeviceHostRemote, localHost and useXCS. Two HTTP
 * POST methods send the stored credentials to fetch an application certificate and a relay token,
 * and each call hashes that token into a new value.
 */
package de.evmevan.controltouch.iKNX;

import de.evmevan.controltouch.ControlTouch;
import de.evmevan.controltouch.pageActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Instances are shared between threads: writeObject and the request builders synchronize on this
 * object, so the credential fields are not read while they hold encrypted text.
 */
public class AppSettings implements Serializable {

	/**
	 * Part of the stream format: changing it makes settings saved earlier fail to deserialize with
	 * InvalidClassException.
	 */
	public static final long serialVersionUID 	= 4L;
	
	public ArrayList<String> profiles;
	public String DeviceHost;					// Inhouse Host
	public String DeviceHostRemote;				// Remote Host
	public String Username;						// Remote Username
	public String Password;						// Remote Password
	public int Profile; 						// Index of selected Profile
	public int ProfileLoaded;					// Index of loaded Profile
	public String ProfileName;					// Name of currently loaded Profile (will be used to identify profiles)
	public String SharedKey;			    	// MD5 String representing the DeviceHost	
	public String md5;							// MD5 String representing the complete Configuration
	public boolean beta;						// EBus has a beta build, therefore accept non-beta builds only if !beta
	public boolean previewScenarios;			// This should let the scenarios page show all the scenarios as a list
	public transient int returnpage = -1;		// holds the number of the page iKNX returns to when opening the N-Prot-Menu
	public boolean multipleAccounts;			// you're registered on the server with multiple accounts
	public int selectedAccount;					// the currently selected account in the list of accounts
	public String setupPIN;						// a password to secure the iKNX-controller setup menu (do not confuse with KNX-Secure!)
	public boolean configRequiresPIN;			// the project-menu (config menu) should ask for PIN if true
	public boolean scenariosRequiresPIN;		// the scenario-menu should ask for PIN if true
	public boolean schedulerRequiresPIN;		// the scheduler-menu should ask for PIN if true
	public boolean alertRequiresPIN;			// the alert log-menu should ask for PIN if true
	public boolean storeRequiresPIN;			// the store-menu should ask for PIN if true
	public transient boolean mainmenuRequiresPIN = false;	// executing other app-functions should ask for PIN if true
	public transient boolean simuRequiresPIN;	// simulating KNX-Telegrams should ask for PIN if true
	public long alertLogSince;					// users may choose to only view alertLog messages that are newer than this time (unix-secs); holds the file version while serialized
	public boolean componentsInCache;			// true if Bitmaps are in the Cache
	/**
	 * Counter mixed into each relay hash; reset to 0 when a new token arrives and increased after
	 * every hash built.
	 */
	public transient int XCSHashVN;
	/**
	 * Relay token decoded from the hex reply; getNewXCSHash reads its first 100 bytes, and null
	 * forces a renewal.
	 */
	public transient byte[] XCSHashID;
	/**
	 * Chooses the local over the remote host for the no-argument host getters; readObject sets it
	 * true again because transient fields keep Java defaults after deserialization.
	 */
	public transient boolean localHost = true;
	/**
	 * Client id sent with both requests; starts as the creation time in milliseconds and is
	 * restored from files of version 20 or later.
	 */
	public transient long cliID;
	/**
	 * Token expiry in Unix seconds; a renewal is made when fewer than 600 seconds remain.
	 */
	public transient long hashValidto;
	public transient int XCSdevID;
	/**
	 * Set when the next getNewXCSHash call must fetch a new token even if the current one is still
	 * valid.
	 */
	public transient boolean nextNewHash;
	public transient int XCSport;
	public transient String XCShost;
	public transient boolean useStaging;
	public transient int PermissionRequestCount;
	
	transient public boolean aniBackground = true;		// use the background-image on the menu
	transient public boolean showBackground = true;		// show background on nprot-menu
	transient public boolean rememberPreview = true;	// store the way pages were opened
	transient public boolean useNprot = true;			// display the scenarios and store buttons of the N-Prot menu
	transient public String accountName = "";			// contains the real name of the account iKNX is connected to
	transient public boolean showStatusBar = true;		// show the status bar at the top of the screen
	transient public float  GSF = 1.0F;					// global scaling factor so people can change the UI size
	transient public int rotationLock = 0;				// 0 to allow rotation, 1 to lock in portrait and 2 to lock in landscape
	transient public boolean wakeBackground = false;	// use background-image to wake the controller
	transient public boolean useXCS = false;			// if true, use the connection server API
	transient public int MVC = -1;
	transient public int manMVC = -1;
	
	transient public pageActivity pa = null; 			// do not store in file, just in memory
	transient public long filever = 0L; 				// version of serialized AppSettings in file or memory
	
	/**
	 * Builds the defaults for a new installation; deserialization does not run this constructor,
	 * so readObject sets the transient fields itself.
	 */
	public AppSettings() {
		this.pa = ControlTouch.mCurrentActivity;
		profiles = new ArrayList<String>();
		DeviceHost = "";
		DeviceHostRemote = "";
		Username = "";
		Password = "";
		Profile = 0;
		ProfileLoaded = -1;
		ProfileName = "";
		SharedKey = "";
		md5 = "?";
		beta = false;
		returnpage = -1;
		previewScenarios = false;
		multipleAccounts = false;
		selectedAccount = 0;
		setupPIN = "";
		configRequiresPIN = false;
		scenariosRequiresPIN = false;
		schedulerRequiresPIN = false;
		alertRequiresPIN = false;
		storeRequiresPIN = false;
		simuRequiresPIN = false;
		alertLogSince = 0;
		componentsInCache = false;
		showStatusBar = true;
		useNprot = true;
		rememberPreview = true;
		GSF = 1.0F;
		rotationLock = 0;
		useXCS = false;
		wakeBackground = false;
		mainmenuRequiresPIN = false;
		XCSHashVN = 0;
		XCSHashID = null;
		cliID = System.currentTimeMillis();
		// Expiry 100 seconds in the past, so the first hash request fetches a token.
		hashValidto = System.currentTimeMillis() / 1000 - 100;
		XCSdevID = 0;
		nextNewHash = true;
		XCSport = 0;
		XCShost = "";
		useStaging = false;
		PermissionRequestCount = 0;
		appcert = "";
	}

	
	// restores every known file version; the stored alertLogSince holds the version number
	private void readObject(ObjectInputStream stream)
		     throws IOException, ClassNotFoundException 
	{
		// Set before defaultReadObject because neither the constructor nor the field initializers
		// run when an object is deserialized.
		pa = ControlTouch.mCurrentActivity;
		showStatusBar = true;
		localHost = true;
		MVC = -1;
		manMVC = -1;
		// Fills the non-transient fields; alertLogSince now holds the format number that
		// writeObject stored in it.
		stream.defaultReadObject();
		GSF = 1.0F;
		rotationLock = 0;
		mainmenuRequiresPIN = false;
		XCSHashVN = 0;
		XCSHashID = null;
		cliID = System.currentTimeMillis();
		hashValidto = System.currentTimeMillis() / 1000 - 100;
		XCSdevID = 0;
		nextNewHash = true;
		XCSport = 0;
		XCShost = "";
		// filever keeps the format number, because the branches below overwrite alertLogSince with
		// the real value read later in the stream.
		filever = alertLogSince;
		appcert = "";
		
		// Each branch reads exactly the extra fields its version wrote, in write order; higher
		// versions put new fields in front, so 25 starts with appcert, 22 adds
		// PermissionRequestCount, 21 useStaging, 20 cliID, 19 mainmenuRequiresPIN, 18 the unused
		// flag, 17 the two trailing flags, and so on down to 10.
		if (alertLogSince==25 || alertLogSince==24) {
			// Only version 25 has appcert first; version 24 starts directly with
			// PermissionRequestCount.
			if (alertLogSince>24) {
				appcert = (String) stream.readObject();
			}
			PermissionRequestCount = stream.readInt();
			useStaging = stream.readBoolean();
			cliID = stream.readLong();
			simuRequiresPIN = stream.readBoolean();
			mainmenuRequiresPIN = stream.readBoolean();
			// Slot that writeObject fills with true; it is read and dropped so the following
			// fields stay aligned.
			stream.readBoolean(); // unused
			alertLogSince = stream.readLong();
			aniBackground = stream.readBoolean();
			showBackground = stream.readBoolean();
			useNprot = stream.readBoolean();
			accountName = (String)stream.readObject();
			showStatusBar=stream.readBoolean();
			rememberPreview=stream.readBoolean();
			GSF = stream.readFloat();
			rotationLock = stream.readInt();
			returnpage = stream.readInt();
			wakeBackground = stream.readBoolean();
			useXCS = stream.readBoolean();
			//decrypt stored values
			try {
				// Decryption needs the current activity's keyStoreHelper, so this loops until
				// ControlTouch provides one.
				while (this.pa == null) {
					this.pa = ControlTouch.mCurrentActivity;
				}
				// Only versions 24 and 25 decrypt the credentials here; lower versions keep the
				// strings exactly as read.
				this.Username = this.pa.keyStoreHelper.decrypt(this.Username);
				this.Password = this.pa.keyStoreHelper.decrypt(this.Password);
				this.SharedKey = this.pa.keyStoreHelper.decrypt(this.SharedKey);
			} catch (Exception e) {
				// Any failure clears all three values rather than keeping a mix of decrypted and
				// undecoded text.
				e.printStackTrace();
				this.Username = "";
				this.Password = "";
				this.SharedKey = "";
			}
		} else if (alertLogSince == 22) {
			PermissionRequestCount = stream.readInt();
			useStaging = stream.readBoolean();
			cliID = stream.readLong();
			simuRequiresPIN = stream.readBoolean();
			mainmenuRequiresPIN = stream.readBoolean();
			stream.readBoolean(); // unused
			alertLogSince = stream.readLong();
			aniBackground = stream.readBoolean();
			showBackground = stream.readBoolean();
			useNprot = stream.readBoolean();
			accountName = (String)stream.readObject();
			showStatusBar=stream.readBoolean();
			rememberPreview=stream.readBoolean();
			GSF = stream.readFloat();
			rotationLock = stream.readInt();
			returnpage = stream.readInt();
			wakeBackground = stream.readBoolean();
			useXCS = stream.readBoolean();
		} else if (alertLogSince == 21) {
			useStaging = stream.readBoolean();
			cliID = stream.readLong();
			simuRequiresPIN = stream.readBoolean();
			mainmenuRequiresPIN = stream.readBoolean();
			stream.readBoolean(); // unused
			alertLogSince = stream.readLong();
			aniBackground = stream.readBoolean();
			showBackground = stream.readBoolean();
			useNprot = stream.readBoolean();
			accountName = (String)stream.readObject();
			showStatusBar=stream.readBoolean();
			rememberPreview=stream.readBoolean();
			GSF = stream.readFloat();	
			rotationLock = stream.readInt();
			returnpage = stream.readInt();
			wakeBackground = stream.readBoolean();
			useXCS = stream.readBoolean();
		} else if (alertLogSince == 20) {
			cliID = stream.readLong();
			simuRequiresPIN = stream.readBoolean();
			mainmenuRequiresPIN = stream.readBoolean();
			stream.readBoolean(); // unused
			alertLogSince = stream.readLong();
			aniBackground = stream.readBoolean();
			showBackground = stream.readBoolean();
			useNprot = stream.readBoolean();
			accountName = (String)stream.readObject();
			showStatusBar=stream.readBoolean();
			rememberPreview=stream.readBoolean();
			GSF = stream.readFloat();	
			rotationLock = stream.readInt();
			returnpage = stream.readInt();
			wakeBackground = stream.readBoolean();
			useXCS = stream.readBoolean();
		} else if (alertLogSince == 19) {
			mainmenuRequiresPIN = stream.readBoolean();
			stream.readBoolean(); // unused
			alertLogSince = stream.readLong();
			aniBackground = stream.readBoolean();
			showBackground = stream.readBoolean();
			useNprot = stream.readBoolean();
			accountName = (String)stream.readObject();
			showStatusBar=stream.readBoolean();
			rememberPreview=stream.readBoolean();
			GSF = stream.readFloat();	
			rotationLock = stream.readInt();
			returnpage = stream.readInt();
			wakeBackground = stream.readBoolean();
			useXCS = stream.readBoolean();
		} else if (alertLogSince == 18) {
			stream.readBoolean(); // unused
			alertLogSince = stream.readLong();
			aniBackground = stream.readBoolean();
			showBackground = stream.readBoolean();
			useNprot = stream.readBoolean();
			accountName = (String)stream.readObject();
			showStatusBar=stream.readBoolean();
			rememberPreview=stream.readBoolean();
			GSF = stream.readFloat();	
			rotationLock = stream.readInt();
			returnpage = stream.readInt();
			wakeBackground = stream.readBoolean();
			useXCS = stream.readBoolean();
		} else if (alertLogSince == 17) {
			alertLogSince = stream.readLong();
			aniBackground = stream.readBoolean();
			showBackground = stream.readBoolean();
			useNprot = stream.readBoolean();
			accountName = (String)stream.readObject();
			showStatusBar=stream.readBoolean();
			rememberPreview=stream.readBoolean();
			GSF = stream.readFloat();	
			rotationLock = stream.readInt();
			returnpage = stream.readInt();
			wakeBackground = stream.readBoolean();
			useXCS = stream.readBoolean();
		} else if (alertLogSince == 16) {
				alertLogSince = stream.readLong();
				aniBackground = stream.readBoolean();
				showBackground = stream.readBoolean();
				useNprot = stream.readBoolean();
				accountName = (String)stream.readObject();
				showStatusBar=stream.readBoolean();
				rememberPreview=stream.readBoolean();
				GSF = stream.readFloat();	
				rotationLock = stream.readInt();
				returnpage = stream.readInt();
		} else if (alertLogSince == 15) {
				alertLogSince = stream.readLong();
				aniBackground = stream.readBoolean();
				showBackground = stream.readBoolean();
				useNprot = stream.readBoolean();
				accountName = (String)stream.readObject();
				showStatusBar=stream.readBoolean();
				rememberPreview=stream.readBoolean();
				GSF = stream.readFloat();	
				rotationLock = stream.readInt();
		} else if (alertLogSince == 14) {
				alertLogSince = stream.readLong();
				aniBackground = stream.readBoolean();
				showBackground = stream.readBoolean();
				useNprot = stream.readBoolean();
				accountName = (String)stream.readObject();
				showStatusBar=stream.readBoolean();
				rememberPreview=stream.readBoolean();
		} else if (alertLogSince == 13) {
				alertLogSince = stream.readLong();
				aniBackground = stream.readBoolean();
				showBackground = stream.readBoolean();
				useNprot = stream.readBoolean();
				accountName = (String)stream.readObject();
				showStatusBar=stream.readBoolean();
		} else if (alertLogSince == 12) {
				alertLogSince = stream.readLong();
				aniBackground = stream.readBoolean();
				showBackground = stream.readBoolean();
				useNprot = stream.readBoolean();
				accountName = (String)stream.readObject();
		} else if (alertLogSince == 11) {
			alertLogSince = stream.readLong();
			aniBackground = stream.readBoolean();
			showBackground = stream.readBoolean();
			useNprot = stream.readBoolean();
		} else if (alertLogSince == 10) {
			alertLogSince = stream.readLong();
			aniBackground = stream.readBoolean();
			showBackground = stream.readBoolean();
		} else {
				// Versions below 10 or not listed read nothing more; alertLogSince keeps the value
				// from defaultReadObject, and transient fields not set here keep Java defaults.
				aniBackground = true;
				showBackground = true;
		}
		
		// Resets an out-of-range scale to 1.0: a stored 0.3 or 4.5 becomes 1.0, while 0.5 and 4.0
		// are kept. Versions below 15 leave the 1.0 set above.
		if (GSF<0.5) GSF = 1.0F;
		if (GSF>4.0) GSF = 1.0F;
	}
	
	// function to store AppSettings in file version 25
	private synchronized void writeObject(ObjectOutputStream stream)
		     throws IOException {
		// Plain copies let defaultWriteObject store the encrypted strings while memory keeps the
		// plain ones afterwards. Threads that send the login read it under the same lock.
		String cUsername = Username;
		String cPassword = Password;
		String cSharedKey = SharedKey;
		// Encryption needs an activity's keyStoreHelper; the current one is taken if none is
		// attached yet.
		if (this.pa == null) this.pa = ControlTouch.mCurrentActivity;
		try {
			// All three values are encrypted before any field is replaced, so if one call throws,
			// the catch leaves every field plain and they are written unencrypted.
			String eUsername = this.pa.keyStoreHelper.encrypt(cUsername);
			String ePassword = this.pa.keyStoreHelper.encrypt(cPassword);
			String eSharedKey = this.pa.keyStoreHelper.encrypt(cSharedKey);
			Username = eUsername;
			Password = ePassword;
			SharedKey = eSharedKey;
		} catch (Exception e) {};
		long curent_alertLogSince = alertLogSince;
		// The format number is carried in alertLogSince during defaultWriteObject; the real value
		// is kept in a local and written below as an ordinary long.
		alertLogSince = 25;
		stream.defaultWriteObject();
		
		// Restored right after the default write, so memory holds the plain credentials again
		// before the lock is released.
		Username = cUsername;
		Password = cPassword;
		SharedKey = cSharedKey;
		
		// This order must match the version-25 branch of readObject; adding a field needs a new
		// version number and a new read branch.
		stream.writeObject(this.appcert);
		stream.writeInt(PermissionRequestCount);
		stream.writeBoolean(useStaging);
		stream.writeLong(cliID);
		stream.writeBoolean(simuRequiresPIN);
		stream.writeBoolean(mainmenuRequiresPIN);
		// Fills the unused slot that readObject skips.
		stream.writeBoolean(true);
		stream.writeLong(curent_alertLogSince);
		stream.writeBoolean(aniBackground);
		stream.writeBoolean(showBackground);
		stream.writeBoolean(useNprot);
		stream.writeObject(accountName);
		stream.writeBoolean(showStatusBar);
		stream.writeBoolean(rememberPreview);
		stream.writeFloat(GSF);	
		stream.writeInt(rotationLock);
		stream.writeInt(returnpage);
		stream.writeBoolean(wakeBackground);
		stream.writeBoolean(useXCS);
		alertLogSince = curent_alertLogSince;
		// Records that memory now matches the version-25 format.
		filever = 25;
	}
	
	/**
	 * Turns each pair of hex characters into one byte: "0aFF" gives {10, -1}, because 255 wraps to
	 * -1 as a byte. An odd trailing character is ignored, and a non-hex pair throws
	 * NumberFormatException.
	 */
	byte[] decodeBytesFromHexidecimal(String input) {
        byte[] bytes = input.getBytes();
        int  len = bytes.length;
        byte[] decodedValues = new byte[len/2];
        int j = 0;
        for (int i = 0; i < len-1; i+=2) {
            decodedValues[j++] = strToChar(bytes[i], bytes[i+1]);
        }
        return decodedValues;
    }
	
	/**
	 * Parses the two characters as a base-16 number; the cast keeps only the low eight bits.
	 */
	byte strToChar(byte b1, byte b2) {
		 byte[] decodedValues = {'0','0'};
		 decodedValues[0]=b1;
		 decodedValues[1]=b2;
		 String s = new String(decodedValues);
	    return (byte)Integer.parseInt(s, 16);
	}

	/**
	 * Removes carriage returns, line feeds and tabs, so they never end up in the address built
	 * from the host text.
	 */
	public String filterCharsURI(String host) {
		return host.replaceAll("(\\r|\\n|\\t)","");
	}
	
	// port part of the configured host, 2199 if none can be read
	public int getDeviceHostPort(boolean local) {
		String hostWithPort = getDeviceHostWithPort(local);
		if (hostWithPort==null)
			return 2199;
		if (hostWithPort.length()<1)
			return 2199;
		try {
			return Integer.valueOf(hostWithPort.substring(hostWithPort.lastIndexOf(":")+1));
		} catch (Exception e) {
			return 2199;
		}
	}
		
	// use this for checking if hostname is set
	boolean hasHostName() {
		String likeHostName=getDeviceHostWithoutPort(true);
		String likeExtHostName=getDeviceHostWithoutPort(false);
		if (likeHostName.length()>4) return true;
		if (likeExtHostName.length()>4) return true;
		return false;
	}
	
	// configured host with port, 2199 appended if no port is given
	public String getDeviceHostWithPort(boolean local) {
		String theHost = "";
		// Each mode prefers its own field and falls back to the other when it is null or empty.
		if (local) {
			theHost = this.DeviceHost;
			if (theHost==null) 
				theHost = "";
			if (theHost.length()<1)
				theHost = this.DeviceHostRemote;
		} else {
			if (useXCS) {
				// In relay mode the remote address is always the fixed relay host, whatever
				// DeviceHostRemote holds.
				theHost = "xcs.relay.example";
			} else {
				theHost = this.DeviceHostRemote;
				if (theHost==null) 
					theHost = "";
				if (theHost.length()<1)
					theHost = this.DeviceHost;
			}
		}
		if (theHost==null)
			return null;
		theHost = this.filterCharsURI(theHost);
		// A bare IPv6 address cannot carry a port, so it is bracketed and given 2199: "::1"
		// becomes "[::1]:2199".
		if (validIP6(theHost)) {
			return "["+theHost+"]"+":2199";
		} else {
			if (theHost.contains(":")) {
				return theHost;
			} else {
				return theHost+":2199";
			}
		}
	}
		
	/**
	 * Uses localHost to pick the host, as do the other no-argument getters.
	 */
	public int getDeviceHostPort() {
		return getDeviceHostPort(localHost);
	}
		
	// configured host with any port removed
	public String getDeviceHostWithoutPort(boolean local) {
		String theHost = "";
		// Same fallback as getDeviceHostWithPort, but useXCS is not consulted, so the configured
		// host is returned even in relay mode.
		if (local) {
			theHost = this.DeviceHost;
			if (theHost==null) 
				theHost = "";
			if (theHost.length()<1)
				theHost = this.DeviceHostRemote;
		} else {
			theHost = this.DeviceHostRemote;
			if (theHost==null)
				theHost = "";
			if (theHost.length()<1)
				theHost = this.DeviceHost;
		}
		if (theHost==null)
			return null;
		theHost = this.filterCharsURI(theHost);
		// A bare IPv6 address is returned whole, because its colons are not a port separator.
		if (validIP6(theHost))
			return theHost;
		else {
			if (theHost.contains(":")) {
				// Cuts at the last colon: "myhost:3671" gives "myhost".
				return theHost.substring(0,theHost.lastIndexOf(":"));
			} else {
				return theHost;
			}
		}
	}

	/**
	 * True only when both the local and the remote host are non-empty.
	 */
	public boolean getLocalAndRemote() {
		if (DeviceHost != null && DeviceHost.length() > 0) {
			if (DeviceHostRemote != null && DeviceHostRemote.length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts only a bare address; bracketed forms or forms with a port fail this check.
	 */
	public boolean validIP6(String address) {
		return InetAddressUtils.isIPv6Address(address);
	}
	
	public String getDeviceHostWithoutPort() {
		return getDeviceHostWithoutPort(localHost);
	}

	public String getDeviceHostWithPort() {
		return getDeviceHostWithPort(localHost);
	}

	// requests a new application certificate and stores it in appcert
	public static String appCertURL = "https://api.app.example/iphone/getAppCert.php";
	public static String appCertURLstaging = "https://api.app-staging.example/iphone/getAppCert.php";
	/**
	 * Certificate text set by getNewAppCert; restored only from version-25 files and empty
	 * otherwise.
	 */
	public transient String appcert;

	public void getNewAppCert() {
		// Does nothing while the config menu is shown, leaving appcert unchanged.
		if (pa.layoutController.configMenuDisplayed) return;
		String inputLine;
	    String jsonString="";
	    // Cleared first, so a failed request or a reply without the OK prefix leaves it empty.
	    appcert = "";
	    URL url;
		try {
			if (useStaging) {
				url = new URL(appCertURLstaging);
			} else {
				url = new URL(appCertURL);
			}
	        String postData;
	        // Built under the object's lock, so writeObject cannot swap in the encrypted
	        // credentials while they are read.
	        synchronized (this) {
	        	postData = "clientID="+this.cliID+"&host="+URLEncoder.encode(this.DeviceHostRemote, "utf-8")+"&username="+URLEncoder.encode(this.Username, "utf-8")+"&password="+URLEncoder.encode(this.Password, "utf-8");
	        }
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setRequestMethod("POST");
	        conn.setDoOutput(true);
	        conn.setDoInput(true);

	        OutputStream os = conn.getOutputStream();
	        try {
	        	os.write(postData.getBytes(Charset.forName("UTF-8")));
	        } finally {
	        	os.close();
	        }

	        BufferedReader in = new BufferedReader(
	                new InputStreamReader(conn.getInputStream()));
	        try {
	        	// Lines are joined without separators, so a multi-line reply becomes one string.
	        	while ((inputLine = in.readLine()) != null)
	        		jsonString += inputLine;
	        } finally {
	        	in.close();
	        }

	        // A reply such as "OKabc" stores "abc"; any other reply keeps the empty value.
	        if (jsonString.startsWith("OK")) {
	        	appcert = jsonString.substring(2);
	        }
	        
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return;
	}

	public static String tokenURL = "https://api.app.example/iphone/getXCSClientToken.php";
	public static String tokenURLstaging = "https://api.app-staging.example/iphone/getXCSClientToken.php";

	/**
	 * Returns a 32-byte SHA-256 value derived from the relay token, a one-byte server code when
	 * the reply starts with '-', or {1} when no token is available. The token is reused until it
	 * nears expiry, is flagged for renewal, or force is set.
	 */
	public byte[] getNewXCSHash(boolean force) {
		boolean gotNewID = false;
		long now = System.currentTimeMillis() / 1000;
		// Without a token a renewal is required regardless of force or expiry.
		if (this.XCSHashID==null)
			this.nextNewHash = true;
		
		// keep the current token unless forced, flagged for renewal or less than 10 minutes before hashValidto
		if ((!force) && (!this.nextNewHash) && ((hashValidto-now)>=600)) {
			gotNewID = true;
		} else {
			String inputLine;

			URL url;
			try {
				if (useStaging) {
					url = new URL(tokenURLstaging);
				} else {
					url = new URL(tokenURL);
				}
		        String postData;
		        synchronized (this) {
		        	postData = "clientID="+this.cliID+"&host="+URLEncoder.encode(this.DeviceHostRemote, "utf-8")+"&username="+URLEncoder.encode(this.Username, "utf-8")+"&password="+URLEncoder.encode(this.Password, "utf-8");
		        }
		        HttpURLConnection con = (HttpURLConnection) url.openConnection();
		        con.setRequestMethod("POST");
		        con.setDoOutput(true);
		        con.setDoInput(true);

		        OutputStream os = con.getOutputStream();
		        os.write(postData.getBytes(Charset.forName("UTF-8")));
		        os.close();
		        
		        int lineNr = 0;
		        BufferedReader in = new BufferedReader(
		                new InputStreamReader(con.getInputStream()));
		        while ((inputLine = in.readLine()) != null) {
		        	lineNr++;
		        	if (lineNr==1) {
		        		// Only the first line is used; it must hold five whitespace-separated
		        		// fields: hex token, expiry in Unix seconds, device id, relay host and
		        		// port.
		        		String[] parts = inputLine.split("\\s+");
		        		if (parts.length==5) {
		        			XCSHashID = decodeBytesFromHexidecimal(parts[0]); // 100 bytes!
		        			hashValidto = Integer.valueOf(parts[1]);
		        			XCSdevID = Integer.valueOf(parts[2]);
		        			// A new token restarts the counter, so the first hash for it uses the
		        			// stamp "X0X".
		        			XCSHashVN = 0;
			        		XCShost = parts[3];
			        		XCSport = Integer.valueOf(parts[4]);
			        		nextNewHash = false;
			        		gotNewID = true;
		        		} else {
		        			byte[] b = inputLine.getBytes();
		        			// A first line starting with '-' is a server code: the text from its
		        			// third character on is parsed and returned as one byte, so "- 7"
		        			// yields {7}.
		        			if (b[0]=='-') {
		        				in.close();
		        				return new byte[]{((byte)(int)Integer.valueOf(inputLine.substring(2)))};
		        			}
		        		}
		        	}
		        }
		        in.close();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared even after a failed request; a token that is still null sets it again on the
			// next call.
			nextNewHash = false;
		}
		
		byte[] newHash = null;
		// gotNewID is true both for a reused and for a freshly fetched token.
		if ((gotNewID)&&(XCSHashID!=null)) {			
			// The "X"+counter+"X" prefix makes each call give a different digest: with counter 3
			// the input is the 3 bytes "X3X" followed by the 100 token bytes, 103 bytes in all.
			String versionStamp = "X"+this.XCSHashVN+"X";
			byte[] deviceHash = (versionStamp).getBytes();
		    ByteBuffer pc = ByteBuffer.allocate(deviceHash.length + 100);
		    pc.order(ByteOrder.LITTLE_ENDIAN);
		    pc.put(deviceHash, 0, deviceHash.length);
		    // Assumes the token holds at least 100 bytes, which a 200-character hex field gives.
		    for (int i=0;i<100;i++) {
		    	pc.put(XCSHashID[i]);
		    }
		    pc.rewind();
		    byte[] pcearray = new byte[deviceHash.length + 100];
		    pc.get(pcearray);
		    try {
		    MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		    sha256.update(pcearray);
		    byte[] digest = sha256.digest();
		    newHash = digest;
		    } catch (NoSuchAlgorithmException nse) {nse.printStackTrace();}
		    // Incremented after every hash, so the next call uses a new stamp.
		    this.XCSHashVN++;
			return newHash;
		} else {
			// {1} signals that no token could be obtained.
			return new byte[]{1};
		}
	}

}
