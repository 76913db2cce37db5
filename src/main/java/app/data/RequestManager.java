package app.data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a POST through a lazily created Volley queue. Each request keeps the params and listener
 * it was sent with, so overlapping requests each reach their own listener.
 */
public class RequestManager {

    public static RequestManager instance;
    public Context context;
    public app.data.RequestManager.ResponseListener listener;
    public String url;
    public String[] params;

    public RequestManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first context is kept; later calls return the same instance. This method is not
     * synchronized.
     */
    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue queue;

    public interface ResponseListener {
        void onSuccess(String response);

        void onError(String error);
    }

    public final void sendRequest() {
        final app.data.RequestManager.ResponseListener listener = this.listener;
        final String[] params = this.params;
        StringRequest request = new StringRequest(Request.Method.POST, this.url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                //we got the data we can do whatever we want now
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //oh noo we got an error
                listener.onError(error.toString());
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        // Each value is sent under the fixed prefix followed by its index. For
                        // example, three params give keys ending in 0, 1 and 2.
                        map.put("riants" + i, params[i]);
                    }
                }
                return map;
            }
        };

        //assign the queue to our queue variable
        if (queue == null) {
            // The application context is used so the queue does not hold on to whichever Activity
            // passed its context in.
            queue = Volley.newRequestQueue(this.context.getApplicationContext());
        }
        queue.add(request);
    }

    public void request(String url, String[] params, app.data.RequestManager.ResponseListener listener) {
        this.listener = listener;
        this.params = params;
        this.url = url;
        this.sendRequest();
    }

}
