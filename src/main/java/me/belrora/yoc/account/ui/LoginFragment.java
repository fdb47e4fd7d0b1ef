/*
 * Runs the e-mail and password sign-in step through a LoginPresenter. onActivityCreated reads the
 * login type and LoginInfo from the arguments and builds the presenter. It then subscribes the
 * edit fields and login button to the presenter, and the presenter's streams back to the view:
 * loading, tips, server settings requests, domain suggestions, button enabling and success. On
 * success it sets up the account database (except for type 2) and logs in the chat service. It
 * then opens the profile screen on a first login, or the main screen otherwise, and finishes the
 * activity. Types 2 and 3 also report RESULT_OK to whoever started the activity for a result.
 */
package me.belrora.yoc.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.widget.RxTextView;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.LoginInfo;
import me.belrora.yoc.account.ui.email.LoginPresenter;
import me.belrora.yoc.account.ui.view.LoginView;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.migrations.MigrationsListener;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.util.tuple.Pair2;

import com.seldatra.mmn.message.model.ChatService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LoginFragment extends BaseFragment {
    /**
     * The keys written here must match the ones onCreate-time code reads back in
     * onActivityCreated. The bundle is kept across fragment recreation, so the type and info
     * survive it.
     */
    public static LoginFragment newInstance(int loginType, LoginInfo loginInfo) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", loginType);
        bundle.putSerializable("login_info", loginInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Filled by LoginFragment$$ViewBinder when onCreateView calls ButterKnife.bind, and set back
     * to null by ButterKnife.unbind in onDestroyView.
     */
    @Bind(R.id.loginView) LoginView _loginView;

    private LoginPresenter presenter;
    /**
     * Types 2 and 3 take the special path. Type 3 also selects the sign_in texts, and type 2 skips
     * database setup on success.
     */
    private int loginType;
    private LoginInfo loginInfo = null;
    /**
     * Kept from onCreateOptionsMenu so the server settings handler can reveal the setting item
     * later.
     */
    private Menu menu;
    private AccountService accountService;
    /**
     * The last server type sent by serverSettingsRequests, reused when the user opens settings
     * from the menu. It is 0 until the first request.
     */
    private int emailServerType;

    /**
     * Name and avatar come from the presenter's LoginInfo, not from the loginInfo argument.
     */
    private void openMainScreen() {
        if(isSpecialLoginType()) {
            // Set before finish so a caller that used startActivityForResult receives RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK);
        }
        MainActivity.Companion.start(getContext(), presenter.getLoginInfo().getName(), presenter.getLoginInfo().getAvatarUrl());
        getActivity().finish();
    }

    /**
     * Used instead of openMainScreen when the account is logging in for the first time.
     */
    private void navigateToProfile() {
        if(isSpecialLoginType()) {
            getActivity().setResult(Activity.RESULT_OK);
        }
        String email = presenter.getLoginInfo().getEmail();
        // The profile screen gets only the e-mail address the presenter holds.
        SimpleProfileActivity.Companion.start(getContext(), email);
        getActivity().finish();
    }

    // Types 2 and 3 log in with the address passed in, which cannot be edited.
    private boolean isSpecialLoginType() {
        return loginType == 2 || loginType == 3;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The setting item starts hidden. The server settings handler in onActivityCreated makes
        // it visible.
        menu.findItem(R.id.setting).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_login, menu);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.setting:
                // Started from the activity with REQUEST_LOGIN, so the reply goes to
                // LoginActivity.onActivityResult, which calls onServerSettingsLogin here.
                EmailServerSettingsActivity.startForResult((Activity) getActivity(),
                        emailServerType,
                        accountService.getSettingEmailId(),
                        accountService.getSettingEmailPassword(),
                        accountService.getLoginErrorSettingEndPoint(),
                        LoginActivity.REQUEST_LOGIN);
                break;
        }
        // Every item, the setting item included, is still passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getTitle() {
        // Only type 3 gets sign_in. Every other value, including the -1 LoginActivity uses when no
        // type was passed, gets add_new_account.
        return getString(loginType == 3 ? R.string.sign_in : R.string.add_new_account);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_login, container, false);
        // Fills _loginView through the generated binder, which throws if the layout lacks
        // R.id.loginView.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loginType = getArguments().getInt("login_type");
        loginInfo = (LoginInfo) getArguments().getSerializable("login_info");
        accountService = AccountService.getInstance();

        presenter = new LoginPresenter(getContext(), AccountService.getInstance());
        // Seeds the presenter with the passed-in address before any text-change subscription
        // exists.
        presenter.setEmail(loginInfo.getEmail());
        setHasOptionsMenu(true);

        // Special types get a compact gray layout, an add label on the button, and an emptied,
        // hidden tip.
        if(isSpecialLoginType()) {
            _loginView.shrinkLayout();
            _loginView.setBackgroundResource(R.color.gray_bg);
            _loginView.getLoginButton().setText(getString(R.string.login_button_add_text));
            _loginView.setTipContent("");
            _loginView.getTipTextView().setVisibility(View.GONE);
        }

        // Runs for every type, so the button label always matches the title chosen in getTitle.
        _loginView.getLoginButton().setText(getString(loginType == 3 ? R.string.sign_in : R.string.add_new_account));
        // textChanges emits the field's current text as soon as it is subscribed, so the
        // presenter's password starts in step with the field.
        bindSubscribe(RxTextView.textChanges(_loginView.getPasswordEditText()), new Action1() {
            public void call(Object o) {
                this.onPasswordChanged((java.lang.CharSequence) o);
            }
            
            public void onPasswordChanged(java.lang.CharSequence password) {
                presenter.setPassword(password.toString());
            }
        });
        // The address field feeds the presenter like the password field, so an edited address
        // is the one that logs in.
        bindSubscribe(RxTextView.textChanges(_loginView.getAuthIdEditText()), new Action1() {
            public void call(Object o) {
                presenter.setEmail(o.toString());
            }
        });
        // Analytics are tracked only for standard types. The login uses the presenter's own
        // LoginInfo, which the address and password subscriptions keep up to date.
        bindSubscribe(com.jakewharton.rxbinding.view.RxView.clicks(_loginView.getLoginButton()), new Action1() {
            public void call(Object o) {
                this.onLoginClicked((java.lang.Void) o);
            }
            
            public void onLoginClicked(java.lang.Void event) {
                if(!isSpecialLoginType()) {
                    AnalyticsEvents.clickLogin.track();
                }
                presenter.login(loginType, presenter.getLoginInfo());
            }
        });
        // When the address becomes blank, the password field is cleared. Through the password
        // subscription above, that also resets the presenter's password to "".
        bindSubscribe(presenter.authIdChanges(), new Action1() {
            public void call(Object o) {
                this.clearPasswordIfBlank((java.lang.String) o);
            }
            
            public void clearPasswordIfBlank(java.lang.String authId) {
                if (StringUtils.isBlank(authId))  {
                    _loginView.getPasswordEditText().setText("");
                }
            }
        });
        bindSubscribe(presenter.loadingChanges(), new Action1() {
            public void call(Object o) {
                this.setLoadingVisible((java.lang.Boolean) o);
            }
            
            public void setLoadingVisible(final Boolean visible) {
                UiUtils.setLoadingVisible(getActivity(), visible);
            }
        });
        // Only true changes the color: red_dark for special types, primary_text_light otherwise. A
        // false leaves the last color in place.
        bindSubscribe(presenter.tipErrorChanges(), new Action1() {
            public void call(Object o) {
                this.setTipColorIfError((java.lang.Boolean) o);
            }
            
            public void setTipColorIfError(final Boolean error) {
                if (error) {
                    _loginView.setTipColor(ContextCompat.getColor(getContext(), isSpecialLoginType() ? R.color.red_dark: R.color.primary_text_light));
                }
            }
        });
        // The tip is written both to the tip content and to _errorTipsTextView, which is made
        // visible. Nothing in this class hides that view again.
        bindSubscribe(presenter.errorTips(), new Action1() {
            public void call(Object o) {
                this.showErrorTip((java.lang.String) o);
            }
            
            public void showErrorTip(java.lang.String tip) {
                _loginView.setTipContent(tip);
                _loginView._errorTipsTextView.setVisibility(View.VISIBLE);
                _loginView._errorTipsTextView.setText(tip);
            }
        });
        // In the pair, first is the server type and second says whether to open the settings
        // screen at once. Every request reveals the setting item and stores the type. For example,
        // a pair with second false only shows the menu item, so the user can open settings later.
        bindSubscribe(presenter.serverSettingsRequests(), new Action1() {
            public void call(Object o) {
                this.onServerSettingsChanged((me.belrora.yoc.support.util.tuple.Pair2<java.lang.Integer, java.lang.Boolean>) o);
            }
            
            public void onServerSettingsChanged(Pair2<Integer, Boolean> p) {
                menu.findItem(R.id.setting).setVisible(true);
                emailServerType = p.first;
                if (p.second) {
                    EmailServerSettingsActivity.startForResult((Activity)getActivity(),
                            p.first,
                            accountService.getSettingEmailId(),
                            accountService.getSettingEmailPassword(),
                            accountService.getLoginErrorSettingEndPoint(),
                            LoginActivity.REQUEST_LOGIN);
                }
            }
        });
        bindSubscribe(presenter.loginSuccess(), new Action1() {
            public void call(Object o) {
                this.onLoginSuccess((java.lang.Boolean) o);
            }

            public void onLoginSuccess(Boolean success) {
                Account account = AccountService.getInstance().getAccount();
                // Type 2 goes straight to the main screen without database setup or chat login.
                if(loginType != 2) {
                    DatabaseManager.INSTANCE.setup(account, new MigrationsListener() {
                        @Override
                        public void onComplete() {
                            // Posting to the main looper makes the chat login and navigation run
                            // on the main thread, whatever thread calls onComplete.
                            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    // The chat service gets the new DAO session before it logs in
                                    // the account.
                                    ChatService.instance.setDaoSession(DatabaseManager.INSTANCE.getDaoSession());
                                    ChatService.instance.login(AccountService.getInstance().getAccount());
                                    // The chat login above still happens if the fragment has lost
                                    // its activity; only the navigation is skipped.
                                    if (getActivity() == null) return;
                                    // A null firstLogin counts as not first, so that case opens
                                    // the main screen.
                                    if (Boolean.TRUE.equals(accountService.getAccount().firstLogin))
                                        navigateToProfile();
                                    else openMainScreen();
                                }
                            });
                        }

                        @Override
                        public void onProgress(float progress) {

                        }

                        @Override
                        public void onStart() {
                        }
                    });
                } else {
                    openMainScreen();
                }
            }
        });
        // Moved to the main thread because the handler touches views. Suggestions are applied only
        // while the address field has focus and are dropped otherwise.
        bindSubscribe(presenter.domainListChanges().observeOn(AndroidSchedulers.mainThread()), new Action1() {
            public void call(Object o) {
                this.onDomainsChanged((java.util.List<java.lang.String>) o);
            }
            
            public void onDomainsChanged(java.util.List<java.lang.String> domains) {
                if (_loginView.getAuthIdEditText().hasFocus()) {
                    _loginView.setDomainList(domains);
                }
            }
        });
        bindSubscribe(presenter.loginEnabledChanges(), new Action1() {
            public void call(Object o) {
                this.setLoginEnabled((java.lang.Boolean) o);
            }
            
            public void setLoginEnabled(Boolean enable) {
                _loginView.setLoginEnabled(enable);
            }
        });

        // Setting the text fires the address subscription, so the presenter receives this address
        // again.
        _loginView.getAuthIdEditText().setText(loginInfo.getEmail());
        // The address is locked only for special types with a non-blank address. An empty address
        // stays editable.
        if(isSpecialLoginType() && StringUtils.isNotBlank(loginInfo.getEmail())) {
            _loginView.getAuthIdEditText().setEnabled(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the password field because the address normally arrives filled in.
        // SHOW_IMPLICIT lets the system decline to show the keyboard.
        _loginView.getPasswordEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(_loginView.getPasswordEditText(), InputMethodManager.SHOW_IMPLICIT);

    }

    @Override
    public void onDestroyView() {
        // Hides the loading indicator so it does not outlive this view.
        UiUtils.setLoadingVisible(getActivity(), false);
        _loginView.getLoginButton().setOnClickListener(null);
        // After this, _loginView is null, so no code may touch the view until onCreateView binds
        // it again.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Called by LoginActivity when the server settings screen it opened for this step logged in
     * (or added the source): the step goes on as after a login here.
     */
    public void onServerSettingsLogin() {
        presenter.onLoginSucceeded();
    }

    public void backToEmailInput() {
        // LoginActivity.start passes no address; the e-mail input then starts empty.
        EmailInputActivity.companion.start(getContext(), loginType, loginInfo.getEmail() != null ? loginInfo.getEmail() : "");
        // Finished after the e-mail input screen starts, so back does not return here.
        getActivity().finish();
    }
}
