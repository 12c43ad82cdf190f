/*
 * Searches the stay's directory. The list's search icon starts DirectorySearchActivity, and text
 * set in the criteria field drives the results list; each step waits on rows or checks item
 * counts. The steps build on each other: results are filled, cleared, filled again and emptied by
 * a miss before a description match opens an entry with its search flag.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view;

import galsatia.pgs.com.galsatia.HomeScreen;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.appex.oliverstravels.R;
import galsatia.pgs.com.galsatia.Screens;
import galsatia.pgs.com.galsatia.ServerTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching the directory from the list's search icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the results' text is measured off the main thread (PrecomputedText)
public class DirectorySearchActivityTest extends ServerTest {

    @Test
    public void searchHighlightsMatchesAndShowsNothingWithoutMatch() throws Exception {
        DirectoryListActivity list = DirectoryListActivityTest.open();
        shadowOf(list).clickMenuItem(R.id.action_search);
        DirectorySearchActivity search = HomeScreen.start(DirectorySearchActivity.class, HomeScreen.next()).get();
        EditText criteria = search.findViewById(R.id.directorySearchCriteriaText);
        RecyclerView results = search.findViewById(R.id.directorySearchResultList);

        // "brea" matches "Breakfast" regardless of case; the row title joins parent and child
        // names with " - ".
        criteria.setText("brea");
        TextView title = HomeScreen.waitForRow(results, "Breakfast").findViewById(R.id.directorySearchItemTitle);
        assertEquals("Hotel services - Breakfast", title.getText().toString());
        Spanned shown = (Spanned) title.getText();
        StyleSpan[] bold = shown.getSpans(0, shown.length(), StyleSpan.class);
        // Exactly one bold span is expected, covering the match with the title's own capitals,
        // "Brea", not the typed lower case.
        assertEquals("the match is highlighted", 1, bold.length);
        assertEquals("Brea", shown.subSequence(shown.getSpanStart(bold[0]), shown.getSpanEnd(bold[0])).toString());

        // Three characters or fewer clear the results at once.
        criteria.setText("bre");
        assertEquals(0, results.getAdapter().getItemCount());

        // A search without a match leaves the list empty.
        criteria.setText("brea");
        // Results are refilled first, so the empty list that follows comes from the miss and not
        // from the earlier clear.
        HomeScreen.waitForRow(results, "Breakfast");
        criteria.setText("zzzz");
        assertTrue("no result rows", Screens.waitFor(() -> results.getAdapter().getItemCount() == 0));
        // Both the adapter count and the attached child views must be 0, so no stale rows stay on
        // screen.
        assertEquals(0, results.getChildCount());

        // The description matches too; a result opens its page, marked as opened from the search.
        criteria.setText("massages");
        // "massages" appears in neither title of the row, Hotel services - Spa, so the match must
        // come from the description.
        HomeScreen.waitForRow(results, "Hotel services - Spa").performClick();
        Intent details = HomeScreen.next();
        assertEquals(DirectoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        // 801 is the Spa entry's id; -1 comes back if the extra is missing.
        assertEquals(801L, details.getLongExtra("extra_directory_id", -1));
        assertTrue(details.getBooleanExtra("extra_directory_from_search", false));
    }
}
