package galsatia.pgs.com.galsatia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.BottomMenuAdapter;
import app.resources.ResourceIds;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A trip's home screen reached through the real sign-in, and its bottom menu as a user taps it. */
public final class HomeScreen {
    private HomeScreen() {}

    /** Signs in and opens the home screen the login opens, waiting until it shows its bottom menu. */
    public static ActivityController<MainActivity> open(String operator, String passcode) throws InterruptedException {
        Intent home = SignIn.signIn(operator, passcode);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        RecyclerView menu = controller.get().findViewById(R.id.bottom_menu_recycler);
        assertTrue("the bottom menu fills", Screens.waitFor(() -> menu.getAdapter().getItemCount() > 0));
        return controller;
    }

    /** Taps the bottom-menu button with this label; returns the intent of the screen it opens. */
    public static Intent tap(Activity main, String label) throws InterruptedException {
        RecyclerView menu = main.findViewById(R.id.bottom_menu_recycler);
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
        Intent next = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertNotNull("the " + label + " button opens a screen", next);
        return next;
    }
}
