package galsatia.pgs.com.galsatia;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import tripserver.TripServer;

/**
 * Base of the tests that need the backend: starts the replacement trip server on a free localhost port and points
 * the app's one server setting at it before Robolectric creates the Application.
 */
public abstract class ServerTest {
    protected static TripServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TripServer.start(0);
        System.setProperty("travel.server.root", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
        System.clearProperty("travel.server.root");
    }
}
