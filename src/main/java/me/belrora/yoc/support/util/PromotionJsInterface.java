package me.belrora.yoc.support.util;

import android.webkit.JavascriptInterface;

/**
 * The object a promotion page reaches as promotionHelper; the page calls
 * promotionHelper.onResult(promotionId, variantId, result) once the user has answered.
 */
public class PromotionJsInterface {
    private final PromotionResultListener listener;

    public PromotionJsInterface(PromotionResultListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onResult(String promotionId, String variantId, String result) {
        listener.onResult(promotionId, variantId, result);
    }
}
