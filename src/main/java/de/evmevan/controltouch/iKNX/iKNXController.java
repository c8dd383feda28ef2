package de.evmevan.controltouch.iKNX;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.PagePhotoController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.cells.BaseCell;
import de.evmevan.controltouch.config.AccountSetupController;
import de.evmevan.controltouch.config.CACertSetupController;
import de.evmevan.controltouch.config.SetupController;
import de.evmevan.controltouch.config.SimulationController;
import de.evmevan.controltouch.config.StoreController;
import de.evmevan.controltouch.helperclasses.XMLStatistics;
import de.evmevan.controltouch.iKNX.connector.NConnector;
import de.evmevan.controltouch.pageActivity;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Client of the home server: owns the account settings, sends every request (over the N protocol
 * through NConnector, or per request over HTTPS through xxterConnector when useNprot is off) and
 * hands each answer to the object that asked for it.
 */
public class iKNXController {

	// settings of the selected account, the five account slots and the account state
	public AppSettings appSettings = null;
	public ArrayList<AppSettings> allAppSettings;
	public boolean multipleAccounts = false;
	public int selectedAccount = 0;
	public int demo = 0;
	public float BJEREM;
	public boolean configMenuDisplayed = false;
	public boolean appActive = false;

	// connection state and the show-once warnings
	public boolean cloudconnected = false;
	public boolean MD5Warning = false;
	public boolean OtherWarning = false;
	public boolean UPSKStatusWarning = false;
	public boolean UnauthWarning2 = false;
	public boolean SimuWarning = false;
	public int XCSWarn = 0;
	public boolean localAppCertAPUPC = false;
	public CACertSetupController sendercacert = null;

	// how a request travels over the N protocol
	private static final int PERSISTENT = 0, SINGLE = 1, BINARY = 2, FORCEXCS = 3;

	private pageActivity context;
	private pageActivity pa;
	private Handler handler;
	private NConnector nConnector;
	private ArrayList<xxterConnector> connections = new ArrayList<xxterConnector>();
	private HashMap<xxterConnector, ArrayList<ValueRequest>> pendingValues = new HashMap<xxterConnector, ArrayList<ValueRequest>>();
	private HashMap<String, String> statusCache = new HashMap<String, String>();
	private HashSet<String> caNoticed = new HashSet<String>();
	private ArrayList<ValueRequest> multiRequest = null;
	private int multiRequestDepth = 0;
	private StringBuilder multiSend = null;
	private boolean firedByChange = false;
	private ProgressDialog loading = null;

	// one value asked for by getValueForGroup
	private static class ValueRequest {
		String key;
		Object sender;
		int index;
	}

	/**
	 * Runs on a worker thread (pageActivity.onCreateTask), so the handler is bound to the main
	 * looper. activity is the Context of the requests, delegate the activity that shows results.
	 */
	public iKNXController(pageActivity activity, pageActivity delegate) {
		context = activity;
		pa = delegate;
		allAppSettings = new ArrayList<AppSettings>(5);
		BJEREM = 16.0f;
		handler = new Handler(Looper.getMainLooper());
		nConnector = new NConnector(activity);
	}

	// ------------------------------------------------
	// life cycle
	// ------------------------------------------------

	/**
	 * Active: reconnects (after a config screen the settings may have changed) and refreshes the
	 * visible page; inactive: closes the persistent connection.
	 */
	public void setAppActive(boolean active) {
		appActive = active;
		if(pa.layoutController != null) {
			CTPageController pc = pa.layoutController.currentPageController();
			if(pc != null) pc.setCameraActive(active);
		}
		if(!active) {
			nConnector.stopConnector();
			return;
		}
		// onResume can come while the start task still reads the settings; its end activates again
		if(appSettings == null) return;
		pa.updateStatusBarHideShow();
		if(configMenuDisplayed) {
			configMenuDisplayed = false;
			nConnector.stopConnector(250);
		}
		if(demo == 0 && appSettings.useNprot) {
			// reaching CONNECTED refreshes the page through pageActivity.setConStatus
			if(nConnector.isConnected()) updatePageControllerValues();
			else if(!nConnector.isConnecting() && appSettings.hasHostName()) nConnector.reconnect();
		} else {
			updatePageControllerValues();
		}
	}

