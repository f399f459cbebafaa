package cloud.fenvatia.dashboard.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

 /**
  * A single shared error callback for TokenUpdateRequest's PATCH; it prints the Volley error to
  * standard output without a newline and neither retries nor records the failure.
  */
 final class TokenUpdateErrorListener implements Response.ErrorListener {
  public static final TokenUpdateErrorListener INSTANCE = new TokenUpdateErrorListener();

   TokenUpdateErrorListener() {
  }

  @Override
  public final void onErrorResponse(VolleyError error) {
    System.out.print("RequestUpdateFireBaseKey response  error" + error);
  }
}
