// Stand-in for the Answers kit of Crashlytics, which is not served: a kit that does nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Void> {
}
