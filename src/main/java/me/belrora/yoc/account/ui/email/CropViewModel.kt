package me.belrora.yoc.account.ui.email

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import me.belrora.yoc.account.model.AccountService
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import java.io.File
import java.io.FileOutputStream

/**
 * The cropped profile photo: uploaded as the account's avatar, then kept in the app's cache so the
 * caller can show it by its Uri.
 */
class CropViewModel {

    private var cacheDir: File? = null
    private var uploading: Subscription? = null
    private val loadingSubject = BehaviorSubject.create(false)
    private val uploadFailedSubject = PublishSubject.create<Throwable>()
    private val uriSubject = PublishSubject.create<Uri>()

    fun load(activity: Activity) {
        cacheDir = activity.cacheDir
    }

    fun upload(bitmap: Bitmap?) {
        if (bitmap == null) {
            uploadFailedSubject.onNext(IllegalArgumentException("no cropped image"))
            return
        }
        val accountService = AccountService.getInstance()
        uploading = accountService.`uploadAccountAvatar$`(bitmap)
            .map { avatarId ->
                accountService.saveAvatarId(avatarId)
                val file = File(cacheDir, "avatar_$avatarId.png")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                Uri.fromFile(file)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingSubject.onNext(true) }
            .doOnTerminate { loadingSubject.onNext(false) }
            .subscribe({ uriSubject.onNext(it) }, { uploadFailedSubject.onNext(it) })
    }

    fun isLoading(): Observable<Boolean> = loadingSubject.asObservable()

    fun isUploadFailed(): Observable<Throwable> = uploadFailedSubject.asObservable()

    fun croppedImageUri(): Observable<Uri> = uriSubject.asObservable()

    fun release() {
        uploading?.unsubscribe()
    }
}
