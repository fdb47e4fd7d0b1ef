package me.belrora.yoc.account.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.alibaba.wireless.security.jaq.JAQException
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import me.belrora.yoc.R
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.account.model.LoginInfo
import me.belrora.yoc.account.ui.view.EmailinputView
import me.belrora.yoc.account.ui.viewmodel.LoginViewModel
import me.belrora.yoc.app.ui.ContextKit
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.app.ui.MainActivity
import me.belrora.yoc.app.ui.UiUtils
import me.belrora.yoc.support.db.DatabaseManager
import me.belrora.yoc.support.db.migrations.MigrationsListener
import me.belrora.yoc.support.util.ExceptionUtils
import me.belrora.yoc.support.util.OAuthFactory
import me.belrora.yoc.support.util.StringUtils
import me.belrora.yoc.support.util.rx.observe
import me.belrora.yoc.support.view.bind
import com.seldatra.mmn.message.model.ChatService
import rx.android.schedulers.AndroidSchedulers

/**
 * 此界面用于登陆页面填写邮箱的页面
 */
class EmailInputFragment : Fragment() {

  private var oauthInProgress = false
  private val emailInputView: EmailinputView
      by bind(R.id.email_input_view)

  private val accountService by lazy {
    AccountService.getInstance()
  }

  private val loginViewModel: LoginViewModel by lazy {
    LoginViewModel(
        context,
        accountService
    )
  }


  private val loginType: Int by lazy {
    arguments.getInt("login_type")
  }

  private val inputEmail by lazy {
    arguments.getString("email")
  }

  override fun getTitle(): String {
    return getString(R.string.add_email_account)
  }

  private val REQUEST_CODE_OAUTH = 30001

  private fun startOAuthWithEmail(oauthUrl: String) {
    if (!oauthInProgress) {
      oauthInProgress = true
      startActivityForResult(
          OAuthLoginActivity.launcher.newIntent(
              context,
              oauthUrl,
              emailInputView.input
          ),
          REQUEST_CODE_OAUTH
      )
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater?,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater!!.inflate(
        R.layout.activity_email_input,
        container,
        false
    )
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    initHcSourceId()
    emailInputView.setAuIdText(inputEmail)
    RxTextView.textChanges(emailInputView._emailInputEdittext)
        .bindToLifecycle(this)
        .map { it.toString() }
        .subscribe {
          emailInputView.setLoginEnable(StringUtils.isValidEmail(it))
          loginViewModel.onInputChanged(emailInputView.input)
        }

    RxView
        .clicks(emailInputView._loginButton)
        .bindToLifecycle(this)
        .subscribe {
          startLogin()
        }

    loginViewModel.domainList
        .observeOn(AndroidSchedulers.mainThread())
        .bindToLifecycle(this)
        .subscribe({
          if (emailInputView._emailInputEdittext.hasFocus()) {
            emailInputView.setDomainList(it)
          }
        }, { ExceptionUtils.onException(it) })

    emailInputView._emailInputEdittext
        .`selectedDomain$`
        .observeOn(AndroidSchedulers.mainThread())
        .bindToLifecycle(this)
        .subscribe {
          emailInputView.setAuIdText(it)
        }

    loginViewModel.loginSuccess
        .bindToLifecycle(this)
        .subscribe {
          val account = accountService.account
          DatabaseManager.INSTANCE.setup(account, object : MigrationsListener {
            override fun onComplete() {
              android.os.Handler(android.os.Looper.getMainLooper()).post {
                ChatService
                    .setDaoSession(DatabaseManager.INSTANCE.daoSession)
                ChatService
                    .login(AccountService.getInstance().account)
                if (activity == null) return@post
                if (StringUtils.isBlank(accountService.account.profile.name)) {
                  toSimpleProfileActivity()
                } else {
                  toMainActivity()
                }
              }
            }

            override fun onProgress(progress: Float) {
            }

            override fun onStart() {
            }
          })

        }
    loginViewModel.loading
        .bindToLifecycle(this)
        .subscribe {
          UiUtils.setLoadingVisible(activity, it)
        }


  }

  private fun startLogin() {
    OAuthFactory
        .loginWithEmail(emailInputView.input)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe {
          UiUtils.setLoadingVisible(
              activity,
              true
          )
        }
        .doOnTerminate {
          UiUtils.setLoadingVisible(
              activity,
              false
          )
        }
        .observe {
          defineNext {
            if (it.first) {
              startOAuthWithEmail(it.second)
            } else {
              val loginInfo = LoginInfo()
              loginInfo.email = emailInputView.input
              LoginActivity.startWithInfo(
                  context,
                  loginType,
                  loginInfo
              )
              activity.finish()
            }

          }
          defineError {
            if (it is JAQException) {
              throw (it)
            }
            ExceptionUtils.onException(it)
          }
        }
  }

  private fun initHcSourceId() {
    try {
      ContextKit.INSTANCE.getString(R.string.hc_source_id_format)
    } catch (e: JAQException) {
      throw JAQException("" + e.errorCode, e.errorCode)
    }
  }


  override fun onResume() {
    super.onResume()
    showSystemInputBoard()
  }

  private fun showSystemInputBoard() {
    emailInputView._emailInputEdittext.requestFocus()
    val inputMethodService = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodService.showSoftInput(emailInputView._emailInputEdittext, InputMethodManager.SHOW_IMPLICIT)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == REQUEST_CODE_OAUTH) {
      oauthInProgress = false
      if (resultCode == Activity.RESULT_OK && data != null) {
        val loginInfo: LoginInfo = data.getSerializableExtra("login_info") as LoginInfo
        if (loginInfo.isValidForLogin) {
          loginViewModel.login(loginType, loginInfo)
        }
      }
    }
  }

  private fun toMainActivity() {
    MainActivity.start(
        context,
        loginViewModel.account.name,
        loginViewModel.account.avatarUrl
    )
    activity.finish()
  }

  private fun toSimpleProfileActivity() {
    SimpleProfileActivity.start(
        context,
        loginViewModel.account.email
    )
    activity.finish()
  }

  companion object {
    fun newInstance(
        loginType: Int,
        email: String = ""
    ): EmailInputFragment {
      val fragment = EmailInputFragment()
      val bundle = Bundle()
      bundle.putInt(
          "login_type",
          loginType
      )
      bundle.putString(
          "email",
          email
      )
      fragment.arguments = bundle
      return fragment
    }
  }
}
