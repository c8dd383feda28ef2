/*
 * Runs an iKNXController callback chosen by a numeric code, so a response carried by an
 * xxterConnector can be handed over as a Runnable. Callers set whichCallBack, and the connector
 * through setResponse, before run executes.
 */
package de.evmevan.controltouch.iKNX;

public class CallbackWrapper implements Runnable {
	private iKNXController callbackActivity;
	public int whichCallBack;
	public xxterConnector connector;
	
	public CallbackWrapper(iKNXController act) {
		this.callbackActivity = act;
		this.whichCallBack = 0;
	}

	@Override
	public void run() {
		// Each code maps to one handler: 51 and 52 both go to onResponseOKBitmap, any negative
		// code goes to onResponseError, and 0 (the constructor default) or an unlisted code does
		// nothing.
		if (this.whichCallBack == 1)
			callbackActivity.onResponseOKText(connector);
		if (this.whichCallBack == 2)
			callbackActivity.onResponseOKPageComponent(connector);
		if (this.whichCallBack == 51)
			callbackActivity.onResponseOKBitmap(connector);
		if (this.whichCallBack == 52)
			callbackActivity.onResponseOKBitmap(connector);
		if (this.whichCallBack == 3)
			callbackActivity.onResponseOKScenarios(connector);
		if (this.whichCallBack == 4)
			callbackActivity.onResponseOKScenario(connector);
		if (this.whichCallBack == 5)
			callbackActivity.onResponseOKAlertLog(connector);
		if (this.whichCallBack == 9)
			callbackActivity.onResponseOKScheduler(connector);
		if (this.whichCallBack == 10)
			callbackActivity.onResponseOKScheduleActions(connector);
		if (this.whichCallBack == 17)
			callbackActivity.onResponseOKScenarioCommands(connector);
		if (this.whichCallBack == 18)
			callbackActivity.onResponseOKStatistics(connector);
		if (this.whichCallBack == 24)
			callbackActivity.onResponseOKScenarioAdded(connector);
		if (this.whichCallBack == 25)
			callbackActivity.onResponseOKScenarioDeleted(connector);
		if (this.whichCallBack == 26)
			callbackActivity.onResponseOKScenarioRenamed(connector);
		if (this.whichCallBack == 30)
			callbackActivity.onResponseOKSimulation(connector);
		if (this.whichCallBack < 0)
			callbackActivity.onResponseError(connector);
	}

	/**
	 * Must be called before run, since every handler receives this connector.
	 */
	public void setResponse(xxterConnector connector) {
		this.connector = connector;
	}

}
