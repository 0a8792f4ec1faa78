/*
 * Fetches the promoted-app list for a host activity and hands it to a listener. The constructor
 * reads the server base address from the native loader and takes the activity as listener when it
 * implements AdsLoadListener. When ConnectivityReceiver reports a connection, it then starts
 * loadAds. loadAds queues a one-time download report and then the ad request on AppController's
 * shared Volley queue. The reply is parsed into adList, and notifyListener passes the list on only
 * when the server flagged success and at least one ad came back.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zennonex.photo.frame.fluffyheart.MitUtils.LoadMakSekure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsLoader {
    /**
     * Key of the boolean, stored in the preferences file named after the package, that records
     * whether the download report has been queued.
     */
    private static String PREF_NAME = "install_pref";
    private ArrayList<AdItem> adList;
    Activity activity;
    /**
     * Last "success" value read from a reply; it stays 0 until a reply parses and keeps its old
     * value when a reply's JSON cannot be read.
     */
    private int successFlag = 0;
    private String lastResponse = "";
    /**
     * Package of the most recent click; the click request's getParams reads this field rather than
     * the method argument.
     */
    private String clickedPackage = "";
    /**
     * Prefix for each request address: a script name such as getad.php is appended directly, with
     * no separator added.
     */
    private String baseUrl = "";
    public AdsLoadListener listener;
    private LoadMakSekure loader;


    public AdsLoader(Activity activity) {
        this.activity = activity;
        // Load Server url
        loader = new LoadMakSekure(this.activity);
        // The base address must be read before loadAds below, since each request builds its
        // address from it.
        baseUrl = loader.ZennonexAdsService();

        adList = new ArrayList<>();
        setListener(listener);
        // notifyListener calls the listener without a null check, so one must be in place, here or
        // through setListener, before a successful non-empty reply arrives.
        if (activity instanceof AdsLoader.AdsLoadListener) {
            listener = (AdsLoader.AdsLoadListener) activity;
        }
        // Without a connection no request is made; loadAds must be called again by hand to fetch
        // later.
        if (ConnectivityReceiver.isConnected()) {
            loadAds();
        }
    }

    public void setListener(AdsLoadListener listener) {
        this.listener = listener;
    }

    /**
     * adList is never cleared, so a second call appends the second reply's ads after the first
     * batch.
     */
    public void loadAds() {
        // First report the download count on first run
        if (!checkFirstRun()) {
            sendDownloadCount();
        }
        // Second fetch all ads
        fetchAds();
    }


    //****************************************
    // Check if its first install or not
    //****************************************
    private boolean checkFirstRun() {
        // The stored flag means the report was already queued. On the first call it is absent and
        // reads false, so it is stored as true and false is returned, which makes loadAds send the
        // report. Later calls return true and skip the report.
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean isFirstRun = sharedPref.getBoolean(PREF_NAME, false);
        if (!isFirstRun) {
            // apply writes in the background; the flag is set before the report is even sent, and
            // a failed report is not retried here.
            sharedPref.edit().putBoolean(PREF_NAME, true).apply();
        }
        return isFirstRun;
    }

    private void notifyListener() {
        // Example: success 1 with three ads calls onAdsLoaded with those three, while success 0,
        // or success 1 with an empty data array, calls nothing.
        boolean canShowAds = false;
        if (successFlag == 1 && adList.size() > 0)
            canShowAds = true;
        else
            canShowAds = false;
        if (canShowAds)
            if (adList != null)
                listener.onAdsLoaded(adList);
    }

    private void fetchAds() {
        try {
            String url = baseUrl + AdsApiConstants.GET_AD_PHP;
            // Posts this app's package with ad type "3"; Volley asks getParams for the form fields
            // when it builds the body and encodes them to match the content type below.
            StringRequest sr = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Volley delivers this on the main thread, so parsing and the listener
                            // call run there as well.
                            parseAds(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error only a log line is written, and the listener is
                    // not called.
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsApiConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    params.put(AdsApiConstants.PARAM_AD_TYPE, AdsApiConstants.AD_TYPE_3);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsApiConstants.CONTENT_TYPE_FORM;
                }
            };
            // The request gets the controller's default tag, so cancelPendingRequests with
            // AppController.TAG cancels it.
            AppController.getInstance().addToRequestQueue(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAds(String response) {
        try {
            JSONObject mainObject = new JSONObject(response);
            // getInt throws when "success" is missing or not numeric; the catch below then leaves
            // successFlag unchanged.
            successFlag = mainObject.getInt("success");
            if (successFlag == 1) {
                JSONArray adArray = mainObject.getJSONArray("data");
                // If an entry lacks a field, getString throws and the loop stops. Ads added before
                // it stay in the list and successFlag is already 1, so the partial list is still
                // delivered.
                for (int i = 0; i < adArray.length(); i++) {
                    JSONObject adObject = adArray.getJSONObject(i);
                    String appname = adObject.getString("app_name");
                    String packagename = adObject.getString("package_name");
                    String appicon = adObject.getString("app_icon");
                    AdItem adItem = new AdItem();
                    adItem.setAppName(appname);
                    adItem.setPackageName(packagename);
                    adItem.setIconUrl(appicon);

                    adList.add(adItem);
                    // Points the static AdItem list at this same adList on every pass, so other
                    // code sees the list as it grows.
                    AdItem.setItems(adList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after a good reply and after a JSON error alike; notifyListener decides from
        // successFlag and the list size.
        notifyListener();
    }

    private void sendDownloadCount() {
        try {
            // Reports an install for this package; the reply is only stored and any error is
            // ignored.
            String url = baseUrl + "updatedownloadcount.php";
            StringRequest sr = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            lastResponse = response;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AdsApiConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsApiConstants.CONTENT_TYPE_FORM;
                }
            };
            AppController.getInstance().addToRequestQueue(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendClickCount(String clickedPackagename) {
        clickedPackage = clickedPackagename;
        try {
            // Posts this app's package as the source and the tapped package as the target; the
            // reply is stored and errors are ignored.
            String url = baseUrl + "updatecount.php";
            StringRequest sr = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            lastResponse = response;
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AdsApiConstants.PARAM_FROM_PACKAGE, activity.getPackageName());
                    params.put(AdsApiConstants.PARAM_CLICKED_PACKAGE, clickedPackage);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsApiConstants.CONTENT_TYPE_FORM;
                }
            };
            // Adding String request to request queue
            AppController.getInstance().addToRequestQueue(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity, or supplied through setListener, to receive the list after
     * a successful, non-empty reply is parsed.
     */
    public interface AdsLoadListener {
        void onAdsLoaded(ArrayList<AdItem> adItems);
    }

}
