package galsatia.pgs.com.galsatia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would: the replacement trip server on localhost, the Application from the manifest, then
 * the manifest's launcher activity, and writes a PNG of each screen it reaches to app/target/screenshots/.
 * Not a *Test, so plain `mvn test` skips it; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppLauncher extends ServerTest {
    @Test
    public void launch() throws Exception {
        {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
            Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            try (ActivityController<? extends Activity> launcher = Robolectric.buildActivity(cls, intent).setup()) {
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("Launched " + cls.getName() + " -> " + Screenshots.save(launcher.get(), "launcher"));
                Intent next = Screens.nextStartedActivity(app);
                if (next != null) {
                    Class<? extends Activity> nextCls =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    try (ActivityController<? extends Activity> screen = Robolectric.buildActivity(nextCls, next).setup()) {
                        shadowOf(Looper.getMainLooper()).idle();
                        System.out.println("Reached " + nextCls.getName() + " -> "
                            + Screenshots.save(screen.get(), nextCls.getSimpleName()));
                    }
                }
            }
        }
    }
}
