package com.crashlytics.android;

import com.crashlytics.android.e.l;

import f.a.a.a.i;
import f.a.a.a.j;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class a_2 extends i<Void> implements j {
    public final Collection<? extends i> h;

    public a_2() {
        this(new com.crashlytics.android.c.b_2(), new com.crashlytics.android.d.a_2(), new l());
    }

    a_2(com.crashlytics.android.c.b_2 firstKit, com.crashlytics.android.d.a_2 secondKit, l thirdKit) {
        this.h = Collections.unmodifiableCollection(Arrays.asList(new i[]{firstKit, secondKit, thirdKit}));
    }

    @Override
    public String k() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String m() {
        return "2.10.1" + ".34";
    }

    @Override
    protected Void f() {
        return null;
    }

    @Override
    public Collection<? extends i> b() {
        return this.h;
    }
}
