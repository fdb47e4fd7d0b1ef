/*
 * Collects the edited profile fields through setters and sends them in one update request on save.
 * The company in that request is read from the stored account at that moment. Loading is published
 * as a behaviour flag that starts false. The request's boolean outcome goes to observers of
 * observeSaveResult, and release cancels a save still running.
 */
package me.belrora.yoc.account.ui.email;

import android.content.Context;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The profile (signature data) being edited: the typed fields, saved to the backend with the
 * company the account already has.
 */
public class ProfilePresenter {

    private final Context context;
    private final AccountService accountService;
    /**
     * Fields start null, so a field whose setter was never called is sent as null.
     */
    private String name;
    private String department;
    private String jobTitle;
    private String phone;
    private String extra;
    private Subscription saving;

    private final BehaviorSubject<Boolean> loadingSubject = BehaviorSubject.create(false);
    private final PublishSubject<Boolean> saveResultSubject = PublishSubject.create();

    public ProfilePresenter(Context context, AccountService accountService) {
        this.context = context;
        this.accountService = accountService;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public rx.Observable<Boolean> observeLoading() {
        return loadingSubject.asObservable();
    }

    public rx.Observable<Boolean> observeSaveResult() {
        return saveResultSubject.asObservable();
    }

    public void save() {
        // The company is taken from the stored profile at each call, so edits made here never
        // change it.
        Account.Profile profile = accountService.getAccount().getProfile();
        // Each save replaces the stored subscription, so release cancels only the latest request.
        saving = accountService.updateAccountProfile$(name, profile.getCompany(), department, jobTitle, phone, extra)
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
                        loadingSubject.onNext(false);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        saveResultSubject.onNext(success);
                    }
                });
    }

    public void release() {
        if (saving != null) {
            // Stops a save still in progress; after this neither a result nor the loading reset is
            // delivered.
            saving.unsubscribe();
        }
    }
}