	/**
	 * Every 15 minutes from backgroundWakeService: refreshes the values (which reopens a dropped
	 * connection); in the background only when wakeBackground is set.
	 */
	public void onBackgroundWake() {
		if(demo != 0) return;
		if(appActive || appSettings.wakeBackground) updatePageControllerValues();
	}

	public void sendDeviceToken(String fcmToken, String deviceName, String language) {
		if(fcmToken == null) return;
		send(request(22, "/app/devicetoken", "token=" + enc(fcmToken) + "&name=" + enc(deviceName) + "&lang=" + enc(language)
				+ "&clientid=" + appSettings.cliID, null, 0, ""), PERSISTENT);
	}

	// ------------------------------------------------
	// connection state, warnings, loading overlay
	// ------------------------------------------------

	public void resetWarnings() {
		MD5Warning = false;
		OtherWarning = false;
		UPSKStatusWarning = false;
		UnauthWarning2 = false;
		XCSWarn = 0;
	}

	/**
	 * With false, results of all pending requests are dropped and the persistent connection is
	 * closed, so the next request connects with the (new) account settings.
	 */
	public void setAllConnectionsToNoReturn(boolean doReturn) {
		for(xxterConnector c : connections) c.doReturn = doReturn;
		if(!doReturn) {
			nConnector.clearAllRequests();
			nConnector.stopConnector(250);
		}
	}

	public void setConnectionsToNoReturn(PopupError sender) {
		for(xxterConnector c : connections) {
			if(c.sender == sender) c.doReturn = false;
		}
	}

	public void showLoading(String text) {
		hideLoading();
		loading = ProgressDialog.show(pa, "", text, true, false);
	}

	public void hideLoading() {
		if(loading != null) {
			try {
				loading.dismiss();
			} catch(Exception e) {}
		}
		loading = null;
	}

	// ------------------------------------------------
	// account check, CA certificate, remote access
	// ------------------------------------------------

	/**
	 * Test login against one host; answers with sender.checkOK(tag), checkFailedCI(tag) (login
	 * refused) or checkFailedNC(tag) (no connection). The remote check goes through the relay
	 * when useXCS is set.
	 */
	public void checkAccountSettings(String user, String pass, String sharedKey, String hostWithPort, AccountSetupController sender, int tag) {
		String post = "user=" + enc(user) + "&password=" + enc(pass) + "&sharedkey=" + enc(sharedKey);
		boolean xcs = tag == 22 && appSettings.useXCS;
		send(request(12, "/app/check", post, sender, tag, hostWithPort == null ? "" : hostWithPort), xcs ? FORCEXCS : SINGLE);
	}

	/**
	 * UDPserver (worker thread) found a device whose firmware needs the CA-certificate update:
	 * tells the user once per device.
	 */
	public void testCACheck(final String ip, final String deviceName, final String kind, final int version) {
		handler.post(new Runnable() {
			public void run() {
				if(!caNoticed.add(ip)) return;
				String v = version < 0 ? "?" : (version / 1000000) + "." + (version / 1000 % 1000) + "." + (version % 1000);
				new PopupError(pa, pa.getResources().getString(R.string.ls_cacert_update_cacert),
						deviceName + " (" + ip + "): " + kind + " " + v).show();
			}
		});
	}

	/**
	 * Pushes the CA certificate to the device at host (always over the N protocol); the result
	 * code goes to sendercacert.resultCA.
	 */
	public void testCACERTupdate(String user, String pass, String host, CACertSetupController sender) {
		sendercacert = sender;
		send(request(28, "/app/cacert", "user=" + enc(user) + "&password=" + enc(pass), sender, 0, host), SINGLE);
	}

