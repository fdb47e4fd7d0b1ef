// Stand-in for Fabric's io.fabric.sdk.android.Fabric (the Fabric repository is retired; not served
// by any registry): starts the given kits once and keeps them for getKit.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /** Starts the kits on the first call; later calls return the running instance unchanged. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            List<Kit> list = new ArrayList<>();
            if (kits != null) {
                for (Kit kit : kits) {
                    if (kit != null) {
                        kit.initialize(app);
                        list.add(kit);
                    }
                }
            }
            singleton = new Fabric(app, Collections.unmodifiableList(list));
        }
        return singleton;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public Context getContext() {
        return context;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
