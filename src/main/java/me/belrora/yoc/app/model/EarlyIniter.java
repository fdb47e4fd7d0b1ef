package me.belrora.yoc.app.model;

/**
 * The Facebook SDK, which Application.onCreate activates app events on.
 */
public final class EarlyIniter implements Init {

    @Override
    public void init(Application context) {
        new FaceBookSDKIniter().init(context);
    }
}
