/*
 * Sends a camera control command and feeds the camera's reply back into the sliders of a CamView.
 * At construction the useXCS setting picks one transport: an XCSSocketThread, or a
 * CamCommandThread that performs an HTTP GET. command stores the URL and credentials, hands them
 * to the chosen worker and calls start. The HTTP thread packs its outcome into a CallbackWrapper
 * and posts it through a Handler to the thread that built it. The wrapper then calls setResult
 * with the body or setError with a code. setResult reads pan, tilt and zoom values from the reply
 * lines and sets the matching sliders, so camView must be set before a reply arrives.
 */
package de.evmevan.controltouch.helperclasses;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;

import de.evmevan.controltouch.iKNX.connector.XCSSocketThread;
import de.evmevan.controltouch.pageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

public class CamCommand {
    private String URLs=null;
    private String username="";
    private String password="";
    public boolean xcs=false;
    private CamCommandThread thread;
    private XCSSocketThread xcsthread;
    private CamView camView=null;
    private pageActivity context;
    ExecutorService executor= null;
    public CamCommand(pageActivity c){
        context=c;
        init();
    }
    private void init(){
        
        // The assignment both stores and tests the setting, so only one worker is created and the
        // other field stays null. The no-argument Handler binds to the current thread's Looper, so
        // this must run on a thread that has one, such as the UI thread.
        if (xcs= context.iKNX.appSettings.useXCS){
            xcsthread = new XCSSocketThread(this,context);
        } else {
            thread = new CamCommandThread(this);
            thread.handler=new Handler();
        }
    }

    public void connectFailedXCS(XCSSocketThread s,int err){
        
    }

    public void command(CamView cam, String url, String username, String password){
        this.URLs =url;
        this.username=username;
        camView=cam;
        this.password=password;
        if (xcs){
            xcsthread.username = username;
            xcsthread.password=password;
            try {
                // On a malformed URL the command is dropped and start() is not run.
                xcsthread.url=new URL( url );
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }

        } else {
            thread.setCommand(url, username, password);
        }
        start();
    }
    public void setCamView(CamView cw){
        camView=cw;
    }
    /**
     * Decodes the bytes with the platform default charset before parsing.
     */
    public void setData(byte[] data){
        String ret= new String(data);
        setResult(ret);
    }
    /**
     * Every line is tested for all three keys, so one line can move several sliders, and a later
     * line overrides an earlier one. A slider's progress is the value minus that slider's minimum,
     * truncated to an int. For example, pan 12.5 with panMin -170 gives 182. valOf lowercases each
     * line, so keys match regardless of the reply's case.
     */
    public void setResult(String result){
        String[] lines=result.split("\n");
        String p;
        for (int i=0;i<lines.length;i++){
            p=valOf(lines[i], "pan");
            if (p!=null && isNumber(p)){
                double pan=Double.valueOf(p);
                camView.panSlider.setProgress((int)(pan-camView.panMin));
                Log.d("xwl", "panset: "+pan);
            }
            p=valOf(lines[i], "tilt");
            if (p!=null && isNumber(p)){
                double pan=Double.valueOf(p);
                camView.tiltSlider.setProgress((int)(pan-camView.tiltMin));
                camView.tiltSlider.onSizeChanged(camView.tiltSlider.getWidth(),camView.tiltSlider.getHeight(),0,0);
                Log.d("xwl", "tiltmset: "+pan);
            }
            p=valOf(lines[i], "zoom");
            if (p!=null && isNumber(p)){
                double pan=Double.valueOf(p);
                camView.zoomSlider.setProgress((int)(pan-camView.zoomMin));
                Log.d("xwl", "zoomset: "+pan);
            }

        }
    }

