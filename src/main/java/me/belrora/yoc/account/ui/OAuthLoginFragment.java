/*
 * Runs a browser-based OAuth login inside a WebView and returns the result to the hosting
 * activity. newInstance stores the OAuth URL and the email in the fragment arguments, which are
 * read lazily. onActivityCreated sets up the WebView, wipes cookies and installs the clients. It
 * then picks an OAuthenticator for the URL through OAuthFactory, gives it the email hint and loads
 * the URL. When the page goes to a URL the authenticator treats as its callback, the code in that
 * URL becomes a LoginInfo, which is set as the activity result before the activity finishes.
 */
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

public final class OAuthLoginFragment extends me.belrora.yoc.app.ui.BaseFragment {
  @org.jetbrains.annotations.NotNull()
  private final kotlin.properties.ReadOnlyProperty _webView$delegate = me.belrora.yoc.support.view.ViewBinder.bind(this, R.id.webView);
  private final kotlin.Lazy _oauthUrl$delegate;
  private final kotlin.Lazy _email$delegate;
  /**
   * Set when progress first passes 30, so the loading indicator is hidden only once per fragment.
   */
  private boolean loaded = false;
  /**
   * Null until onActivityCreated picks it; both the WebViewClient callback and getTitle read it.
   */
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
    // Returns no view rather than throwing when the inflater is null.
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
    // Cleared so a reused WebView cannot go back to an earlier login page.
    get_webView().clearHistory();
    // start every login with a clean cookie store
    CookieManager cookieManager = CookieManager.getInstance();
    // API 21 added the asynchronous cookie methods and flush; older versions need
    // CookieSyncManager around the removals to write them to storage.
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
        // Returning true stops the WebView from loading the URL, so a callback URL is never shown
        // as a page.
        if (authenticator != null && url != null && authenticator.isCallbackUrl(url)) {
          String authCode = authenticator.codeFromCallbackUrl(url);
          // When the callback carries no code, the URL is still swallowed but the activity stays
          // open on the current page.
          if (authCode != null) {
            LoginInfo info = new LoginInfo();
            OAuthenticator currentAuthenticator = get_authenticator();
            if (currentAuthenticator == null) {
              Intrinsics.throwNpe();
            }
            info.setEmail(currentAuthenticator.getEmailHint());
            info.setAuthCode(authCode);
            Intent intent = new Intent();
            // The result key is login_info, so the caller must read the extra under the same name.
            intent.putExtra("login_info", (Serializable) info);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
          }
          handled = true;
        }
        return handled;
      }
    });
    // The indicator stays up until the WebChromeClient below reports progress above 30.
    UiUtils.setLoadingVisible(getActivity(), Boolean.valueOf(true));
    get_webView().setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(@org.jetbrains.annotations.Nullable() WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress runs from 0 to 100; with reports of 10, 35 and 100, the indicator hides at 35
        // and the later report is only logged.
        if (!loaded && newProgress > 30) {
          loaded = true;
          UiUtils.setLoadingVisible(getActivity(), Boolean.valueOf(false));
        }
        AppLog.debug("webview", "progress: " + newProgress);
      }
    });
    OAuthFactory factory = OAuthFactory.INSTANCE;
    String oauthUrl = get_oauthUrl();
    this._authenticator = factory.authenticatorFor(oauthUrl);
    OAuthenticator authenticator = this._authenticator;
    // Throws when the factory finds no authenticator for the URL, since callbacks could not be
    // recognised without one.
    if (authenticator == null) {
      Intrinsics.throwNpe();
    }
    authenticator.setEmailHint(get_email());
    // The URL loads last, once the authenticator is in place, so the first callback redirect can
    // already be intercepted.
    get_webView().loadUrl(get_oauthUrl());
  }
  
  @java.lang.Override()
  public void onDestroy() {
    super.onDestroy();
    // Clearing both clients drops their references to this fragment, so late WebView callbacks do
    // not reach a destroyed fragment.
    get_webView().setWebViewClient(null);
    get_webView().setWebChromeClient(null);
  }
  
  @java.lang.Override()
  @org.jetbrains.annotations.Nullable()
  protected java.lang.String getTitle() {
    String title;
    // Until onActivityCreated sets the authenticator, the title falls back to BaseFragment; after
    // that it is the oauth_title string filled with the provider's display name.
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
    // Index 0 of $$delegatedProperties describes _webView.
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
        // Read on first access from the arguments set by newInstance; a fragment created without
        // arguments throws here.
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
  
  public static final class Companion {
    
    @org.jetbrains.annotations.NotNull()
    public final me.belrora.yoc.account.ui.OAuthLoginFragment newInstance(@org.jetbrains.annotations.NotNull()
    java.lang.String oauthUrl, @org.jetbrains.annotations.NotNull()
    java.lang.String email) {
      OAuthLoginFragment fragment = new OAuthLoginFragment();
      Bundle bundle = new Bundle();
      // These keys must match the ones the lazy delegates in the constructor read.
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
