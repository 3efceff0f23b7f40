/*
 * Sends form-encoded POST requests to one URL per instance through a shared Volley request queue
 * and routes the reply. A successful body goes to the registered ServerResponseHandler if there is
 * one, otherwise to GameSpecific.processResponse. Failures reach only a registered handler.
 * setContext must be called first, because every instance obtains the queue with the static
 * context.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.mellavo.GameSpecific;

import java.util.HashMap;
import java.util.Map;

public class Controller
{

    /**
     * Shared by all instances; sendHttpRequest passes it to SingletonRequestQueue to get the
     * queue.
     */
    private static Context context = null;
    public ServerResponseHandler responseHandler = null;
    private String uri;

    public Controller(String url)
    {
        this.uri = url;
    }

    public static void setContext(Context context)
    {
        Controller.context = context;
    }

    public void processError(VolleyError error)
    {
        // With no handler a failure is dropped, unlike success, which falls back to GameSpecific.
        if (responseHandler != null)
            responseHandler.onFailure(error);
    }

    public void processResponse(String result)
    {
        if (responseHandler != null)
            responseHandler.onSuccess(result);
        else
            GameSpecific.processResponse(result);
    }

    public void sendHttpRequest(final String controller, final String action, final HashMap<String, String> params)
    {
        try
        {
            RequestQueue myRequestQueue = SingletonRequestQueue.GetRequestQueue(context);
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    uri,
                    new Response.Listener<String>()
                    {
                        public void onResponse(String response)
                        {
                            processResponse(response);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            processError(error);
                        }
                    })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Matches the body Volley builds from getParams, which is form-encoded
                    // key=value pairs.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams()
                {
                    return params;
                }
            };

            // The request runs asynchronously; the listeners above call processResponse or
            // processError on completion.
            myRequestQueue.add(myReq);
        }
        catch (Exception e)
        {
            // Only exceptions thrown while building or queuing the request land here; network
            // failures arrive through the error listener.
            Analytics.logException(e);
        }
    }

    public void setServerRespHandlerObject(ServerResponseHandler handler)
    {
        responseHandler = handler;
    }

    /**
     * Both defaults only log, so subclasses override the callbacks they need; the methods are
     * package-private, so an overriding subclass must be in this package.
     */
    public static abstract class ServerResponseHandler
    {
        void onSuccess(String result)
        {
            Log.e("crosswordjam2", "ServerResponseHandler onSuccess not handled");
        }

        void onFailure(VolleyError error)
        {
            Log.e("crosswordjam2", "ServerResponseHandler onFailure not handled");
        }
    }
}
