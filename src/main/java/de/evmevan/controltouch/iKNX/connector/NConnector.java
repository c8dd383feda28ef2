/*
 * Runs the link to a device for pageActivity: startConnector launches a local and a remote
 * NSocketThread that race, and connectSucces keeps the first to succeed as connectedSocket. Queued
 * requests go into a synchronized list, which getNextRequest hands out oldest first. The
 * makeRequest variants skip the queue and launch a separate single-request socket. Results come
 * back through processRequest, which routes them by whatToDo to callbacks on pa.iKNX, while
 * connectFailed turns error codes into warnings that fire once. The connection state on pa moves
 * between 1 (idle), 2 (connecting) and 3 (connected).
 */
package de.evmevan.controltouch.iKNX.connector;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import de.evmevan.controltouch.R;
import de.evmevan.controltouch.iKNX.xxterConnector;
import de.evmevan.controltouch.pageActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NConnector {
	
	/**
	 * Queue in arrival order: add appends, so index 0 is always the oldest entry; it is wrapped as
	 * synchronized in the constructor because callers on different threads add and remove.
	 */
	private List<NRequest> requestList = null;

	/**
	 * Copies post and reqURL into a queued NRequest and leaves singleRequest at its default, so
	 * processRequest later treats the result as a queued request.
	 */
	public void addRequest(xxterConnector xxreq){
		NRequest r = new NRequest();
		r.xxreq = xxreq;
		r.post = xxreq.post;
		r.reqURL = xxreq.reqURL;
		
		addRequest(r);
	}


	pageActivity pa;
	
	/**
	 * Starts the connector before queueing whenever no connected socket is running; while the race
	 * is still open, startConnector returns at once because the racing sockets are unfinished, so
	 * no duplicate sockets appear.
	 */
	public void addRequest(NRequest r){
		if(!isConnected()) startConnector();
		requestList.add(r);
	}
	
	/**
	 * localSocket and remoteSocket are the two racers; connectedSocket is not a third thread but
	 * points at whichever racer won.
	 */
	NSocketThread localSocket = null;
	NSocketThread remoteSocket = null;
	NSocketThread connectedSocket = null;
	
	/**
	 * Status 1 is the same idle state stopConnector sets. The 20-thread pool exists only from API
	 * 11 on; below that executor stays null, so every launch must repeat this SDK check and fall
	 * back to execute().
	 */
	public NConnector(pageActivity pa){
		this.pa = pa;
		requestList = Collections.synchronizedList(new ArrayList<NRequest>());
		this.pa.setConStatus(1);
		
		if (Build.VERSION.SDK_INT >= 11) executor = Executors.newFixedThreadPool(20);
		
	}

	public void clearAllRequests(){
		requestList.clear();
	}
	
	/**
	 * For example, with 4 entries, index 0 is removed three times, so only the most recently added
	 * request is left.
	 */
	public void clearAllRequestsButOne(){
		int max=1;
		// drop the oldest requests, keep only the newest one
		while(requestList.size()>max) requestList.remove(0);
	}

	
	@SuppressLint("NewApi")
	public void startConnector(){
		
		if(connectedSocket!=null){
			if(connectedSocket.finished==false) return;
		}
		
		if(localSocket!=null){
			if(localSocket.finished==false) return;
		}
		
		if(remoteSocket!=null){
			if(remoteSocket.finished==false) return;
		}
		
		Log.d("xwl","Starting connector thread......");
		pa.setConStatus(2);

		// Cleared so that connectSucces accepts the first success from the new pair instead of
		// stopping it as a loser.
		connectedSocket = null;
		
		localSocket = new NSocketThread();
		localSocket.local=true;
		localSocket.singleRequest=false;
		localSocket.parent=this;
		localSocket.pa = pa;
		// executeOnExecutor on the shared pool lets the local and remote attempts run at the same
		// time.
		if (Build.VERSION.SDK_INT >= 11) localSocket.executeOnExecutor(executor, new Void[0]);
		else localSocket.execute(new Void[0]);
		
		remoteSocket = new NSocketThread();
		remoteSocket.local=false;
		remoteSocket.singleRequest=false;
		remoteSocket.parent=this;
		remoteSocket.pa = pa;
		if (Build.VERSION.SDK_INT >= 11) remoteSocket.executeOnExecutor(executor, new Void[0]);
		else remoteSocket.execute(new Void[0]);
		
	}
    
    public void stopConnector(){
    	stopConnector(0);
    }
    
    /**
     * Only raises stop flags, and each socket ends on its own. With a positive wait it polls every
     * 5 ms until all are finished; with 250, t passes the limit at 255 ms after about 51 polls.
     */
    public void stopConnector(int waittimeInMS){
    	
    	if(localSocket!=null) localSocket.stop=true;
    	if(remoteSocket!=null)remoteSocket.stop=true;
    	if(connectedSocket!=null) connectedSocket.stop=true;
    	
    	pa.setConStatus(1);
    	
    	if(waittimeInMS>0){
    		boolean running=true;
    		int t=0;
    		while(running){
    			try {
					Thread.sleep(5);
				} catch (Exception e) {
				}
    			t+=5;
    			running=false;
    			if(remoteSocket!=null)if(remoteSocket.finished==false) running=true;
    			if(localSocket!=null)if(localSocket.finished==false) running=true;
    			if(connectedSocket!=null)if(connectedSocket.finished==false) running=true;
    			// On timeout every reference is dropped even if its thread is still running, so a
    			// following startConnector is not blocked by it.
    			if(t>waittimeInMS){
    				remoteSocket=null;
    				connectedSocket=null;
    				localSocket=null;
    				return;
    			}
    		}
    	}
    	
    	// Only finished sockets are forgotten here; an unfinished one (always possible with a wait
    	// of 0) stays referenced and keeps startConnector from launching a new pair.
    	if(remoteSocket!=null)if(remoteSocket.finished) remoteSocket=null;
    	if(connectedSocket!=null)if(connectedSocket.finished) connectedSocket=null;
    	if(localSocket!=null)if(localSocket.finished) localSocket=null;
    }
    
    public void reconnect(){
    	stopConnector(250);
    	startConnector();
    }

    /**
     * Null and empty strings are ignored; anything else goes unchanged to processStatusString.
     */
    public void statusDataReceived(String myStatsusString) {
    	if(myStatsusString==null) return;

    	// invalid response
    	if(myStatsusString.length()<1) return;
    	
    	pa.iKNX.processStatusString(myStatsusString);
	}
    
    /**
     * True only while a winning socket exists and has not finished; the else binds to the inner
     * if.
     */
    public boolean isConnected(){
    	if(connectedSocket!=null) if(connectedSocket.finished==false) return true; else  return false;
    	return false;
    }

    /**
     * Means no winner yet but at least one racer still running; a finished race with no winner
     * gives false.
     */
    public boolean isConnecting(){
    	if(isConnected()) return false;
    	if(localSocket!=null) if(localSocket.finished==false) return true;
    	if(remoteSocket!=null) if(remoteSocket.finished==false) return true;
    	return false;
    }
    
    /**
     * The first socket to report success becomes connectedSocket and any later one is told to
     * stop. The connection state goes to 3 either way. The chosen socket is con itself, and
     * con.local only decides the cloud flag.
     */
    public void connectSucces(NSocketThread con, boolean cloudconnected){
    	if(connectedSocket==null){
    		if(con.local == true){
				Log.d("xwl","connected with protocol 1.2 - local");
				connectedSocket = con;
				pa.iKNX.cloudconnected=false;
    		}else{
				Log.d("xwl","connected with protocol 1.2 - remote");
    			connectedSocket = con;				
    			pa.iKNX.cloudconnected=cloudconnected;
    		}
		}else{
			// Only the loser's stop flag is set; its localSocket or remoteSocket reference stays
			// until stopConnector or startConnector replaces it.
			con.stop=true;
		}
    	pa.setConStatus(3);
    }


    /**
     * Removes and returns the oldest request, or null when the queue is empty.
     */
    public NRequest getNextRequest(NSocketThread con){
		if(requestList.size()>0){
			NRequest r = requestList.get(0);
    		requestList.remove(0);
    		return r;
		}

    	return null;
    }

    /**
     * Null below API 11, so it is only touched behind the same SDK check.
     */
    ExecutorService executor;
    
    /**
     * Bypasses both the queue and the race: a new socket carries this one request, and
     * singleRequest is set on both socket and request so processRequest takes its parsing branch.
     */
    public void makeRequest(xxterConnector req){
		NRequest nreq = new NRequest();
		nreq.xxreq = req;
		nreq.singleRequest = true;
		nreq.post = req.post;
		nreq.reqURL = req.reqURL;
		
		Log.d("xwl","Starting single connection thread......");

		NSocketThread sock = new NSocketThread();
		sock.singleRequest=true;
		sock.sRequest = nreq;
		sock.parent=this;
		sock.pa = pa;
		
		if (Build.VERSION.SDK_INT >= 11) sock.executeOnExecutor(executor, new Void[0]);
		else sock.execute(new Void[0]);		
    }

    /**
     * Same as makeRequest except that forceXCS is set on the socket.
     */
    public void makeRequestForceXCS(xxterConnector req){
		NRequest nreq = new NRequest();
		nreq.xxreq = req;
		nreq.singleRequest = true;
		nreq.post = req.post;
		nreq.reqURL = req.reqURL;
		
		Log.d("xwl","Starting single connection thread......");

		NSocketThread sock = new NSocketThread();
		sock.singleRequest=true;
		sock.sRequest = nreq;
		sock.parent=this;
		sock.pa = pa;
		sock.forceXCS = true;
		
		if (Build.VERSION.SDK_INT >= 11) sock.executeOnExecutor(executor, new Void[0]);
		else sock.execute(new Void[0]);		
    }

    /**
     * bin marks the request as binary, so processRequest leaves body untouched and the bitmap
     * branch reads binbuf instead.
     */
    public void makeBinRequest(xxterConnector req){
		NRequest nreq = new NRequest();
		nreq.xxreq = req;
		nreq.singleRequest = true;
		nreq.post = req.post;
		nreq.bin = true;
		nreq.reqURL = req.reqURL;
		
		Log.d("xwl","Starting single connection thread......");

		NSocketThread sock = new NSocketThread();
		sock.singleRequest=true;
		sock.sRequest = nreq;
		sock.parent=this;
		sock.pa = pa;
		
		if (Build.VERSION.SDK_INT >= 11) sock.executeOnExecutor(executor, new Void[0]);
		else sock.execute(new Void[0]);		
    }    
    /**
     * Each code is guarded by a flag on pa.iKNX that is set before the dialog, so repeats stay
     * silent while the flag is true. 203, 204, 400, 404–407 and 501–505 share OtherWarning, so the
     * first of them to show blocks all the others. Codes 200–201, 300 or -5 show nothing.
     */
    public void connectFailed(NSocketThread con, int statusCode) {
    	Log.d("xwl","ConnectFailed: so"+con+" code "+statusCode);
    	
    	if(statusCode==202){
    		if(pa.iKNX.MD5Warning==false){
    			pa.iKNX.MD5Warning=true;
    			String title = pa.getResources().getString(R.string.ls_warning);
    			String msg = pa.getResources().getString(R.string.ls_the_configuration_in_your_xxter_is_not_the_same_as_in_your_app);
    			pa.showWarning(title, msg, false);
    		}
    	}else if(statusCode==203){
    		if(pa.iKNX.OtherWarning==false){
    			pa.iKNX.OtherWarning=true;
    			String title = pa.getResources().getString(R.string.ls_warning);
    			String msg = pa.getResources().getString(R.string.ls_there_was_no_KNX_connection_check_your_device);
    			pa.showWarning(title, msg, false);
    		}
    	}else if(statusCode==204){
    		if(pa.iKNX.OtherWarning==false){
    			pa.iKNX.OtherWarning=true;
    			String title = pa.getResources().getString(R.string.ls_warning);
    			String msg = pa.getResources().getString(R.string.ls_there_was_no_enOcean_connection_check_your_device);
    			pa.showWarning(title, msg, false);
    		}
    	}else if(statusCode==400){
    		if(pa.iKNX.OtherWarning==false){
    			pa.iKNX.OtherWarning=true;
    			String title = pa.getResources().getString(R.string.ls_error);
    			String msg = pa.getResources().getString(R.string.ls_unknown_command_or_not_supported_in_this_version_of_the_application);
    			pa.showWarning(title, msg, false);
    		}
    	}else if(statusCode==401){
    		if(pa.iKNX.UPSKStatusWarning==false){
    			pa.iKNX.UPSKStatusWarning=true;
    			String title = pa.getResources().getString(R.string.ls_unauthorized);
    			String msg = pa.getResources().getString(R.string.ls_username_password_or_shared_key_are_not_valid);
    			// The flag is set even when a socket is already connected, so in that case the
    			// warning is used up without being shown; 404, 406 and 407 behave the same way.
    			if(connectedSocket==null){
    				pa.showWarning(title, msg, false);
    			}
    		}
    	}else if(statusCode==404){
    		if(pa.iKNX.OtherWarning==false){
    			pa.iKNX.OtherWarning=true;
    			String title = pa.getResources().getString(R.string.ls_error);
    			String msg = pa.getResources().getString(R.string.ls_the_request_was_not_complete_check_the_settings);
    			if(connectedSocket==null){
    				pa.showWarning(title, msg, true);
    			}
    		}
    	}else if(statusCode==406){
    		if(pa.iKNX.OtherWarning==false){
    			pa.iKNX.OtherWarning=true;
    			String title = pa.getResources().getString(R.string.ls_error);
    			String msg = pa.getResources().getString(R.string.ls_no_project_was_selected_for_your_device_please_contact_your_installer);
    			if(connectedSocket==null){
    				pa.showWarning(title, msg, true);
    			}
    		}
    	}else if(statusCode==407){
    		if(pa.iKNX.OtherWarning==false){
    			pa.iKNX.OtherWarning=true;
    			String title = pa.getResources().getString(R.string.ls_error);
    			String msg = pa.getResources().getString(R.string.ls_this_profile_was_not_selected_for_a_device_please_check_this_in_the_configuration);
    			if(connectedSocket==null){
    				pa.showWarning(title, msg, true);
    			}
    		}
    	}else if(statusCode==408){
    		// This branch reads UnauthWarning2 but never sets it, so each 408 shows the dialog and
    		// hides loading again until a 429 sets the flag.
    		if(pa.iKNX.UnauthWarning2==false){
    			String title = pa.getResources().getString(R.string.ls_unauthorized);
    			String msg = pa.getResources().getString(R.string.ls_this_user_is_not_authorized_for_this_operation);
				pa.showWarning(title, msg, true);
				pa.iKNX.hideLoading();
    		}
    	}else if(statusCode==429){
    		// 429 warns only when a username is configured; setting UnauthWarning2 here also
    		// silences later 408 dialogs.
    		if(pa.iKNX.appSettings.Username.length()>0)
    		if(pa.iKNX.UnauthWarning2==false){
    			pa.iKNX.UnauthWarning2=true;
    			String title = pa.getResources().getString(R.string.ls_unauthorized);
    			String msg = pa.getResources().getString(R.string.ls_brute_force_protection);
				pa.showWarning(title, msg, true);
    		}
    	}else if(statusCode==501){
    		if(pa.iKNX.OtherWarning==false){
    			pa.iKNX.OtherWarning=true;
    			String title = pa.getResources().getString(R.string.ls_error);
    			String msg = pa.getResources().getString(R.string.ls_version_not_supported_update_device_firmware);
				pa.showWarning(title, msg, true);
    		}
    	}else if(statusCode==503){
    		if(pa.iKNX.OtherWarning==false){
    			pa.iKNX.OtherWarning=true;
    			String title = pa.getResources().getString(R.string.ls_service_not_available);
    			String msg = pa.getResources().getString(R.string.ls_connection_failed_service_not_available);
				pa.showWarning(title, msg, true);
    		}
    	}else if(statusCode==504){
    		if(pa.iKNX.OtherWarning==false){
    			pa.iKNX.OtherWarning=true;
    			String title = pa.getResources().getString(R.string.ls_error);
    			String msg = pa.getResources().getString(R.string.ls_there_was_no_KNX_connection_check_your_device);
    			pa.showWarning(title, msg, false);
    		}
    	}else if(statusCode==505){
    		if(pa.iKNX.OtherWarning==false){
    			pa.iKNX.OtherWarning=true;
    			String title = pa.getResources().getString(R.string.ls_error);
    			String msg = pa.getResources().getString(R.string.ls_there_was_no_internet_connection_heck_your_device);
    			pa.showWarning(title, msg, false);
    		}
    	}else if(statusCode>400||statusCode<-100){
    		if(pa.iKNX.OtherWarning==false){
    			pa.iKNX.OtherWarning=true;
    			String title = pa.getResources().getString(R.string.ls_error);
    			String msg = pa.getResources().getString(R.string.ls_an_unknown_error_occured_try_again_later_and_check_your_settings);
    			pa.showWarning(title, msg, true);
    		}
    	}
	}

	/**
	 * The counter rises on every call but a dialog appears only when it reaches exactly 3. After
	 * one is shown it goes on to 4, 5 and so on, so no further XCS dialog appears from here.
	 */
	public void connectFailedXCS(NSocketThread con, int statusCode) {
    	pa.iKNX.XCSWarn++;
    	
    	if(pa.iKNX.XCSWarn==3){
    		String title = pa.getResources().getString(R.string.ls_xcs_error);
    		String msg = "";

    		if(statusCode==NSocketThread.connectXCSHostUnknown)msg = pa.getResources().getString(R.string.connectXCSHostUnknown);
    		if(statusCode==NSocketThread.connectXCSNoToken)msg = pa.getResources().getString(R.string.connectXCSNoToken);
    		if(statusCode==NSocketThread.connectXCSDeviceNotReachable)msg = pa.getResources().getString(R.string.connectXCSDeviceNotReachable);
    		if(statusCode==NSocketThread.connectXCSNotAuthorized)msg = pa.getResources().getString(R.string.connectXCSNotAuthorized); 
    		if(statusCode==NSocketThread.connectXCSServiceNotAvailableForUser)msg = pa.getResources().getString(R.string.connectXCSServiceNotAvailableForUser);
    		if(statusCode==NSocketThread.connectXCSServiceNotAvailable)msg = pa.getResources().getString(R.string.connectXCSServiceNotAvailable);

    		// An unmatched code leaves msg as the initial literal; the counter then drops back to
    		// 2, so the next failure reaches 3 and tries again.
    		if(msg!="")
				pa.showWarning(title, msg, false);
			else
				pa.iKNX.XCSWarn--;
    	}

	}

	public void connectNotSupported(NSocketThread con) {
		// Keyed per account by appending selectedAccount. Only the value 1 triggers the switch,
		// and writing 2 afterwards makes sure it runs once per account; commit writes
		// synchronously.
		if(pa.preferences.getInt("setToNProt"+pa.iKNX.selectedAccount, 0)==1){
			pa.iKNX.appSettings.useNprot = false;
			pa.saveSettingsToFile();
			SharedPreferences.Editor e = pa.preferences.edit();
			e.putInt("setToNProt"+pa.iKNX.selectedAccount, 2);
			e.commit();
		}	
	}

	/**
	 * Cancels the xxterConnector first, then copies the status and (for text requests) the body
	 * into it before any callback reads them. Single requests parse by whatToDo; queued ones only
	 * fire text events. Parsers return 0 for success, otherwise that value replaces statusCode
	 * before onResponseError.
	 */
	public void processRequest(NRequest req) {
		if(req==null) return;
		if(req.xxreq==null) return;

		// Tells the page that simulation is active before any result is handled.
		if(req.simuactive){
			pa.simuIsActive();
		}
		
		req.xxreq.cancel();
		
		// put data into request
		req.xxreq.statusCode = req.statusCode;
		if(req.bin==false) req.xxreq.body = req.requestResultString;
		
		if(req.singleRequest){
			if(req.statusCode>=200 && req.statusCode<300){
				// parse XML and fire event
				if(req.xxreq.whatToDo==1 || req.xxreq.whatToDo==3 || req.xxreq.whatToDo==4 || 
					req.xxreq.whatToDo==5 || req.xxreq.whatToDo==8  || req.xxreq.whatToDo==11 ||
					req.xxreq.whatToDo==12 || req.xxreq.whatToDo==13 || req.xxreq.whatToDo==19 ||
					req.xxreq.whatToDo==20 || req.xxreq.whatToDo==21 || req.xxreq.whatToDo==22 || 
					req.xxreq.whatToDo==28 || req.xxreq.whatToDo==97
					){ // text only
					pa.iKNX.onResponseOKText(req.xxreq);
				}
				if(req.xxreq.whatToDo==2){
					int ee =  req.xxreq.reloadConfigParseXML(req.xxreq.body);
					if(ee==0){
						pa.iKNX.onResponseOKPageComponent(req.xxreq);
					}else{
						req.xxreq.statusCode = ee;
						pa.iKNX.onResponseError(req.xxreq);
					}
				}
				if(req.xxreq.whatToDo==6){
					int ee =  req.xxreq.parseXMLScenarios(req.xxreq.body);
					if(ee==0){
						pa.iKNX.onResponseOKScenarios(req.xxreq);
					}else{
						req.xxreq.statusCode = ee;
						pa.iKNX.onResponseError(req.xxreq);
					}
				}
				if(req.xxreq.whatToDo==7){
					int ee =  req.xxreq.parseXMLScenario(req.xxreq.body);
					if(ee==0){
						pa.iKNX.onResponseOKScenario(req.xxreq);
					}else{
						req.xxreq.statusCode = ee;
						pa.iKNX.onResponseError(req.xxreq);
					}
				}				
				if(req.xxreq.whatToDo==9){
					int ee =  req.xxreq.parseXMLScheduler(req.xxreq.body);
					if(ee==0){
						pa.iKNX.onResponseOKScheduler(req.xxreq);
					}else{
						req.xxreq.statusCode = ee;
						pa.iKNX.onResponseError(req.xxreq);
					}
				}	
				if(req.xxreq.whatToDo==10){
					int ee =  req.xxreq.parseXMLScheduleActions(req.xxreq.body);
					if(ee==0){
						pa.iKNX.onResponseOKScheduleActions(req.xxreq);
					}else{
						req.xxreq.statusCode = ee;
						pa.iKNX.onResponseError(req.xxreq);
					}
				}
				if(req.xxreq.whatToDo==15){
					req.xxreq.alerts = null;
					int ee =  req.xxreq.parseXMLAlertLog(req.xxreq.body);
					if(ee==0){
						pa.iKNX.onResponseOKAlertLog(req.xxreq);
					}else{
						req.xxreq.statusCode = ee;
						pa.iKNX.onResponseError(req.xxreq);
					}
				}			
				if(req.xxreq.whatToDo==17){
					int ee =  req.xxreq.parseXMLScenarioCommands(req.xxreq.body);
					if(ee==0){
						pa.iKNX.onResponseOKScenarioCommands(req.xxreq);
					}else{
						req.xxreq.statusCode = ee;
						pa.iKNX.onResponseError(req.xxreq);
					}
				}
				if(req.xxreq.whatToDo==18){
					int ee =  req.xxreq.parseXMLStatistics(req.xxreq.body);
					if(ee==0){
						pa.iKNX.onResponseOKStatistics(req.xxreq);
					}else{
						req.xxreq.statusCode = ee;
						pa.iKNX.onResponseError(req.xxreq);
					}
				}
				if(req.xxreq.whatToDo==24){
					int ee =  req.xxreq.parseXMLAddScene(req.xxreq.body);
					if(ee==0){
						pa.iKNX.onResponseOKScenarioAdded(req.xxreq);
					}else{
						req.xxreq.statusCode = ee;
						pa.iKNX.onResponseError(req.xxreq);
					}
				}	
				
				if(req.xxreq.whatToDo==30){
					// Parse failures are reported only for 408 or negative codes; any other
					// positive code fires no callback at all.
					int ee =  req.xxreq.parseXMLSimulation(req.xxreq.body);
					if(ee==0){
						pa.iKNX.onResponseOKSimulation(req.xxreq);
					}else{
						if(ee==408||ee<0){
							req.xxreq.statusCode = ee;
							pa.iKNX.onResponseError(req.xxreq);
						}
					}
				}
				
				if(req.xxreq.whatToDo==25){
					pa.iKNX.onResponseOKScenarioDeleted(req.xxreq);
				}	
				if(req.xxreq.whatToDo==26){
					pa.iKNX.onResponseOKScenarioRenamed(req.xxreq);
				}		
				
				// Types 51 and 52 decode binbuf at full size (inSampleSize 1). decodeStream
				// returns null for bytes it cannot decode instead of throwing, so
				// onResponseOKBitmap may still receive a null bitmap.
				if(req.xxreq.whatToDo==51||req.xxreq.whatToDo==52){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					// Cleared first so a failed decode leaves no earlier bitmap behind. On an
					// exception the error event fires.
					req.xxreq.bitmap = null;
					try{
						ByteArrayInputStream bis = new ByteArrayInputStream(req.binbuf);
						req.xxreq.bitmap = BitmapFactory.decodeStream(bis, null, options);
						bis.close();
						pa.iKNX.onResponseOKBitmap(req.xxreq);
					}catch(Exception e){
						pa.iKNX.onResponseError(req.xxreq);
					}
				}
			}else{
				// For whatToDo 17 a failure is reported as success with items set to null, so the
				// commands callback sees an empty result instead of an error.
				if(req.statusCode!=200 && req.xxreq.whatToDo==17){
					req.xxreq.items=null;
					pa.iKNX.onResponseOKScenarioCommands(req.xxreq);
				}else
				pa.iKNX.onResponseError(req.xxreq);
			}
		}else{
			// The queued text set leaves out 3, 12 and 28, which only single requests report. Any
			// 2xx marks state 3, while codes below 200, such as 0 or negatives, fire nothing.
			if(req.statusCode>=200 && req.statusCode<300){
				// we don't have to parse anything, just fire the complete event if needed

				if(	req.xxreq.whatToDo==1 || req.xxreq.whatToDo==4 || 
					req.xxreq.whatToDo==5 || req.xxreq.whatToDo==8  || req.xxreq.whatToDo==11 ||
					 req.xxreq.whatToDo==13 || req.xxreq.whatToDo==19 ||
					req.xxreq.whatToDo==20 || req.xxreq.whatToDo==21 || req.xxreq.whatToDo==22 || req.xxreq.whatToDo==97 
						){ // text only
					pa.iKNX.onResponseOKText(req.xxreq);
				}
				
				// Sets state 3 only when it isn't already 3.
				if(pa.currentStatus!=3)pa.setConStatus(3);
				
			}else if(req.statusCode>=300){
				pa.iKNX.onResponseError(req.xxreq);
			}
		}
		
	}
  
}