    /**
     * Rejects the empty string valOf returns for a key without digits, and leftovers such as "-"
     * or "1.2.3", which Double.valueOf cannot parse.
     */
    private boolean isNumber(String s){
        try {
            Double.valueOf(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Does nothing until command has stored a URL. In XCS mode a single-thread executor is created
     * once and reused, so successive XCS runs execute one after another.
     */
    public void start(){
        if (URLs!=null){
            if (xcs){
                if (executor==null){
                    executor = Executors.newFixedThreadPool( 1 );
                }
                xcsthread.executeOnExecutor( executor ,new Void[0]);
            } else {

                // A Java Thread can be started only once, so a thread that was already started is
                // replaced by a new one with the stored command.
                if (thread.started || thread.getState()!=Thread.State.NEW){
                    thread=new CamCommandThread(this);
                    thread.handler=new Handler();
                    thread.setCommand( URLs, username, password );
                }
                thread.start();
            }
        }
    }
    public void setError(int err){

    }
    @SuppressLint("DefaultLocale")
    public String valOf(String line,String key){

        line=line.toLowerCase();

        if (line.contains( key )){
            line.indexOf( key );
            // Takes the text after the first occurrence of key and keeps the first number in it,
            // with its sign; e.g. "pan=12.5" gives "12.5". Returns an empty string when the key is
            // present with no digits, and null only when it is absent.
            String v=line.substring( line.indexOf( key)+key.length() );
            String val="";
            for (int t=0;t<v.length();t++){
                // Characters before the first kept one are skipped. After that, any character
                // other than a digit or dot ends the value. So "tilt: -5" yields "-5", while
                // "pan-speed=3" yields only "-" and is later rejected by isNumber.
                if (val.length()>0 && "0123456789.".indexOf( v.charAt( t ) )<0){
                    break;
                }
                if (v.charAt( t )=='-' && val.length()==0){
                    val=val+"-";
                }
                if (v.charAt( t )=='1'){
                    val=val+"1";
                }
                if (v.charAt( t )=='2'){
                    val=val+"2";
                }
                if (v.charAt( t )=='3'){
                    val=val+"3";
                }
                if (v.charAt( t )=='4'){
                    val=val+"4";
                }
                if (v.charAt( t )=='5'){
                    val=val+"5";
                }
                if (v.charAt( t )=='6'){
                    val=val+"6";
                }
                if (v.charAt( t )=='7'){
                    val=val+"7";
                }
                if (v.charAt( t )=='8'){
                    val=val+"8";
                }
                if (v.charAt( t )=='9'){
                    val=val+"9";
                }
                if (v.charAt( t )=='0'){
                    val=val+"0";
                }
                if (v.charAt( t )=='.'){
                    val=val+".";
                }
            }
            return val;
        }
        return null;
    }
    /**
     * Connect and read timeouts in milliseconds, 7 s and 10 s, applied to each HTTP request.
     */
    static final private  int conTO=7000;
    static final private  int dataTO=10000;
    // Sends basic credentials with the first request instead of waiting for a challenge
    static HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {
        @Override
        public void process( HttpRequest request , HttpContext context ) {
            // These keys are HttpClient's context attributes for the target auth state,
            // credentials provider and target host. A Basic scheme is set only when none was
            // chosen yet and credentials exist for the target host and port.
            AuthState authState = (AuthState) context.getAttribute( "http.auth.target-scope");
            CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute( "http.auth.credentials-provider");
            HttpHost targetHost = (HttpHost) context.getAttribute( "http.target_host");
            if (authState.getAuthScheme() == null) {
                AuthScope authScope = new AuthScope( targetHost.getHostName(), targetHost.getPort());
                Credentials creds = credsProvider.getCredentials( authScope);
                if (creds != null) {
                    authState.setAuthScheme( new BasicScheme());
                    authState.setCredentials( creds);
                }
            }
        }
    };
    /**
     * One-shot worker: run sets started, performs a single GET, and reports through handler.
     * setCommand must be called before start because run reads url.
     */
    public class CamCommandThread extends Thread {
        public boolean started=false;
        public Handler handler;
        private CamCommand command;
        private String username;
        private String password;
        private String url;

        public CamCommandThread(CamCommand cm){
            command=cm;
            started=false;
        }
        /**
         * Reads the whole body in 1024-char chunks into one string; the reader is closed in
         * finally even when a read fails.
         */
        public String _getResponseBody( final HttpEntity entity) throws IOException {
            Reader reader = getReader(entity);
            StringBuilder sb = new StringBuilder();

            try {
                char[] buf = new char[1024];
                int l = 0;
                while ((l = reader.read(buf)) != -1) {
                    sb.append(buf, 0, l);
                }
            } finally {
                reader.close();
            }
            return sb.toString();
        }

        /**
         * Uses the charset parameter of the first Content-Type element; "text/plain;
         * charset=ISO-8859-1" gives "ISO-8859-1". Without a header or parameter it returns null.
         */
        public String getContentCharSet(final HttpEntity entity) {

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
         * Falls back to UTF-8 when the response names no charset. Any failure, including a checked
         * IOException or an unsupported charset, is rethrown unchanged through sneakyThrow, so
         * callers can still catch it as IOException.
         */
        public Reader getReader(final HttpEntity entity) {

            try {

                if (entity == null) {
                    throw new IllegalArgumentException("HTTP entity may not be null");
                }
                InputStream instream = entity.getContent();
                if (instream == null) {
                    return null;
                }
                if (entity.getContentLength() > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
                }
                String charset = getContentCharSet(entity);
                if (charset == null) {
                    charset = "UTF-8";
                }
                return new InputStreamReader(instream, charset);

            } catch (Throwable e) {
                throw sneakyThrow( e );
            }
        }
        /**
         * Returns null when reading fails. On an IOException the remaining content is consumed so
         * the connection can be released.
         */
        public String getResponseBody( final HttpResponse response) {
            String response_text = null;
            HttpEntity entity = null;
            try {
                entity = response.getEntity();
                response_text = _getResponseBody(entity);

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {

                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e1) {

                    }
                }
            }
            return response_text;
        }
        /**
         * error starts at 102 and is posted unchanged when anything throws before a status
         * arrives, including URI.create on a malformed URL. A non-200 status replaces it.
         */
        @Override
        public void run(){
            int error=102;
            started=true;
            try {
                URI targetUri = URI.create(url);
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    // Credentials are registered only when both username and password are
                    // non-empty. Otherwise the request goes out without authentication.
                    if ((username!=null)&&(username.length()>0)&&(password!=null)&&(password.length()>0)) {
                        client.getCredentialsProvider().setCredentials(
                                new AuthScope( targetUri.getHost(), targetUri.getPort()),
                                new UsernamePasswordCredentials(username, password));
                        // Index 0 puts the preemptive interceptor ahead of the client's other
                        // request interceptors.
                        client.addRequestInterceptor(preemptiveAuth, 0);
                    }

                    HttpGet get = new HttpGet( targetUri);
                    get.setHeader("User-Agent", "XXter/1.0");
                    BasicHttpParams httpParams = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, conTO);
                    HttpConnectionParams.setSoTimeout(httpParams, dataTO);
                    client.setParams( httpParams);

                    HttpResponse response = client.execute(get);
                    if (response.getStatusLine().getStatusCode()==200){

                        CallbackWrapper c=new CallbackWrapper(command);
                        c.error=0;
                        c.ret=getResponseBody(response);
                        // The return still runs the finally below, so the connection manager is
                        // shut down on success too.
                        handler.post(c);
                        return;
                    }
                    error = response.getStatusLine().getStatusCode();
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    client.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
            }
            // Reached on every path except a 200 response.
            CallbackWrapper c=new CallbackWrapper(command);
            c.error=error;
            handler.post(c);
        }
        public void setCommand(String url,String username,String password){
            this.password=password;
            this.username=username;
            this.url=url;
        }

        // Rethrows any throwable without wrapping it or declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
    /**
     * Runs on the Handler's thread. A non-empty body goes to setResult and a non-zero error goes
     * to setError. A 200 response with an empty body therefore triggers neither.
     */
    public class CallbackWrapper implements Runnable{
        private CamCommand command;
        public String ret;
        public int error=0;
        public CallbackWrapper(CamCommand c){
            command=c;
            ret="";
        }

        @Override
        public void run() {
            if (ret!=null && ret.length()>0){
                if (command!=null){
                    command.setResult(ret);
                }
            }
            if (error!=0){
                if (command!=null){
                    command.setError(error);
                }
            }
        }
    }
}
