/*
 * Runs one HTTP POST on its own thread and turns the reply into results that a Handler-posted
 * callback reads back from this object's public fields. The caller builds the request, sets
 * whatToDo (and optionally a longer timeout) and calls start(). run() then executes the request
 * through the inner DefaultHttpClient subclass, picks a raw read, bitmap decode or SAX parse
 * routine by whatToDo, stores the outcome in fields such as body, items, bitmap or statusCode, and
 * posts the CallbackWrapper with whichCallBack set. Each parse routine reads either the live
 * response entity, when given the empty literal, or a supplied string. cleanup() drops the
 * references, shuts the connection manager down and cleans any sub-requests recursively.
 */
package de.evmevan.controltouch.iKNX;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import de.evmevan.controltouch.LocalImage;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.config.SetupRow;
import de.evmevan.controltouch.helperclasses.StatisticsElement;
import de.evmevan.controltouch.pageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Extends Thread, so an instance runs once: Java allows start() only once per thread object. Most
 * public fields double as result slots that the callback reads after run() posts the wrapper.
 */
public class xxterConnector extends Thread {
	public Context context;
	/**
	 * The client is an inner-class instance, so it reads this connector's context and timeout
	 * fields. cleanup() sets it to null, so the connector cannot execute again afterwards.
	 */
	private xxterConnection httpConnection = null;
	private HttpPost request;
	/**
	 * Selects the branch in run(). The default 0 matches no branch, so a 2xx reply with whatToDo 0
	 * posts no callback.
	 */
	public int whatToDo;
	public Bitmap bitmap;
	public Object sender;
	public int tag;
	/**
	 * cleaned is set true only as the last step of cleanup().
	 */
	public boolean doReturn, cleaned;
	public String errorString = "";
	
	/**
	 * Holds the decoded response text for the raw-read codes; parseXMLAddScene overwrites it with
	 * the handler's nname.
	 */
	public	String body;
	public	String post = "";
	
	/**
	 * Field initializers run before the constructor body, so these 4000 ms values are already set
	 * when the no-argument xxterConnection constructor reads them.
	 */
	private int connTimeOut = 4000;
	private int dataTimeOut = 4000;
	
	/**
	 * 12 s pair, applied to the client by setTimeOut2().
	 */
	private int connTimeOut2 = 12000;
	private int dataTimeOut2 = 12000;
	
	/**
	 * 40 s pair, applied to the client by setTimeOutConfig().
	 */
	private int connTimeOutConfig = 40000;
	private int dataTimeOutConfig = 40000;
	
	/**
	 * Filled from SimulationXMLHandler.xmlstatus by parseXMLSimulation.
	 */
	public int pro;
	public int addsceneid;
	public int returnpage;
	public int statstattype;
	public int statstatid;
	public int statvaluetype;
	public int statvalueid;
	public int saveInt1;
	public int saveInt2;
	public float stattotmax1;
	public float stattotmin1;
	public float stattotmax2;
	public float stattotmin2;
	public boolean canaddscenes;
	public xxterConnector relatedConnector = null;
	public String md5;
	public String nid;
	public boolean beta;
	public int statusCode;
	public int relatedStatusCode = -1;
	public	HttpResponse response;
	public String reqURL = "";
	private Handler handler;
	private CallbackWrapper wrapper; 
	public	PageComponent main = null;
	public  ArrayList<LocalImage> localImages = null;
	public boolean runstart = false;
	public boolean cancelled = false;
	
	public	ArrayList<SetupRow> items = null;
	public	ArrayList<SetupRow> ditems = null;
	public  ArrayList<String> commands = null;
	public  ArrayList<AlertMessage> alerts = null;

	public boolean sunenabled= false;
	public boolean addnotallowed = false;
	public boolean newweeknday = false;
	/**
	 * Defaults stand until parseXMLScheduler copies the handler's values over them.
	 */
	public int sunsettime=1800;
	public int sunrisetime=1800;
	
	public ArrayList<StatisticsElement> statitems = null;
	
	public long onTime;
	
	public String useHost = "";
	/**
	 * Same number as the port registered for the "xxter" scheme in createClientConnectionManager.
	 */
	public int usePort = 2199;
	/**
	 * Lets cancel() tell whether start() has already been called, so it never starts the thread
	 * twice.
	 */
	private boolean threadstarted = false;
	
	/**
	 * Captured when the object is built; longconnectioncheck measures age from here, not from when
	 * run() began.
	 */
	public long starttime = System.currentTimeMillis();
	
	public ArrayList<xxterConnector> subRequests;
	
