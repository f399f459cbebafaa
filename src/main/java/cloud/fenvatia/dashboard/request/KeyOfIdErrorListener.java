package cloud.fenvatia.dashboard.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A single shared, stateless error callback for KeyOfIdRequest; it prints the Volley error to
 * standard output without a newline and stores nothing.
 */
final class KeyOfIdErrorListener implements Response.ErrorListener {
  public static final KeyOfIdErrorListener INSTANCE = new KeyOfIdErrorListener();

  KeyOfIdErrorListener() {
  }

  @Override
  public final void onErrorResponse(VolleyError error) {
    System.out.print("RequestUpdateKeyOfID response  error" + error);
  }
}
