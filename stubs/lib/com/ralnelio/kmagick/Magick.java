// Stand-in for KMagick's Magick (com.ralnelio.kmagick): the library handle. The stand-in keeps no
// global native state, so initialize() only hands out a handle whose close() has nothing to tear
// down; destroyWandId() frees one wand's pixels.
package com.ralnelio.kmagick;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Magick implements Closeable {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final ConcurrentHashMap<Long, WeakReference<MagickWand>> WANDS = new ConcurrentHashMap<>();

    private Magick() {
    }

    public static Magick initialize() {
        return new Magick();
    }

    public static void destroyWandId(long id) {
        WeakReference<MagickWand> ref = WANDS.remove(id);
        MagickWand wand = ref == null ? null : ref.get();
        if (wand != null) {
            wand.destroy();
        }
    }

    static long register(MagickWand wand) {
        long id = NEXT_ID.getAndIncrement();
        WANDS.put(id, new WeakReference<>(wand));
        return id;
    }

    @Override
    public void close() {
    }
}
