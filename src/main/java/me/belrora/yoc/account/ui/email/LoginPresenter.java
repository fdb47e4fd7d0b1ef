/*
 * Drives the e-mail login form through Rx subjects. setEmail and setPassword update the address
 * and password, then recompute whether login is allowed. login runs the chosen request off the
 * main thread and publishes one of two outcomes. On success, the name and avatar are copied into
 * loginInfo. On failure, an error tip is published, plus a server-settings request for mail-server
 * errors. Behaviour subjects replay their latest value to late subscribers, while publish subjects
 * deliver only events raised after the view subscribed.
 */
package me.belrora.yoc.account.ui.email;

import android.content.Context;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.LoginInfo;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.support.util.BaseLoginFailedException;
import me.belrora.yoc.support.util.ErrorType;
import me.belrora.yoc.support.util.StringUtils;
import me.belrora.yoc.support.util.tuple.Pair2;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Password step of e-mail login. Login type 2 adds the address as a further source of the current
 * account; the other types log in with it. A failure becomes an error tip, and when the mail
 * server settings are in question, a request for the server settings screen.
 */
public class LoginPresenter {

    private final Context context;
    private final AccountService accountService;
    private final LoginInfo loginInfo = new LoginInfo();
    /**
     * Kept apart from loginInfo and starts empty, so login stays disabled until a password is set.
     */
    private String password = "";

    /**
     * Has no initial value, so domainListChanges looks nothing up before the first setEmail.
     */
    private final BehaviorSubject<String> authIdSubject = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> loadingSubject = BehaviorSubject.create(false);
    private final PublishSubject<Boolean> tipErrorSubject = PublishSubject.create();
    private final PublishSubject<String> errorTipSubject = PublishSubject.create();
    private final PublishSubject<Pair2<Integer, Boolean>> serverSettingsSubject = PublishSubject.create();
    private final PublishSubject<Boolean> loginSuccessSubject = PublishSubject.create();
    /**
     * Starts false, so the button begins disabled before anything is typed.
     */
    private final BehaviorSubject<Boolean> loginEnabledSubject = BehaviorSubject.create(false);

    public LoginPresenter(Context context, AccountService accountService) {
        this.context = context;
        this.accountService = accountService;
    }

    public void setEmail(String email) {
        // A null address is stored and published as empty text, which the "@" filter in
        // domainListChanges then drops.
        loginInfo.setEmail(email == null ? "" : email);
        authIdSubject.onNext(email == null ? "" : email);
        updateLoginEnabled();
    }

    public void setPassword(String password) {
        this.password = password;
        updateLoginEnabled();
    }

    private void updateLoginEnabled() {
        // Both checks must hold: a valid address with no password still emits false.
        loginEnabledSubject.onNext(StringUtils.isValidEmail(loginInfo.getEmail()) && StringUtils.isNotBlank(password));
    }

    public LoginInfo getLoginInfo() {
        // Returns the same object the presenter keeps filling; onLoginSucceeded later adds the
        // name and avatar URL to it.
        return loginInfo;
    }

