/*
 * Both web clients call this, switching loading on when a page starts and off when it finishes.
 */
package cloud.fenvatia.dashboard.webClient;

public interface SwipeRefreshCallBack {

    void setLoading(boolean loading);
}
