package me.belrora.yoc.app.model;

/**
 * Chat, which takes its DAO session from the database opened by BaseIniter.
 */
public final class LateIniter implements Init {

    @Override
    public void init(Application context) {
        new ChatServiceIniter().init(context);
    }
}
