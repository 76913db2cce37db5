package app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

/**
 * One queue and one image loader per process. appContext is static and comes from whichever
 * context first created the instance.
 */
public class VolleyManager {

    public static VolleyManager instance;
    public static Context appContext;
    public RequestQueue requestQueue;
    public ImageLoader imageLoader;

    public VolleyManager(Context context) {
        appContext = context;
        // The first call creates and starts the queue. The second call below returns that same
        // queue.
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(getRequestQueue(),
                new ImageLoader.ImageCache() {
                    // With no sizeOf override the limit counts entries, so at most 20 bitmaps are
                    // kept whatever their size. The least recently used one is evicted first.
                    public final LruCache<String, Bitmap> cache = new LruCache<>(20);//we are creating a cache for 20 images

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
     * Synchronized so that concurrent first calls create only one instance and one started queue.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes of responses are cached in the app's cache
            // directory.
            DiskBasedCache cache = new DiskBasedCache(appContext.getCacheDir(), 10 * 1024 * 1024);
            //Instantiate our own network stack. We want to create our own network not use the default one when
            //the Volley library is used.
            BasicNetwork basicNetwork = new BasicNetwork(new HurlStack());
            //configure our cache and network layer to create our Volley object
            requestQueue = new RequestQueue(cache, basicNetwork);
            requestQueue.start();//don't forget we need to start our queue as well.
        }
        return requestQueue;
    }
}
