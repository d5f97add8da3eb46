package com.braravia.dvo.helpers.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.util.Arrays;

public final class AssetUtils {

    private AssetUtils() {
        //private constructor to prevent instantiation.
    }

    /**
     * Matches bare names directly under path only: not recursive, exact case.
     */
    public static boolean exists(String asset, String path, AssetManager assetManager) throws IOException {
        String[] assetlist = assetManager.list(path);
        for (String a : assetlist) {
            if (a.equals(asset)) return true;
        }
        return false;
    }

    /**
     * Sorted in place in String order, so uppercase names come before lowercase ones.
     */
    public static String[] list(String path, AssetManager assetManager) throws IOException {
        String[] assets = assetManager.list(path);
        Arrays.sort(assets);
        return assets;
    }

    /**
     * @param context  the activity's context
     * @param drawName the id name of the drawable
     * @return the resource id of the corresponding drawable
     */
    public static int loadResourceIdBasedOnDrawableName(Context context, String drawName) {
        // getIdentifier returns 0 when no drawable has that name.
        Resources resources = context.getResources();
        final int resourceId = resources.getIdentifier(drawName,
                "drawable", context.getPackageName());
        return resourceId;
    }

}
