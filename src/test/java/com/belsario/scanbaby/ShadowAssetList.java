/*
 * Replaces AssetManager's native directory listing on SDK 34 and up. It keeps only the first path
 * segment of each entry Robolectric reports, once each, in first-seen order.
 */
package com.belsario.scanbaby;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/** Host quirk: Robolectric lists an asset folder's nested files ("one/thumb.jpg"); a device lists "one". */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    @Implementation(minSdk = 34)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        // For example, "one/thumb.jpg" and "one/a.jpg" both give "one", which is kept once; a name
        // without a slash passes through unchanged.
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) names.add(name.split("/")[0]);
        return names.toArray(new String[0]);
    }
}