	public void enableRemoteAccess() {
		send(request(21, "/app/remoteaccess", "enable=1", null, 0, ""), PERSISTENT);
	}

	public void disableRemoteAccess() {
		send(request(21, "/app/remoteaccess", "enable=0", null, 0, ""), PERSISTENT);
	}

	// ------------------------------------------------
	// sending values
	// ------------------------------------------------

	public void setValueForGroup(final String value, final String groupAddress, final String dpt, final Object sender) {
		if(demo != 0) {
			handler.post(new Runnable() {
				public void run() {
					try {
						pa.demoC.setDemoValueForGroup(value, groupAddress, dpt, sender);
					} catch(Exception e) {
						Log.d("xwl", "demo value: " + e);
					}
				}
			});
			return;
		}
		String post = "ga=" + enc(groupAddress) + "&dpt=" + enc(dpt) + "&value=" + enc(value);
		if(multiSend != null) {
			if(multiSend.length() > 0) multiSend.append('&');
			multiSend.append(post);
			return;
		}
		send(request(1, "/app/setvalue", post, sender, 0, ""), PERSISTENT);
	}

	public void setFiredByChange() {
		firedByChange = true;
	}

	/**
	 * True once after a value was changed by the user; the page then refreshes once more.
	 */
	public boolean getFiredByChange() {
		boolean f = firedByChange;
		firedByChange = false;
		return f;
	}

	public void initMultiSend() {
		if(demo == 0) multiSend = new StringBuilder();
	}

	/**
	 * Sends the values collected since initMultiSend in one request; sender gets
	 * minIndicatorCount when it is done.
	 */
	public void doMultiSend(Object sender) {
		if(multiSend == null) return;
		String post = multiSend.toString();
		multiSend = null;
		if(post.length() > 0) send(request(1, "/app/setvalue", post, sender, 0, ""), PERSISTENT);
		else if(sender instanceof BaseCell) ((BaseCell) sender).minIndicatorCount();
	}

	// ------------------------------------------------
	// reading values and status
	// ------------------------------------------------

	public void getValueForGroup(final String group, final Object callback, final int index) {
		if(demo != 0) {
			handler.post(new Runnable() {
				public void run() {
					try {
						pa.demoC.getDemoValueForGroup(group, callback, index, 0);
					} catch(Exception e) {
						Log.d("xwl", "demo value: " + e);
					}
				}
			});
			return;
		}
		ValueRequest v = new ValueRequest();
		v.key = group;
		v.sender = callback;
		v.index = index;
		if(multiRequest != null) {
			multiRequest.add(v);
			return;
		}
		ArrayList<ValueRequest> list = new ArrayList<ValueRequest>();
		list.add(v);
		sendValueRequests(list);
	}

	public void initMultiRequest() {
		if(demo != 0) return;
		if(multiRequest == null) multiRequest = new ArrayList<ValueRequest>();
		multiRequestDepth++;
	}

	public void doMultiRequest() {
		if(multiRequest == null) return;
		if(--multiRequestDepth > 0) return;
		ArrayList<ValueRequest> list = multiRequest;
		multiRequest = null;
		multiRequestDepth = 0;
		if(list.size() > 0) sendValueRequests(list);
	}

	private void sendValueRequests(ArrayList<ValueRequest> list) {
		StringBuilder post = new StringBuilder();
		for(ValueRequest v : list) {
			if(post.length() > 0) post.append('&');
			post.append("ga=").append(enc(v.key));
		}
		xxterConnector c = request(4, "/app/getvalue", post.toString(), null, 0, "");
		pendingValues.put(c, list);
		send(c, PERSISTENT);
	}

