package me.belrora.yoc.support.util;

/**
 * Whether a promotion is on for the account, which variant it shows, and its settings as JSON.
 */
public class PromotionState {
    private final boolean enabled;
    private final String variantId;
    private final String settingsJsonString;

    public PromotionState(boolean enabled, String variantId, String settingsJsonString) {
        this.enabled = enabled;
        this.variantId = variantId;
        this.settingsJsonString = settingsJsonString;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getVariantId() {
        return variantId;
    }

    public String getSettingsJsonString() {
        return settingsJsonString;
    }
}
