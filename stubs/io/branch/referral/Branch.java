// Stand-in for the Branch SDK, whose key and servers can't be had here: a session's referring
// params are the opening link's query parameters, and the first session's are kept per install.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static final String FIRST_PARAMS = "firstReferringParams";
    private static final Branch INSTANCE = new Branch();
    private SharedPreferences preferences;

    public static Branch getInstance() {
        return INSTANCE;
    }

    public void initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        preferences = activity.getSharedPreferences("branch_referral", Context.MODE_PRIVATE);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (data != null && !data.isHierarchical()) {
                callback.onInitFinished(null, new BranchError("Can't read the link " + data));
                return;
            }
            Map<String, String> query = new HashMap<>();
            if (data != null && data.getEncodedQuery() != null) {
                // Uri.getQueryParameter would encode a name such as $deeplink_path before matching it
                for (String pair : data.getEncodedQuery().split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(Uri.decode(nameValue[0]), nameValue.length > 1 ? Uri.decode(nameValue[1]) : "");
                }
            }
            // A link with no query gives empty params here, whereas the SDK's params always carry
            // its own keys, such as +clicked_branch_link.
            JSONObject params = new JSONObject(query);
            if (!preferences.contains(FIRST_PARAMS)) {
                preferences.edit().putString(FIRST_PARAMS, params.toString()).apply();
            }
            callback.onInitFinished(params, null);
        });
    }

    public JSONObject getFirstReferringParams() {
        try {
            return new JSONObject(preferences.getString(FIRST_PARAMS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
