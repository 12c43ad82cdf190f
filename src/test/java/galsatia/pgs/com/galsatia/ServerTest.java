package galsatia.pgs.com.galsatia;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import tripserver.TripServer;

/**
 * Base of the tests that need the backend: starts the replacement trip server on a free localhost port and points
 * the app's one server setting at it before Robolectric creates the Application. Each test finds the server's data as
 * the class started with it.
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

    private JsonObject serverData;

    @Before
    public void rememberServerData() {
        serverData = server.snapshot();
    }

    @After
    public void serverDataAsBefore() {
        server.change(data -> {
            for (String key : new ArrayList<>(data.keySet())) data.remove(key);
            for (String key : serverData.keySet()) data.add(key, serverData.get(key).deepCopy());
        });
    }
}
