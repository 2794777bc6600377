/*
 * Runs one catalogue or EPG search on a worker thread and publishes the results to the search
 * fragment on the main thread. The constructor captures the fragment's context up front. run()
 * opens the database, queries the three catalogue tables by name when vod is set, scans the guide
 * file when series is set, then closes the database and builds one category entry per non-empty
 * kind. It then posts a Runnable that refills the fragment's result lists in place and picks which
 * of its two result views is visible; the fragment and its views are touched only inside that
 * posted Runnable.
 */
package app.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.View;

import com.nathnetwork.orplayer.util.Config;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import db.PlayerDatabase;

/**
 * Runs one search off the UI thread and hands its results to the fragment. With vod set it
 * searches the catalogue by name (live channels only with live_tv set); with series set it
 * searches the EPG's programme titles.
 */
public class SearchStreamsTask implements Runnable
{
    private final SearchFragment fragment;
    private final Context context;
    private final boolean live_tv, vod, series;
    private final String query;

    /**
     * Must be called while the fragment is attached, because requireContext throws otherwise;
     * keeping the context here means run() needs the fragment only inside the posted Runnable.
     */
    public SearchStreamsTask(SearchFragment fragment, boolean live_tv, String query, boolean vod, boolean series)
    {
        this.fragment = fragment;
        this.context = fragment.requireContext();
        this.live_tv = live_tv;
        this.query = query;
        this.vod = vod;
        this.series = series;
    }

