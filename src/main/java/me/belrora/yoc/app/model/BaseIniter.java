package me.belrora.yoc.app.model;

/**
 * The database of the account signed in at start-up.
 */
public final class BaseIniter implements Init {

    @Override
    public void init(Application context) {
        new DatabaseManagerIniter().init(context);
    }
}
