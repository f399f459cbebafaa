/*
 * Groups the Answers, Beta and CrashlyticsCore kits into one Fabric kit. The no-argument
 * constructor builds all three, the package-private one takes them ready made, and getKits hands
 * them over in that fixed order.
 */
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;
import io.fabric.sdk.android.KitGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class Crashlytics extends Kit<Void> implements KitGroup {
    public final Collection<? extends Kit> kits;

    public Crashlytics() {
        this(new Answers(), new Beta(), new CrashlyticsCore());
    }

    Crashlytics(Answers firstKit, Beta secondKit, CrashlyticsCore thirdKit) {
        // The unmodifiable wrapper makes add or remove on kits throw
        // UnsupportedOperationException, so the group's three members cannot change after
        // construction.
        this.kits = Collections.unmodifiableCollection(Arrays.asList(new Kit[]{firstKit, secondKit, thirdKit}));
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String getVersion() {
        return "2.10.1.34";
    }

    @Override
    protected Void doInBackground() {
        // The group does no background work of its own, and its result is always null.
        return null;
    }

    @Override
    public Collection<? extends Kit> getKits() {
        return this.kits;
    }
}
