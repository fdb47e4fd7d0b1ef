/*
 * Holds the new user's name and an optional photo URL. register first turns that URL into an
 * uploaded avatar, then updates the profile with the name and the stored values for every other
 * field. Both steps run as one chain on the io scheduler, and a failure in either collapses to a
 * false result on the main thread. chooseAvatar only opens the photo sheet; its pick returns
 * through the host activity, not this presenter.
 */
package me.belrora.yoc.account.ui.email;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MenuItem;

import java.io.InputStream;
import java.net.URL;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The name and photo a new user gives. A photo handed in as a URL (from the sign-in) is uploaded
 * as the avatar when registering; a cropped photo was uploaded by the crop screen already.
 */
public class RegisterPresenter {

    private final Context context;
    private final AccountService accountService;
    private String name;
    private String avatarUrl;
    /**
     * Latest register chain; release cancels it.
     */
    private Subscription registering;

    private final BehaviorSubject<Boolean> loadingSubject = BehaviorSubject.create(false);
    private final PublishSubject<Boolean> registerResultSubject = PublishSubject.create();

    public RegisterPresenter(Context context, AccountService accountService) {
        this.context = context;
        this.accountService = accountService;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * The photo sheet: gallery or camera, whose result reaches the host activity.
     */
    public void chooseAvatar() {
        new com.cocosw.bottomsheet.BottomSheet.Builder(context, R.style.BottomSheet_DialogStyle)
                .title(context.getString(R.string.account_person_setting_avatar))
                .sheet(R.menu.sheet_photo)
                .listener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning true marks the tap as handled; any other item id is left to
                        // the sheet.
                        if (item.getItemId() == R.id.gallery) {
                            accountService.openSystemGallery(context);
                            return true;
                        } else if (item.getItemId() == R.id.camera) {
                            accountService.openCamera(context);
                            return true;
                        }
                        return false;
                    }
                })
                .show();
    }

    public Observable<Boolean> observeRegisterResult() {
        return registerResultSubject.asObservable();
    }

    public Observable<Boolean> observeLoading() {
        return loadingSubject.asObservable();
    }

    public void register() {
        // Copied to a final local, so the deferred download uses the URL set at this call even if
        // setAvatarUrl runs later.
        final String url = avatarUrl;
        // A blank URL skips download and upload with a ready true. Otherwise defer postpones the
        // fetch until the chain is subscribed, which puts it on the io scheduler.
        Observable<Boolean> avatar = StringUtils.isBlank(url) ? Observable.just(true)
                : Observable.defer(new Func0<Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call() {
                        // try-with-resources closes the stream after decoding, and any exception,
                        // such as a malformed URL, becomes an error that onErrorReturn below turns
                        // into false.
                        try (InputStream in = new URL(url).openStream()) {
                            return Observable.just(BitmapFactory.decodeStream(in));
                        } catch (Exception e) {
                            return Observable.error(e);
                        }
                    }
                }).flatMap(new Func1<Bitmap, Observable<String>>() {
                    @Override
                    public Observable<String> call(Bitmap bitmap) {
                        return accountService.uploadAccountAvatar$(bitmap);
                    }
                }).map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String avatarId) {
                        // The uploaded id is saved before the profile update, so it stays saved
                        // even if that update then fails.
                        accountService.saveAvatarId(avatarId);
                        return true;
                    }
                });
        // The stored profile is read once, when register is called, not when the update runs.
        final Account.Profile profile = accountService.getAccount().getProfile();
        registering = avatar.flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean ignored) {
                        // The avatar step's value is ignored. Only the name is new; company,
                        // department, job title, phone and extra are sent back as stored.
                        return accountService.updateAccountProfile$(name, profile.getCompany(), profile.getDepartment(),
                                profile.getJobTitle(), profile.getPhone(), profile.getExtra());
                    }
                })
                .onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                })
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
                        registerResultSubject.onNext(success);
                    }
                });
    }

    public void release() {
        if (registering != null) {
            // Unsubscribing also skips doOnTerminate, so no result and no loading reset arrive
            // afterwards.
            registering.unsubscribe();
        }
    }
}
