// Stand-in for the Beta kit of Crashlytics, which is not served: a kit that does nothing.
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

public class Beta extends Kit<Void> {
}
