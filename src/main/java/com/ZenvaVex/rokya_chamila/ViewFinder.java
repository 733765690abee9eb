package com.ZenvaVex.rokya_chamila;

import android.view.View;

/**
 * View look-up.
 */
final class ViewFinder
{
    /**
     * The view with the id inside root (root itself included), or null; id 0 names no view.
     */
    static View findById(View root, int id)
    {
        return root.findViewById(id);
    }
}
