package me.belrora.yoc.app.model;

/**
 * To add the context object of {@link Application}, so its descendants could get reference of
 * the singleton instance in this process.
 */
public class ApplicationContextual {

    /**
     * Set once in the constructor and never reassigned.
     */
    private Application application;

    public ApplicationContextual(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
