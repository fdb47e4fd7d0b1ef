/*
 * Shows a promotion page bundled in the app's assets inside a WebView and reports the user's
 * answer. newInstance stores the promotion id, variant id and settings JSON as arguments.
 * onActivityCreated reads them back, configures the WebView, registers a JavaScript bridge named
 * promotionHelper and loads the promotion's index.html. Once the page finishes loading, a run(...)
 * call built from the arguments is evaluated in it. A result from the bridge is saved through
 * AccountService, tracked as a yes or no event and ends the host activity; a load error is tracked
 * as an error and also ends it.
 */
package me.belrora.yoc.app.ui;

import org.jetbrains.annotations.NotNull;

public final class PromotionFragment extends BaseFragment {
    public static final me.belrora.yoc.app.ui.PromotionFragment.Companion Companion = new me.belrora.yoc.app.ui.PromotionFragment.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
    /**
     * Property references, index 0 for _progressBar and index 1 for _webView, which the matching
     * getters hand to their delegates' getValue.
     */
    private static final kotlin.reflect.KProperty[] $$delegatedProperties = new kotlin.reflect.KProperty[] {kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(me.belrora.yoc.app.ui.PromotionFragment.class), "_progressBar", "get_progressBar()Landroid/widget/ProgressBar;")), kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(me.belrora.yoc.app.ui.PromotionFragment.class), "_webView", "get_webView()Landroid/webkit/WebView;"))};
    @NotNull()
    private final kotlin.properties.ReadOnlyProperty _progressBar$delegate = me.belrora.yoc.support.view.ViewBinder.bindView(this, me.belrora.yoc.R.id.progressBar);
    @NotNull()
    private final kotlin.properties.ReadOnlyProperty _webView$delegate = me.belrora.yoc.support.view.ViewBinder.bindView(this, me.belrora.yoc.R.id.webView);
    
    /**
     * Back moves one step back in the WebView history when there is one. Any other key, or back
     * with no history, finishes the host activity. True is returned in every case.
     */
    public final boolean onKeyDown(int keyCode, @org.jetbrains.annotations.Nullable()
    android.view.KeyEvent event) {
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && this.get_webView().canGoBack()) {
            this.get_webView().goBack();
        } else {
            this.getActivity().finish();
        }
        return true;
    }
    
    @Override()
    @org.jetbrains.annotations.Nullable()
    public android.view.View onCreateView(@org.jetbrains.annotations.Nullable()
    android.view.LayoutInflater inflater, @org.jetbrains.annotations.Nullable()
    android.view.ViewGroup container, @org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        // A null inflater throws a NullPointerException here rather than inside inflate.
        if (inflater == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
        }
        // The view is inflated with attachToRoot false; the container only supplies layout
        // parameters, and the fragment framework adds the view itself.
        return inflater.inflate(me.belrora.yoc.R.layout.fragment_web_view, container, false);
    }
    
    @Override()
    public void onActivityCreated(@org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final java.lang.String promotionId = this.getArguments().getString(me.belrora.yoc.app.ui.PromotionActivity.Companion.getEXTRA_PROMOTION_ID());
        final java.lang.String variantId = this.getArguments().getString(me.belrora.yoc.app.ui.PromotionActivity.Companion.getEXTRA_VARIANT_ID());
        // With promotion id p1, variant v2 and settings {"x":1}, the script is run('p1', 'v2',
        // {"x":1}). The settings string is inserted without quotes, so it is read as a JavaScript
        // expression.
        final java.lang.String script = ((((("run(\'" + promotionId) + "\', \'") + variantId) + "\', ") + this.getArguments().getString(me.belrora.yoc.app.ui.PromotionActivity.Companion.getEXTRA_SETTINGS_JSON_STRING())) + ")";
        // JavaScript must be on for the page and for the bridge. Wide viewport and overview mode
        // make the page fit the screen width.
        this.get_webView().getSettings().setJavaScriptEnabled(true);
        this.get_webView().getSettings().setUseWideViewPort(true);
        this.get_webView().getSettings().setLoadWithOverviewMode(true);
        // Page scripts see the bridge as the global object promotionHelper; the listener given to
        // PromotionJsInterface handles each reported result.
        this.get_webView().addJavascriptInterface(new me.belrora.yoc.support.util.PromotionJsInterface((me.belrora.yoc.support.util.PromotionResultListener)(new me.belrora.yoc.support.util.PromotionResultListener() {
            @java.lang.Override()
            public void onResult(@org.jetbrains.annotations.NotNull()
            java.lang.String promotionId, @org.jetbrains.annotations.NotNull()
            java.lang.String variantId, @org.jetbrains.annotations.NotNull()
            java.lang.String result) {
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(promotionId, "promotionId");
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(variantId, "variantId");
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(result, "result");
                // The backend keeps the answer, so the promotion is not offered again.
                me.belrora.yoc.account.model.AccountService.getInstance().savePromotionResultO(promotionId, variantId, result).subscribe(new me.belrora.yoc.support.util.rx.EmptySubscriber());
                // Only the exact string "1" counts as yes; any other result, including an empty
                // one, is tracked as no.
                if (kotlin.jvm.internal.Intrinsics.areEqual(result, "1")) {
                    me.belrora.yoc.support.analytics.AnalyticsEvents.promotion1Yes.track((java.util.Map)kotlin.collections.MapsKt.mapOf(new kotlin.Pair<String, String>(me.belrora.yoc.support.analytics.AnalyticsEvents.InviteKeys.variantId.toString(), variantId)));
                } else {
                    me.belrora.yoc.support.analytics.AnalyticsEvents.promotion1No.track((java.util.Map)kotlin.collections.MapsKt.mapOf(new kotlin.Pair<String, String>(me.belrora.yoc.support.analytics.AnalyticsEvents.InviteKeys.variantId.toString(), variantId)));
                }
                // Every reported result ends the promotion by finishing the host activity after
                // the save has been started and the event tracked.
                me.belrora.yoc.app.ui.PromotionFragment.this.getActivity().finish();
            }
        })), "promotionHelper");
        // Turns on the host window's progress indicator; the fragment's own progress bar is driven
        // separately below.
        this.getActivity().setProgressBarVisibility(true);
        this.get_webView().setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override()
            public void onProgressChanged(@org.jetbrains.annotations.Nullable()
            android.webkit.WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is copied straight into the bar, so the bar's
                // maximum is expected to be 100.
                PromotionFragment.this.get_progressBar().setProgress(newProgress);
            }
        });
        this.get_webView().setWebViewClient(new android.webkit.WebViewClient() {
            @Override()
            public void onPageFinished(@org.jetbrains.annotations.Nullable()
            android.webkit.WebView view, @org.jetbrains.annotations.Nullable()
            java.lang.String url) {
                me.belrora.yoc.app.ui.PromotionFragment.this.get_progressBar().setVisibility(android.view.View.GONE);
                // Evaluating only after the page has finished loading means run(...) is called
                // against the loaded promotion page. The null callback discards the returned
                // value.
                PromotionFragment.this.get_webView().evaluateJavascript(script, ((android.webkit.ValueCallback)null));
            }
            
            @Override()
            public void onReceivedError(@org.jetbrains.annotations.Nullable()
            android.webkit.WebView view, int errorCode, @org.jetbrains.annotations.Nullable()
            java.lang.String description, @org.jetbrains.annotations.Nullable()
            java.lang.String failingUrl) {
                // A load error ends the promotion without saving any result; only an error event
                // with the variant id is tracked.
                me.belrora.yoc.support.analytics.AnalyticsEvents.promotion1Error.track((java.util.Map)kotlin.collections.MapsKt.mapOf(new kotlin.Pair<String, String>(me.belrora.yoc.support.analytics.AnalyticsEvents.InviteKeys.variantId.toString(), variantId)));
                PromotionFragment.this.getActivity().finish();
            }
        });
        // Both clients are installed before loading starts, so no callback from this load is
        // missed.
        this.get_webView().loadUrl(this.buildIndexPagePath(promotionId));
    }
    
    private java.lang.String buildIndexPagePath(java.lang.String promotionId) {
        // For promotion id abc, this gives promotions/abc/index.html under the app's asset folder.
        return ("file:///android_asset/promotions/" + promotionId) + "/index.html";
    }
    
    @Override()
    public void onDestroyView() {
        // The WebView is torn down together with the fragment's view, and nothing may use it after
        // destroy.
        super.onDestroyView();
        this.get_webView().removeAllViews();
        this.get_webView().destroy();
    }
    
    @NotNull()
    public final android.widget.ProgressBar get_progressBar() {
        return (android.widget.ProgressBar)this._progressBar$delegate.getValue(this, $$delegatedProperties[0]);
    }
    
    @NotNull()
    public final android.webkit.WebView get_webView() {
        return (android.webkit.WebView)this._webView$delegate.getValue(this, $$delegatedProperties[1]);
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        /**
         * This public constructor takes a marker and only delegates to the private one; the static
         * Companion field is created through it.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
        
        /**
         * Null arguments throw before anything is built. The three strings are stored under
         * PromotionActivity's extra keys, which onActivityCreated reads back with getString.
         */
        @org.jetbrains.annotations.NotNull()
        public static me.belrora.yoc.app.ui.PromotionFragment newInstance(@org.jetbrains.annotations.NotNull()
        java.lang.String promotionId, @org.jetbrains.annotations.NotNull()
        java.lang.String variantId, @org.jetbrains.annotations.NotNull()
        java.lang.String settingsJsonString) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(promotionId, "promotionId");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(variantId, "variantId");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(settingsJsonString, "settingsJsonString");
            me.belrora.yoc.app.ui.PromotionFragment fragment = new me.belrora.yoc.app.ui.PromotionFragment();
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putSerializable(me.belrora.yoc.app.ui.PromotionActivity.Companion.getEXTRA_PROMOTION_ID(), (java.io.Serializable)promotionId);
            bundle.putSerializable(me.belrora.yoc.app.ui.PromotionActivity.Companion.getEXTRA_VARIANT_ID(), (java.io.Serializable)variantId);
            bundle.putSerializable(me.belrora.yoc.app.ui.PromotionActivity.Companion.getEXTRA_SETTINGS_JSON_STRING(), (java.io.Serializable)settingsJsonString);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
