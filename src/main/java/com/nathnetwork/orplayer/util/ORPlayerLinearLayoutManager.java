/*
 * A LinearLayoutManager subclass with no added behaviour; the constructor passes every argument
 * straight to the superclass.
 */
package com.nathnetwork.orplayer.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager of one row of result cards.
 */
public class ORPlayerLinearLayoutManager extends LinearLayoutManager
{
    public ORPlayerLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }
}