    public void login(final int loginType, final LoginInfo info) {
        // The address comes from the info passed in, but the password is always the presenter's
        // own. Both are captured now, so the failure handler stores exactly what was sent.
        final String email = info.getEmail();
        final String pass = password;
        Observable<?> request;
        // Only type 2 takes this branch; every other value, 0 and 1 included, logs in.
        if (loginType == 2) {
            request = accountService.saveSource$(1, 101, email, pass, null, null, null, true);
        } else {
            request = accountService.login$(email, pass, null, null, null);
        }
        // toList gathers whatever the request emits into one item, so success fires once after
        // completion, even when the request emits nothing.
        request.toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        loadingSubject.onNext(true);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        // Runs on both completion and error, so the loading flag is cleared
                        // whichever way the request ends.
                        loadingSubject.onNext(false);
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        onLoginSucceeded();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoginFailed(loginType, email, pass, throwable);
                    }
                });
    }

    /**
     * Also called when the server settings screen logged in (or added the source) for this step:
     * the profile name and avatar of the account go with the login info.
     */
    public void onLoginSucceeded() {
        // Read after the request finishes, so it reflects what the login stored.
        Account account = accountService.getAccount();
        loginInfo.setName(account.getProfile().getName());
        String avatarId = account.getProfile().getAvatarId();
        // A blank avatar id leaves the URL null instead of asking the server SDK for one.
        loginInfo.setAvatarUrl(StringUtils.isBlank(avatarId) ? null : Services.getServerSdk().getAvatarUrl(avatarId, 100));
        loginSuccessSubject.onNext(true);
    }

    private void onLoginFailed(int loginType, String email, String pass, Throwable throwable) {
        // A throwable that is not a BaseLoginFailedException counts as UNKNOWN, which gives the
        // unknown tip and no settings request.
        ErrorType type = throwable instanceof BaseLoginFailedException
                ? ((BaseLoginFailedException) throwable).getType() : ErrorType.UNKNOWN;
        // Boolean.TRUE.equals treats a null flag as false.
        boolean maxAttempts = throwable instanceof BaseLoginFailedException
                && Boolean.TRUE.equals(((BaseLoginFailedException) throwable).getReachesMaxAttempts());
        int tip;
        switch (type) {
            case ES_AUTH:
                tip = R.string.login_error_auth;
                break;
            case ES_DOWN:
                tip = R.string.login_error_server_down;
                break;
            case ES_SETTINGS:
                tip = R.string.login_error_settings;
                break;
            case API_TIMEOUT:
                tip = R.string.login_error_timeout;
                break;
            case API_NETWORK:
                tip = R.string.login_error_network;
                break;
            default:
                tip = R.string.login_error_unknown;
                break;
        }
        // The error flag is pushed before the text, so the view can mark the field first.
        tipErrorSubject.onNext(true);
        errorTipSubject.onNext(context.getString(tip));
        if (type == ErrorType.ES_AUTH || type == ErrorType.ES_DOWN || type == ErrorType.ES_SETTINGS) {
            // The settings screen starts from what was typed here. It opens at once when the mail
            // server could not be found, or when the attempts are used up; otherwise it is offered.
            accountService.setSettingEmailId(email);
            accountService.setSettingEmailPassword(pass);
            // First value is 2 for an add-source attempt and 0 otherwise; second is whether to
            // open at once. Example: ES_AUTH with attempts left gives (0, false), and ES_SETTINGS
            // gives (0, true).
            serverSettingsSubject.onNext(new Pair2<>(loginType == 2 ? 2 : 0, type == ErrorType.ES_SETTINGS || maxAttempts));
        }
    }

    public Observable<String> authIdChanges() {
        return authIdSubject.asObservable();
    }

    public Observable<Boolean> loadingChanges() {
        return loadingSubject.asObservable();
    }

    public Observable<Boolean> tipErrorChanges() {
        return tipErrorSubject.asObservable();
    }

    public Observable<String> errorTips() {
        return errorTipSubject.asObservable();
    }

    public Observable<Pair2<Integer, Boolean>> serverSettingsRequests() {
        return serverSettingsSubject.asObservable();
    }

    public Observable<Boolean> loginSuccess() {
        return loginSuccessSubject.asObservable();
    }

    /**
     * Domains the backend knows for the text after "@" of the address.
     */
    public Observable<List<String>> domainListChanges() {
        // Waits 300 ms after the last address change, so lookups happen only when typing pauses.
        // switchMap then drops the reply for an older address once a newer one arrives.
        return authIdSubject
                .debounce(300, TimeUnit.MILLISECONDS)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String authId) {
                        // Passes only when text follows the first "@". Example: "ann@" is dropped,
                        // while "ann@ex" goes on to query "ex".
                        return authId.contains("@") && authId.indexOf('@') < authId.length() - 1;
                    }
                })
                .switchMap(new Func1<String, Observable<List<String>>>() {
                    @Override
                    public Observable<List<String>> call(String authId) {
                        // A failed lookup ends that inner query without emitting, so the outer
                        // stream stays alive for the next address.
                        return accountService.getEmailDomains$(authId.substring(authId.indexOf('@') + 1))
                                .onErrorResumeNext(Observable.<List<String>>empty());
                    }
                });
    }

    public Observable<Boolean> loginEnabledChanges() {
        return loginEnabledSubject.asObservable();
    }
}
