// Stand-in for Fabric's io.fabric.sdk.android.Kit (the Fabric repository is retired; not served by
// any registry): a feature module that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    private Context context;

    public abstract String getIdentifier();

    public abstract String getVersion();

    /** Called once by Fabric.with with the application context. */
    protected void onInitialize(Context context) {
    }

    public final Context getContext() {
        return context;
    }

    final void initialize(Context context) {
        this.context = context;
        onInitialize(context);
    }
}
