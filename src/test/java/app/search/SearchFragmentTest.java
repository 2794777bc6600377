/*
 * Drives the search screen under Robolectric on an extra-large configuration. Each test seeds the
 * catalogue database, the profile settings and sometimes a guide file, builds the main activity,
 * and runs a search through the real buttons. It then checks view text, visibility or the Intent
 * that a card click starts. Searches run on a worker thread, so search() idles the main looper
 * until the posted results land. The guide file is deleted after every test, and the low-RAM flag
 * must be set before start(), since the screen reads it when built.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.juiced.sport.R;
import com.nathnetwork.orplayer.MovieInfoActivity;
import com.nathnetwork.orplayer.ORPlayerMainActivity;
import com.nathnetwork.orplayer.PlayStreamEPGActivity;
import com.nathnetwork.orplayer.SeriesActivity;
import com.nathnetwork.orplayer.encryption.Encrypt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import db.PlayerDatabase;
import settings.AppSettings;

// A large screen, so that every result row and card is laid out.
@Config(qualifiers = "w1920dp-h2000dp-xlarge")
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest
{
    /**
     * The same path SearchStreamsTask reads, so tests can write or size the guide it scans.
     */
    private static final File EPG = new File("/data/data/" + com.nathnetwork.orplayer.util.Config.BUNDLE_ID + "/epg.xml");
    // "http://tv.example:8080", "user one" and "p&ss", encrypted once outside the project.
    private static final String SERVER = "WF/3NrlVQxfuLXbYa63nDS0epI9fZsLJu/dMi9e8E6jfIvqrb+fR2TxtCPTTA4Az";
    private static final String USER = "ERe+JqU/+9AeOSNMakbY2L+tmPAu4pLc7MIdxmgHBq4=";
    private static final String PASSWORD = "KBjJ4a6L5/Im/H6VVhVJGJnRkhtL9ErCZgpc97MO57H=";

    private ORPlayerMainActivity activity;
    private SearchFragment fragment;

    @After
    public void removeEpg()
    {
        // Removing the file after each test keeps one test's guide from changing another test's
        // EPG button or results.
        EPG.delete();
    }

    /**
     * setup drives create, start and resume, so the fragment is attached and laid out; it is the
     * only fragment the activity adds, hence index 0.
     */
    private void start()
    {
        activity = Robolectric.buildActivity(ORPlayerMainActivity.class).setup().get();
        fragment = (SearchFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Seeds names chosen so that "news" hits two live channels, two movies and the one series,
     * while the third channel and third movie never match. The second channel and second movie
     * carry a direct_source, and the first movie's icon has an empty host and a space, which the
     * movie test expects rebuilt on the profile server.
     */
    private static void catalogue()
    {
        SQLiteDatabase db = new PlayerDatabase(AppSettings.getInstance()).getWritableDatabase();
        db.execSQL("INSERT INTO live_streams VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                new Object[]{"11", "World News", "", "news.one", "", "12", "Sports News HD", "", "sports",
                        "http://direct/12.ts", "13", "Cartoons", "", "kids", ""});
        db.execSQL("INSERT INTO vod_streams VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                new Object[]{"21", "News Movie", "http://:/img/a b.jpg", "mkv", "", "22", "News Direct", "",
                        "mp4", "http://direct/22.mp4", "23", "Other", "", "avi", ""});
        // Only some series columns are set; the rest stay NULL and reach the screen as empty
        // strings through search.
        db.execSQL("INSERT INTO series (series_id, name, cover, genre, releaseDate, rating) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"31", "The Newsroom", "http://covers/31.jpg", "Drama", "2012-06-24", "8.6"});
        db.close();
        // The profile values are stored already encrypted, the form the app reads them in.
        AppSettings.getInstance().putString("ORT_PROFILE_SERVER", SERVER);
        AppSettings.getInstance().putString("ORT_PROFILE_USERNAME", USER);
        AppSettings.getInstance().putString("ORT_PROFILE_PASSWORD", PASSWORD);
    }

    /**
     * Returns once the progress layout hides or after 200 rounds of 20 ms, about four seconds,
     * without failing on timeout; each round idles the main looper so the task's posted Runnable
     * can run. If progress is not showing after the click, the loop exits at once.
     */
    private void search(int button, String query) throws InterruptedException
    {
        fragment.searchInput.setText(query);
        activity.findViewById(button).performClick();
        for(int i = 0; i < 200 && fragment.progressLayout.getVisibility() == View.VISIBLE; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Collects the tree in pre-order, each parent before its children, which fixes the order that
     * texts and cards report.
     */
    private static List<View> all(View view, List<View> found)
    {
        found.add(view);
        for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            all(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Appends every TextView's text followed by '|', so an empty text appears as "||" next to its
     * neighbour, as with a programme that has no description.
     */
    private static String texts(View root)
    {
        StringBuilder shown = new StringBuilder();
        for(View view : all(root, new ArrayList<>()))
        {
            if(view instanceof TextView)
            {
                shown.append(((TextView) view).getText()).append('|');
            }
        }
        return shown.toString();
    }

    /**
     * Cards come in screen order: the live row first, then movies, then series; in the "news"
     * search, indexes 0 and 1 are the channels and 2 and 3 the movies.
     */
    private List<View> cards()
    {
        List<View> cards = new ArrayList<>();
        for(View view : all(fragment.mainRecycler, new ArrayList<>()))
        {
            if(view.getId() == R.id.cardview_vod)
            {
                cards.add(view);
            }
        }
        return cards;
    }

    /**
     * Returns the Intent that Robolectric recorded for the next started activity, or null if the
     * click started none.
     */
    private Intent click(View card)
    {
        card.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Flags the same ActivityManager service that Methods.limitsEpgSize asks.
     */
    private static void lowRam()
    {
        shadowOf((ActivityManager) AppSettings.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .setIsLowRamDevice(true);
    }

    @Test
    public void opensWithItsButtonsAndHidesEpgSearchOnLowRamWithoutEpg()
    {
        start();
        // The expected string covers every TextView under the content view in pre-order; the "||"
        // is an empty TextView after the help text.
        assertEquals("Cancel|Search|TV/VOD/Series searches channels, movies and series by name; EPG searches the"
                + " programme guide by title.||TV/VOD/Series|EPG|", texts(activity.findViewById(android.R.id.content)));
        assertTrue(fragment.searchButton.isShown());

        // The low-RAM flag is read when the screen is built, so a second activity is created after
        // setting it; with no guide file, the EPG button, title and description are hidden.
        lowRam();
        start();
        assertFalse(fragment.epgButton.isShown());
        assertFalse(activity.findViewById(R.id.txt_search_title).isShown());
        assertFalse(activity.findViewById(R.id.txt_search_desc).isShown());
        assertTrue(fragment.tvVodSeriesButton.isShown());
    }

    @Test
    public void epgSearchStaysOnLowRamUpTo19MegabytesOfEpg() throws IOException
    {
        lowRam();
        start();
        EPG.getParentFile().mkdirs();
        // setLength sizes the file without writing content; 20 MiB minus one byte keeps EPG
        // search, while exactly 20 MiB hides it.
        try(RandomAccessFile file = new RandomAccessFile(EPG, "rw"))
        {
            file.setLength(1);
            assertFalse(fragment.shouldHideEpgSearch());
            file.setLength(20L * 1024 * 1024 - 1);
            assertFalse(fragment.shouldHideEpgSearch());
            file.setLength(20L * 1024 * 1024);
            assertTrue(fragment.shouldHideEpgSearch());
        }
    }

    @Test
    public void tvVodSeriesSearchShowsARowPerKindWithTheMatchingNames() throws Exception
    {
        catalogue();
        start();
        search(R.id.btn_search_tv_vod_series, "news");
        // Rows appear only for kinds with hits, in live, movies, series order, each heading
        // followed by its matching names.
        assertEquals("LIVE TV|World News|Sports News HD|MOVIES|News Movie|News Direct|SERIES|The Newsroom|",
                texts(fragment.mainRecycler));
        assertTrue(fragment.mainRecycler.isShown());
        assertFalse(fragment.listView.isShown());
        assertTrue(fragment.searchView.isShown());

        // Binding a row again keeps one scroll listener on its list.
        RecyclerView row = ((SearchFragment.CategoryViewHolder) fragment.mainRecycler.findViewHolderForAdapterPosition(0)).vodRecycler;
        fragment.mainRecycler.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(row)).size());
    }

    @Test
    public void anEmptyQueryShowsAnErrorAndStartsNoSearch() throws InterruptedException
    {
        catalogue();
        start();
        // The null adapters show that no task ran, since a finished search always sets one of
        // them.
        search(R.id.btn_search_epg, "");
        assertEquals(activity.getString(R.string.xc_search_empty), fragment.searchInput.getError().toString());
        assertTrue(fragment.searchView.isShown());
        assertNull(fragment.mainRecycler.getAdapter());
        assertNull(fragment.listView.getAdapter());
    }

    @Test
    public void epgSearchListsTheMatchingProgrammesOfCatalogueChannels() throws Exception
    {
        // Pins the default zone so the HH:mm times are the same on every machine; times given at
        // +0100 then read one hour earlier.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        catalogue();
        EPG.getParentFile().mkdirs();
        try(FileWriter writer = new FileWriter(EPG))
        {
            // Of four programmes, Weather misses the query, News Elsewhere's channel is not in the
            // catalogue, and Sports news matches in another case on the sports channel, its +0100
            // times becoming 20:00 - 21:00.
            writer.write("<tv><programme start=\"20261215200000 +0000\" stop=\"20261215203000 +0000\" channel=\"news.one\">"
                    + "<title lang=\"en\">Evening News</title><desc>Headlines</desc></programme>"
                    + "<programme start=\"20261215203000 +0100\" stop=\"20261215213000 +0100\" channel=\"news.one\">"
                    + "<title>Weather</title></programme>"
                    + "<programme start=\"20261215210000 +0000\" stop=\"20261215220000 +0000\" channel=\"gone\">"
                    + "<title>News Elsewhere</title></programme>"
                    + "<programme start=\"20261215210000 +0100\" stop=\"20261215220000 +0100\" channel=\"sports\">"
                    + "<title>Sports news</title></programme></tv>");
        }
        start();
        search(R.id.btn_search_epg, "NEWS");
        // Channel names come out upper-cased, and the programme without a desc leaves an empty
        // text at the end.
        assertEquals("WORLD NEWS|Evening News|20:00 - 20:30|Headlines|SPORTS NEWS HD|Sports news|20:00 - 21:00||",
                texts(fragment.listView));
        assertTrue(fragment.listView.isShown());
        assertFalse(fragment.mainRecycler.isShown());
    }

    @Test
    public void theSearchButtonShowsTheSearchViewAndMarksItsFocus()
    {
        start();
        // Starts from a hidden search holder with progress showing, so the click must restore the
        // search view from that state.
        fragment.searchHolder.setVisibility(View.GONE);
        fragment.showProgress();
        fragment.searchButton.performClick();
        assertTrue(fragment.searchView.isShown());
        assertFalse(fragment.progressLayout.isShown());
        assertTrue(fragment.searchInput.hasFocus());

        // Calls the focus listener directly and checks which drawable the background was created
        // from: search when focused, search_n when not.
        fragment.searchButton.getOnFocusChangeListener().onFocusChange(fragment.searchButton, true);
        assertEquals(R.drawable.search, shadowOf(fragment.searchButton.getBackground()).getCreatedFromResId());
        fragment.searchButton.getOnFocusChangeListener().onFocusChange(fragment.searchButton, false);
        assertEquals(R.drawable.search_n, shadowOf(fragment.searchButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void cancelFinishesTheProgram()
    {
        start();
        fragment.cancelButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLiveCardStartsThePlayerWithTheProfileUrlOrTheDirectSource() throws InterruptedException
    {
        catalogue();
        start();
        // Written with commit to the preferences file named by BUNDLE_ID, where the stream format
        // is read; the live URL ends in this extension.
        activity.getSharedPreferences(com.nathnetwork.orplayer.util.Config.BUNDLE_ID, Context.MODE_PRIVATE).edit().putString("streamFormat", "ts").commit();
        search(R.id.btn_search_tv_vod_series, "news");

        Intent player = click(cards().get(0));
        assertEquals(PlayStreamEPGActivity.class.getName(), player.getComponent().getClassName());
        // The expected URL is server, "live", user name, password and stream id with the format
        // extension, the user name and password form-encoded (space as +, & as %26).
        assertEquals("http://tv.example:8080/live/user+one/p%26ss/11.ts", player.getStringExtra("streamurl"));
        assertEquals("World News", player.getStringExtra("name"));
        assertEquals("TV", AppSettings.getInstance().getString("ORT_WHICH_CAT", ""));
        // The second channel has a direct_source, which is used as given instead of a built URL.
        assertEquals("http://direct/12.ts", click(cards().get(1)).getStringExtra("streamurl"));
    }

    @Test
    public void aMovieCardStartsMovieInfoFromThePortalTheServerOrTheDirectSource() throws InterruptedException
    {
        catalogue();
        // With a VOD portal set and the ezserver panel, the movie URL is built on the portal,
        // while the poster is rebuilt on the profile server with its space percent-encoded.
        AppSettings.getInstance().putString("ORT_VOD_PORTAL", "http://vod.example");
        AppSettings.getInstance().putString("ORT_WHICH_PANEL", "ezserver");
        start();
        search(R.id.btn_search_tv_vod_series, "news");

        Intent movie = click(cards().get(2));
        assertEquals(MovieInfoActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("http://vod.example/movie/user+one/p%26ss/21.mkv", movie.getStringExtra("streamurl"));
        assertEquals("http://tv.example:8080/img/a%20b.jpg", movie.getStringExtra("poster"));
        assertEquals("VOD", AppSettings.getInstance().getString("ORT_WHICH_CAT", ""));

        // Settings are read at click time, so the same card is clicked again without a new search;
        // portal "no" with xtreamcodes falls back to the profile server and sends no poster.
        AppSettings.getInstance().putString("ORT_VOD_PORTAL", "no");
        AppSettings.getInstance().putString("ORT_WHICH_PANEL", "xtreamcodes");
        movie = click(cards().get(2));
        assertEquals("http://tv.example:8080/movie/user+one/p%26ss/21.mkv", movie.getStringExtra("streamurl"));
        assertFalse(movie.hasExtra("poster"));
        // Card 3 is the movie that has a direct_source.
        assertEquals("http://direct/22.mp4", click(cards().get(3)).getStringExtra("streamurl"));
    }

    @Test
    public void aSeriesCardStartsTheSeriesScreen() throws InterruptedException
    {
        catalogue();
        start();
        search(R.id.btn_search_tv_vod_series, "newsroom");

        Intent show = click(cards().get(0));
        assertEquals(SeriesActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("The Newsroom", show.getStringExtra("name"));
        assertEquals("http://covers/31.jpg", show.getStringExtra("cover"));
        assertEquals("31", show.getStringExtra("series_id"));
        // The description joins rating, genre and release date with the exact spacing shown.
        assertEquals("Rating: 8.6  Genre: Drama Release date: 2012-06-24", show.getStringExtra("program_desc"));
    }

    @Test
    public void aFocusedCardShowsItsTitleAndInDemoModeAMovieNumber() throws InterruptedException
    {
        catalogue();
        start();
        search(R.id.btn_search_tv_vod_series, "news");
        View live = cards().get(0);
        // Focus shows the title and the selected background; losing focus hides the title again.
        live.getOnFocusChangeListener().onFocusChange(live, true);
        assertTrue(live.findViewById(R.id.txt_movie_name).isShown());
        assertEquals(R.drawable.orplayer_card_selected, shadowOf(live.getBackground()).getCreatedFromResId());
        live.getOnFocusChangeListener().onFocusChange(live, false);
        assertFalse(live.findViewById(R.id.txt_movie_name).isShown());

        // Demo mode is written with commit to the same "settings" file AppSettings reads, so the
        // next focus sees it; the second movie card then shows "Movie 1" instead of its name.
        AppSettings.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("ORT_isDemo", true).commit();
        View movie = cards().get(3);
        movie.getOnFocusChangeListener().onFocusChange(movie, true);
        assertEquals("Movie 1", ((TextView) movie.findViewById(R.id.txt_movie_name)).getText().toString());
    }

    @Test
    public void decryptReadsValuesMadeOutsideTheProjectAndGivesEmptyForEmpty()
    {
        // A value encrypted outside the project must decrypt, and empty input must give an empty
        // string rather than an exception.
        assertEquals("p&ss", Encrypt.decrypt(PASSWORD));
        assertEquals("", Encrypt.decrypt(""));
    }
}