    @Override
    public void run()
    {
        // Each run opens its own helper and closes it once every query, including the channel
        // lookup in searchEpg, is done.
        PlayerDatabase db = new PlayerDatabase(context);
        // One empty list is reused for every kind that is not searched; nothing ever adds to it,
        // since replace only copies from it and addCategory only checks its size.
        ArrayList<HashMap<String, String>> none = new ArrayList<>();
        // Live channels need both flags, so vod set with live_tv clear searches only movies and
        // series.
        final ArrayList<HashMap<String, String>> liveTv = vod && live_tv ? db.search("live_streams", query) : none;
        final ArrayList<HashMap<String, String>> movies = vod ? db.search("vod_streams", query) : none;
        final ArrayList<HashMap<String, String>> shows = vod ? db.search("series", query) : none;
        final ArrayList<HashMap<String, String>> programs = new ArrayList<>();
        // With both vod and series set, programmes are still gathered, but the posted Runnable
        // shows only the category view.
        if(series)
        {
            searchEpg(db, programs);
        }
        db.close();

        // Only kinds with at least one hit get an entry, always in the order live TV, movies,
        // series; a query matching no movies yields just the live TV and series entries.
        final ArrayList<HashMap<String, String>> categories = new ArrayList<>();
        addCategory(categories, liveTv, "0000001", "Live TV");
        addCategory(categories, movies, "0000004", "Movies");
        addCategory(categories, shows, "0000005", "Series");
        // Results are posted to the main looper because the fragment's lists and views belong to
        // the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // The fragment's lists are cleared and refilled rather than reassigned, so the
                // list handed to ProgramListAdapter below is the fragment's own programResults.
                replace(fragment.liveTvResults, liveTv);
                replace(fragment.vodResults, movies);
                replace(fragment.seriesResults, shows);
                replace(fragment.programResults, programs);
                fragment.categories = categories;
                if(vod)
                {
                    fragment.mainRecycler.setAdapter(fragment.new CategoryListAdapter(categories));
                }
                else
                {
                    fragment.listView.setAdapter(fragment.new ProgramListAdapter(context, fragment.programResults));
                }
                // Exactly one result view is visible: the category recycler after a vod search,
                // the programme list otherwise.
                fragment.mainRecycler.setVisibility(vod ? View.VISIBLE : View.GONE);
                fragment.listView.setVisibility(vod ? View.GONE : View.VISIBLE);
                fragment.showResults();
            }
        });
    }

    /**
     * Empties list and then copies found into it, so list keeps its identity; passing the same
     * object as both arguments would leave it empty.
     */
    private static void replace(ArrayList<HashMap<String, String>> list, ArrayList<HashMap<String, String>> found)
    {
        list.clear();
        list.addAll(found);
    }

    /**
     * Adds an entry holding only category_id and category_name, and only when found has rows, so a
     * kind with no hits gets no category.
     */
    private static void addCategory(ArrayList<HashMap<String, String>> categories,
                                    ArrayList<HashMap<String, String>> found, String id, String name)
    {
        if(!found.isEmpty())
        {
            HashMap<String, String> category = new HashMap<>();
            category.put("category_id", id);
            category.put("category_name", name);
            categories.add(category);
        }
    }

    /**
     * Reads the XMLTV file and adds each programme whose title contains the query, in any case,
     * and whose channel is in the catalogue. A missing or broken file adds what was read before.
     */
    private void searchEpg(PlayerDatabase db, ArrayList<HashMap<String, String>> programs)
    {
        // Maps each catalogue channel by its epg_channel_id; the empty query makes search return
        // every named channel, and when two rows share an id the one read last wins.
        HashMap<String, HashMap<String, String>> channels = new HashMap<>();
        for(HashMap<String, String> channel : db.search("live_streams", ""))
        {
            channels.put(channel.get("epg_channel_id"), channel);
        }
        // Guide times are yyyyMMddHHmmss plus a numeric offset, while clock formats in the
        // device's default zone, so a start of 21:00 at +0100 shows as 20:00 on a UTC device.
        SimpleDateFormat xmltvTime = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm", Locale.US);
        // Lower-cased once here, so each title needs only its own toLowerCase for a
        // case-insensitive contains.
        String lowerQuery = query.toLowerCase();
        // If the file is missing, the FileReader throws and no programmes are added;
        // try-with-resources closes the reader even when parsing stops early.
        try (Reader reader = new FileReader("/data/data/" + Config.BUNDLE_ID + "/epg.xml"))
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            // Holds the programme being read; it is null between programme elements, so title and
            // desc tags outside a programme are ignored.
            HashMap<String, String> programme = null;
            for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
            {
                if(event == XmlPullParser.START_TAG && parser.getName().equals("programme"))
                {
                    // Title and desc start as empty strings, so a programme without them can still
                    // be compared and shown.
                    programme = new HashMap<>();
                    programme.put("channel", parser.getAttributeValue(null, "channel"));
                    programme.put("start", parser.getAttributeValue(null, "start"));
                    programme.put("stop", parser.getAttributeValue(null, "stop"));
                    programme.put("title", "");
                    programme.put("desc", "");
                }
                else if(event == XmlPullParser.START_TAG && programme != null
                        && (parser.getName().equals("title") || parser.getName().equals("desc")))
                {
                    // nextText consumes the element's text and its closing tag; a second title or
                    // desc in the same programme replaces the first.
                    programme.put(parser.getName(), parser.nextText());
                }
                else if(event == XmlPullParser.END_TAG && parser.getName().equals("programme"))
                {
                    // Programmes whose channel attribute matches no catalogue channel are dropped
                    // here.
                    HashMap<String, String> channel = channels.get(programme.get("channel"));
                    if(channel != null && programme.get("title").toLowerCase().contains(lowerQuery))
                    {
                        HashMap<String, String> program = new HashMap<>();
                        program.put("name", channel.get("name"));
                        program.put("stream_id", channel.get("stream_id"));
                        program.put("stream_icon", channel.get("stream_icon"));
                        program.put("title", programme.get("title"));
                        program.put("description", programme.get("desc"));
                        // A ParseException here ends the whole scan because the catch sits outside
                        // the loop; matches already added stay in programs.
                        program.put("pr_time", clock.format(xmltvTime.parse(programme.get("start")))
                                + " - " + clock.format(xmltvTime.parse(programme.get("stop"))));
                        programs.add(program);
                    }
                    // Reset so that tags after this programme are not attributed to it.
                    programme = null;
                }
            }
        }
        catch (IOException | XmlPullParserException | ParseException ignored) {}
    }
}