	/**
	 * Answer of /app/getvalue: one URL-encoded value per line, in the order of the keys.
	 */
	private void valuesLoaded(xxterConnector c) {
		ArrayList<ValueRequest> list = pendingValues.get(c);
		if(list == null) return;
		String[] lines = (c.body == null ? "" : c.body).split("\n", -1);
		for(int i = 0; i < list.size(); i++) {
			ValueRequest v = list.get(i);
			String value = i < lines.length ? dec(lines[i].trim()) : "";
			statusCache.put(v.key, value);
			if(v.sender instanceof BaseCell) ((BaseCell) v.sender).setValue(value, "", v.index);
			if(v.sender instanceof PageComponent) ((PageComponent) v.sender).setValue(value, "", v.index);
			if(v.sender instanceof PagePhotoController) ((PagePhotoController) v.sender).processStatus(v.key, value);
			if(v.sender instanceof SetupController) ((SetupController) v.sender).setScenarioStatusValue(value, v.key, v.index);
		}
		scenarioStatusDone(list);
	}

	private void scenarioStatusDone(ArrayList<ValueRequest> list) {
		HashSet<Object> done = new HashSet<Object>();
		for(ValueRequest v : list) {
			if(v.sender instanceof SetupController && done.add(v.sender)) ((SetupController) v.sender).setScenarioStatusValuesDone();
		}
	}

	/**
	 * Status pushed over the persistent connection ("S id type value" / "G ga dpt value" lines):
	 * S values go into the status cache, the text to the visible page controller(s).
	 */
	public void processStatusString(String status) {
		for(String line : status.split("\n")) {
			String[] f = line.split(" ", 4);
			if(f.length > 3 && f[0].equals("S")) statusCache.put(f[1], f[3].trim());
		}
		if(pa.layoutController == null) return;
		CTPageController pc = pa.layoutController.currentPageController();
		CTPageController lpc = pa.layoutController.currentLeftPageController();
		if(pc != null) pc.processStatusString(status);
		if(lpc != null && lpc != pc) lpc.processStatusString(status);
	}

	public int getCurrentIValue(String statusId) {
		String s = statusCache.get(statusId);
		if(s == null) return 0;
		try {
			return Integer.valueOf(s);
		} catch(Exception e) {}
		try {
			return (int) Float.parseFloat(s);
		} catch(Exception e) {}
		return 0;
	}

	public float getCurrentFValue(String statusId) {
		String s = statusCache.get(statusId);
		if(s == null) return 0;
		try {
			return Float.parseFloat(s);
		} catch(Exception e) {}
		return 0;
	}

	public void setCurrentIValue(int value, String statusId) {
		statusCache.put(statusId, String.valueOf(value));
	}

	public void setCurrentFValue(float value, String statusId) {
		statusCache.put(statusId, String.valueOf(value));
	}

	/**
	 * A pending target (pageActivity's profile and page: the return page, a push's page) is
	 * opened first; gotoPage asks for its PIN and consumes it.
	 */
	public void updatePageControllerValues() {
		if(pa.layoutController == null) return;
		pa.layoutController.gotoPage(true, true);
		CTPageController pc = pa.layoutController.currentPageController();
		CTPageController lpc = pa.layoutController.currentLeftPageController();
		if(pc != null) pc.refreshValues();
		if(lpc != null && lpc != pc) lpc.refreshValues();
	}

	// ------------------------------------------------
	// profiles
	// ------------------------------------------------

	public void getProfile(int profile) {
		getProfileEx(profile, true);
	}

	/**
	 * Loads the page configuration of profile and installs it as the account's main page;
	 * withLoading shows the loading overlay meanwhile (pull-to-refresh has its own).
	 */
	public void getProfileEx(int profile, boolean withLoading) {
		if(demo != 0) {
			hidePullDown();
			return;
		}
		if(withLoading) showLoading(pa.getResources().getString(R.string.ls_loading));
		send(request(2, "/app/profile", "profile=" + profile, null, profile, ""), SINGLE);
	}

