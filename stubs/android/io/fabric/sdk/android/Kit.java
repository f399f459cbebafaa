// Stand-in for Fabric's Kit, which is not served: what a kit names and runs.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
    public abstract String getIdentifier();

    public abstract String getVersion();

    protected abstract Result doInBackground();
}
