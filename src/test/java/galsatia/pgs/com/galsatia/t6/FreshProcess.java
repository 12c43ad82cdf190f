package galsatia.pgs.com.galsatia.t6;

import app.setup.LibraryInitializer;
import galsatia.pgs.com.galsatia.ServerTest;
import java.lang.reflect.Field;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test is a new start of the app, as a new process on a device is. The JVM keeps static state across tests,
 * and the app's event bus is such state: screens of earlier tests that stayed open are still subscribed to it and
 * would answer this test's events. The bus is set up again as the application sets it up in a new process.
 */
public abstract class FreshProcess extends ServerTest {
    @Before
    public void newEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        LibraryInitializer.init(RuntimeEnvironment.getApplication());
    }
}