	/**
	 * Whole seconds since construction are compared with 300. Example: checked 301000 ms after
	 * creation gives iter 301, and if run() is not executing, the connector is cleaned and true is
	 * returned. runstart is also false before run() begins and after it ends, so an old connector
	 * that never started, or has finished, is cleaned as well.
	 */
	public boolean longconnectioncheck() {
		long cd = System.currentTimeMillis();
		long dd = cd - starttime;
		long iter = dd / 1000;
		if(iter > 5 * 60 && !runstart) {
			cleanup();
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the 4000 ms default timeouts. nid starts as "0" and statusCode as 0 until run() records
	 * the HTTP code.
	 */
	public xxterConnector(Context theContext, HttpPost theRequest, Handler theHandler, CallbackWrapper thewrapper) {
		context = theContext;
		httpConnection = new xxterConnection();
		request = theRequest;
		handler = theHandler;
		wrapper = thewrapper;
		main = null;
		sender = null;
		tag = 0;
		whatToDo = 0;
		doReturn = true;
		statusCode = 0;
		nid = "0";
	}
	
	/**
	 * Timeouts are in milliseconds and go straight to the client, so the default timeout fields
	 * play no part in this connection.
	 */
	public xxterConnector(Context theContext, HttpPost theRequest, Handler theHandler, CallbackWrapper thewrapper, int sconnTimeOut, int sdataTimeOut) {
		context = theContext;
		httpConnection = new xxterConnection(sconnTimeOut, sdataTimeOut);
		request = theRequest;
		handler = theHandler;
		wrapper = thewrapper;
		main = null;
		sender = null;
		tag = 0;
		whatToDo = 0;
		doReturn = true;
		statusCode = 0;
		nid = "0";
	}
	
	@Override
	public void start() {
		// Set before super.start() so that a cancel() arriving after this point does not call
		// start() a second time.
		threadstarted = true;
		super.start();
	}
	
	/**
	 * Only sets a flag that run() checks on entry; a request already executing is not interrupted.
	 * An unstarted thread is started so that run() sees the flag and returns at once, ending the
	 * thread instead of leaving it unstarted.
	 */
	public void cancel() {
		cancelled = true;
		if(!threadstarted) {
			start();
		}
	}
	
	public void run() {
		// A cancelled run posts no callback and leaves runstart false.
		if(cancelled) return;
		threadstarted = true;
		runstart = true;
		try {
			request.setHeader("User-Agent","XXter/1.0");
			// The context must be a pageActivity. Otherwise the ClassCastException lands in the
			// generic handler below, which posts callback -1 with statusCode -22.
			pageActivity act =  (pageActivity) context;
			request.setHeader("IHN",act.iKNX.appSettings.DeviceHost);
			request.setHeader("EHN",act.iKNX.appSettings.DeviceHostRemote);
			onTime = System.currentTimeMillis();
			boolean beforeWrong = false;
			// Serialises execute() calls on this client; the connection manager is a
			// SingleClientConnManager, which serves one connection at a time.
			synchronized(httpConnection) {
				try {
					response = httpConnection.execute(request);
				} catch(SSLPeerUnverifiedException ex) {
					errorString = "SSLpeerUnverifiedException";
					beforeWrong = true;
				}
			}
			if(beforeWrong) {
				runstart = false;
				return;
			}
			// Records the HTTP code. A parse routine that fails later replaces it with its own
			// negative or 408 status.
			statusCode = response.getStatusLine().getStatusCode();
			if( response.getStatusLine().getStatusCode() >= 200
					&& 
					response.getStatusLine().getStatusCode() < 300 /*=OK*/ ) {
					// These codes need only the raw text: the whole entity is read into body, with
					// UTF-8 as the fallback charset, and callback 1 is posted.
					if(whatToDo == 1 || whatToDo == 4 || whatToDo == 5 || 
					   whatToDo == 8 || whatToDo == 11 || 
					   whatToDo == 12 || whatToDo == 13 || whatToDo == 19 || whatToDo == 20 || whatToDo == 21 || whatToDo == 22 ||
					   whatToDo == 97) {
						body = getResponseBody(response, "UTF-8");
						wrapper.whichCallBack = 1;
						wrapper.setResponse(this);
						handler.post(wrapper);
					}
					if(whatToDo == 2) {
						// The same pattern is used by each parse branch below: status 0 posts that
						// branch's own callback id, and any other status (for example -102 for a
						// parse failure) becomes both statusCode and whichCallBack.
						int status = reloadConfigParseXML("");
						if(status == 0) {
							wrapper.whichCallBack = 2;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} else {
							statusCode = status;
							wrapper.whichCallBack = status;
							wrapper.setResponse(this);
							handler.post(wrapper);
						}
					}
					if(whatToDo == 3) {
						body = getResponseBody(response, "UTF-8");
						wrapper.whichCallBack = 1;
						wrapper.setResponse(this);
						handler.post(wrapper);
					}
					if(whatToDo == 6) {
						int status = parseXMLScenarios("");
						if(status == 0) {
							wrapper.whichCallBack = 3;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} else {
							statusCode = status;
							wrapper.whichCallBack = status;
							wrapper.setResponse(this);
							handler.post(wrapper);
						}
					}
					if(whatToDo == 7) {
						int status = parseXMLScenario("");
						if(status == 0) {
							wrapper.whichCallBack = 4;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} else {
							statusCode = status;
							wrapper.whichCallBack = status;
							wrapper.setResponse(this);
							handler.post(wrapper);
						}
					}
					if(whatToDo == 9) {
						int status = parseXMLScheduler("");
						if(status == 0) {
							wrapper.whichCallBack = 9;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} else {
							statusCode = status;
							wrapper.whichCallBack = status;
							wrapper.setResponse(this);
							handler.post(wrapper);
						}
					}
					if(whatToDo == 10) {
						int status = parseXMLScheduleActions("");
						if(status == 0) {
							wrapper.whichCallBack = 10;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} else {
							statusCode = status;
							wrapper.whichCallBack = status;
							wrapper.setResponse(this);
							handler.post(wrapper);
						}
					}
					if(whatToDo == 15) {
						// Cleared first, so a failed parse leaves alerts null rather than a list
						// from an earlier run.
						alerts = null;
						int status = parseXMLAlertLog("");
						if(status == 0) {
							wrapper.whichCallBack = 5;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} else {
							statusCode = status;
							wrapper.whichCallBack = status;
							wrapper.setResponse(this);
							handler.post(wrapper);
						}
					}
					if(whatToDo == 17) {
						int status = parseXMLScenarioCommands("");
						if(status == 0) {
							wrapper.whichCallBack = 17;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} else {
							statusCode = status;
							wrapper.whichCallBack = status;
							wrapper.setResponse(this);
							handler.post(wrapper);
						}
					}
					if(whatToDo == 18) {
						int status = parseXMLStatistics("");
						if(status == 0) {
							wrapper.whichCallBack = 18;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} else {
							statusCode = status;
							wrapper.whichCallBack = status;
							wrapper.setResponse(this);
							handler.post(wrapper);
						}
					}
					if(whatToDo == 24) {
						int status = parseXMLAddScene("");
						if(status == 0) {
							wrapper.whichCallBack = 24;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} else {
							statusCode = status;
							wrapper.whichCallBack = status;
							wrapper.setResponse(this);
							handler.post(wrapper);
						}
					}
					if(whatToDo == 25) {
						// Codes 25 and 26 post without reading the body; the entity stays
						// unconsumed until releaseResponse or cleanup runs.
						wrapper.whichCallBack = 25;
						wrapper.setResponse(this);
						handler.post(wrapper);
					}
					if(whatToDo == 26) {
						wrapper.whichCallBack = 26;
						wrapper.setResponse(this);
						handler.post(wrapper);
					}
					if(whatToDo == 30) {
						int status = parseXMLSimulation("");
						if(status == 0) {
							wrapper.whichCallBack = 30;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} else {
							statusCode = status;
							wrapper.whichCallBack = status;
							wrapper.setResponse(this);
							handler.post(wrapper);
						}
					}
					// Decodes the entity straight into a Bitmap. BitmapFactory returns null for
					// data it cannot decode, so the callback may see a null bitmap. Any exception
					// is swallowed and no callback is posted.
					if(whatToDo == 51) {
						try {
							BitmapFactory.Options options=new BitmapFactory.Options();
							// A sample size of 1 keeps the image at full resolution.
							options.inSampleSize = 1;
							bitmap = null;
							InputStream is = response.getEntity().getContent(); 
							bitmap = BitmapFactory.decodeStream(is, null, options);
							is.close();
							wrapper.whichCallBack = 51;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} catch(Exception e) { }		
					}
					
					if(whatToDo == 52) {
						try {
							BitmapFactory.Options options=new BitmapFactory.Options();
							options.inSampleSize = 1;
							bitmap = null;
							InputStream is = response.getEntity().getContent(); 
							bitmap = BitmapFactory.decodeStream(is, null, options);
							is.close();
							wrapper.whichCallBack = 52;
							wrapper.setResponse(this);
							handler.post(wrapper);
						} catch(Exception e) { }		
					}
				
			} else {
				// For non-2xx replies, code 17 still gets its own callback with items null, so the
				// receiver sees an empty command list. Other codes get -1, with statusCode holding
				// the HTTP code.
				if(whatToDo == 17) {
					items = null;
					wrapper.whichCallBack = 17;
					wrapper.setResponse(this);
					handler.post(wrapper);
				} else {
					wrapper.whichCallBack = -1;
					wrapper.setResponse(this);
					handler.post(wrapper);
				}
			}
		} catch(ClientProtocolException cpe) {
			Log.d("xwl", "xxterConnector: ClientProtocolException:");
			cpe.printStackTrace();
			StringWriter result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			cpe.printStackTrace(printWriter);
			errorString = "ClientProtocolException" + result.toString();
		} catch(IOException ioe) {
			Log.d("xwl", "xxterConnector: IOException:");
			ioe.printStackTrace();
			// -22 marks a transport or processing failure, set apart from HTTP codes and parser
			// statuses.
			statusCode = -22;
			wrapper.whichCallBack = -1;
			wrapper.setResponse(this);
			StringWriter result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			ioe.printStackTrace(printWriter);
			errorString = "xxterConnector: IOException:" + result.toString();
			handler.post(wrapper);
		} catch(Exception e) {
			Log.d("xwl", "xxterConnector: Exception:");
			e.printStackTrace();
			statusCode = -22;
			wrapper.whichCallBack = -1;
			wrapper.setResponse(this);
			StringWriter result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			errorString = "xxterConnector: Exception:" + result.toString();
			handler.post(wrapper);
		}
		// Reached after normal completion and after each handler above. The cancelled early return
		// never set runstart to true, and the SSL early return cleared it itself.
		runstart = false;
	}
	
	/**
	 * Returns null when the entity content fails to parse. On an IOException the entity is
	 * consumed and the same exception is thrown on undeclared. At runtime it is still an
	 * IOException, so run()'s IOException handler catches it.
	 */
	public String getResponseBody(HttpResponse response, String contCharSet) {
		String response_text = null;
		HttpEntity entity = null;
		try {
			entity = response.getEntity();
			response_text = _getResponseBody(entity, contCharSet);
		} catch(ParseException e) {		      
			e.printStackTrace();
		} catch(IOException e) {
			if(entity != null) {
				  try {
					entity.consumeContent();
				} catch (IOException e1) {

				}
			}
			throw xxterConnector.<RuntimeException>rethrow(e);
		}
		return response_text;
	}

	/**
	 * Reads in 1024-char chunks until read() returns -1. The finally block closes the reader, and
	 * with it the entity stream, even when a read fails.
	 */
	public String _getResponseBody(final HttpEntity entity, final String contCharSet) throws IOException { 
		Reader reader = getReader(entity, contCharSet);
        StringBuilder content = new StringBuilder();;
        try {
            char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                content.append(tmp, 0, l);
            }
        } finally {
            reader.close();
        }
        return content.toString();
	}
	
	/**
	 * A charset in the Content-Type header takes precedence over contCharSet. Example: "text/xml;
	 * charset=ISO-8859-1" decodes as ISO-8859-1 even when UTF-8 is passed. Returns null when the
	 * entity has no content stream. An unknown content length (-1) passes the size check. An
	 * unsupported charset raises an IOException, which is thrown on unchecked.
	 */
	public Reader getReader(final HttpEntity entity, final String contCharSet) {
        if (entity == null) throw new IllegalArgumentException("HTTP entity may not be null");
        Reader reader = null;
        InputStream instream = null;
		try {
			instream = entity.getContent();
			if (instream == null) {
				return null;
			}
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
            }
            String charset = getContentCharSet(entity);
            if (charset == null) {
                charset = contCharSet;
            }
            reader = new InputStreamReader(instream, charset); 
		} catch (IOException e) {
			throw xxterConnector.<RuntimeException>rethrow(e);
		}
		return reader;
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * Consumes whatever is left of the entity after a failed parse; any error while doing so is
	 * ignored.
	 */
	private void releaseResponse() {
		try {
			if(response != null && response.getEntity() != null) response.getEntity().consumeContent();
		} catch(Exception e) {}
	}
	
	/**
	 * Only the first element of the Content-Type header is searched for a charset parameter; no
	 * header or no parameter gives null.
	 */
	public static String getContentCharSet(final HttpEntity entity) {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        String charset = null;
        if (entity.getContentType() != null) {
            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        return charset;
    }
	
	/**
	 * The test body == "" compares references. run() passes the literal "", which matches because
	 * string literals are interned, and then the live response is parsed. Any other string,
	 * including an empty one built at runtime, is parsed as text.
	 */
	public int parseXMLSimulation(final String body) {
		int re = 0;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlr = parser.getXMLReader();
			SimulationXMLHandler xmlHandler = new SimulationXMLHandler();
			xmlr.setContentHandler(xmlHandler);
			Reader _r = null;
			Log.d("xwl","xml: " + body);
			if (body == "") {
				// A known length under 12 marks the result 408, yet parsing still goes ahead and
				// the fields are still set. Example: Content-Length 5 gives re 408 even if the
				// parse succeeds. An unknown length (-1) does not trigger it.
				if(response.getEntity().getContentLength() >= 0 && response.getEntity().getContentLength() < 12) re = 408;
				_r = getReader(response.getEntity(), "UTF-8");
			} else {
				if(body.length() < 12) re = 408;
				_r = new StringReader(body);
			}
			xmlr.parse(new InputSource(_r));
			_r.close(); 
			items = xmlHandler.items;

			pro = xmlHandler.xmlstatus;
			addnotallowed = xmlHandler.xmlreadonly;
		} catch (Exception e) {
			Log.d("xwl","xxterConnector::9 XML Parsing Exception = " + e );
			if(body == "") releaseResponse();
			// A 408 already chosen from the length is kept rather than replaced by -102 when the
			// short body then fails to parse.
			if(re == 0) re =  -102;
		}
		
		return re;
	}
	
	public int parseXMLStatistics(final String body) {
		int re = 0;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlr = parser.getXMLReader();
			// This handler takes the pageActivity itself, so a context of another type fails here
			// and yields -102.
			StatisticsXMLHandler xmlHandler = new StatisticsXMLHandler((pageActivity) context);
			xmlr.setContentHandler(xmlHandler);
			Reader _r = null;
			if (body == "") {
				_r = getReader(response.getEntity(), "UTF-8");
			} else {
				_r = new StringReader(body);
			}
			xmlr.parse(new InputSource(_r));
			_r.close(); 
			// All statistics fields are assigned only after a complete parse; a failure leaves the
			// earlier values untouched.
			statitems = xmlHandler.items;	
			statvaluetype = xmlHandler.valuetype;
			statvalueid = xmlHandler.valueid;
			statstattype = xmlHandler.stattype;
			statstatid = xmlHandler.statid;
			stattotmax1 = xmlHandler.totmax1;
			stattotmin1 = xmlHandler.totmin1;
			stattotmax2 = xmlHandler.totmax2;
			stattotmin2 = xmlHandler.totmin2;
		} catch (Exception e) {
			Log.d("xwl","xxterConnector::8 XML Parsing Exception = " + e );
			if(body == "") releaseResponse();
			re =  -102;
		}
		
		return re;
	}
	
