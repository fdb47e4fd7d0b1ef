package me.belrora.yoc.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import java.io.Serializable;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.LoginInfo;
import me.belrora.yoc.account.model.OAuthenticator;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.OAuthFactory;

@kotlin.Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0L\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u000e\n\u0002\b\t\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\0 '2\u00020\u0001:\u0001'B\u0005\u00a2\u0006\u0002\u0010\u0002J\n\u0010\u001b\u001a\u0004\u0018\u00010\nH\u0014J\u0012\u0010\u001c\u001a\u00020\u001d2\b\u0010\u001e\u001a\u0004\u0018\u00010\u001fH\u0016J(\u0010 \u001a\u0004\u0018\u00010!2\b\u0010\"\u001a\u0004\u0018\u00010#2\b\u0010$\u001a\u0004\u0018\u00010%2\b\u0010\u001e\u001a\u0004\u0018\u00010\u001fH\u0016J\b\u0010&\u001a\u00020\u001dH\u0016R\u001c\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\bR\u001f\u0010\t\u001a\n \u000b*\u0004\u0018\u00010\n0\n8F\u00a2\u0006\f\n\u0004\b\u000e\u0010\u000f\u001a\u0004\b\f\u0010\rR\u001f\u0010\u0010\u001a\n \u000b*\u0004\u0018\u00010\n0\n8F\u00a2\u0006\f\n\u0004\b\u0012\u0010\u000f\u001a\u0004\b\u0011\u0010\rR\u0017\u0010\u0013\u001a\u00020\u00148F\u00a2\u0006\f\n\u0004\b\u0017\u0010\u0018\u001a\u0004\b\u0015\u0010\u0016R\u000e\u0010\u0019\u001a\u00020\u001aX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006(", d2 = {"Lme/belrora/yoc/account/ui/OAuthLoginFragment;", "Lme/belrora/yoc/app/ui/Fragment;", "()V", "_authenticator", "Lme/belrora/yoc/account/model/OAuthenticator;", "get_authenticator", "()Lme/belrora/yoc/account/model/OAuthenticator;", "set_authenticator", "(Lme/belrora/yoc/account/model/OAuthenticator;)V", "_email", "", "kotlin.jvm.PlatformType", "get_email", "()Ljava/lang/String;", "_email$delegate", "Lkotlin/Lazy;", "_oauthUrl", "get_oauthUrl", "_oauthUrl$delegate", "_webView", "Landroid/webkit/WebView;", "get_webView", "()Landroid/webkit/WebView;", "_webView$delegate", "Lkotlin/properties/ReadOnlyProperty;", "isLoaded", "", "getTitle", "onActivityCreated", "", "savedInstanceState", "Landroid/os/Bundle;", "onCreateView", "Landroid/view/View;", "inflater", "Landroid/view/LayoutInflater;", "container", "Landroid/view/ViewGroup;", "onDestroy", "Companion", "app-compileProdEncryptedReleaseKotlin"})
public final class OAuthLoginFragment extends me.belrora.yoc.app.ui.BaseFragment {
  @org.jetbrains.annotations.NotNull()
  private final kotlin.properties.ReadOnlyProperty _webView$delegate = me.belrora.yoc.support.view.ViewBinder.bind(this, R.id.webView);
  private final kotlin.Lazy _oauthUrl$delegate;
  private final kotlin.Lazy _email$delegate;
  private boolean loaded = false;
  @org.jetbrains.annotations.Nullable()
  private me.belrora.yoc.account.model.OAuthenticator _authenticator;
  private static final kotlin.reflect.KProperty[] $$delegatedProperties = {
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OAuthLoginFragment.class), "_webView",
          "get_webView()Landroid/webkit/WebView;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OAuthLoginFragment.class), "_oauthUrl",
          "get_oauthUrl()Ljava/lang/String;")),
      Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(OAuthLoginFragment.class), "_email",
          "get_email()Ljava/lang/String;"))};
  public static final me.belrora.yoc.account.ui.OAuthLoginFragment.Companion Companion = new Companion();
  
  @java.lang.Override()
  @org.jetbrains.annotations.Nullable()
  public android.view.View onCreateView(@org.jetbrains.annotations.Nullable()
  android.view.LayoutInflater inflater, @org.jetbrains.annotations.Nullable()
  android.view.ViewGroup container, @org.jetbrains.annotations.Nullable()
  android.os.Bundle savedInstanceState) {
    return inflater != null ? inflater.inflate(R.layout.fragment_oauth, container, false) : null;
  }
  
  @java.lang.Override()
  public void onActivityCreated(@org.jetbrains.annotations.Nullable()
  android.os.Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    get_webView().getSettings().setJavaScriptEnabled(true);
    get_webView().getSettings().setUseWideViewPort(true);
    get_webView().getSettings().setLoadWithOverviewMode(true);
    get_webView().getSettings().setBuiltInZoomControls(true);
    get_webView().getSettings().setDisplayZoomControls(false);
    get_webView().clearHistory();
    // start every login with a clean cookie store
    CookieManager cookieManager = CookieManager.getInstance();
    if (Build.VERSION.SDK_INT >= 21) {
      cookieManager.removeAllCookies(null);
      cookieManager.removeSessionCookies(null);
      cookieManager.flush();
    } else {
      CookieSyncManager syncManager = CookieSyncManager.createInstance(getActivity());
      syncManager.startSync();
      cookieManager.removeAllCookie();
      cookieManager.removeSessionCookie();
      syncManager.stopSync();
      syncManager.sync();
    }
    get_webView().setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(@org.jetbrains.annotations.Nullable() WebView view,
          @org.jetbrains.annotations.Nullable() String url) {
        boolean handled = false;
        OAuthenticator authenticator = get_authenticator();
        if (authenticator != null && url != null && authenticator.isCallbackUrl(url)) {
          String authCode = authenticator.codeFromCallbackUrl(url);
          if (authCode != null) {
            LoginInfo info = new LoginInfo();
            OAuthenticator currentAuthenticator = get_authenticator();
            if (currentAuthenticator == null) {
              Intrinsics.throwNpe();
            }
            info.setEmail(currentAuthenticator.getEmailHint());
            info.setAuthCode(authCode);
            Intent intent = new Intent();
            intent.putExtra("login_info", (Serializable) info);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
          }
          handled = true;
        }
        return handled;
      }
    });
    UiUtils.showLoading(getActivity(), Boolean.valueOf(true));
    get_webView().setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(@org.jetbrains.annotations.Nullable() WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (!loaded && newProgress > 30) {
          loaded = true;
          UiUtils.showLoading(getActivity(), Boolean.valueOf(false));
        }
        AppLog.debug("webview", "progress: " + newProgress);
      }
    });
    OAuthFactory factory = OAuthFactory.INSTANCE;
    String oauthUrl = get_oauthUrl();
    this._authenticator = factory.authenticatorFor(oauthUrl);
    OAuthenticator authenticator = this._authenticator;
    if (authenticator == null) {
      Intrinsics.throwNpe();
    }
    authenticator.setEmailHint(get_email());
    get_webView().loadUrl(get_oauthUrl());
  }
  
  @java.lang.Override()
  public void onDestroy() {
    super.onDestroy();
    get_webView().setWebViewClient(null);
    get_webView().setWebChromeClient(null);
  }
  
  @java.lang.Override()
  @org.jetbrains.annotations.Nullable()
  protected java.lang.String getTitle() {
    String title;
    if (this._authenticator != null) {
      Object[] formatArgs = new Object[1];
      OAuthenticator authenticator = this._authenticator;
      if (authenticator == null) {
        Intrinsics.throwNpe();
      }
      formatArgs[0] = authenticator.getDisplayName();
      title = getString(R.string.oauth_title, formatArgs);
    } else {
      title = super.getTitle();
    }
    return title;
  }
  
  @org.jetbrains.annotations.NotNull()
  public final android.webkit.WebView get_webView() {
    return (WebView) _webView$delegate.getValue(this, $$delegatedProperties[0]);
  }
  
  public final java.lang.String get_oauthUrl() {
    return (String) _oauthUrl$delegate.getValue();
  }
  
  public final java.lang.String get_email() {
    return (String) _email$delegate.getValue();
  }
  
  @org.jetbrains.annotations.Nullable()
  public final me.belrora.yoc.account.model.OAuthenticator get_authenticator() {
    return _authenticator;
  }
  
  public final void set_authenticator(@org.jetbrains.annotations.Nullable()
  me.belrora.yoc.account.model.OAuthenticator authenticator) {
    this._authenticator = authenticator;
  }
  
  public OAuthLoginFragment() {
    super();
    _oauthUrl$delegate = LazyKt.lazy(new Function0<String>() {
      @Override
      public String invoke() {
        return getArguments().getString("oauth_url");
      }
    });
    _email$delegate = LazyKt.lazy(new Function0<String>() {
      @Override
      public String invoke() {
        return getArguments().getString("email");
      }
    });
  }
  
  @kotlin.Metadata(k = 1, mv = {1, 1, 1}, bv = {1, 0, 0}, d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0016\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\u0006\u00a8\u0006\b", d2 = {"Lme/belrora/yoc/account/ui/OAuthLoginFragment$Companion;", "", "()V", "newInstance", "Lme/belrora/yoc/account/ui/OAuthLoginFragment;", "oauthUrl", "", "email", "app-compileProdEncryptedReleaseKotlin"})
  public static final class Companion {
    
    @org.jetbrains.annotations.NotNull()
    public final me.belrora.yoc.account.ui.OAuthLoginFragment newInstance(@org.jetbrains.annotations.NotNull()
    java.lang.String oauthUrl, @org.jetbrains.annotations.NotNull()
    java.lang.String email) {
      OAuthLoginFragment fragment = new OAuthLoginFragment();
      Bundle bundle = new Bundle();
      bundle.putString("email", email);
      bundle.putString("oauth_url", oauthUrl);
      fragment.setArguments(bundle);
      return fragment;
    }
    
    private Companion() {
      super();
    }
  }
}
