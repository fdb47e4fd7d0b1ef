package me.belrora.yoc.support.util;

/**
 * Receives the answer a promotion page gives; result "1" is yes, anything else no.
 */
public interface PromotionResultListener {

    void onResult(String promotionId, String variantId, String result);
}
