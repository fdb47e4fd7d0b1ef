package me.belrora.yoc.account.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.jakewharton.rxbinding.widget.RxTextView
import com.trello.rxlifecycle.kotlin.bindToLifecycle

import com.seldatra.mmn.account.AccountUtils
import com.seldatra.mmn.message.model.ChatConversationService
import com.seldatra.mmn.message.model.ChatService

import me.belrora.yoc.R
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.account.ui.email.SimpleProfileViewModel
import me.belrora.yoc.app.model.ModuleManagers
import me.belrora.yoc.app.ui.BaseFragment
import me.belrora.yoc.app.ui.MainActivity
import me.belrora.yoc.app.ui.UiUtils
import me.belrora.yoc.message.attachment.ConversationProvider
import me.belrora.yoc.support.util.StringUtils
import me.belrora.yoc.support.util.rx.observe
import me.belrora.yoc.support.view.ViewBinder

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class SimpleProfileFragment : BaseFragment() {

    private val avatarLayout by ViewBinder.bind<RelativeLayout>(this, R.id.profileAvatarRelativeLayout)
    private val nameEditText by ViewBinder.bind<EditText>(this, R.id.profileNameEditText)
    private val companyEditText by ViewBinder.bind<EditText>(this, R.id.profileCompanyEditText)
    private val jobTitleEditText by ViewBinder.bind<EditText>(this, R.id.profileJobTitleEditText)
    private val profileImageView by ViewBinder.bind<SimpleDraweeView>(this, R.id.profileImageview)

    private val conversationService by lazy<ChatConversationService> { ChatService.conversationService }
    private val accountService: AccountService by lazy { AccountService.getInstance() }
    private val viewModel by lazy { SimpleProfileViewModel(accountService) }

    private val email by lazy { arguments!!.getString(ARG_USER_EMAIL) }

    // 设置软键盘回车事件处理
    private val onEnterActionListener = TextView.OnEditorActionListener { _, _, _ ->
        true
    }

    companion object {
        private val ARG_USER_EMAIL = "email"

        fun newInstance(email: String): SimpleProfileFragment {
            val fragment = SimpleProfileFragment()
            val args = Bundle()
            args.putString(ARG_USER_EMAIL, email)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_simple_profile, container, false)
    }

    override fun getTitle(): String {
        return getString(R.string.profile_title)
    }

    private fun String?.default(default: String): String {
        return if (!isNullOrBlank()) this!! else default
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)

        nameEditText.setOnEditorActionListener(onEnterActionListener)
        companyEditText.setOnEditorActionListener(onEnterActionListener)
        jobTitleEditText.setOnEditorActionListener(onEnterActionListener)

        avatarLayout.setOnClickListener { onAvatarLayoutClicked() }

        // 个人信息
        val profile = accountService.account.profile
        val profileName = profile.name?.default(StringUtils.capitalize(StringUtils.getEmailUsername(email)))

        // 公司信息
        val company = AccountUtils.getCompanyName(accountService.account)

        nameEditText.setText(profileName)
        companyEditText.setText(company)
        jobTitleEditText.setText(if (profile.jobTitle != null) profile.jobTitle else "")

        // 头像
        if (!StringUtils.isBlank(profile.avatarId)) {
            bindSubscribe(accountService.`getAvatarBitmap$`(profile.avatarId).observeOn(AndroidSchedulers.mainThread()),
                    { bitmap -> if (bitmap != null) profileImageView.setImageBitmap(bitmap) },
                    { error -> Log.e("ProfileActivity", "Unable to get avatar thumbnail.", error) }
            )
        }

        val isNextEnabled = RxTextView.textChanges(nameEditText).bindToLifecycle(this)
                .map<Boolean> { v ->
                    !StringUtils.isBlank(v.toString())
                }
                .observeOn(AndroidSchedulers.mainThread())

        isNextEnabled.subscribe(Action1<Boolean> { nextMenuItem?.isEnabled = it })
    }

    private fun String.company(): String {
        return substringAfter("@").capitalize()
    }

    private var nextMenuItem: MenuItem? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_simple_profile, menu)
        nextMenuItem = menu.findItem(R.id.next)
    }

    override fun onResume() {
        super.onResume()
        getConversationProvider().refreshO().subscribe({}, {})
        conversationService.refreshRemoteConversations().subscribe({}, {})
    }

    private fun getConversationProvider(): ConversationProvider {
        return ModuleManagers.getMessageManager().getSyncService()
    }

    //start of 头像选择
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 0) {
                //从裁剪回来
                val bundle = data!!.extras
                val uri = bundle!!.get("REGISTER_BITMAP_URI") as Uri
                profileImageView.setImageURI(uri)
            } else {
                //由于打开摄像头/相册而回来
                var uri: Uri? = null
                if (requestCode == 2) { // 从相册中获取
                    if (data == null) {
                        return
                    }
                    uri = data.data
                } else if (requestCode == 1) {
                    val tempCameraFile = AccountService.getInstance().tempCameraFile ?: return
                    uri = Uri.fromFile(tempCameraFile)
                }
                // 转入到裁剪页面
                val intent = Intent(context, CircleCropActivity::class.java)
                intent.putExtra("REGISTER_BITMAP_URI", uri as Parcelable?)
                activity.startActivityForResult(intent, 0)
            }
        }
    }

    fun onAvatarLayoutClicked() {
        requestPermission(7, Manifest.permission.WRITE_EXTERNAL_STORAGE, { p ->
            if (p!!) {
                com.cocosw.bottomsheet.BottomSheet.Builder(context, R.style.BottomSheet_DialogStyle)
                        .title(getString(R.string.account_person_setting_avatar))
                        .sheet(R.menu.sheet_photo)
                        .listener(MenuItem.OnMenuItemClickListener { item ->
                            val i = item.itemId
                            if (i == R.id.camera) {
                                accountService.openCamera(context)
                                return@OnMenuItemClickListener true
                            } else if (i == R.id.gallery) {
                                accountService.openSystemGallery(context)
                                return@OnMenuItemClickListener true
                            }
                            false
                        })
                        .show()
            }
        })
    }

    //end of 头像选择

    //start of 保存
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.next) {
            saveProfile()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    private fun saveProfile() {
        // 确保名称不为空
        if (!nameEditText.text.toString().isNullOrBlank()) {
            viewModel.setName(nameEditText.text.toString())
            viewModel.setCompany(companyEditText.text.toString())
            viewModel.setJobTitle(jobTitleEditText.text.toString())

            viewModel.updateProfile().bindToLifecycle(this)
                    .doOnSubscribe { UiUtils.setLoadingVisible(activity, true) }
                    .doOnTerminate { UiUtils.setLoadingVisible(activity, false) }
                    .observe {
                defineNext { isSuccessful -> if (isSuccessful) navigateToMain() else UiUtils.toast(context, R.string.toast_update_personal_data_fail) }
                defineError { e ->
                    UiUtils.toast(context, R.string.toast_update_personal_data_fail)
                }
            }
        }
    }

    private fun navigateToMain() {
        launchAndFinish(MainActivity::class.java)
    }
    //end of 保存
}