	public int parseXMLAlertLog(final String body) {
		int re = 0;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlr = parser.getXMLReader();
			AlertLogXMLHandler xmlHandler = new AlertLogXMLHandler();
			xmlHandler.context = context;
			xmlr.setContentHandler(xmlHandler);
			Reader _r = null;
			if (body == "") {
				_r = getReader(response.getEntity(), "UTF-8");
			} else {
				_r = new StringReader(body);
			}
			xmlr.parse(new InputSource(_r));
			_r.close(); 
			alerts = xmlHandler.items;	
		} catch (Exception e) {
			Log.d("xwl","xxterConnector::7 XML Parsing Exception = " + e );
			if(body == "") releaseResponse();
			re =  -102;
		}
		
		return re;
	}
	
	/**
	 * Same handler class as parseXMLScheduler but built with mode 2, and only its ditems list is
	 * kept.
	 */
	public int parseXMLScheduleActions(final String body) {
		int re = 0;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlr = parser.getXMLReader();
			SchedulerXMLHandler xmlHandler = new SchedulerXMLHandler(2);
			xmlHandler.context = context;
			xmlr.setContentHandler(xmlHandler);
			Reader _r = null;
			if (body == "") {
				_r = getReader(response.getEntity(), "UTF-8");
			} else {
				_r = new StringReader(body);
			}
			xmlr.parse(new InputSource(_r));
			_r.close(); 
			ditems = xmlHandler.ditems;
		} catch (Exception e) {
			Log.d("xwl","xxterConnector::6 XML Parsing Exception = " + e );
			if(body == "") releaseResponse();
			return -102;
		}
		
		return re;
	}
	
	/**
	 * Built with mode 1: the handler's items plus its sun and weekday settings are copied, and all
	 * of them only after a successful parse.
	 */
	public int parseXMLScheduler(final String body) {
		int re = 0;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlr = parser.getXMLReader();
			SchedulerXMLHandler xmlHandler = new SchedulerXMLHandler(1);
			xmlHandler.context = context;
			xmlr.setContentHandler(xmlHandler);
			Reader _r = null;
			if (body == "") {
				_r = getReader(response.getEntity(), "UTF-8");
			} else {
				_r = new StringReader(body);
			}
			xmlr.parse(new InputSource(_r));
			_r.close(); 
			items = xmlHandler.items;
			sunenabled = xmlHandler.xmlsunenabled;
			addnotallowed = xmlHandler.xmladdnotallowed;
			newweeknday = xmlHandler.xmlweeknday;
			sunsettime = xmlHandler.xmlsunsettime;
			sunrisetime = xmlHandler.xmlsunrisetime;
		} catch (Exception e) {
			Log.d("xwl","xxterConnector::5 XML Parsing Exception = " + e );
			if(body == "") releaseResponse();
			return -102;
		}
		
		return re;
	}
	
	/**
	 * Mode 1 of the scenario handler fills three lists, and each is copied into its matching
	 * field.
	 */
	public int parseXMLScenario(final String body) {
		int re = 0;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlr = parser.getXMLReader();
			ScenarioXMLHandler xmlHandler = new ScenarioXMLHandler(1);
			xmlHandler.context = context;
			xmlr.setContentHandler(xmlHandler);
			Reader _r = null;
			if (body == "") {
				_r = getReader(response.getEntity(), "UTF-8");
			} else {
				_r = new StringReader(body);
			}
			xmlr.parse(new InputSource(_r));
			_r.close(); 
			items = xmlHandler.items;
			ditems = xmlHandler.ditems;
			commands = xmlHandler.commands;
		} catch (Exception e) {
			Log.d("xwl","xxterConnector::4 XML Parsing Exception = " + e );
			if(body == "") releaseResponse();
			return -102;
		}
		
		return re;
	}

	/**
	 * this.body is needed because the parameter named body shadows the field; the scene name
	 * replaces any text stored there earlier.
	 */
	public int parseXMLAddScene(final String body) {
		int re = 0;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlr = parser.getXMLReader();
			ScenarioAddXMLHandler xmlHandler = new ScenarioAddXMLHandler();
			xmlHandler.context = context;
			xmlr.setContentHandler(xmlHandler);
			Reader _r = null;
			if (body == "") {
				_r = getReader(response.getEntity(), "UTF-8");
			} else {
				_r = new StringReader(body);
			}
			xmlr.parse(new InputSource(_r));
			_r.close();
			addsceneid = xmlHandler.iid;
			this.body = xmlHandler.nname;
		} catch (Exception e) {
			Log.d("xwl","xxterConnector::1 XML Parsing Exception = " + e );
			if(body == "") releaseResponse();
			return -102;
		}
		
		return re;
	}
	
	/**
	 * Mode 3 of the scenario handler; its dcommands list is stored in items, not in commands.
	 */
	public int parseXMLScenarioCommands(final String body) {
		int re = 0;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlr = parser.getXMLReader();
			ScenarioXMLHandler xmlHandler = new ScenarioXMLHandler(3);
			xmlHandler.context = context;
			xmlr.setContentHandler(xmlHandler);
			Reader _r = null;
			if (body == "") {
				_r = getReader(response.getEntity(), "UTF-8");
			} else {
				_r = new StringReader(body);
			}
			xmlr.parse(new InputSource(_r));
			_r.close(); 
			items = xmlHandler.dcommands;
		} catch (Exception e) {
			Log.d("xwl","xxterConnector::3 XML Parsing Exception = " + e );
			if(body == "") releaseResponse();
			return -102;
		}
		
		return re;
	}
	
	/**
	 * The parsed list and the canaddscenes flag are both copied only after the parse completes.
	 */
	public int parseXMLScenarios(final String body) {
		int re = 0;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlr = parser.getXMLReader();
			ItemsXMLHandler xmlHandler = new ItemsXMLHandler();
			xmlHandler.context = context;
			xmlr.setContentHandler(xmlHandler);
			Reader _r = null;
			if (body == "") {
				_r = getReader(response.getEntity(), "UTF-8");
			} else {
				_r = new StringReader(body);
			}
			xmlr.parse(new InputSource(_r));
			_r.close(); 
			items = xmlHandler.items;
			canaddscenes = xmlHandler.canaddscenes;
		} catch (Exception e) {
			Log.d("xwl","xxterConnector::2 XML Parsing Exception = " + e );
			if(body == "") releaseResponse();
			return -102;
		}
		
		return re;
	}
	
	/**
	 * Rebuilds the parsed page tree. Pass one copies each top-level page into a flat list. Pass
	 * two rebuilds each page's sections and links subpage references to those copies. Pages no
	 * reference reached are grouped under a "hiddenpages" node, which is hung on the start page.
	 * Returns 0, -101 (no pages), -103 (start page out of range) or -102 (any exception).
	 */
	public int reloadConfigParseXML(final String body) {
		int re = 0;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlr = parser.getXMLReader();
			ProfileXMLHandler xmlHandler = new ProfileXMLHandler();
			xmlHandler.context = context;
			xmlr.setContentHandler(xmlHandler);
			Reader _r = null;
			if (body == "") {
				_r = getReader(response.getEntity(), "UTF-8");
			} else {
				_r = new StringReader(body);
			}
			xmlr.parse(new InputSource(_r));
			_r.close(); 
			ArrayList<PageComponent> tpages = xmlHandler.pages;
			ArrayList<PageComponent> pages = new ArrayList<PageComponent>(0);
			PageComponent hiddenpages = new PageComponent(context,"hiddenpages");
			localImages = xmlHandler.localImages;
			int i,j,k;
			// The copies are made first so that pass two can link a subpage to a page that comes
			// later in the list.
			for( i = 0; i < tpages.size(); i++) {
				PageComponent mp = tpages.get(i);
				PageComponent c = new PageComponent(context,mp.type);
				c.name = mp.name;
				c.sendgroup = mp.sendgroup;
				c.value = mp.value;
				c.statusgroup = mp.statusgroup;
				c.value = mp.value;
				c.extra = mp.extra;
				c.rawextra = mp.rawextra;
				c.iex = mp.iex;
				pages.add(c);
				mp.bfound = false;
			}
			for( i = 0; i < tpages.size(); i++) {
				PageComponent mp = tpages.get(i);
				PageComponent c = pages.get(i);
				for( j = 0; j < mp.childeren.size(); j++) {
					PageComponent s = mp.childeren.get(j);
					PageComponent section = new PageComponent(context,"section");
					section.name = s.name;
					section.sendgroup = s.sendgroup;
					for( k = 0; k < s.childeren.size(); k++) {
						PageComponent p = s.childeren.get(k);
						// A subpage's value is a 1-based index into the copies, and the copy
						// itself is linked, not cloned. Example: value "3" with 5 pages links
						// pages.get(2) and marks it found. A non-numeric value or index 0 throws,
						// which gives -102. On a page whose iex is 1, subpage entries are copied
						// as ordinary components instead.
						if(p.type.equals("subpage") && c.iex != 1) {
							int subpageIndex = Integer.parseInt(p.value);
							if(pages.size() >= subpageIndex) {
								PageComponent sp = pages.get(subpageIndex-1);
								section.addChildComponent(sp);
								sp.bfound = true;
							}
						} else {
							PageComponent sub = new PageComponent(context,p.type);
							sub.name = p.name;
							sub.sendgroup = p.sendgroup;
							sub.statusgroup = p.statusgroup;
							sub.value = p.value;
							sub.extra = p.extra;
							sub.rawextra = p.rawextra;
							sub.iex = p.iex;
							section.addChildComponent(sub);
						}
					}
					c.addChildComponent(section);
				}
			}
			if(pages.size() < 1) {
				return -101;
			}
			// Pages whose bfound was not set true by a subpage link are collected here, so they
			// stay reachable from the start page.
			for( i = 0; i < pages.size(); i++ ) {
				PageComponent mp = pages.get(i);
				if(mp.bfound == false) {
					hiddenpages.childeren.add(mp);
				}
			}
			
			// xmlstartpage is 1-based: 2 selects index 1. An index at or past the end returns
			// -103; a start page of 0 or less makes get() throw, which gives -102.
			int pind = xmlHandler.xmlstartpage - 1;
			if(pind >= pages.size()) {
				return -103;
			}
			main = pages.get(pind);
			main.childeren.add(hiddenpages);
			md5 = xmlHandler.xmlmd5;
			
			beta = xmlHandler.beta;
			returnpage = xmlHandler.xmlreturnpage;
		} catch (Exception e) {
			if(body == "") releaseResponse();
			return -102;
		}
		
		return re;
	}
	
	/**
	 * Non-static inner class, so its constructors, socket factories and cleanup reach the
	 * connector's context and timeout fields.
	 */
	public class xxterConnection extends DefaultHttpClient {
  		public SingleClientConnManager conman = null;
  		
  		/**
  		 * Clears stored credentials and cookies, then shuts the manager down on an AsyncTask so
  		 * that closing sockets does not block the calling thread. conman is null until the client
  		 * first creates its manager, and then shutdown is skipped.
  		 */
  		public void cleanup() {
  			getCredentialsProvider().clear();
  	        getCookieStore().clear();
  	        if(conman != null) {
  	        	new AsyncTask<Void, Void, Void>() {
  	        		@Override
  	        		protected Void doInBackground(Void... x) { 
  	        			conman.shutdown();
  	        			return null; }
  	        	}.execute();
  	        }
  		}
		
  		/**
  		 * DefaultHttpClient calls this when it first needs a manager. It registers three schemes:
  		 * "xxter" on port 2199 with the keystore-backed factory, https on 443 and plain http on
  		 * 80. The manager is kept in conman so that cleanup() can shut it down.
  		 */
  		protected ClientConnectionManager createClientConnectionManager() {
  			SchemeRegistry registry = new SchemeRegistry();
  			registry.register(new Scheme("xxter", newSslSocketFactoryXXTER(), 2199));
  			registry.register(new Scheme("https", newSslSocketFactoryHTTPS(), 443));
  			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

  			// note - NON threadsafe manager class used here
  			conman = new SingleClientConnManager(getParams(), registry);

  			return conman;
		}
		
  		/**
  		 * Reads the outer timeout fields as they stand when the connector's constructor creates
  		 * this client; setTimeOut2 and setTimeOutConfig later replace the whole parameter set.
  		 */
  		public xxterConnection() {
  			HttpParams params = new BasicHttpParams();
  			HttpConnectionParams.setConnectionTimeout(params, connTimeOut);
  			HttpConnectionParams.setSoTimeout(params, dataTimeOut);
  			super.setParams(params);
  		}
  		public xxterConnection(int connectionTimeoutMillis, int readTimeoutMillis) {
  			HttpParams params = new BasicHttpParams();
  			HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutMillis);
  			HttpConnectionParams.setSoTimeout(params, readTimeoutMillis);
  			super.setParams(params);
  		}
  		/**
  		 * Sockets come from its own TLS context, whose trust manager is built from the app
  		 * certificate setting. Both createSocket overrides go through sslContext, so the
  		 * truststore handed to super does not decide trust here. The context must be a
  		 * pageActivity.
  		 */
  		private class ATSSLSocketFactoryXX extends SSLSocketFactory {

  			/**
  			 * Initialised after super() and before the constructor body, so the
  			 * NoSuchAlgorithmException that getInstance can throw is covered by the constructor's
  			 * throws clause.
  			 */
  			SSLContext sslContext = SSLContext.getInstance("TLS");
  			
  			public ATSSLSocketFactoryXX(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
  					KeyStoreException, UnrecoverableKeyException {
  				super(truststore);
  				pageActivity act =  (pageActivity) context;
  				TrustManager tm = xxterTrustManagerApp.getInstance(act.iKNX.appSettings.appcert,act);
  				sslContext.init(null, new TrustManager[] { tm }, null);
  			}
  			
  	        @Override
  	        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
  	            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
  	        }

  	        @Override
  	        public Socket createSocket() throws IOException {
  	            return sslContext.getSocketFactory().createSocket();
  	        }
  	    }
  		
  		/**
  		 * Same structure as ATSSLSocketFactoryXX, but trust comes from the shared
  		 * xxterTrustManager instance and no context is needed.
  		 */
  		private class ATSSLSocketFactory extends SSLSocketFactory {

  			SSLContext sslContext = SSLContext.getInstance("TLS");
  			
  			public ATSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
  					KeyStoreException, UnrecoverableKeyException {
  	            
  				super(truststore);
  	            TrustManager tm = xxterTrustManager.getInstance();
  	            sslContext.init(null, new TrustManager[] { tm }, null);
  			}

  	        @Override
  	        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
  	            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
  	        }

  	        @Override
  	        public Socket createSocket() throws IOException {
  	            return sslContext.getSocketFactory().createSocket();
  	        }
  	    }

  		@SuppressWarnings("deprecation")
  		private SSLSocketFactory newSslSocketFactoryXXTER() {
  			try {
  				KeyStore trusted = KeyStore.getInstance("BKS");
       
  				InputStream in = context.getResources().openRawResource(R.raw.xxter);
  				try {
  					trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
  				} finally {
  					in.close();
  				}
  				SSLSocketFactory factory = new ATSSLSocketFactoryXX(trusted);
  				factory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
  				return factory;
		    } catch (Exception e) {
		      	throw new AssertionError(e);
	    	}
  		}
  		
		@SuppressWarnings("deprecation")
  		private SSLSocketFactory newSslSocketFactoryHTTPS() {
  			try {
  				// An empty keystore of the platform default type; load(null, null) only
  				// initialises it, and trust decisions come from the trust manager.
  				KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
  				trusted.load(null, null);
  				SSLSocketFactory factory = new ATSSLSocketFactory(trusted);
  				factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        
  				return factory;
		    } catch (Exception e) {
		      	throw new AssertionError(e);
	    	}
  		}
	} 
	
  	/**
  	 * Replaces the client's whole parameter set with the 40 s timeouts. It affects the request
  	 * only if called before start(). Updating the fields has no effect on this client, which has
  	 * already been built.
  	 */
  	public void setTimeOutConfig() {
   		connTimeOut = connTimeOutConfig;
   		dataTimeOut = dataTimeOutConfig;
   		HttpParams params = new BasicHttpParams();
   		HttpConnectionParams.setConnectionTimeout(params, connTimeOutConfig);
   		HttpConnectionParams.setSoTimeout(params, dataTimeOutConfig);
   		httpConnection.setParams(params);
  	}
	
	/**
	 * Like setTimeOutConfig but with the 12 s pair; it too must run before start() to matter.
	 */
	public void setTimeOut2() {
 		connTimeOut = connTimeOut2;
 		dataTimeOut = dataTimeOut2;
 		HttpParams params = new BasicHttpParams();
 		HttpConnectionParams.setConnectionTimeout(params, connTimeOut2);
 		HttpConnectionParams.setSoTimeout(params, dataTimeOut2);
 		httpConnection.setParams(params);
	}
	
	/**
	 * Releases everything this connector holds. cancel() first makes sure an unstarted thread
	 * exits at once. Then the entity is consumed, the client shut down and the wrapper detached.
	 * Sub-requests are removed one at a time before each is cleaned, so the loop ends when the
	 * list is empty even if a child's cleanup fails to reach this list.
	 */
	public void cleanup() {
		try {
			cancel();
		} catch(Exception e) {}
		if(response != null) {
			try {
				response.getEntity().consumeContent();
			} catch(Exception e) {}
		}
		if(httpConnection != null) {
			httpConnection.cleanup();
		}
		if(wrapper != null) {
			// Breaks the wrapper's link back to this object, so a callback still queued on the
			// Handler no longer reaches it.
			wrapper.connector = null;
		}
		relatedConnector = null;
		httpConnection = null;
		request = null;
		wrapper = null;
		handler = null;
		response = null;
		bitmap = null;
		main = null;
		items = null;
		ditems = null;
		commands = null;
		alerts = null;
		statitems = null;
		if(subRequests != null) {
			while( subRequests.size() > 0) {
				xxterConnector c = subRequests.get( 0 );
				subRequests.remove(c);
				c.cleanup();
			}
		}
		subRequests = null;
		cleaned = true;
	}
}
