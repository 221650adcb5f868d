/*
 * Caches bitmaps by id through soft references, so the collector may reclaim them when memory runs
 * low.
 */
package com.veldavan.orderapp;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache {
	 
    private HashMap<String, SoftReference<Bitmap>> cache=new HashMap<String, SoftReference<Bitmap>>();

    public Bitmap get(String id){

        // get returns null both for an unknown id and for an entry whose bitmap has been
        // reclaimed; a reclaimed entry stays in the map until clear or a new put.
        if(!cache.containsKey(id))
            return null;

        SoftReference<Bitmap> ref=cache.get(id);

        return ref.get();
    }

    public void put(String id, Bitmap bitmap){
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
}
