/*
 * Hosts the search fragment as the activity's entire content and holds a static flag that the
 * result rows' scroll listeners update.
 */
package com.nathnetwork.orplayer;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.search.SearchFragment;

/**
 * The program's start: it shows the search screen.
 */
public class ORPlayerMainActivity extends FragmentActivity
{
    /**
     * Written by the search rows' scroll listeners: true while the last row to change its scroll
     * state is at rest.
     */
    public static boolean scrollIdle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if(savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SearchFragment())
                    .commit();
        }
    }
}
