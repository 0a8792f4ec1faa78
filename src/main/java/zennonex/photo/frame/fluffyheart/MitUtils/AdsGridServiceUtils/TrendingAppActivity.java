/*
 * Shows a full-screen grid of promoted apps and reports installs and clicks to the ad server.
 * onCreate reads the server base address from the native loader and wires the back and privacy
 * links. When ConnectivityReceiver reports a connection, it hides the offline layout and calls
 * loadAds; otherwise the offline layout stays shown. loadAds queues a one-time download report and
 * then posts the ad request on AppController's Volley queue. The reply is parsed into adList,
 * which showAds binds to the grid through AdsGridAdapter, and tapping a tile posts a click report
 * before passing the package to AppLinkUtils.openAppLink.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zennonex.photo.frame.fluffyheart.MitUtils.AppLinkUtils;
import zennonex.photo.frame.fluffyheart.MitUtils.LoadMakSekure;
import zennonex.photo.frame.fluffyheart.MitUtils.UnderlineTextView;
import zennonex.photo.frame.fluffyheart.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingAppActivity extends AppCompatActivity {

    /**
     * AdsLoader uses the same key in the same preferences file, so whichever of the two first
     * queues the report sets the flag for both.
     */
    private static String PREF_NAME = "install_pref";
    /**
     * Filled by parseAds and read by both the adapter and the click listener, so a grid position
     * maps straight to an index in this list.
     */
    private ArrayList<AdItem> adList;
    private GridView adsGridView;
    private Activity activity;
    LinearLayout adsTextLayout;
    /**
     * Last "success" value read from a reply; it stays 0 until a reply parses and keeps its old
     * value when the JSON cannot be read.
     */
    private int successFlag = 0;
    private String lastResponse = "";
    /**
     * Stores the latest tapped package, but the click request's params use the method argument
     * directly.
     */
    private String clickedPackage = "";
    private String baseUrl = "";
    private LoadMakSekure loader;
    UnderlineTextView privacyText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.activity_trendind_app);
        // The anonymous listeners below use this field as their Activity context.
        activity = this;
        // Load Server url
        loader = new LoadMakSekure(activity);
        // Read before loadAds, since each request address is this prefix with a script name
        // appended.
        baseUrl = loader.ZennonexAdsService();

        ImageView btn_back = (ImageView) findViewById(R.id.btn_Adsback);
        RelativeLayout noInterLayout = (RelativeLayout) findViewById(R.id.no_internet_layout);
        adsTextLayout = (LinearLayout) findViewById(R.id.layout_adstext);

        adsGridView = (GridView) findViewById(R.id.ads_gridview);
        adList = new ArrayList<>();

        // Connectivity is checked only once, here; if a connection appears while the screen is
        // open, no ads load until the activity is created again.
        if (ConnectivityReceiver.isConnected()) {
            noInterLayout.setVisibility(View.GONE);
            loadAds();
        } else {
            noInterLayout.setVisibility(View.VISIBLE);
        }

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this screen; queued requests are not cancelled, so their
                // callbacks can still run.
                finish();
            }
        });

        privacyText = (UnderlineTextView) findViewById(R.id.privacy);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLinkUtils.openPrivacyPolicy(activity);
            }
        });

    }

    /**
     * Runs at most once per onCreate, so each fetch starts with an empty adList.
     */
    private void loadAds() {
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
        // The stored flag means the report was already queued. On the very first call it is absent
        // and reads false, so true is stored and false is returned, which makes loadAds send the
        // report. Later calls return true and skip it.
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean isFirstRun = sharedPref.getBoolean(PREF_NAME, false);
        if (!isFirstRun) {
            // apply writes in the background; if the report then fails, its error listener sets
            // the flag back to false.
            sharedPref.edit().putBoolean(PREF_NAME, true).apply();
        }
        return isFirstRun;
    }

    private void fetchAds() {
        try {
            String url = baseUrl + AdsApiConstants.GET_AD_PHP;
            // Posts this app's package with ad type "4"; Volley asks getParams for the form fields
            // when it builds the body and encodes them to match the content type below.
            StringRequest sr = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Volley delivers this on the main thread, so parsing and the grid
                            // binding in showAds run there too.
                            parseAds(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error only a log line is written, so showAds never runs and the grid is
                    // left as the layout set it.
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AdsApiConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    params.put(AdsApiConstants.PARAM_AD_TYPE, AdsApiConstants.AD_TYPE_4);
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
            // getInt throws when "success" is missing or not numeric; the catch then leaves
            // successFlag unchanged.
            successFlag = mainObject.getInt("success");
            if (successFlag == 1) {
                JSONArray adArray = mainObject.getJSONArray("data");
                // If an entry lacks a field, getString throws and the loop stops. Ads added before
                // it stay in the list, and with successFlag already 1 they are still shown.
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
        // Runs after a good reply and after a JSON error alike; showAds decides from successFlag
        // and the list size.
        showAds();
    }


    private void showAds() {
        boolean canShowAds = false;
        // Example: success 1 with five ads shows the grid and text header and binds five tiles,
        // while success 0 or an empty data array leaves both untouched.
        if (successFlag == 1 && adList.size() > 0)
            canShowAds = true;
        else
            canShowAds = false;
        if (canShowAds && adsGridView != null) {
            adsGridView.setVisibility(View.VISIBLE);
            adsTextLayout.setVisibility(View.VISIBLE);
            // A new adapter is made on each call; it wraps adList itself, so the grid reads the
            // list's current contents.
            AdsGridAdapter adAdapter = new AdsGridAdapter(activity, R.layout.ads_griditem, adList);
            adsGridView.setAdapter(adAdapter);
            // Item Click Listener
            adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes adList, the same list the adapter draws from, so the tapped
                    // tile and the reported package match.
                    String clickedPackagename = adList.get(position).getPackageName();
                    // The click report is queued before the package is handed on, and the link
                    // does not wait for the reply.
                    sendClickCount(clickedPackagename);
                    AppLinkUtils.openAppLink(activity, clickedPackagename);
                }
            });
        }
    }

    private void sendDownloadCount() {
        try {
            // Reports an install for this package; the reply is only stored and never inspected.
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
                    // Not reported: clear the first-run flag so the next start sends it again
                    activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(PREF_NAME, false).apply();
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
            // Adding String request to request queue
            AppController.getInstance().addToRequestQueue(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendClickCount(String clickedPackagename) {
        clickedPackage = clickedPackagename;
        try {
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
                    // Reads the method argument captured by this anonymous class, so each request
                    // carries the package of its own tap even when taps come quickly.
                    params.put(AdsApiConstants.PARAM_CLICKED_PACKAGE, clickedPackagename);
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
}
