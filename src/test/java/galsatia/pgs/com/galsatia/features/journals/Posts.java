package galsatia.pgs.com.galsatia.features.journals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Device;
import galsatia.pgs.com.galsatia.HomeScreen;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.Tour;
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService;
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity;
import galsatia.pgs.com.galsatia.features.journals.view.fragment.JournalsFragment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The tour's posts (journal) screen, opened from the home screen, and its notes. */
public final class Posts {
    private Posts() {}

    /** Online on Wi-Fi with a push token: signs in, opens Posts and lets the syncs the app starts run. */
    public static JournalActivity open() throws Exception {
        Device.online();
        Device.deviceHasPushToken();
        Intent posts = HomeScreen.tap(Tour.home(), "Posts");
        JournalActivity journal = HomeScreen.start(JournalActivity.class, posts).get();
        assertTrue("a day's notes", Screens.waitFor(() -> page(journal) != null));
        sync();
        assertTrue("the server's notes are listed", Screens.waitFor(() -> !notes(journal).isEmpty()));
        return journal;
    }

    /** Counts the finished journal syncs (the app's SyncJournalService.Marker events). */
    public static final class SyncCounter {
        public volatile int finished;

        @org.greenrobot.eventbus.Subscribe
        public void onSynced(SyncJournalService.Marker marker) { finished++; }
    }

    /** The system runs the journal syncs the app started; returns once they finished and the screens reloaded. */
    public static int sync() throws Exception {
        SyncCounter counter = new SyncCounter();
        org.greenrobot.eventbus.EventBus.getDefault().register(counter);
        try {
            int ran = Device.runEachStartedService(SyncJournalService.class);
            assertTrue("journal syncs finish", Screens.waitFor(() -> counter.finished >= ran));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return ran;
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(counter);
        }
    }

    /** The fragment of the day the pager shows. */
    public static JournalsFragment page(JournalActivity journal) {
        ViewPager pager = journal.findViewById(R.id.viewPager);
        for (Fragment f : journal.getSupportFragmentManager().getFragments()) {
            if (f instanceof JournalsFragment && ((JournalsFragment) f).getDailyPosition() == pager.getCurrentItem()
                && f.getView() != null) return (JournalsFragment) f;
        }
        return null;
    }

    public static RecyclerView list(JournalActivity journal) {
        RecyclerView list = page(journal).requireView().findViewById(R.id.journalFragmentRecyclerView);
        Device.layout(journal);
        return list;
    }

    /** The notes the page lists (its adapter's rows), each "author line | note". */
    public static List<String> notes(JournalActivity journal) {
        galsatia.pgs.com.galsatia.features.journals.view.adapter.JournalListAdapter adapter =
            (galsatia.pgs.com.galsatia.features.journals.view.adapter.JournalListAdapter) list(journal).getAdapter();
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem item = adapter.getItem(i);
            if (item != null && item.getUuid() != null) notes.add(item.getDateText() + " | " + item.getNoteText());
        }
        return notes;
    }

    /** Types a note in the day's add-note box and taps Send. */
    public static void write(JournalActivity journal, String text) {
        View page = page(journal).requireView();
        ((android.widget.EditText) page.findViewById(R.id.noteEditText)).setText(text);
        page.findViewById(R.id.sendButton).performClick();
    }

    /** Writes a note, waits until the list shows it and lets the sync the app starts post it. */
    public static void add(JournalActivity journal, String text) throws Exception {
        write(journal, text);
        assertTrue("the note is listed", Screens.waitFor(() -> notes(journal).stream().anyMatch(n -> n.endsWith("| " + text))));
        sync();
    }

    /** Opens the options of the note with this text (its delete/options button) and chooses one. */
    public static void choose(JournalActivity journal, String note, String option) throws InterruptedException {
        row(journal, note).findViewById(R.id.deleteView).performClick();
        android.widget.ListView options = ((androidx.appcompat.app.AlertDialog)
            org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i).toString())) {
                org.robolectric.Shadows.shadowOf(options).performItemClick(i);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** The traveller pulls the day's list down to refresh it. */
    public static void pullToRefresh(JournalActivity journal) {
        Device.pullToRefresh(page(journal).requireView().findViewById(R.id.journalFragmentSwipeToRefresh));
    }

    /** The notes the replacement server holds for the tour, as "author: text" (day N). */
    public static List<String> onServer(tripserver.TripServer server) {
        List<String> notes = new ArrayList<>();
        for (com.google.gson.JsonElement e : server.snapshot().getAsJsonArray("trips").get(0).getAsJsonObject()
                .getAsJsonArray("journal")) {
            com.google.gson.JsonObject n = e.getAsJsonObject();
            notes.add(n.get("fullname").getAsString() + ": " + n.get("content").getAsString() + " (day " + n.get("day").getAsInt() + ")");
        }
        return notes;
    }

    /** The row of the note with this text, once the list shows it. */
    public static View row(JournalActivity journal, String note) throws InterruptedException {
        View[] row = {null};
        Screens.waitFor(() -> {
            RecyclerView list = list(journal);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.journalItemNoteText);
                if (text != null && note.contentEquals(text.getText())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        if (row[0] == null) throw new AssertionError("no note " + note + " in " + notes(journal));
        return row[0];
    }
}
