/*
 * A settings screen for the login email: newInstance builds it with no arguments, onCreateView
 * inflates its layout, and getTitle gives BaseFragment a localized title string.
 */
package me.belrora.yoc.account.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.BaseFragment;

public class EmailSettingFragment extends BaseFragment {
  public static EmailSettingFragment newInstance() {
    final EmailSettingFragment fragment = new EmailSettingFragment();
    return fragment;
  }
  
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_login_email_setting, container, false);
    
  }
  @Override
  protected String getTitle() {
    return getString(R.string.login_email_setting_title);
  }
}
