package me.belrora.yoc.account.ui.viewmodel

import android.content.Context
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.account.model.LoginInfo
import me.belrora.yoc.app.model.Services
import me.belrora.yoc.support.util.ExceptionUtils
import me.belrora.yoc.support.util.StringUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * The address step of login: domain suggestions for the typed address, and the login (or added
 * source) with the code an OAuth sign-in returned.
 */
class LoginViewModel(val context: Context, private val accountService: AccountService) {

    private val inputSubject = PublishSubject.create<String>()
    private val loginSuccessSubject = PublishSubject.create<Boolean>()
    private val loadingSubject = BehaviorSubject.create(false)

    /** The address that logged in, with the profile name and avatar once the login succeeded. */
    val account = LoginInfo()

    /** Domains the backend knows for the text typed after "@". */
    val domainList: Observable<List<String>> = inputSubject
        .debounce(300, TimeUnit.MILLISECONDS)
        .filter { it.contains("@") && it.substringAfter("@").isNotEmpty() }
        .switchMap { input ->
            accountService.`getEmailDomains$`(input.substringAfter("@"))
                .onErrorResumeNext(Observable.empty())
        }

    val loginSuccess: Observable<Boolean> = loginSuccessSubject.asObservable()

    val loading: Observable<Boolean> = loadingSubject.asObservable()

    fun onInputChanged(input: String) {
        inputSubject.onNext(input)
    }

    /**
     * loginType 2 adds the address as a further source of the current account; any other type logs
     * in with it. The authorization code reaches the backend as the source's acode.
     */
    fun login(loginType: Int, loginInfo: LoginInfo) {
        account.email = loginInfo.email
        val request: Observable<*> = if (loginType == 2) {
            accountService.`saveSourceWithEndpoint$`(loginInfo.email, null, loginInfo.authCode, null, true)
        } else {
            accountService.`login$`(loginInfo.email, null, loginInfo.authCode, null, null)
        }
        request.toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingSubject.onNext(true) }
            .doOnTerminate { loadingSubject.onNext(false) }
            .subscribe({
                val profile = accountService.account.profile
                account.name = profile.name
                account.avatarUrl = if (StringUtils.isBlank(profile.avatarId)) null
                else Services.getServerSdk().getAvatarUrl(profile.avatarId, 100)
                loginSuccessSubject.onNext(true)
            }, { ExceptionUtils.onException(it) })
    }
}
