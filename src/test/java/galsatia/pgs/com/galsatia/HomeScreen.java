package galsatia.pgs.com.galsatia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapters.BottomMenuAdapter;
import app.resources.ResourceIds;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A trip's home screen reached through the real sign-in, what the user sees and taps on it (its bottom menu, its
 * drawer, its dialogs), and the screens it opens.
 */
public final class HomeScreen {
    private HomeScreen() {}

    /** Signs in on the real login screens and opens the home screen the login opens, once its bottom menu shows. */
    public static ActivityController<MainActivity> open(String operator, String passcode) throws InterruptedException {
        return open(SignIn.signIn(operator, passcode));
    }

    /** Opens the home screen an intent of the app names, once its bottom menu shows. */
    public static ActivityController<MainActivity> open(Intent home) throws InterruptedException {
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        RecyclerView menu = controller.get().findViewById(R.id.bottom_menu_recycler);
        assertTrue("the bottom menu fills", Screens.waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0));
        return controller;
    }

    /** The labels of the bottom menu under root (the home's or a day's). */
    public static List<String> menuLabels(View root) {
        BottomMenuAdapter adapter = (BottomMenuAdapter) ((RecyclerView) root.findViewById(R.id.bottom_menu_recycler)).getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) labels.add(adapter.getItems().get(i).getLabel());
        return labels;
    }

    /** The labels of the screen's bottom menu. */
    public static List<String> menuLabels(Activity main) {
        return menuLabels(main.getWindow().getDecorView());
    }

    /** The button with this label in the bottom menu under root, as laid out on the screen (waiting for it up to 20 s). */
    public static View button(View root, String label) throws InterruptedException {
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
        assertTrue(Screens.waitFor(() -> menu.findViewHolderForAdapterPosition(index[0]) != null));
        View button = menu.findViewHolderForAdapterPosition(index[0]).itemView;
        assertEquals(label, ((TextView) button.findViewById(ResourceIds.buttonTitle)).getText().toString());
        return button;
    }

    /** The screen's bottom-menu button with this label, as laid out on the screen. */
    public static View button(Activity main, String label) throws InterruptedException {
        return button(main.getWindow().getDecorView(), label);
    }

    /** Taps the button with this label in the bottom menu under root (the home's or a day's). */
    public static void tapButton(View root, String label) throws InterruptedException {
        button(root, label).performClick();
    }

    /** Taps the bottom-menu button with this label; returns the intent of the screen it opens, or null if none opens. */
    public static Intent tapForNextScreen(Activity main, String label) throws InterruptedException {
        tapButton(main.getWindow().getDecorView(), label);
        return Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
    }

    /** Taps the bottom-menu button with this label; returns the intent of the screen it opens (fails if none opens). */
    public static Intent tap(Activity main, String label) throws InterruptedException {
        Intent next = tapForNextScreen(main, label);
        assertNotNull("the " + label + " button opens a screen", next);
        return next;
    }

    /** Taps the row of the left drawer whose text is textRes (the first one, for recent trips). */
    public static void drawer(Activity main, int textRes) {
        ListView list = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == textRes) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, textRes);
                return;
            }
        }
        throw new AssertionError("no drawer row " + main.getString(textRes));
    }

    /**
     * Signs in to another trip from the home screen's drawer ("Load new", the login screens for a result) and
     * returns the intent of the home screen the app opens for it.
     */
    public static Intent addTrip(MainActivity main, String operator, String passcode) throws InterruptedException {
        drawer(main, R.string.menu_load_new);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("Load new opens the login", request);
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        try (ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, request.intent).setup()) {
            LoginActivity login = controller.get();
            SignIn.enterOperatorCode(login, operator);
            assertTrue("passcode step", Screens.waitFor(() -> SignIn.passcodeShown(login)));
            SignIn.enterPasscode(login, passcode);
            assertTrue("the login returns its result", Screens.waitFor(login::isFinishing));
            shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        Intent next = Screens.nextStartedActivity(RuntimeEnvironment.getApplication());
        assertNotNull("the home screen of the added trip opens", next);
        return next;
    }

    /** The intent of the next screen the app opens (fails if none opens). */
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

    /** Forgets the activities started so far, so the next one a test waits for is its own. */
    public static void forgetStartedActivities() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    /** Taps a view, e.g. a dialog's button (which answers through the main looper). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String title(Dialog d) {
        if (d instanceof android.app.AlertDialog) return String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle());
        TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
        if (t == null) t = d.findViewById(android.R.id.title);
        return t == null ? "" : t.getText().toString();
    }

    public static String message(Dialog d) {
        if (d instanceof android.app.AlertDialog) return String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage());
        TextView t = d instanceof app.ui.dialog.ProgressDialog
            ? ((app.ui.dialog.ProgressDialog) d).getMessageText() : d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    /** The latest showing dialog whose title or message is text, waiting for it up to 20 s; null if none shows. */
    public static Dialog dialogShowing(String text) throws InterruptedException {
        Dialog[] found = {null};
        Screens.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && (text.equals(title(d)) || text.equals(message(d)))) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for a showing dialog whose title or message is text (fails if none shows). */
    public static Dialog dialog(String text) throws InterruptedException {
        Dialog found = dialogShowing(text);
        assertNotNull("a dialog showing " + text, found);
        return found;
    }

    /** Whether the view, or a view under it, shows text that contains this text. */
    public static boolean hasText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The row of a list that shows this text (null while there is none). */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Waits until a list shows a row with this text and returns it. */
    public static View waitForRow(RecyclerView list, String text) throws InterruptedException {
        assertTrue("a row showing " + text, Screens.waitFor(() -> row(list, text) != null));
        return row(list, text);
    }
}