	public void getProfiles() {
		send(request(3, "/app/profiles", "", null, 0, ""), SINGLE);
	}

	/**
	 * Answer of /app/profiles: one "<nr> <name>" per line.
	 */
	private void profilesLoaded(String body) {
		appSettings.profiles.clear();
		for(String line : (body == null ? "" : body).split("\n")) {
			if(line.trim().length() > 0) appSettings.profiles.add(line.trim());
		}
		pa.saveSettingsToFile();
		pa.layoutController.setupMenuUpdate(1);
	}

	private void hidePullDown() {
		if(pa.layoutController == null) return;
		CTPageController pc = pa.layoutController.currentPageController();
		if(pc != null) pc.hidePullDown();
	}

	public void previewComponents(String xml, Object sender) {
		send(request(19, "/app/previewscene", "data=" + enc(xml), sender, 0, ""), PERSISTENT);
	}

	// ------------------------------------------------
	// scenarios
	// ------------------------------------------------

	public void getScenarios(Object sender) {
		send(request(6, "/app/scenes", "", sender, 0, ""), SINGLE);
	}

	public void getScenario(Object sender, int scenarioId) {
		send(request(7, "/app/scene", "id=" + scenarioId, sender, 0, ""), SINGLE);
	}

	public void getCommands(Object sender) {
		send(request(17, "/app/commands", "", sender, 0, ""), SINGLE);
	}

	public void addScenario(Object sender) {
		send(request(24, "/app/addscene", "", sender, 0, ""), SINGLE);
	}

	public void saveScenario(String xml, Object sender) {
		send(request(5, "/app/savescene", "xml=" + enc(xml), sender, 0, ""), PERSISTENT);
	}

	public void renameScenario(int id, String name, Object sender) {
		send(request(26, "/app/renamescene", "id=" + id + "&name=" + enc(name), sender, 0, ""), SINGLE);
	}

	public void deleteScenario(int id, Object sender) {
		send(request(25, "/app/deletescene", "id=" + id, sender, 0, ""), SINGLE);
	}

	public void learnScenario(int sceneId) {
		send(request(20, "/app/learnscene", "id=" + sceneId, null, 0, ""), PERSISTENT);
	}

	// ------------------------------------------------
	// schedules and presence simulation
	// ------------------------------------------------

	public void getSchedulers(Object sender) {
		send(request(9, "/app/schedules", "", sender, 0, ""), SINGLE);
	}

	public void getScheduleActions(Object sender) {
		send(request(10, "/app/scheduleactions", "", sender, 0, ""), SINGLE);
	}

	public void saveScheduler(Object sender, String xml) {
		send(request(8, "/app/saveschedule", "xml=" + enc(xml), sender, 0, ""), PERSISTENT);
	}

	public void getSimulation(Object sender) {
		send(request(30, "/app/simulation", "", sender, 0, ""), SINGLE);
	}

	public void setSimulation(String xml) {
		send(request(11, "/app/setsimulation", "xml=" + enc(xml), null, 0, ""), PERSISTENT);
	}

	public void setSimulationStatus(int status) {
		send(request(13, "/app/simulationstatus", "status=" + status, null, 0, ""), PERSISTENT);
	}

	// ------------------------------------------------
	// alert log, statistics, snapshots, store
	// ------------------------------------------------

	public void getAlertLog(Object sender) {
		send(request(15, "/app/alerts", "since=" + appSettings.alertLogSince, sender, 0, ""), SINGLE);
	}

	public void getStats(int statisticsId, XMLStatistics sender) {
		if(demo != 0) {
			pa.demoC.getStats(statisticsId, sender, 0);
			return;
		}
		send(request(18, "/app/stats", "id=" + statisticsId, sender, 0, ""), SINGLE);
	}

	public void getSnapShot(int snapshot, int device, String address, PopupError sender) {
		send(request(51, "/app/snapshot", "snapshot=" + snapshot + "&device=" + device + "&ac=" + enc(address), sender, 0, ""), BINARY);
	}

