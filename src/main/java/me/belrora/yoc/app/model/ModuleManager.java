package me.belrora.yoc.app.model;

public class ModuleManager extends ApplicationContextual {

    public ModuleManager(Application application) {
        super(application);
        // This override runs inside the constructor, before any subclass fields are initialised.
        if (isEventBusEnabled()) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
    }

    /**
     * Subclasses return true to be registered on the event bus.
     */
    protected boolean isEventBusEnabled() {
        return false;
    }
}
