// Stand-in for Fabric's KitGroup, which is not served: a kit made of other kits.
package io.fabric.sdk.android;

import java.util.Collection;

public interface KitGroup {
    Collection<? extends Kit> getKits();
}
