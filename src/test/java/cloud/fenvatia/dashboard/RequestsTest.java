/*
 * Tests the app's two backend requests and the permission flow that feeds them. It covers fetching
 * and storing KEYOFID, ignoring replies without a key, cancelling both requests when offline,
 * uploading the messaging token keyed by udid, and storing the udid once the phone-permission
 * rationale runs. Most tests send real requests to the backend and poll with waitFor until it
 * records them.
 */
package cloud.fenvatia.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cloud.fenvatia.dashboard.app.MainActivity;
import cloud.fenvatia.dashboard.app.SplashScreen;
import cloud.fenvatia.dashboard.request.KeyOfIdRequest;
import cloud.fenvatia.dashboard.request.TokenUpdateRequest;
import cloud.fenvatia.dashboard.util.ActivityUtils;
import cloud.fenvatia.dashboard.util.AppConfig;
import cloud.fenvatia.dashboard.util.DeviceIdsKt;
import cloud.fenvatia.dashboard.util.PreferenceUtilsKt;
import com.google.firebase.iid.FirebaseInstanceId;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class RequestsTest extends AppTest {
    @Test
    public void keyFetchStoresTheServersKey() throws Exception {
        new KeyOfIdRequest(app).sendKeyRequest();
        // The backend logs each key it issues, and the stored KEYOFID must equal the only one.
        waitFor(() -> backend.keys.size() == 1 && backend.keys.get(0).equals(pref("KEYOFID")));
    }

    @Test
    public void keyReplyWithoutKeyLeavesTheStoredKey() {
        PreferenceUtilsKt.setPreference(app, "KEYOFID", "0123456789abcdef");
        KeyOfIdRequest request = new KeyOfIdRequest(app);
        // Replies are fed straight to onResponse without going over the network. Both an empty
        // object and one with unrelated fields are ignored.
        request.onResponse("{}");
        request.onResponse("{\"monkey\": \"banana\"}");
        assertEquals("0123456789abcdef", pref("KEYOFID"));
    }

    @Test
    public void bothRequestsAreCancelledOffline() throws Exception {
        setOnline(false);
        new KeyOfIdRequest(app).sendKeyRequest();
        new TokenUpdateRequest(app, "offline-token").updateFirebaseKey();
        // Half a second and an idle give any request a chance to go out before the check that none
        // did.
        Thread.sleep(500);
        idle();
        // sent matches substrings of the logged requests, so the key request's path and the token
        // value each identify one request.
        assertFalse(sent("sent-key-to-app") || sent("offline-token"));
        assertNull(pref("KEYOFID"));
    }

    @Test
    public void dashboardUploadsTheMessagingTokenWithTheUdid() throws Exception {
        PreferenceUtilsKt.setPreference(app, UDID_KEY, "udid-7");
        main();
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor(() -> backend.tokens.containsKey("udid-7"));
        // The upload carries the instance token, the stored udid, and wi_fi 0 for the online
        // mobile network.
        assertEquals(Map.of("registration_id", token, "udid", "udid-7", "wi_fi", "0"), backend.tokens.get("udid-7"));
    }

    @Test
    public void permissionRationaleStoresTheUdidForTheStartUrlAndTokenUpload() throws Exception {
        // The IMEI becomes the udid when no Wi-Fi MAC is found, and the expected value below
        // mirrors that choice.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "356938035643809");
        // Showing the CALL_PHONE rationale leads to Dexter asking for CALL_PHONE, which is
        // recorded in asked when main() drains its screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        MainActivity main = main();
        String mac = DeviceIdsKt.getWifiMacAddress();
        String udid = mac != null ? mac : "356938035643809";
        assertEquals(udid, pref(UDID_KEY));
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        waitFor(() -> backend.tokens.containsKey(udid));
        // No KEYOFID is stored, so the same udid is encrypted under DEFAULT_KEY into the start
        // URL.
        assertEquals(udid, decrypt(DEFAULT_KEY, udIdOf(ActivityUtils.resolveStartUrl(new Intent(), main))));
    }

    @Test
    public void permissionsAllGrantedRunTheCallback() {
        // With every required permission already granted, no user answer is needed for the
        // callback to run.
        shadowOf(app).grantPermissions(AppConfig.INSTANCE.getRequiredPermissions());
        List<String> ran = new ArrayList<>();
        ActivityUtils.requestPermissions(Robolectric.buildActivity(SplashScreen.class).create().get(), () -> {
            ran.add("checked");
            return Unit.INSTANCE;
        });
        started();
        // The check follows started(), which opens any pending Dexter screen, so the callback has
        // had its chance to run exactly once.
        assertEquals(List.of("checked"), ran);
    }
}
