package com.galmera.android.utils;

import android.content.Context;

import com.galmera.ghomecore.util.ResourceFinder;

/**
 * Looks up a resource id written as "R.type.name" in the app's resources; 0 when nothing matches.
 */
public class ResourceHelper {

    public static int getId(Context ctx, String rRef) {
        String[] parts = rRef.split("\\.", 3);
        return ResourceFinder.getId(ctx, parts[1], parts[2]);
    }
}
