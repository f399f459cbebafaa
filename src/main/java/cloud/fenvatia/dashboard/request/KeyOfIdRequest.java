/*
 * Posts to the key endpoint and saves the "key" field of the JSON reply under KEYOFID in the
 * default shared preferences. The class is its own Volley success listener: sendKeyRequest builds
 * the request and queues it through the AppClass singleton when a connection type is available.
 * Replies then come back through onResponse, and failures go to KeyOfIdErrorListener.
 */
package cloud.fenvatia.dashboard.request;

import android.content.Context;

import app.network.NetworkUtils;
import cloud.fenvatia.dashboard.AppClass;
import cloud.fenvatia.dashboard.util.PreferenceUtilsKt;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a key from the server and stores it under KEYOFID;
 * the key is later used to encrypt the device identifier.
 */

public final class KeyOfIdRequest implements Response.Listener<String> {

  private final Context context;

  public KeyOfIdRequest(Context context) {
    this.context = context;
  }



  @Override
  public void onResponse(String response) {
    System.out.print("RequestUpdateKeyOfID response received");
    // The substring test is only a cheap filter. A reply that mentions key but has no "key"
    // member, or is not a JSON object, raises JSONException, which is printed and leaves the
    // stored value as it was.
    if (response.contains("key")) {
      try {
        JSONObject json = new JSONObject(response);
        PreferenceUtilsKt.setPreference(this.context, "KEYOFID", json.getString("key"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public void sendKeyRequest() {
    StringRequest request = new StringRequest(Request.Method.POST, "https://keys.service.example/user/sent-key-to-app", this, KeyOfIdErrorListener.INSTANCE) {};
    // -1 means there is no connection
    if (NetworkUtils.INSTANCE.getConnectionType(this.context) != -1) {
      AppClass app = AppClass.Companion.getInstance();
      // When no AppClass instance exists, the request is neither queued nor cancelled.
      if (app != null) {
        app.addToRequestQueue(request);
      }
    } else {
      AppClass app = AppClass.Companion.getInstance();
      if (app != null) {
        app.cancelAll(request);
      }
    }
  }

}