	public void getProductIDs(Object sender) {
		send(request(97, "/app/productids", "", sender, 0, ""), PERSISTENT);
	}

	// ------------------------------------------------
	// building and sending requests
	// ------------------------------------------------

	// the CA-certificate update always uses the N protocol (NConnector single request)
	private boolean viaN(int whatToDo) {
		return appSettings.useNprot || whatToDo == 28;
	}

	/**
	 * One request. host "" means the account's host; otherwise "host[:port]" of a check. For the
	 * legacy path the HttpPost carries the login in the X-Login header (the N handshake body).
	 */
	private xxterConnector request(int whatToDo, String path, String post, Object sender, int tag, String host) {
		HttpPost hp = null;
		if(!viaN(whatToDo)) {
			try {
				String h = host.length() > 0 ? host : appSettings.getDeviceHostWithPort();
				hp = new HttpPost("xxter://" + h + path);
				hp.setHeader("X-Login", "user=" + enc(appSettings.Username) + "&password=" + enc(appSettings.Password)
						+ "&sharedkey=" + enc(appSettings.SharedKey) + "&profile=" + appSettings.Profile
						+ "&md5=" + enc(appSettings.md5) + "&clientid=" + appSettings.cliID);
				StringEntity se = new StringEntity(post, "UTF-8");
				se.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
				hp.setEntity(se);
			} catch(Exception e) {
				// a null request fails in xxterConnector.run and reaches onResponseError
				Log.d("xwl", "iKNXController: bad request " + e);
				hp = null;
			}
		}
		xxterConnector c = new xxterConnector(context, hp, handler, new CallbackWrapper(this));
		c.whatToDo = whatToDo;
		c.reqURL = path;
		c.post = post;
		c.sender = sender;
		c.tag = tag;
		if(host.length() > 0) {
			// "[v6]:port", "host:port", "host" or a bare IPv6 address
			String h = host.trim();
			int port = 2199;
			int b = h.indexOf(']');
			int i = h.lastIndexOf(':');
			try {
				if(h.startsWith("[")) {
					if(b > 0 && i > b) port = Integer.parseInt(h.substring(i + 1));
					h = h.substring(1, b > 0 ? b : h.length());
				} else if(i >= 0 && h.indexOf(':') == i) {
					port = Integer.parseInt(h.substring(i + 1));
					h = h.substring(0, i);
				}
			} catch(Exception e) {}
			c.useHost = h;
			c.usePort = port;
		}
		return c;
	}

	private void send(final xxterConnector c, int how) {
		if(demo != 0) return;
		cleanConnections();
		connections.add(c);
		boolean hostKnown = c.useHost.length() > 0 || appSettings.hasHostName();
		if(!hostKnown && how != FORCEXCS) {
			c.statusCode = -22;
			handler.post(new Runnable() {
				public void run() {
					onResponseError(c);
				}
			});
			return;
		}
		if(how != PERSISTENT) {
			if(c.whatToDo == 2) c.setTimeOutConfig();
			else c.setTimeOut2();
		}
		if(!viaN(c.whatToDo)) c.start();
		else if(how == PERSISTENT) nConnector.addRequest(c);
		else if(how == BINARY) nConnector.makeBinRequest(c);
		else if(how == FORCEXCS) nConnector.makeRequestForceXCS(c);
		else nConnector.makeRequest(c);
	}

	// drops requests that never came back (older than 5 minutes)
	private void cleanConnections() {
		for(xxterConnector c : new ArrayList<xxterConnector>(connections)) {
			if(c.longconnectioncheck()) {
				connections.remove(c);
				pendingValues.remove(c);
			}
		}
	}

