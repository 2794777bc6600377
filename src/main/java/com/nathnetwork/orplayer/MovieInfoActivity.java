package com.nathnetwork.orplayer;

import android.app.Activity;

/**
 * The movie screen that a search result opens; the search hands it everything in the intent's
 * extras.
 */
public class MovieInfoActivity extends Activity
{
}
