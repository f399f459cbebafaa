/*
 * Brings up the backend once per JVM and routes java.net.URL connections through OkHttp. up is
 * synchronized and lazy, so every caller gets the same Backend.
 */
package cloud.fenvatia.dashboard;

import java.io.File;
import java.net.URL;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * The host's part of a run: the backend stand-in up (its key store is the trust store the run names)
 * and URL connections through OkHttp, Android's own HTTP stack, which sends PATCH.
 */
final class Host {
    private static Backend backend;

    static synchronized Backend up() throws Exception {
        if (backend == null) {
            // The run must set javax.net.ssl.trustStore. Without it, new File receives null and
            // throws.
            backend = new Backend(new File(System.getProperty("javax.net.ssl.trustStore")),
                    System.getProperty("javax.net.ssl.trustStorePassword"));
            // URL.setURLStreamHandlerFactory may be set only once per JVM, and a second call
            // throws an Error; the null check keeps this to one call.
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        }
        return backend;
    }
}
