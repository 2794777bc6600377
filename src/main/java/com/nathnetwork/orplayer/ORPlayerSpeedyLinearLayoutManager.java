/*
 * A LinearLayoutManager subclass that adds no behaviour; its only constructor forwards context,
 * orientation and direction unchanged.
 */
package com.nathnetwork.orplayer;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager of the search screen's list of result rows.
 */
public class ORPlayerSpeedyLinearLayoutManager extends LinearLayoutManager
{
    public ORPlayerSpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }
}
