package me.belrora.yoc.app.model;

import android.content.Context;

/**
 * An {@link ApplicationContextual} that hands out the application as its context.
 */
public class AppContextual extends ApplicationContextual {

    public AppContextual(Application application) {
        super(application);
    }

    public Context getContext() {
        return getApplication();
    }
}
