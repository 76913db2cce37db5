/*
 * Provides one shared Volley RequestQueue and an ImageLoader backed by a small in-memory bitmap
 * cache. getInstance creates the instance on its first call and returns that same instance
 * afterward, ignoring the context passed on later calls. The constructor records the context in
 * the static appContext before building the queue, because getRequestQueue reads it. Requests go
 * through addToRequestQueue, and images are fetched with imageLoader.
 */
package app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyManager2 {
    public static VolleyManager2 instance;

    public RequestQueue requestQueue;

    public ImageLoader imageLoader;
    public static Context appContext;

    public VolleyManager2(Context context) {
        appContext = context;
        // This must run after appContext is set, or the lazy creation in getRequestQueue would
        // have no context.
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

            // In-memory bitmap cache holding up to 20 entries
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Being synchronized keeps two threads from both seeing null and building two instances.
     */
    public static synchronized VolleyManager2 getInstance(Context contex)
    {
        if(instance==null){
            instance = new VolleyManager2(contex);
        }
        return instance;
    }
    public void addToRequestQueue(Request req){
        // Going through the getter creates the queue on demand if it does not exist yet.
        getRequestQueue().add(req);
    }


    public RequestQueue getRequestQueue(){
        if(requestQueue == null){

            // Uses the application context to avoid memory leaks
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }



}
