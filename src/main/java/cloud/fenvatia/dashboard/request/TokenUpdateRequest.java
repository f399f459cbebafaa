/*
 * Sends a PATCH to the update endpoint carrying the refreshed token, the stored udid and the
 * numeric connection type, and prints whatever reply comes back. updateFirebaseKey supplies the
 * parameters through an overridden getParams, which Volley calls when it encodes the body. As a
 * result, buildParams reads the preference and the connection type at send time rather than when
 * the object is built. Queueing goes through the AppClass singleton only when a connection type is
 * available.
 */
package cloud.fenvatia.dashboard.request;

import android.content.Context;

import app.network.NetworkUtils;
import cloud.fenvatia.dashboard.AppClass;
import cloud.fenvatia.dashboard.util.PreferenceUtilsKt;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a refreshed Firebase registration token to the server,
 * together with the stored udid and the current connection type.
 */

public final class TokenUpdateRequest implements Response.Listener<String> {


  private final Context appContext;
  private final String refreshedToken;


  public TokenUpdateRequest(Context context, String refreshedToken) {
    this.appContext = context;
    this.refreshedToken = refreshedToken;
  }

  private Map<String, String> buildParams(String token) {
    Map<String, String> params = new HashMap<>();
    String registrationId;

    // A null token fails here with NullPointerException, during body encoding rather than in the
    // constructor.
    if (token != null) {
      registrationId = token;
    } else {
      throw new NullPointerException();
    }

    params.put("registration_id", registrationId);
    // An unset udid is sent as "NA".
    String udid = PreferenceUtilsKt.getPreference(this.appContext, "https://api.service.example/prod/update-udid", "NA");
    params.put("udid", udid);
    // The type is sent as a decimal string; -1 would read "-1", but the request is only queued
    // when the type is not -1.
    params.put("wi_fi", String.valueOf(NetworkUtils.INSTANCE.getConnectionType(this.appContext)));
    return params;
  }



  @Override
  public void onResponse(String response) {
    System.out.print("RequestUpdateFireBaseKey response " + response);
  }


  public void updateFirebaseKey() {
    StringRequest request = new StringRequest(Request.Method.PATCH, "https://api.service.example/prod/update-udid", this, TokenUpdateErrorListener.INSTANCE) {
      @Override
      protected Map<String, String> getParams() {
        return buildParams(refreshedToken);
      }
    };
    // -1 means there is no connection
    if (NetworkUtils.INSTANCE.getConnectionType(this.appContext) != -1) {
      AppClass app = AppClass.Companion.getInstance();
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
