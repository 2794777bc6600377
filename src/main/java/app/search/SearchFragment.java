/*
 * Runs a search screen for live channels, movies and series. onCreateView binds the views,
 * measures the screen to size the cards, and wires buttons that check the query, swap in the
 * progress layout and start searchStreams on a worker thread. The main list shows one row per
 * category. bindCategoryHolder gives each row a horizontal card adapter chosen by the row's
 * category_id. Those adapters read the fragment's shared result lists and card sizes. Clicking a
 * card builds a stream URL from decrypted profile settings and opens a player or detail activity.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.juiced.sport.R;
import com.nathnetwork.orplayer.MovieInfoActivity;
import com.nathnetwork.orplayer.ORPlayerMainActivity;
import com.nathnetwork.orplayer.ORPlayerSpeedyLinearLayoutManager;
import com.nathnetwork.orplayer.PlayStreamEPGActivity;
import com.nathnetwork.orplayer.SeriesActivity;
import com.nathnetwork.orplayer.encryption.Encrypt;
import com.nathnetwork.orplayer.util.Config;
import com.nathnetwork.orplayer.util.Methods;
import com.nathnetwork.orplayer.util.ORPlayerLinearLayoutManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import db.PlayerDatabase;
import settings.AppSettings;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * The inner adapters are non-static so they can reach cardWidth, cardHeight, prefs and the result
 * lists. ChannelViewHolder and VodViewHolder need no fragment state and are static.
 * CategoryViewHolder is an inner class because it writes horizontalLayoutManager and calls
 * requireContext.
 */
public class SearchFragment extends Fragment
{
    public ArrayList<HashMap<String, String>> categories;
    /**
     * liveTvResults, vodResults and seriesResults are handed by reference to the card adapters
     * built in bindCategoryHolder. The click handlers index them by card position, so their order
     * must not change between a bind and a click.
     */
    public ArrayList<HashMap<String, String>> liveTvResults = new ArrayList<>();
    public ArrayList<HashMap<String, String>> vodResults = new ArrayList<>();
    public ArrayList<HashMap<String, String>> seriesResults = new ArrayList<>();
    public ArrayList<HashMap<String, String>> programResults = new ArrayList<>();
    public ArrayList<HashMap<String, String>> epgResults = new ArrayList<>();
    public LinearLayoutManager mainLayoutManager;
    public ORPlayerLinearLayoutManager horizontalLayoutManager;
    public RecyclerView mainRecycler;
    public LinearLayout searchView, progressLayout;
    public FrameLayout searchHolder;
    public Button tvVodSeriesButton, epgButton, cancelButton;
    public ImageButton searchButton;
    public EditText searchInput;
    public ListView listView;
    /**
     * density first holds densityDpi and is then divided down to a whole multiple of the default
     * density. cardWidth and cardHeight are set once in onCreateView and read by every card bind.
     */
    public int density, cardHeight, cardWidth, screenHeight, screenWidth;
    /**
     * Read by the live card click for the "streamFormat" value appended to built stream URLs.
     */
    public SharedPreferences prefs;
    /**
     * Written by openMovieDetail with the stream_id of the movie being opened.
     */
    public String selectedStreamId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery attaches the returned view itself;
        // attaching here as well would add it twice.
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        mainRecycler = (RecyclerView) v.findViewById(R.id.recyclerview_main_search);
        mainLayoutManager = new ORPlayerSpeedyLinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        mainLayoutManager.setItemPrefetchEnabled(false);
        mainRecycler.setLayoutManager(mainLayoutManager);
        // The outer list does not take focus itself, so key focus moves to the cards inside each
        // row.
        mainRecycler.setFocusable(false);
        mainRecycler.setNestedScrollingEnabled(false);
        mainRecycler.setClipToPadding(false);
        mainRecycler.setClipChildren(false);
        searchHolder = (FrameLayout) v.findViewById(R.id.layout_search_holder);
        tvVodSeriesButton = (Button) v.findViewById(R.id.btn_search_tv_vod_series);
        epgButton = (Button) v.findViewById(R.id.btn_search_epg);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        searchInput = (EditText) v.findViewById(R.id.ed_search);
        searchButton = (ImageButton) v.findViewById(R.id.btn_search_frm);

