/*
 * Shows and edits the incoming and outgoing mail server settings of one email source, and saves
 * them through SourceSettingsPresenter. newInstance packs the arguments, and onActivityCreated
 * reads them back, fills the form and subscribes to presenter streams. Those streams rewrite the
 * server fields, switch between the OAuth and password layouts, show loading and handle the save
 * result. Switch, text and bottom-sheet input flows back to the presenter. Save or Up passes
 * through confirmation dialogs and ends in saveSettings, which copies the form into the shared
 * endpoint object before calling presenter.save. fromType decides delete visibility, page tracking
 * and what happens after a successful save.
 */
package me.belrora.yoc.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.roselism.bottomsheet.BottomSheetBuilder;

import kotlin.Pair;

import java.util.Set;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.LoginInfo;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.account.ui.email.SourceSettingsPresenter;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.app.ui.BaseFragment;
import me.belrora.yoc.app.ui.UiUtils;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.analytics.PageTracker;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.migrations.MigrationsListener;
import me.belrora.yoc.support.util.HashUtils;
import me.belrora.yoc.support.util.OAuthFactory;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.view.dialog.ConfirmDialogs;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class EmailServerSettingsFragment extends BaseFragment {

    /**
     * The Bundle keys must match the ones read in onActivityCreated. The endpoint travels as a
     * Serializable, and the copy read back from the arguments is the object that updateEndpoint
     * later changes in place.
     */
    public static EmailServerSettingsFragment newInstance(int from, String emailAddress, String emailPassword, Source.Endpoint endpoint) {
        Bundle args = new Bundle();
        EmailServerSettingsFragment emailServerSettingsFragment;
        args.putInt("extra_from", from);
        args.putString("auth_name", emailAddress);
        args.putString("password", emailPassword);
        args.putSerializable("endpoint", endpoint);
        emailServerSettingsFragment = new EmailServerSettingsFragment();
        emailServerSettingsFragment.setArguments(args);
        return emailServerSettingsFragment;
    }

    /**
     * The receiver protocol is tracked only by comparing the displayed text with IMAP_LABEL, and
     * any other text counts as POP3. The two strings are read once when the class loads.
     */
    private static final String IMAP_LABEL = StringUtils.getAppString(R.string.account_email_setting_imap);
    private static final String POP3_LABEL = StringUtils.getAppString(R.string.account_email_setting_pop3);

    /**
     * These fields are set by the generated ViewBinder in onCreateView and nulled in
     * onDestroyView, so they may only be used while the view exists.
     */
    @Bind(R.id.emailSettingEmailIdTextView)
    TextView _emailIdTextView;

    @Bind(R.id.emailSettingEmailPasswordEditText)
    EditText _emailPasswordEditText;

    @Bind(R.id.emailSettingReciverProtocolTextView)
    TextView _receiverProtocolTextView;

    @Bind(R.id.emailSettingReciverDomainEditText)
    EditText _receiverDomainEditText;

    @Bind(R.id.emailSettingReciverPortEditText)
    EditText _receiverPortEditText;

    @Bind(R.id.emailSettingReciverSSlSwitch)
    SwitchCompat _receiverSslSwitchButton;

    @Bind(R.id.emailSettingSendDomainEditText)
    EditText _sendDomainEditText;

    @Bind(R.id.emailSettingSendPortEditText)
    EditText _sendPortEditText;

    @Bind(R.id.emailSettingSendSwitch)
    SwitchCompat _sendSslSwitchButton;

    @Bind(R.id.emailSettingDeleteLinearLayout)
    LinearLayout _deleteSourceButton;

    @Bind(R.id.reauthLayout)
    View _reauthLayout;

    @Bind(R.id.oauth_email_textview)
    TextView _oauthEmailTextView;

    @Bind(R.id.oauth_setting_layout)
    View _oauthSettingLayout;

    @Bind(R.id.normal_setting_layout)
    View _normalSettingLayout;

    /**
     * Taken from "extra_from". The code branches on 0, 1 and 2, and any other value follows the
     * else paths.
     */
    private int fromType;
    private String emailAddress;
    private String password;
    /**
     * Covers only the server fields, while initialFormHash also includes the password. Both are
     * set once, in fillFields.
     */
    private String initialReceiverHash;
    private String initialFormHash;
    private Source.Endpoint endpoint;
    /**
     * Stays null until onActivityResult receives a LoginInfo that is valid for login; it is passed
     * to every save.
     */
    private String authCode;
    private SourceSettingsPresenter presenter;
    /**
     * Null until onCreateOptionsMenu runs, so the OAuth subscriber checks it before touching the
     * Save item.
     */
    private Menu menu;
    /**
     * Preference key for a set of source addresses. A successful save with fromType 1 removes this
     * source's address from the set.
     */
    private static final String PREF_IGNORE_SOURCE_INVALID_SET = "pref_ignore_source_invalid_set";
    /**
     * Keeps the Save visibility chosen by the OAuth stream, so a menu created after that stream
     * emits still gets it. It starts visible.
     */
    private boolean saveVisible = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses attachToRoot false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_email_settings, container, false);
        // Binding must happen here, before onActivityCreated fills and subscribes to the fields.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Maps the endpoint onto the form: protocol "imap" shows the IMAP label and any other value
     * shows POP3, and secure "tls" checks a switch while any other value unchecks it. For example,
     * in = {pop, host h, port 995, tls} gives the POP3 label, "h", "995" and the switch on.
     */
    private void fillFields(String emailAddress, String password, Source.Endpoint endpoint) {
        _emailIdTextView.setText(emailAddress);
        _oauthEmailTextView.setText(emailAddress);
        _emailPasswordEditText.setText(password);
        _receiverProtocolTextView.setText(endpoint.getIn().getProtocol().equals("imap") ? IMAP_LABEL : POP3_LABEL);
        _receiverDomainEditText.setText(endpoint.getIn().getHost());
        _receiverPortEditText.setText(String.valueOf(endpoint.getIn().getPort()));
        _receiverSslSwitchButton.setChecked(endpoint.getIn().getSecure().equals("tls"));
        _sendDomainEditText.setText(endpoint.getOut().getHost());
        _sendPortEditText.setText(String.valueOf(endpoint.getOut().getPort()));
        _sendSslSwitchButton.setChecked(endpoint.getOut().getSecure().equals("tls"));
        // Snapshots of the initial form state, used to detect unsaved changes
        initialReceiverHash = computeReceiverHash();
        initialFormHash = computeFormHash();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        fromType = getArguments().getInt("extra_from");
        emailAddress = getArguments().getString("auth_name");
        password = getArguments().getString("password");
        endpoint = (Source.Endpoint) getArguments().getSerializable("endpoint");

        // The presenter is created for this view and released in onDestroyView.
        presenter = new SourceSettingsPresenter(getContext(), AccountService.getInstance(), emailAddress, endpoint);

        // This runs before the switch and text listeners below are attached, so filling the
        // switches here does not call presenter.setProtocol.
        fillFields(emailAddress, password, endpoint);

        // The delete row is hidden for fromType 0 or 2, or when the presenter reports read-only,
        // and shown otherwise. For example, fromType 1 with a writable source shows it.
        if (fromType == 0 || fromType == 2 || presenter.isReadOnly()) {
            _deleteSourceButton.setVisibility(View.GONE);
        } else {
            _deleteSourceButton.setVisibility(View.VISIBLE);
        }

        // Each receiver endpoint emission overwrites the four receiver fields, using the same
        // mapping as fillFields; the password and send fields are left alone.
        bindSubscribe(presenter.getReceiverEndpoint(), new Action1<Source.EndpointInfo>() {
            @Override
            public void call(Source.EndpointInfo model) {
                _receiverProtocolTextView.setText(model.getProtocol().equals("imap") ? IMAP_LABEL : POP3_LABEL);
                _receiverDomainEditText.setText(model.getHost());
                _receiverPortEditText.setText(String.valueOf(model.getPort()));
                _receiverSslSwitchButton.setChecked(model.getSecure().equals("tls"));
            }
        });

        // The send side has no protocol label, so only host, port and the TLS switch are
        // refreshed.
        bindSubscribe(presenter.getSendEndpoint(), new Action1<Source.EndpointInfo>() {
            @Override
            public void call(Source.EndpointInfo model) {
                _sendDomainEditText.setText(model.getHost());
                _sendPortEditText.setText(String.valueOf(model.getPort()));
                _sendSslSwitchButton.setChecked(model.getSecure().equals("tls"));
            }
        });
        // OAuth sources hide Save and the password layout and show the OAuth layout. The reauth
        // row is shown only when the presenter is not authorized at the moment of each emission.
        bindSubscribe(presenter.observeOAuth(), new Action1<Boolean>() {
            @Override
            public void call(Boolean isOAuth) {
                saveVisible = !isOAuth;
                if (menu != null) {
                    menu.findItem(R.id.save).setVisible(saveVisible);
                }
                _normalSettingLayout.setVisibility(isOAuth ? View.GONE : View.VISIBLE);
                _oauthSettingLayout.setVisibility(isOAuth ? View.VISIBLE : View.GONE);
                if (presenter.isAuthorized()) {
                    _reauthLayout.setVisibility(View.GONE);
                } else {
                    _reauthLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Loading and save results are moved to the main thread here because they touch views and
        // the activity.
        bindSubscribe(presenter.observeLoading().observeOn(AndroidSchedulers.mainThread()), new Action1<Boolean>() {
            @Override
            public void call(Boolean isLoading) {
                UiUtils.setLoadingVisible(getActivity(), isLoading);
            }
        });
        // On success the database is set up for the current account, and the screen closes only
        // after migrations complete. On failure a toast appears and the screen stays open.
        bindSubscribe(presenter.observeSaveResult().observeOn(AndroidSchedulers.mainThread()), new Action1<Boolean>() {
            @Override
            public void call(Boolean isSuccess) {
                if (isSuccess) {
                    final Account account = AccountService.getInstance().getAccount();
                    // Only completion matters here; the progress and start callbacks do nothing.
                    DatabaseManager.INSTANCE.setup(account, new MigrationsListener() {
                        @Override
                        public void onProgress(float progress) {

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete() {
                            // onComplete may arrive off the main thread, and finishing or setting
                            // the result has to run on it, while the screen is still there.
                            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // fromType 0 or 2 reports RESULT_OK to the caller. fromType 1
                                    // removes this address from the ignore set. Any other value
                                    // only finishes the activity.
                                    if ((fromType == 0 || fromType == 2) && getActivity() != null) {
                                        getActivity().setResult(Activity.RESULT_OK);
                                    } else if (fromType == 1) {
                                        Set<String> ignoreSources = Services.getPreferencesManager().getAppPreferences().getStringSet2(PREF_IGNORE_SOURCE_INVALID_SET);
                                        if (ignoreSources.contains(emailAddress)) {
                                            ignoreSources.remove(emailAddress);
                                        }
                                        // The set is written back even when the address was not in
                                        // it.
                                        Services.getPreferencesManager().getAppPreferences().putStringSet2(PREF_IGNORE_SOURCE_INVALID_SET, ignoreSources);
                                    }
                                    if (getActivity() != null) getActivity().finish();
                                }
                            });
                        }
                    });
                } else {
                    UiUtils.toast(getContext(), R.string.account_email_setting_fail);
                }
            }
        });

        // Derives the receiver protocol from the current label and the new switch state: IMAP with
        // the switch on gives "imaps" and off gives "imap", while POP3 gives "pops" or "pop".
        // Receiver calls pass true and the send switch passes false.
        _receiverSslSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    presenter.setProtocol(_receiverProtocolTextView.getText().toString().equals(IMAP_LABEL) ? "imaps" : "pops", true);
                } else {
                    presenter.setProtocol(_receiverProtocolTextView.getText().toString().equals(IMAP_LABEL) ? "imap" : "pop", true);
                }
            }
        });

        _sendSslSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.setProtocol(isChecked ? "smtps" : "smtp", false);
            }
        });

        // RxTextView.textChanges emits the current text on subscribe, so the presenter gets the
        // initial domain at once and then every edit. The ports and the send domain are not
        // forwarded; they are read only in updateEndpoint.
        bindSubscribe(RxTextView.textChanges(_receiverDomainEditText), new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                presenter.setReceiverDomain(charSequence.toString());
            }
        });
    }

    @Override
    protected String getTitle() {
        return getString(R.string.account_email_setting_title);
    }


    @Override
    public void onResume() {
        super.onResume();
        // 0 starts the login tracker, 2 the add tracker and any other value the update tracker.
        // onPause uses the same mapping, so each start has a matching end.
        if (fromType == 0) {
            PageTracker.LoginSourceSettings.onPageStart();
        } else if (fromType == 2) {
            PageTracker.AddSourceSettings.onPageStart();
        } else {
            PageTracker.UpdateSourceSettings.onPageStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fromType == 0) {
            PageTracker.LoginSourceSettings.onPageEnd();
        } else if (fromType == 2) {
            PageTracker.AddSourceSettings.onPageEnd();
        } else {
            PageTracker.UpdateSourceSettings.onPageEnd();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 18 is the request code used when starting the OAuth login
        if (requestCode == 18 && resultCode == Activity.RESULT_OK && data != null) {
            // LoginInfo comes from the "login_info" extra. Only one that is valid for login stores
            // its auth code and saves at once, with no confirmation dialog.
            LoginInfo loginInfo = (LoginInfo)data.getSerializableExtra("login_info");
            if (loginInfo.isValidForLogin()) {
                authCode = loginInfo.getAuthCode();
                saveSettings();
            }
        }
    }

    @OnClick(R.id.emailSettingReceiveProtocolLinearLayout)
    public void onReceiveProtocolLayoutClicked() {
        // Picking an entry keeps the current SSL switch state, so with the switch on, IMAP sends
        // "imaps". The sheet only informs the presenter and does not set the label itself.
        new BottomSheetBuilder(getActivity()).sheet(getContext().getString(R.string.account_email_setting_dialog_pop3), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setProtocol(_receiverSslSwitchButton.isChecked() ? "pops" : "pop", true);
            }
        }).sheet(getContext().getString(R.string.account_email_setting_dialog_IMAP), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.setProtocol(_receiverSslSwitchButton.isChecked() ? "imaps" : "imap", true);
            }
        }).show();
    }

    @OnClick(R.id.emailSettingDeleteLinearLayout)
    public void onDeleteClicked() {
        // Deletion happens only after the user confirms; the analytics event is tracked before
        // presenter.deleteSource.
        bindSubscribe(ConfirmDialogs.showConfirm(getContext(), getString(R.string.account_email_setting_delete_account_title), getString(R.string.account_email_setting_delete_account_msg)), new Action1<Boolean>() {
            @Override
            public void call(Boolean yes) {
                if (yes) {
                    AnalyticsEvents.deleteMessageSource.track();
                    presenter.deleteSource();
                }
            }
        });
    }

    @OnClick(R.id.reauthLayout)
    public void onReauthButtonClicked() {
        // The address comes from the presenter's source, not from the form. Loading stays visible
        // until the OAuth lookup emits or fails, and both paths hide it.
        final String email = presenter.getSource().auth.name;
        UiUtils.setLoadingVisible(getActivity(), true);
        bindSubscribe(OAuthFactory.loginWithEmail(email), new Action1<Pair<Boolean, String>>() {
            @Override
            public void call(final Pair<Boolean, String> b) {
                // If b.getFirst() holds, b.getSecond() goes to the OAuth login under request 18. Otherwise
                // LoginActivity opens in mode 3 with the address set on the LoginInfo.
                if (b.getFirst()) {
                    Intent intent = OAuthLoginActivity.launcher.newIntent(getContext(), b.getSecond(), email);
                    startActivityForResult(intent, 18);
                } else {
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.setEmail(email);
                    LoginActivity.startWithInfo(getContext(), 3, loginInfo);
                }
                UiUtils.setLoadingVisible(getActivity(), false);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                UiUtils.setLoadingVisible(getActivity(), false);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_email_settings, menu);
        // The menu is kept so the OAuth subscriber can toggle Save later. The stored visibility is
        // applied in case the stream has already emitted.
        this.menu = menu;
        menu.findItem(R.id.save).setVisible(saveVisible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Because the form hash includes the password, a password-only edit also counts as
                // a change here.
                confirmExit(presenter.isProtocolChanged(), presenter.isHostChanged(), !initialFormHash.equals(computeFormHash()));
                break;
            case R.id.save:
                // A protocol change is confirmed first, then a host change; when both changed,
                // only the protocol dialog is shown. Passing false means declining just leaves the
                // user on the screen.
                if (presenter.isProtocolChanged()) {
                    confirmProtocolChange(false);
                } else if (presenter.isHostChanged()) {
                    confirmHostChange(false);
                } else {
                    saveSettings();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Yes saves, and the screen then closes through the save result. No finishes the activity only
     * when exitAfterSave is set.
     */
    private void confirmProtocolChange(final boolean exitAfterSave) {
        bindSubscribe(ConfirmDialogs.showConfirm(getContext(), "", getContext().getString(R.string.email_protocol_change_hint)), new Action1<Boolean>() {
            @Override
            public void call(Boolean yes) {
                if (yes) {
                    saveSettings();
                } else if (exitAfterSave) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Same flow as confirmProtocolChange, but with the host-change message.
     */
    private void confirmHostChange(final boolean exitAfterSave) {
        bindSubscribe(ConfirmDialogs.showConfirm(getContext(), "", getString(R.string.Email_Protocol_Host_Changed)), new Action1<Boolean>() {
            @Override
            public void call(Boolean yes) {
                if (yes) {
                    saveSettings();
                } else if (exitAfterSave) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * An unchanged form finishes without a dialog, even if the presenter flags are set. A changed
     * form asks to save or ignore: save follows the same protocol-then-host order as the Save
     * item, and ignore finishes.
     */
    private void confirmExit(final boolean protocolChanged, final boolean hostChanged, boolean formChanged) {
        if (!formChanged) {
            getActivity().finish();
        } else {
            bindSubscribe(ConfirmDialogs.showConfirm(getContext(), "", getString(R.string.save_email_server_settings_changes), getString(R.string.email_server_settings_save), getString(R.string.email_server_settings_ignore)), new Action1<Boolean>() {
                @Override
                public void call(Boolean yes) {
                    if (yes) {
                        if (protocolChanged) {
                            confirmProtocolChange(true);
                            return;
                        } else if (hostChanged) {
                            confirmHostChange(true);
                            return;
                        } else {
                            saveSettings();
                        }
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    private void saveSettings() {
        // The name is taken from the OAuth email view, which fillFields set to the same address as
        // the id view.
        String name = _oauthEmailTextView.getText().toString();
        String password = _emailPasswordEditText.getText().toString();
        // Compares only the server fields, so a password-only edit gives false. The hash must be
        // taken before updateEndpoint, although that method reads the form and does not change it.
        boolean settingsChanged = !initialReceiverHash.equals(computeReceiverHash());
        // The form is copied into the endpoint object from the arguments, and that same object is
        // handed to save.
        updateEndpoint();
        presenter.save(fromType, settingsChanged, name, password, authCode, endpoint);
    }

    /**
     * Maps the form to the endpoint: the IMAP label gives "imap" and anything else "pop", and a
     * checked switch gives "tls" and unchecked "none". The outgoing protocol is always "smtp". For
     * example, POP3, "995" and on become pop, 995, tls.
     */
    private void updateEndpoint() {
        endpoint.getIn().setHost(_receiverDomainEditText.getText().toString());
        endpoint.getIn().setPort(parsePort(_receiverPortEditText.getText().toString()));
        endpoint.getIn().setProtocol(_receiverProtocolTextView.getText().toString().equals(IMAP_LABEL) ? "imap" : "pop");
        endpoint.getIn().setSecure(_receiverSslSwitchButton.isChecked() ? "tls" : "none");

        endpoint.getOut().setHost(_sendDomainEditText.getText().toString());
        endpoint.getOut().setPort(parsePort(_sendPortEditText.getText().toString()));
        endpoint.getOut().setProtocol("smtp");
        endpoint.getOut().setSecure(_sendSslSwitchButton.isChecked() ? "tls" : "none");
    }

    /**
     * Empty, non-numeric or out-of-range text throws NumberFormatException and becomes 0. For
     * example, "" gives 0, "993" gives 993 and "99999999999" gives 0.
     */
    private int parsePort(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Concatenates the protocol label, hosts, port texts and switch states, with the booleans as
     * "true" or "false", and hashes the result. The password is left out.
     */
    private String computeReceiverHash() {
        return HashUtils.hash(_receiverProtocolTextView.getText().toString() + _receiverDomainEditText.getText().toString() + _receiverPortEditText.getText().toString() + _receiverSslSwitchButton.isChecked() +
                _sendDomainEditText.getText().toString() + _sendPortEditText.getText().toString() + _sendSslSwitchButton.isChecked());
    }

    private String computeFormHash() {
        // The same concatenation as computeReceiverHash, with the password placed first.
        return HashUtils.hash(_emailPasswordEditText.getText().toString() +
                _receiverProtocolTextView.getText().toString() + _receiverDomainEditText.getText().toString() + _receiverPortEditText.getText().toString() + _receiverSslSwitchButton.isChecked() +
                _sendDomainEditText.getText().toString() + _sendPortEditText.getText().toString() + _sendSslSwitchButton.isChecked());
    }

    @Override
    public void onDestroyView() {
        // The view fields are nulled here, and the presenter is released next.
        ButterKnife.unbind(this);
        presenter.release();
        super.onDestroyView();
    }
}
