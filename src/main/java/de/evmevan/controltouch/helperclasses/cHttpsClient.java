/*
 * An Apache DefaultHttpClient that registers its own http scheme on port 80 and an https scheme on
 * port 443. The https sockets come from an SSLContext initialised with xxterTrustManager, not with
 * the keystore. The two Scheme objects are static: the first instance builds them and every
 * instance registers them. Host names are checked with browser-compatible rules after each layered
 * socket is created.
 */
package de.evmevan.controltouch.helperclasses;

import de.evmevan.controltouch.iKNX.xxterTrustManager;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class cHttpsClient extends DefaultHttpClient {


	private static Scheme httpScheme = null;
	private static Scheme httpsScheme = null;

	public cHttpsClient() {
		// Built once and reused by later instances.
		if (httpScheme==null || httpsScheme==null)
		{
			httpScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
			httpsScheme = new Scheme("https", newSslSocketFactoryHTTPS(), 443);
		}
		this.getConnectionManager().getSchemeRegistry().register(httpScheme);
		this.getConnectionManager().getSchemeRegistry().register(httpsScheme);
	}

	private SSLSocketFactory newSslSocketFactoryHTTPS()
	{
		try {
			KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// The empty keystore only satisfies the superclass constructor; certificate checks go
			// through sslContext.
			localTrustStore.load(null, null);
			SSLSocketFactory factory = new ATSSLSocketFactory(localTrustStore);
			factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			return factory;
		} catch (Exception e1) {

			// Any setup failure surfaces as an AssertionError, so the constructor throws an Error
			// and no checked exception.
			throw new AssertionError(e1);
		}
	}

	private class ATSSLSocketFactory extends SSLSocketFactory {
		/**
		 * Field initialisers run after super(truststore) returns and before the constructor body,
		 * so the context already exists when init is called.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public ATSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManager tm = xxterTrustManager.getInstance();

			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			// Layers TLS over an existing socket; verify throws when the host name does not match
			// the certificate.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket; no host name check happens here.
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