	/**
	 * False when the result must be dropped (doReturn off); then a loading overlay that waits for
	 * it is hidden. A 202 (configuration differs) shows the md5 warning once.
	 */
	private boolean accept(xxterConnector c) {
		if(!c.doReturn) {
			if(c.whatToDo == 2 || c.whatToDo == 28) hideLoading();
			return false;
		}
		if(c.statusCode == 202 && c.whatToDo != 2) nConnector.connectFailed(null, 202);
		return true;
	}

	private void done(xxterConnector c) {
		connections.remove(c);
		pendingValues.remove(c);
		c.cleanup();
	}

	private void caResult(int code) {
		if(sendercacert != null) sendercacert.resultCA(code);
		else hideLoading();
		sendercacert = null;
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch(Exception e) {
			return "";
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch(Exception e) {
			return s;
		}
	}

	// ------------------------------------------------
	// answers (from CallbackWrapper and NConnector, on the UI thread)
	// ------------------------------------------------

	public void onResponseOKText(xxterConnector c) {
		if(accept(c)) {
			Object s = c.sender;
			switch(c.whatToDo) {
				case 1:
					if(s instanceof BaseCell) ((BaseCell) s).minIndicatorCount();
					break;
				case 3:
					profilesLoaded(c.body);
					break;
				case 4:
					valuesLoaded(c);
					break;
				case 12:
					if(s instanceof AccountSetupController) ((AccountSetupController) s).checkOK(c.tag);
					break;
				case 28:
					int code = -3;
					try {
						code = Integer.parseInt(c.body.trim());
					} catch(Exception e) {}
					caResult(code);
					break;
				case 97:
					if(s instanceof StoreController) ((StoreController) s).IDsLoaded(c.body == null ? "" : c.body);
					break;
			}
		}
		done(c);
	}

	public void onResponseOKPageComponent(xxterConnector c) {
		if(accept(c)) {
			hideLoading();
			hidePullDown();
			appSettings.md5 = c.md5;
			appSettings.beta = c.beta;
			appSettings.returnpage = c.returnpage;
			appSettings.ProfileLoaded = c.tag;
			MD5Warning = false;
			pa.setNewMainPageComponent(c.main);
			pa.saveComponentsToFile();
			pa.saveSettingsToFile();
			if(pa.localImages != null) {
				pa.localImages.setLocalImages(c.localImages);
				pa.localImages.tryLoadNextImage();
			}
		}
		done(c);
	}

	public void onResponseOKBitmap(xxterConnector c) {
		if(accept(c) && c.sender instanceof PopupError) ((PopupError) c.sender).imageReceived(c.bitmap);
		done(c);
	}

	public void onResponseOKScenarios(xxterConnector c) {
		if(accept(c) && c.sender instanceof SetupController) ((SetupController) c.sender).ScenariosLoaded(c.items, c.canaddscenes);
		done(c);
	}

	public void onResponseOKScenario(xxterConnector c) {
		if(accept(c) && c.sender instanceof SetupController) ((SetupController) c.sender).ScenarioLoaded(c.items, c.ditems, c.commands);
		done(c);
	}

	/**
	 * The answer replaces the stored log of the account (the server sends every alert since
	 * alertLogSince).
	 */
	public void onResponseOKAlertLog(xxterConnector c) {
		if(accept(c)) {
			if(c.alerts != null && pa.currentAlerts() != null) {
				pa.currentAlerts().alerts.clear();
				pa.currentAlerts().alerts.addAll(c.alerts);
				pa.saveComponentsToFile();
			}
			if(c.sender instanceof SetupController) ((SetupController) c.sender).AlertLogLoaded();
		}
		done(c);
	}

	public void onResponseOKScheduler(xxterConnector c) {
		if(accept(c) && c.sender instanceof SetupController) {
			SetupController sc = (SetupController) c.sender;
			sc.sunenabled = c.sunenabled;
			sc.addnotallowed = c.addnotallowed;
			sc.newweeknday = c.newweeknday;
			sc.sunsettime = c.sunsettime;
			sc.sunrisetime = c.sunrisetime;
			sc.SchedulerLoaded(c.items);
		}
		done(c);
	}

	public void onResponseOKScheduleActions(xxterConnector c) {
		if(accept(c)) {
			if(c.sender instanceof SetupController) ((SetupController) c.sender).ScheduleActionsLoaded(c.ditems);
			if(c.sender instanceof SimulationController) ((SimulationController) c.sender).ActionsLoaded(c.ditems);
		}
		done(c);
	}

	public void onResponseOKScenarioCommands(xxterConnector c) {
		if(accept(c) && c.sender instanceof SetupController) ((SetupController) c.sender).CommandsLoaded(c.items);
		done(c);
	}

	public void onResponseOKStatistics(xxterConnector c) {
		if(accept(c) && c.sender instanceof XMLStatistics) {
			((XMLStatistics) c.sender).statsLoaded(c.statitems, c.statvaluetype, c.statvalueid, c.statstattype, c.statstatid,
					c.stattotmin1, c.stattotmax1, c.stattotmin2, c.stattotmax2);
		}
		done(c);
	}

	public void onResponseOKScenarioAdded(xxterConnector c) {
		if(accept(c) && c.sender instanceof SetupController) ((SetupController) c.sender).ScenarioAdded(c.addsceneid, c.body);
		done(c);
	}

	// the scenario lists are updated by SetupController itself
	public void onResponseOKScenarioDeleted(xxterConnector c) {
		accept(c);
		done(c);
	}

	// the list is asked for after the rename is done, so it shows the new name
	public void onResponseOKScenarioRenamed(xxterConnector c) {
		if(accept(c) && c.sender instanceof SetupController && ((SetupController) c.sender).parentSC != null)
			((SetupController) c.sender).parentSC.refreshScenariosList();
		done(c);
	}

	public void onResponseOKSimulation(xxterConnector c) {
		if(accept(c) && c.sender instanceof SimulationController) {
			((SimulationController) c.sender).SimulationLoaded(c.items, c.pro, c.addnotallowed);
		}
		done(c);
	}

	/**
	 * Any failure: c.statusCode is the HTTP-like status, a parse error (-101..-103) or -22 (I/O).
	 * The sender gets its error callback, then the warning of the code (NConnector.connectFailed).
	 */
	public void onResponseError(xxterConnector c) {
		if(!accept(c)) {
			done(c);
			return;
		}
		int code = c.statusCode;
		Object s = c.sender;
		Log.d("xwl", "request " + c.reqURL + " failed: " + code + " " + c.errorString);
		if(c.whatToDo == 12) {
			if(s instanceof AccountSetupController) {
				if(code == 401 || code == 408 || code == 429) ((AccountSetupController) s).checkFailedCI(c.tag);
				else ((AccountSetupController) s).checkFailedNC(c.tag);
			}
			done(c);
			return;
		}
		if(c.whatToDo == 28) {
			caResult(code);
			done(c);
			return;
		}
		if(c.whatToDo == 1 && s instanceof BaseCell) ((BaseCell) s).minIndicatorCount();
		if(c.whatToDo == 4 && pendingValues.get(c) != null) scenarioStatusDone(pendingValues.get(c));
		if(c.whatToDo == 2) {
			hideLoading();
			hidePullDown();
		}
		if(c.whatToDo == 15 && s instanceof SetupController) ((SetupController) s).AlertLogLoaded();
		if(c.whatToDo == 17 && s instanceof SetupController) ((SetupController) s).CommandsLoaded(null);
		if(c.whatToDo == 18 && s instanceof XMLStatistics) ((XMLStatistics) s).failedCon();
		// legacy path: after an I/O failure try the other host next time
		if(code == -22 && !appSettings.useNprot && appSettings.getLocalAndRemote()) appSettings.localHost = !appSettings.localHost;
		nConnector.connectFailed(null, code);
		done(c);
	}
}