        listView = (ListView) v.findViewById(R.id.listView);
        searchView = (LinearLayout) v.findViewById(R.id.layout_search_view);
        progressLayout = (LinearLayout) v.findViewById(R.id.layout_progress);
        TextView txt_search_title = (TextView) v.findViewById(R.id.txt_search_title);
        TextView txt_search_desc = (TextView) v.findViewById(R.id.txt_search_desc);

        // Private preferences keyed by Config.BUNDLE_ID; the live card click reads "streamFormat"
        // from them.
        prefs = requireContext().getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);

        new PlayerDatabase(requireContext());

        // Checked once per view creation; onResume does not re-run it, so a change to the EPG file
        // shows only after the view is rebuilt.
        if(shouldHideEpgSearch())
        {
            epgButton.setVisibility(View.GONE);
            txt_search_title.setVisibility(View.GONE);
            txt_search_desc.setVisibility(View.GONE);
        }

        // Starts with the search form shown and the progress layout hidden. showResults and
        // showProgress each set both views, so the two are never visible together.
        showResults();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // From API 30 the display comes from the activity; getRealMetrics reports the full panel
        // size, including system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Display display = requireActivity().getDisplay();
            display.getRealMetrics(displayMetrics);
        } else {
            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            // getRealMetrics overwrites what getMetrics just filled, so both branches end up with
            // the real panel size.
            requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }

        screenHeight = displayMetrics.heightPixels;
        screenWidth  = displayMetrics.widthPixels;
        density      = displayMetrics.densityDpi;

        // Integer division truncates. 480 dpi over the default 160 gives 3, 240 dpi gives 1 rather
        // than 1.5, and anything under 160 gives 0, which removes the 10-per-density margin below.
        density = density / DisplayMetrics.DENSITY_DEFAULT;

        // Landscape or large screens fit eight cards across the width. Example: 1920 px wide at
        // density 3 gives cardWidth 240 - 30 = 210 and cardHeight (int)(210 * 1.5) = 315.
        // Otherwise the height is split in three: 1280 px tall at density 3 gives 426 - 30 = 396
        // wide and 594 tall.
        if(Methods.isLandscapeDevice() || Methods.isLargeScreen(requireContext()))
        {
            cardHeight = (int) (((screenWidth / 8) - (10 * density)) * 1.5);
            cardWidth = (screenWidth / 8) - (10 * density);
        }
        else
        {
            cardHeight = (int) (((screenHeight / 3)-(10 * density)) * 1.5);
            cardWidth = (screenHeight / 3) - (10 * density);
        }

        tvVodSeriesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The keyboard is hidden before the empty check, so it closes even when the query
                // is rejected.
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                // An empty query sets an error on the field and returns before showProgress, so
                // the form stays visible and no thread starts.
                if(TextUtils.isEmpty(searchInput.getText().toString()))
                {
                    searchInput.setError(requireContext().getString(R.string.xc_search_empty));
                    return;
                }

                showProgress();

                // Passes live_tv and vod as true and series as false, in searchStreams' parameter
                // order.
                searchStreams(searchInput.getText().toString(), true, true, false);
            }
        });

        epgButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                if(TextUtils.isEmpty(searchInput.getText().toString()))
                {
                    searchInput.setError(requireContext().getString(R.string.xc_search_empty));
                    return;
                }

                showProgress();

                // Passes live_tv and series as true and vod as false, the reverse of the other
                // button's last two flags.
                searchStreams(searchInput.getText().toString(), true, false, true);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Brings the form back, hiding any progress layout, then shows the holder and
                // moves focus to the input so typing can start at once.
                showResults();
                searchHolder.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
            }
        });

        searchButton.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    // Swaps the background drawable so the focused state can be seen on key-driven
                    // devices.
                    searchButton.setBackgroundResource(R.drawable.search);
                } else {
                    searchButton.setBackgroundResource(R.drawable.search_n);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Finishes the whole host activity, not only this fragment.
                requireActivity().finish();
            }
        });

        return v;
    }

    public final void showProgress()
    {
        searchView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adapter for the vertical list. Each row shows a category title and a nested horizontal list
     * whose adapter is chosen at bind time from the row's category_id.
     */
    public class CategoryListAdapter extends RecyclerView.Adapter<CategoryViewHolder>
    {
        public ArrayList<HashMap<String, String>> categories;
        /**
         * Holds only the most recently bound category and is overwritten on every bind, so it does
         * not track any particular row.
         */
        public HashMap<String, String> currentCategory = new HashMap<String, String>();

        public CategoryListAdapter(ArrayList<HashMap<String, String>> categories)
        {
            this.categories = categories;
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return createCategoryHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position)
        {
            bindCategoryHolder(holder, position);
        }

        @Override
        public int getItemCount()
        {
            return categories.size();
        }

        public CategoryViewHolder createCategoryHolder(ViewGroup parent)
        {
            View categoryView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_cat_item, parent, false);

            return new CategoryViewHolder(categoryView);
        }

        public void bindCategoryHolder(CategoryViewHolder holder, int position)
        {
            currentCategory = categories.get(position);
            // Every category map needs both category_name and category_id. A missing key makes get
            // return null, and toUpperCase or equals then throws.
            holder.categoryName.setText(currentCategory.get("category_name").toUpperCase());
            Log.d("XCIPTV_TAG", currentCategory.get("category_name").toUpperCase());
            // Only the ids "0000001", "0000004" and "0000005" get an adapter. A row with any other
            // id keeps whatever inner adapter and listener its recycled holder already had.
            if(currentCategory.get("category_id").equals("0000001"))
            {
                // Live TV view
                SearchFragment.this.requireContext();
                LiveTvListAdapter channel_adapter = new LiveTvListAdapter(liveTvResults);
                holder.vodRecycler.setAdapter(channel_adapter);
                // Each bind replaces the row's listener. All rows write the same static flag, so
                // the last row to change scroll state decides scrollIdle for the whole screen.
                holder.vodRecycler.clearOnScrollListeners();
                holder.vodRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if(newState == RecyclerView.SCROLL_STATE_IDLE) { ORPlayerMainActivity.scrollIdle = true; }
                        else { ORPlayerMainActivity.scrollIdle = false; }
                    }
                });
            }
            else if(currentCategory.get("category_id").equals("0000004"))
            {
                // Vod view
                SearchFragment.this.requireContext();
                VodListAdapter vod_adapter = new VodListAdapter(vodResults);
                holder.vodRecycler.setAdapter(vod_adapter);
                // Same clear-then-add order as the live row. Clearing first stops a recycled
                // holder from collecting one extra listener per bind.
                holder.vodRecycler.clearOnScrollListeners();
                holder.vodRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if(newState == RecyclerView.SCROLL_STATE_IDLE) { ORPlayerMainActivity.scrollIdle = true; }
                        else { ORPlayerMainActivity.scrollIdle = false; }
                    }
                });
            }
            else if(currentCategory.get("category_id").equals("0000005"))
            {
                //Series view
                SearchFragment.this.requireContext();
                SeriesListAdapter series_adapter = new SeriesListAdapter(seriesResults);
                holder.vodRecycler.setAdapter(series_adapter);
                holder.vodRecycler.clearOnScrollListeners();
                holder.vodRecycler.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if(newState == RecyclerView.SCROLL_STATE_IDLE) { ORPlayerMainActivity.scrollIdle = true; }
                        else { ORPlayerMainActivity.scrollIdle = false; }
                    }
                });
            }
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        public TextView categoryName;
        public RecyclerView vodRecycler;

        public CategoryViewHolder(@NonNull View itemView)
        {
            super(itemView);

            categoryName = (TextView) itemView.findViewById(R.id.txt_cat_name_ch);
            vodRecycler = (RecyclerView) itemView.findViewById(R.id.recyler_vod);
            // Each holder gets its own horizontal layout manager, because a RecyclerView cannot
            // share one. The fragment field only keeps the one created last.
            horizontalLayoutManager = new ORPlayerLinearLayoutManager(SearchFragment.this.requireContext(), LinearLayoutManager.HORIZONTAL, false);
            vodRecycler.setLayoutManager(horizontalLayoutManager);
        }
    }

    public class LiveTvListAdapter extends RecyclerView.Adapter<ChannelViewHolder>
    {
        public ArrayList<HashMap<String, String>> items;
        public HashMap<String, String> currentItem = new HashMap<String, String>();
        /**
         * Scratch value shared by all binds of this adapter; it is rebuilt from stream_icon on
         * each bind that has an icon.
         */
        public String iconUrl = "";
        public DrawableCrossFadeFactory imageOptions;

        public LiveTvListAdapter(ArrayList<HashMap<String, String>> items)
        {
            // One cross-fade factory is built per adapter and reused for every card. With
            // cross-fade enabled, Glide fades the old drawable out while the new one fades in.
            DrawableCrossFadeFactory.Builder fadeBuilder = new DrawableCrossFadeFactory.Builder();
            fadeBuilder.setCrossFadeEnabled(true);
            imageOptions = fadeBuilder.build();
            this.items = items;
        }

        @NonNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return createChannelHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position)
        {
            bindChannelHolder(holder, position);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        public ChannelViewHolder createChannelHolder(ViewGroup parent)
        {
            View channelView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_item, parent, false);

            return new ChannelViewHolder(channelView);
        }

        public void bindChannelHolder(ChannelViewHolder holder, int position)
        {
            currentItem = items.get(position);

            // Every item needs a stream_icon key. An empty value loads the bundled logo instead of
            // a network image.
            if(currentItem.get("stream_icon").equals(""))
            {
                RequestBuilder<Drawable> requestBuilder = Glide.with(SearchFragment.this.requireContext())
                        .load(R.drawable.logo)
                        .fitCenter();

                requestBuilder.transition(DrawableTransitionOptions.withCrossFade(imageOptions));

                requestBuilder.into(holder.posterView);
            }
            else
            {
                iconUrl = currentItem.get("stream_icon");
                iconUrl = iconUrl.replaceAll(" ", "%20");
                iconUrl = iconUrl.replaceAll("\\\\", "");
                iconUrl = iconUrl.replaceAll("http://:",
                        Encrypt.decrypt(AppSettings.getInstance()
                                .getString("ORT_PROFILE_SERVER", "")));

                // In demo mode the icon is decoded at 6 by 6 pixels and center-cropped, so only a
                // blur of it shows and no error fallback is set.
                if(!AppSettings.getInstance().getBoolean("ORT_isDemo", false))
                {
                    // The try only covers exceptions thrown while building the request. Failed
                    // loads are handled by Glide and show the logo via error().
                    try
                    {
                        RequestBuilder<Drawable> requestBuilder = Glide.with(SearchFragment.this.requireContext())
                                .load(iconUrl)
                                .fitCenter();

                        requestBuilder.transition(DrawableTransitionOptions.withCrossFade(imageOptions));
                        requestBuilder.error(R.drawable.logo)
                                .into(holder.posterView);
                    }
                    catch (Exception ignored){}
                }
                else
                {
                    Glide.with(SearchFragment.this.requireContext())
                            .load(iconUrl)
                            .override(6, 6)
                            .centerCrop()
                            .into(holder.posterView);
                }
            }

            // The stream_id tag is set on favView, but the view is hidden on every bind.
            holder.favView.setTag(currentItem.get("stream_id"));
            holder.favView.setVisibility(View.GONE);
            holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
            holder.cardView.setFocusable(true);
            // The position is stored as an Integer tag. The click handler reads it back through
            // toString and parseInt.
            holder.cardView.setTag(position);
            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setText(currentItem.get("name"));

            // Live cards are square, cardWidth by cardWidth. The cast requires the card's parent
            // in orplayer_vod_item to be a FrameLayout.
            FrameLayout.LayoutParams layout_backdrop_holder_params = (FrameLayout.LayoutParams)
                    holder.cardView.getLayoutParams();
            layout_backdrop_holder_params.height = cardWidth;
            layout_backdrop_holder_params.width = cardWidth;
            holder.cardView.setLayoutParams(layout_backdrop_holder_params);

            // The title appears only while the card has focus, and the background switches between
            // the selected and unselected drawables with it.
            holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if(!hasFocus)
                    {
                        holder.titleView.setVisibility(View.GONE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
                    }
                    else
                    {
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_selected);
                    }
                }
            });

            holder.cardView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The credentials are decrypted on every click, then URL-encoded for use as
                    // path segments. If encoding throws, the raw decrypted values are used
                    // unchanged.
                    String unEncUsername = Encrypt.decrypt(AppSettings.getInstance().getString("ORT_PROFILE_USERNAME", ""));
                    String unEncPassword = Encrypt.decrypt(AppSettings.getInstance().getString("ORT_PROFILE_PASSWORD", ""));
                    String enc_uname = unEncUsername;
                    String enc_password = unEncPassword;
                    try
                    {
                        // For example, "a b@c" encodes to "a+b%40c".
                        enc_uname = URLEncoder.encode(unEncUsername, "UTF-8");
                        enc_password = URLEncoder.encode(unEncPassword, "UTF-8");
                    }
                    catch (UnsupportedEncodingException ignored){}

                    // Records the source category in app settings before the player starts, so the
                    // player can read it as TV with the name "RECENT SEARCH".
                    AppSettings.getInstance().putString("ORT_WHICH_CAT", "TV");
                    AppSettings.getInstance().putString("ORT_CAT_NAME", "RECENT SEARCH");

                    // pos indexes the fragment's liveTvResults, not this adapter's items. The two
                    // match only while the adapter was built from that same list, as
                    // bindCategoryHolder does.
                    int pos = Integer.parseInt(view.getTag().toString());

                    Intent i = new Intent(SearchFragment.this.requireContext(), PlayStreamEPGActivity.class);
                    String streamurl = "";
                    if(liveTvResults.get(pos).get("direct_source").equals(""))
                    {
                        streamurl = Encrypt.decrypt(AppSettings.getInstance()
                                .getString("ORT_PROFILE_SERVER", ""));
                        streamurl = streamurl + "/live/" + enc_uname + "/" + enc_password + "/";
                        i.putExtra("streamurl", streamurl + liveTvResults.get(pos).get("stream_id") + "." + prefs.getString("streamFormat", null));
                    }
                    else
                    {
                        streamurl = liveTvResults.get(pos).get("direct_source");
                        i.putExtra("streamurl", streamurl);
                    }

                    i.putExtra("name", liveTvResults.get(pos).get("name"));
                    i.putExtra("stream_id", liveTvResults.get(pos).get("stream_id"));

                    // The position travels as a String extra, not an int.
                    i.putExtra("position", String.valueOf(pos));

                    SearchFragment.this.requireContext().startActivity(i);
                }
            });
        }
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public ImageView posterView;
        public ImageView favView;
        public CardView cardView;

        public ChannelViewHolder(@NonNull View itemView)
        {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.txt_movie_name);
            posterView = (ImageView) itemView.findViewById(R.id.img_poster);
            favView = (ImageView) itemView.findViewById(R.id.img_fav);
            cardView = (CardView) itemView.findViewById(R.id.cardview_vod);
        }
    }

    public class VodListAdapter extends RecyclerView.Adapter<VodViewHolder>
    {
        public ArrayList<HashMap<String, String>> items;
        public HashMap<String, String> currentItem = new HashMap<String, String>();

        public VodListAdapter(ArrayList<HashMap<String, String>> items)
        {
            this.items = items;
        }

        @NonNull
        @Override
        public VodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return createVodHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull VodViewHolder holder, int position)
        {
            bindVodHolder(holder, position);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        public VodViewHolder createVodHolder(ViewGroup parent)
        {
            View vodView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_item, parent, false);

            return new VodViewHolder(vodView);
        }

        public void bindVodHolder(VodViewHolder holder, int position)
        {
            currentItem = items.get(position);

            // Demo mode decodes the poster at 6 by 9 pixels, the same 2:3 shape as the card, and
            // sets no error drawable. Otherwise a failed load shows the VOD placeholder.
            if(!AppSettings.getInstance().getBoolean("ORT_isDemo", false))
            {
                Glide.with(SearchFragment.this.requireContext())
                        .load(currentItem.get("stream_icon"))
                        .error(R.drawable.xciptv_vod)
                        .centerCrop()
                        .into(holder.posterView);
            }
            else
            {
                Glide.with(SearchFragment.this.requireContext())
                        .load(currentItem.get("stream_icon"))
                        .override(6, 9)
                        .centerCrop()
                        .into(holder.posterView);
            }

            holder.favView.setTag(currentItem.get("stream_id"));
            holder.favView.setVisibility(View.GONE);
            FrameLayout.LayoutParams layout_backdrop_holder_params = (FrameLayout.LayoutParams)
                    holder.cardView.getLayoutParams();
            // Movie cards use the taller cardHeight, giving the 2:3 portrait shape computed in
            // onCreateView, while live cards stay square.
            layout_backdrop_holder_params.height = cardHeight;
            layout_backdrop_holder_params.width = cardWidth;
            holder.cardView.setLayoutParams(layout_backdrop_holder_params);
            holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
            holder.cardView.setFocusable(true);
            // The tag is stored as a String here. Both listeners parse it back to an int.
            holder.cardView.setTag(String.valueOf(position));
            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setText(currentItem.get("name"));
            holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if(!hasFocus)
                    {
                        holder.titleView.setVisibility(View.GONE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
                    }
                    else
                    {
                        // In demo mode the real name is replaced on focus by "Movie " plus the
                        // position, so the first card shows "Movie 0".
                        int pos = Integer.parseInt(view.getTag().toString());
                        if(AppSettings.getInstance().getBoolean("ORT_isDemo", false))
                        {
                            holder.titleView.setText("Movie " + String.valueOf(pos));
                        }
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_selected);
                    }
                }
            });

            holder.cardView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The parsed position goes to openMovieDetail, which indexes vodResults, the
                    // list this adapter was built from in bindCategoryHolder.
                    int pos = Integer.parseInt(view.getTag().toString());
                    openMovieDetail(pos);
                }
            });
        }
    }

    public static class VodViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public ImageView posterView;
        public ImageView favView;
        public CardView cardView;

        public VodViewHolder(@NonNull View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_movie_name);
            posterView = itemView.findViewById(R.id.img_poster);
            favView = itemView.findViewById(R.id.img_fav);
            cardView = itemView.findViewById(R.id.cardview_vod);
        }
    }

    /**
     * Series cards reuse the movie layout and VodViewHolder. They read the "cover" and "series_id"
     * keys instead of stream_icon and stream_id.
     */
    public class SeriesListAdapter extends RecyclerView.Adapter<VodViewHolder>
    {
        public ArrayList<HashMap<String, String>> items;
        public HashMap<String, String> currentItem = new HashMap<String, String>();

        public SeriesListAdapter(ArrayList<HashMap<String, String>> items)
        {
            this.items = items;
        }

        @NonNull
        @Override
        public VodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return createSeriesHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull VodViewHolder holder, int position)
        {
            bindSeriesHolder(holder, position);
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        public VodViewHolder createSeriesHolder(ViewGroup parent)
        {
            View seriesView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_item, parent, false);

            return new VodViewHolder(seriesView);
        }

        public void bindSeriesHolder(VodViewHolder holder, int position)
        {
            currentItem = items.get(position);

            if(!AppSettings.getInstance().getBoolean("ORT_isDemo", false))
            {
                Glide.with(SearchFragment.this.requireContext())
                        .load(currentItem.get("cover"))
                        .error(R.drawable.logo)
                        .centerCrop()
                        .into(holder.posterView);
            }
            else
            {
                Glide.with(SearchFragment.this.requireContext())
                        .load(currentItem.get("cover"))
                        .override(6, 9)
                        .centerCrop()
                        .into(holder.posterView);
            }

            // Tags favView with series_id, though favView stays hidden on every bind.
            holder.favView.setTag(currentItem.get("series_id"));
            holder.favView.setVisibility(View.GONE);
            holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
            holder.cardView.setFocusable(true);
            holder.cardView.setTag(String.valueOf(position));
            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setText(currentItem.get("name"));

            FrameLayout.LayoutParams layout_backdrop_holder_params = (FrameLayout.LayoutParams)
                    holder.cardView.getLayoutParams();
            layout_backdrop_holder_params.height = cardHeight;
            layout_backdrop_holder_params.width = cardWidth;
            holder.cardView.setLayoutParams(layout_backdrop_holder_params);

            holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if(!hasFocus)
                    {
                        holder.titleView.setVisibility(View.GONE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
                    }
                    else
                    {
                        int pos = Integer.parseInt(view.getTag().toString());
                        if(AppSettings.getInstance().getBoolean("ORT_isDemo", false))
                        {
                            holder.titleView.setText("Movie " + String.valueOf(pos));
                        }
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_selected);
                    }
                }
            });

            holder.cardView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int pos = Integer.parseInt(view.getTag().toString());
                    // Opens the series at this position in seriesResults.
                    openSeriesDetail(pos);
                }
            });
        }
    }

    //method to search stream
    public final void searchStreams(String query, boolean live_tv, boolean vod, boolean series)
    {
        Log.d("XCIPTV_TAG", "-----------------------------calling getCat()");
        // Each call starts a new thread running SearchStreamsTask with this fragment. The argument
        // order differs from the parameter order: query comes third. Repeated taps start
        // overlapping threads.
        Thread thread = new Thread(new SearchStreamsTask(this, live_tv, query, vod, series));
        thread.start();
    }

    public final void showResults()
    {
        // Inverse of showProgress: the form is shown and the progress layout hidden.
        searchView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * ListView adapter for programme results. Rows show channel name, title, time, description and
     * the channel logo.
     */
    public class ProgramListAdapter extends BaseAdapter
    {
        public LayoutInflater inflater;
        public ArrayList<HashMap<String, String>> items;
        public Context context;
        public HashMap<String, String> currentItem = new HashMap<String, String>();
        public String iconUrl = "";

        public ProgramListAdapter(Context context, ArrayList<HashMap<String, String>> items)
        {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i)
        {
            getLabel();
            return null;
        }

        public String getLabel() {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A fresh row is inflated on every call and the passed-in view is not reused; the
            // ViewHolder lint warning is suppressed for this.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_search_program_list_item,
                    viewGroup,
                    false);
            currentItem = items.get(i);

            TextView txt_channel_name = (TextView) view.findViewById(R.id.txt_channel_name);
            TextView txt_epg_title = (TextView) view.findViewById(R.id.txt_epg_title);
            TextView txt_epg_time = (TextView) view.findViewById(R.id.txt_epg_time);
            TextView txt_epg_desc = (TextView) view.findViewById(R.id.txt_epg_desc);
            ImageView img_channel_logo = (ImageView) view.findViewById(R.id.img_channel_logo);

            // Each item needs name and stream_icon keys, or toUpperCase and equals throw on null.
            // The title, time and description may be missing, because setText accepts null.
            txt_channel_name.setText(currentItem.get("name").toUpperCase());
            txt_epg_title.setText(currentItem.get("title"));
            txt_epg_time.setText(currentItem.get("pr_time"));
            txt_epg_desc.setText(currentItem.get("description"));

            if(currentItem.get("stream_icon").equals(""))
            {
                Glide.with(SearchFragment.this.requireContext())
                        .load(R.drawable.logo)
                        .fitCenter()
                        .into(img_channel_logo);
            }
            else
            {
                // Applies the same icon URL rewriting as the live card adapter, with the same
                // demo-mode 6 by 6 load.
                iconUrl = currentItem.get("stream_icon");
                iconUrl = iconUrl.replaceAll(" ", "%20");
                iconUrl = iconUrl.replaceAll("\\\\", "");
                iconUrl = iconUrl.replaceAll("http://:",
                        Encrypt.decrypt(AppSettings.getInstance()
                                .getString("ORT_PROFILE_SERVER", "")));
                if(!AppSettings.getInstance().getBoolean("ORT_isDemo", false))
                {
                    try
                    {
                        Glide.with(SearchFragment.this.requireContext())
                                .load(iconUrl)
                                .fitCenter()
                                .error(R.drawable.logo)
                                .into(img_channel_logo);
                    }
                    catch (Exception ignored){}
                }
                else
                {
                    Glide.with(SearchFragment.this.requireContext())
                            .load(iconUrl)
                            .override(6, 6)
                            .centerCrop()
                            .into(img_channel_logo);
                }
            }
            return view;
        }
    }

    public final void openMovieDetail(int pos)
    {
        // Sets selectedStreamId before the credential work, so it holds this movie's id even if a
        // later step throws.
        selectedStreamId = vodResults.get(pos).get("stream_id");

        String unEncUsername = Encrypt.decrypt(AppSettings.getInstance()
                .getString("ORT_PROFILE_USERNAME", ""));
        String unEncPassword = Encrypt.decrypt(AppSettings.getInstance()
                .getString("ORT_PROFILE_PASSWORD", ""));
        String enc_uname = unEncUsername;
        String enc_password = unEncPassword;
        try {
            enc_uname = URLEncoder.encode(unEncUsername, "UTF-8");
            enc_password = URLEncoder.encode(unEncPassword, "UTF-8");
        }
        catch (UnsupportedEncodingException ignored){}

        String name = vodResults.get(pos).get("name");
        String cover = vodResults.get(pos).get("stream_icon");
        selectedStreamId = vodResults.get(pos).get("stream_id");
        String direct_source = vodResults.get(pos).get("direct_source");
        String url_container_ext = vodResults.get(pos).get("container_extension");
        String streamurl;

        String url_portal;

        // A stored ORT_VOD_PORTAL other than "no" overrides the decrypted profile server as the
        // movie URL base.
        if(!AppSettings.getInstance().getString("ORT_VOD_PORTAL", "no")
                .equals("no"))
        {
            url_portal = AppSettings.getInstance()
                    .getString("ORT_VOD_PORTAL", "no");
        }
        else
        {
            url_portal = Encrypt.decrypt(AppSettings.getInstance()
                    .getString("ORT_PROFILE_SERVER", ""));
        }

        streamurl = url_portal + "/movie/" + enc_uname + "/" + enc_password + "/";

        AppSettings.getInstance().putString("ORT_WHICH_CAT", "VOD");
        Intent movieInfoIntent = new Intent(requireContext(), MovieInfoActivity.class);
        movieInfoIntent.putExtra("name", name);
        movieInfoIntent.putExtra("stream_id", selectedStreamId);
        movieInfoIntent.putExtra("stream_icon", cover);

        // An empty direct_source builds the URL, e.g. ".../movie/u/p/" + "77" + "." + "mkv". Any
        // other value is passed through unchanged.
        if(direct_source.equals(""))
        {
            movieInfoIntent.putExtra("streamurl", streamurl + selectedStreamId + "." + url_container_ext);
        }
        else
        {
            movieInfoIntent.putExtra("streamurl", direct_source);
        }

        // The poster extra is added only for the "ezserver" panel, using the same URL rewriting as
        // the card icons. An empty cover sends an empty string.
        if(AppSettings.getInstance().getString("ORT_WHICH_PANEL", "xtreamcodes").equals("ezserver"))
        {
            String poster = "";
            if(!cover.equals(""))
            {
                poster = cover;
                poster = poster.replaceAll(" ", "%20");
                poster = poster.replaceAll("\\\\", "");
                poster = poster.replaceAll("http://:",
                        Encrypt.decrypt(AppSettings.getInstance()
                                .getString("ORT_PROFILE_SERVER", "")));
            }
            movieInfoIntent.putExtra("poster", poster);
        }

        // As with live channels, the position goes out as a String extra.
        movieInfoIntent.putExtra("position", String.valueOf(pos));

        requireContext().startActivity(movieInfoIntent);
    }

    public final void openSeriesDetail(int pos)
    {
        String name = seriesResults.get(pos).get("name");
        String genre = seriesResults.get(pos).get("genre");
        String plot = seriesResults.get(pos).get("plot");
        String cast = seriesResults.get(pos).get("cast");
        String director = seriesResults.get(pos).get("director");
        String rating = seriesResults.get(pos).get("rating");
        String backdrop = seriesResults.get(pos).get("backdrop_path");
        String cover = seriesResults.get(pos).get("cover");
        String releasedate = seriesResults.get(pos).get("releaseDate");
        String series_id = seriesResults.get(pos).get("series_id");
        String episode_run_time = seriesResults.get(pos).get("episode_run_time");


        // Sets ORT_WHICH_CAT to "SERIES" before SeriesActivity starts.
        AppSettings.getInstance().putString("ORT_WHICH_CAT", "SERIES");

        // Only name, cover, series_id, episode_run_time and program_desc are put on the intent.
        Intent series_details_intent = new Intent(requireContext(), SeriesActivity.class);
        series_details_intent.putExtra("name", name);
        series_details_intent.putExtra("cover", cover);

        series_details_intent.putExtra("series_id", series_id);
        series_details_intent.putExtra("episode_run_time", episode_run_time);
        // Joins three localized labels with their values, leaving two spaces after the rating and
        // one after the genre. A missing key shows as "null" in the text.
        String program_desc = requireContext().getString(R.string.xc_rating) + ": " + rating + "  " + requireContext().getString(R.string.xc_genre) + ": " + genre + " " + requireContext().getString(R.string.xc_date) + ": " + releasedate;
        series_details_intent.putExtra("program_desc", program_desc);
        requireContext().startActivity(series_details_intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    // EPG search is hidden when the stored EPG file is empty or larger than 19 MB
    public final boolean shouldHideEpgSearch()
    {
        // Integer division truncates to whole MiB: 19.9 MiB gives 19 and keeps EPG search, and
        // 20 MiB gives 20 and hides it. An empty or missing file (length 0) also hides it. With no
        // size limit, the search always stays visible.
        if(Methods.limitsEpgSize())
        {
            // The file path is built from Config.BUNDLE_ID under /data/data. File.length returns 0
            // when the file is missing, so the check below treats a missing file and an empty one
            // alike.
            File xml_file = new File("/data/data/" + Config.BUNDLE_ID + "/epg.xml");
            long size = xml_file.length();
            long mb_size = size / (1024 * 1024);
            if(mb_size > 19)
                return true;

            if(size == 0)
                return true;
        }
        return false;
    }
}
