package me.belrora.yoc.app.model;

/**
 * First start-up step: the app's folders (log files go there) and the JAQ security SDK, which the
 * encrypted preferences read by every later step need.
 */
public final class StartupIniter implements Init {

    @Override
    public void init(Application context) {
        new FileUtilsIniter().init(context);
        new JAQIniter().init(context);
    }
}
