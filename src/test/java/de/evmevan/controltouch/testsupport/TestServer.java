package de.evmevan.controltouch.testsupport;

import java.io.File;

import de.evmevan.controltouch.iKNX.AppSettings;
import de.evmevan.controltouch.pageActivity;
import homeserver.HomeServer;

/** The home-server stand-in in this JVM, and an account of the app pointed at it. */
public final class TestServer {
    private TestServer() {
    }

    public static int start() throws Exception {
        return HomeServer.start(0, new File("stubs/homeserver/data"));
    }

    /** Fills the selected account as the account screen and the certificate service would. */
    public static AppSettings useAccount(pageActivity pa, int port, String user, String password) {
        AppSettings as = pa.iKNX.appSettings;
        as.Username = user;
        as.Password = password;
        as.DeviceHost = "127.0.0.1:" + port;
        as.appcert = HomeServer.fingerprint;
        return as;
    }
}
