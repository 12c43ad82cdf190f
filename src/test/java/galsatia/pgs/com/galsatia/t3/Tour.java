package galsatia.pgs.com.galsatia.t3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.BottomMenuAdapter;
import app.resources.ResourceIds;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.SignIn;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Lisbon tour (ACME-ABC123) signed in through the login screens, and its home screen's menu. */
public final class Tour {
    private Tour() {}

    /** Signs in to the tour and opens the home screen the login opens. */
    public static MainActivity home() throws InterruptedException {
        Intent home = SignIn.signIn("ACME", "ABC123");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    /** Taps the home menu button with this label and returns the intent of the screen it opens. */
    public static Intent tap(Activity main, String label) throws InterruptedException {
        tapButton(main.getWindow().getDecorView(), label);
        return next();
    }

    /** Taps the button with this label in the bottom menu under root (the home's or a day's). */
    public static void tapButton(View root, String label) throws InterruptedException {
        RecyclerView menu = root.findViewById(R.id.bottom_menu_recycler);
        assertNotNull("a bottom menu", menu);
        int[] index = {-1};
        assertTrue("menu button " + label, Screens.waitFor(() -> {
            BottomMenuAdapter adapter = (BottomMenuAdapter) menu.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                if (label.equals(adapter.getItems().get(i).getLabel())) index[0] = i;
            }
            return index[0] >= 0;
        }));
        menu.scrollToPosition(index[0]);
        Screens.waitFor(() -> menu.findViewHolderForAdapterPosition(index[0]) != null);
        View button = menu.findViewHolderForAdapterPosition(index[0]).itemView;
        assertEquals(label, ((TextView) button.findViewById(ResourceIds.buttonTitle)).getText().toString());
        button.performClick();
    }

    /** The labels of the bottom menu under root. */
    public static java.util.List<String> menuLabels(View root) {
        BottomMenuAdapter adapter = (BottomMenuAdapter) ((RecyclerView) root.findViewById(R.id.bottom_menu_recycler)).getAdapter();
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) labels.add(adapter.getItems().get(i).getLabel());
        return labels;
    }

    /** The intent of the next screen the app opens. */
    public static Intent next() throws InterruptedException {
        Intent next = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertNotNull("a screen opens", next);
        return next;
    }

    /** Opens the screen the intent names, as the app asked. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Runs, as the system would, the services of this class the app has started so far (IntentServices on the
     * calling thread); the others stay queued. Returns how many ran.
     */
    public static int runServices(Class<? extends android.app.Service> type) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.util.List<Intent> mine = new java.util.ArrayList<>(), others = new java.util.ArrayList<>();
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null) {
            (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()) ? mine : others).add(next);
        }
        for (Intent other : others) app.startService(other);
        for (Intent intent : mine) {
            android.app.Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof android.app.IntentService) {
                java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            service.onDestroy();
        }
        return mine.size();
    }

    /** Lays the view tree out at a phone's size so lists create their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
