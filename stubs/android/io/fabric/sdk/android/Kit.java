// Stand-in for Fabric's Kit, which is not served: what a kit names and runs. A kit that says
// nothing else is named by its class and does nothing.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
    public String getIdentifier() {
        return getClass().getName();
    }

    public String getVersion() {
        // Fixed here; each real kit supplies its own.
        return "0";
    }

    protected Result doInBackground() {
        return null;
    }
}
