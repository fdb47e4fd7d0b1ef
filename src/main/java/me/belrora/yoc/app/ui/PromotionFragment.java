package me.belrora.yoc.app.ui;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 1, d1 = {"\u0000X\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0000\n\u0002\u0010\b\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u0000 \"2\u00020\u0001:\u0001\"B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u000fH\u0002J\u0012\u0010\u0011\u001a\u00020\u00122\b\u0010\u0013\u001a\u0004\u0018\u00010\u0014H\u0016J(\u0010\u0015\u001a\u0004\u0018\u00010\u00162\b\u0010\u0017\u001a\u0004\u0018\u00010\u00182\b\u0010\u0019\u001a\u0004\u0018\u00010\u001a2\b\u0010\u0013\u001a\u0004\u0018\u00010\u0014H\u0016J\b\u0010\u001b\u001a\u00020\u0012H\u0016J\u0018\u0010\u001c\u001a\u00020\u001d2\u0006\u0010\u001e\u001a\u00020\u001f2\b\u0010 \u001a\u0004\u0018\u00010!R\u0017\u0010\u0003\u001a\u00020\u00048F\u00a2\u0006\f\n\u0004\b\u0007\u0010\b\u001a\u0004\b\u0005\u0010\u0006R\u0017\u0010\t\u001a\u00020\n8F\u00a2\u0006\f\n\u0004\b\r\u0010\b\u001a\u0004\b\u000b\u0010\f\u00a8\u0006#"}, d2 = {"Lme/belrora/yoc/app/ui/PromotionFragment;", "Lme/belrora/yoc/app/ui/Fragment;", "()V", "_progressBar", "Landroid/widget/ProgressBar;", "get_progressBar", "()Landroid/widget/ProgressBar;", "_progressBar$delegate", "Lkotlin/properties/ReadOnlyProperty;", "_webView", "Landroid/webkit/WebView;", "get_webView", "()Landroid/webkit/WebView;", "_webView$delegate", "_getIndexPagePath", "", "promotionId", "onActivityCreated", "", "savedInstanceState", "Landroid/os/Bundle;", "onCreateView", "Landroid/view/View;", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "onDestroyView", "onKeyDown", "", "keyCode", "", "event", "Landroid/view/KeyEvent;", "Companion", "app-compileProdEncryptedReleaseKotlin"})
public final class PromotionFragment extends BaseFragment {
    public static final me.belrora.yoc.app.ui.PromotionFragment.Companion Companion = new me.belrora.yoc.app.ui.PromotionFragment.Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
    private static final kotlin.reflect.KProperty[] $$delegatedProperties = new kotlin.reflect.KProperty[] {kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(me.belrora.yoc.app.ui.PromotionFragment.class), "_progressBar", "get_progressBar()Landroid/widget/ProgressBar;")), kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(me.belrora.yoc.app.ui.PromotionFragment.class), "_webView", "get_webView()Landroid/webkit/WebView;"))};
    @NotNull()
    private final kotlin.properties.ReadOnlyProperty _progressBar$delegate = me.belrora.yoc.support.view.ViewBinder.bindView(this, me.belrora.yoc.R.id.progressBar);
    @NotNull()
    private final kotlin.properties.ReadOnlyProperty _webView$delegate = me.belrora.yoc.support.view.ViewBinder.bindView(this, me.belrora.yoc.R.id.webView);
    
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
        if (inflater == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
        }
        return inflater.inflate(me.belrora.yoc.R.layout.fragment_web_view, container, false);
    }
    
    @Override()
    public void onActivityCreated(@org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final java.lang.String promotionId = this.getArguments().getString(me.belrora.yoc.app.ui.PromotionActivity.Companion.getPromotionIdKey());
        final java.lang.String variantId = this.getArguments().getString(me.belrora.yoc.app.ui.PromotionActivity.Companion.getVariantIdKey());
        final java.lang.String script = ((((("run(\'" + promotionId) + "\', \'") + variantId) + "\', ") + this.getArguments().getString(me.belrora.yoc.app.ui.PromotionActivity.Companion.getSettingsKey())) + ")";
        this.get_webView().getSettings().setJavaScriptEnabled(true);
        this.get_webView().getSettings().setUseWideViewPort(true);
        this.get_webView().getSettings().setLoadWithOverviewMode(true);
        this.get_webView().addJavascriptInterface(new me.belrora.yoc.support.util.PromotionJsInterface((me.belrora.yoc.support.util.PromotionResultListener)(new me.belrora.yoc.support.util.PromotionResultListener() {
            @java.lang.Override()
            public void onResult(@org.jetbrains.annotations.NotNull()
            java.lang.String promotionId, @org.jetbrains.annotations.NotNull()
            java.lang.String variantId, @org.jetbrains.annotations.NotNull()
            java.lang.String result) {
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(promotionId, "promotionId");
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(variantId, "variantId");
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(result, "result");
                if (kotlin.jvm.internal.Intrinsics.areEqual(result, "1")) {
                    me.belrora.yoc.support.analytics.AnalyticsEvents.promotion1Yes.track((java.util.Map)kotlin.collections.MapsKt.mapOf(new kotlin.Pair<String, String>(me.belrora.yoc.support.analytics.AnalyticsEvents.InviteKeys.variantId.toString(), variantId)));
                } else {
                    me.belrora.yoc.support.analytics.AnalyticsEvents.promotion1No.track((java.util.Map)kotlin.collections.MapsKt.mapOf(new kotlin.Pair<String, String>(me.belrora.yoc.support.analytics.AnalyticsEvents.InviteKeys.variantId.toString(), variantId)));
                }
                me.belrora.yoc.app.ui.PromotionFragment.this.getActivity().finish();
            }
        })), "promotionHelper");
        this.getActivity().setProgressBarVisibility(true);
        this.get_webView().setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override()
            public void onProgressChanged(@org.jetbrains.annotations.Nullable()
            android.webkit.WebView view, int newProgress) {
                PromotionFragment.this.get_progressBar().setProgress(newProgress);
            }
        });
        this.get_webView().setWebViewClient(new android.webkit.WebViewClient() {
            @Override()
            public void onPageFinished(@org.jetbrains.annotations.Nullable()
            android.webkit.WebView view, @org.jetbrains.annotations.Nullable()
            java.lang.String url) {
                me.belrora.yoc.app.ui.PromotionFragment.this.get_progressBar().setVisibility(android.view.View.GONE);
                PromotionFragment.this.get_webView().evaluateJavascript(script, ((android.webkit.ValueCallback)null));
            }
            
            @Override()
            public void onReceivedError(@org.jetbrains.annotations.Nullable()
            android.webkit.WebView view, int errorCode, @org.jetbrains.annotations.Nullable()
            java.lang.String description, @org.jetbrains.annotations.Nullable()
            java.lang.String failingUrl) {
                me.belrora.yoc.support.analytics.AnalyticsEvents.promotion1Error.track((java.util.Map)kotlin.collections.MapsKt.mapOf(new kotlin.Pair<String, String>(me.belrora.yoc.support.analytics.AnalyticsEvents.InviteKeys.variantId.toString(), variantId)));
                PromotionFragment.this.getActivity().finish();
            }
        });
        this.get_webView().loadUrl(this.buildIndexPagePath(promotionId));
    }
    
    private java.lang.String buildIndexPagePath(java.lang.String promotionId) {
        return ("file:///android_asset/promotions/" + promotionId) + "/index.html";
    }
    
    @Override()
    public void onDestroyView() {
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
    
    @kotlin.Metadata(mv = {1, 1, 1}, bv = {1, 0, 0}, k = 1, d1 = {"\u0000\u001a\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n\u0002\b\u0003\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u001e\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\u00062\u0006\u0010\b\u001a\u00020\u0006\u00a8\u0006\t"}, d2 = {"Lme/belrora/yoc/app/ui/PromotionFragment$Companion;", "", "()V", "newInstance", "Lme/belrora/yoc/app/ui/PromotionFragment;", "promotionId", "", "variantId", "settingsJsonString", "app-compileProdEncryptedReleaseKotlin"})
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
        
        @org.jetbrains.annotations.NotNull()
        public final me.belrora.yoc.app.ui.PromotionFragment newInstance(@org.jetbrains.annotations.NotNull()
        java.lang.String promotionId, @org.jetbrains.annotations.NotNull()
        java.lang.String variantId, @org.jetbrains.annotations.NotNull()
        java.lang.String settingsJsonString) {
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(promotionId, "promotionId");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(variantId, "variantId");
            kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(settingsJsonString, "settingsJsonString");
            me.belrora.yoc.app.ui.PromotionFragment fragment = new me.belrora.yoc.app.ui.PromotionFragment();
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putSerializable(me.belrora.yoc.app.ui.PromotionActivity.Companion.getPromotionIdKey(), (java.io.Serializable)promotionId);
            bundle.putSerializable(me.belrora.yoc.app.ui.PromotionActivity.Companion.getVariantIdKey(), (java.io.Serializable)variantId);
            bundle.putSerializable(me.belrora.yoc.app.ui.PromotionActivity.Companion.getSettingsKey(), (java.io.Serializable)settingsJsonString);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
