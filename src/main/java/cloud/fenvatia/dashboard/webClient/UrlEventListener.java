/*
 * Receives copy, invite and tel links; copy links arrive with "copy:" removed.
 */
package cloud.fenvatia.dashboard.webClient;

public interface UrlEventListener {

    void onUrlEvent(UrlEvent urlEvent, String url);
}
