/*
 * The kinds of link that DashboardWebViewClient hands to UrlEventListener instead of loading.
 */
package cloud.fenvatia.dashboard.webClient;

public enum UrlEvent { Copy, Invite, Tel, Else }
