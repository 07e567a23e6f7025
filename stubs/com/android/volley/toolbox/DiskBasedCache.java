// Stand-in for the patched Volley (not served): com.android.volley.toolbox.DiskBasedCache, a cache
// directory; clear() deletes what is in it.
package com.android.volley.toolbox;

import com.android.volley.Cache;

import java.io.File;

public class DiskBasedCache implements Cache {
    private final File rootDirectory;

    public DiskBasedCache(File rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    @Override
    public synchronized void clear() {
        File[] files = rootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
