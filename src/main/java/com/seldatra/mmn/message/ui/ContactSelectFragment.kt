/*
 * Builds a list of recipient emails from contacts picked in a list, addresses typed into a text
 * field and emails returned by a tabbed picker activity, then returns them to the host activity as
 * a result and finishes it. The view model holds the selection and emits add, delete, clear and
 * count events, which the fragment mirrors into the send view and the text field. Deletions made
 * in the send view flow back into the view model. All wiring happens in onActivityCreated, and the
 * list is detached again in onDestroy.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.seldatra.mmn.R
import com.seldatra.mmn.message.ui.view.ChatContactSelectView
import com.seldatra.mmn.message.ui.view.ListTouchListener
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.app.model.ModuleManagers
import me.belrora.yoc.app.ui.Activity
import me.belrora.yoc.app.ui.toast
import me.belrora.yoc.support.util.CollectionUtils
import me.belrora.yoc.support.util.StringUtils
import me.belrora.yoc.support.view.bind
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ContactSelectFragment : me.belrora.yoc.app.ui.BaseFragment() {
    companion object {
        const val EXTRA_PRESET_EMAILS = "presetEmails"
        const val EXTRA_DISABLED_EMAILS = "disabledEmails"
        const val EXTRA_SELECTED_EMAILS = "selectedEmails"

        /**
         * Each list goes under its own key. The lazy argument getters below use !!, so a fragment
         * built without these arguments throws when those getters are first read.
         */
        fun newInstance(presetEmails: ArrayList<String>, selectedEmails: ArrayList<String>, disabledEmails: ArrayList<String>): ContactSelectFragment {
            val contactSelectFragment = ContactSelectFragment()
            val bundle = Bundle()
            bundle.putStringArrayList(EXTRA_PRESET_EMAILS, presetEmails)
            bundle.putStringArrayList(EXTRA_SELECTED_EMAILS, selectedEmails)
            bundle.putStringArrayList(EXTRA_DISABLED_EMAILS, disabledEmails)
            contactSelectFragment.arguments = bundle
            return contactSelectFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_chat_select_contact, container, false)
    }

    private val sendView: ChatContactSelectView by bind(R.id.toSendView)

    private val listView: ListView by bind(R.id.contactSelectListView)

    private val emptyView: View by bind(R.id.emptyView)

    private val manualTextView by bind<EditText>(R.id.manualEditText)

    private val selectContactsView by bind<TextView>(R.id.selectContacts)

    private val presetEmails by lazy {
        arguments.getStringArrayList(EXTRA_PRESET_EMAILS)!!
    }

    /**
     * Emails already chosen by the caller; each one is fed into the view model during setup.
     */
    private val selectedEmails by lazy {
        arguments.getStringArrayList(EXTRA_SELECTED_EMAILS)!!
    }

    /**
     * Lazy, so context and the contact provider are read only on first use, which happens in
     * onActivityCreated.
     */
    private val contactSelectViewModel: ChatContactSelectTabsViewModel by lazy {
        ChatContactSelectTabsViewModel(context,
                R.layout.item_chat_contact_select,
                ModuleManagers.getContactManager().contactProvider)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        listView.emptyView = emptyView
        contactSelectViewModel.attachList(listView)
        val textChanges: Observable<CharSequence> = RxTextView.textChanges(manualTextView)
        // The text change binding installs a listener on the view, so it is subscribed on the main
        // thread.
        val observable = textChanges.subscribeOn(AndroidSchedulers.mainThread())
        contactSelectViewModel.setSearchText(observable)
        // Deletions run both ways: removing a contact in the send view removes it from the view
        // model, and the reverse.
        bindSubscribe(sendView.deleteContactO) {
            contactSelectViewModel.deleteContact(it)
        }
        bindSubscribe(contactSelectViewModel.deleteContactO) {
            sendView.deleteContact(it)
        }
        bindSubscribe(contactSelectViewModel.addContactO) {
            sendView.addContact(it)
            manualTextView.setText("")
        }
        bindSubscribe(contactSelectViewModel.clearTextO) {
            manualTextView.setText("")
        }
        // With a count of 3 the button is enabled and reads the done label followed by "(3)"; with
        // 0 it is disabled and has no suffix.
        bindSubscribe(contactSelectViewModel.selectCountO) {
            sendView.selectText.isEnabled = it > 0
            val tips = if (it > 0) "($it)" else ""
            sendView.selectText.text = getString(R.string.message_write_done) + tips
        }
        bindSubscribe(RxView.clicks(sendView.selectText).map { Unit }) {
            // A valid address that was typed but never confirmed with Enter is still added before
            // the selection is checked.
            val mailAddress = manualTextView.text.toString()
            if (StringUtils.isValidEmail(mailAddress)){
                contactSelectViewModel.addContactEmail(mailAddress)
            }
            // With nothing selected, only a toast is shown and the screen stays open.
            if (CollectionUtils.isEmpty(contactSelectViewModel.selectedContacts)) {
                toast(context, R.string.message_write_send_no_contacts_tip)
            }else{
                returnResult()
                closeActivity()
            }
        }
        bindSubscribe(RxView.clicks(selectContactsView).map { Unit }) {
            // Opens the picker with the current selection and the disabled emails; its answer
            // comes back to onActivityResult under requestCode.
            ChatContactSelectTabsActivity.LAUNCHER.start(
                    this,
                    contactSelectViewModel.getSelectedEmails() as ArrayList<String>,
                    disabledEmails,
                    requestCode)
        }
        selectedEmails.forEach {
            contactSelectViewModel.addContactEmail(it)
        }

        if (disabledEmails.isNotEmpty()){
            contactSelectViewModel.addDisabledContacts(disabledEmails)
        }

        val view = this.view!!
        //键盘弹起 selectContactsView不显示
        bindSubscribe(RxView.layoutChangeEvents(view)) { view ->
            val l = view.oldBottom()
            val k = view.bottom()

            // Zero bottoms are skipped. The view shrinking by more than keyboardHeight counts as
            // the keyboard opening, and growing by that much counts as it closing. For example, on
            // a 1920 px display the threshold is 640: a bottom going from 1800 to 1000 shrinks by
            // 800, so the picker link is shown only when the view model is empty.
            if (l != 0 && k != 0) { // 有键盘冒出，窗口大小改变
                if (l - k > keyboardHeight) {
                    selectContactsView.visibility = if (contactSelectViewModel.isEmpty) View.VISIBLE else View.GONE
                    contactSelectViewModel.notifyDataSetChanged()
                } else if (k - l > keyboardHeight) {
                    selectContactsView.visibility = View.VISIBLE
                    contactSelectViewModel.notifyDataSetChanged()
                }
            }
        }
        manualTextView.setOnKeyListener({ v, keyCode, _ ->
            when (keyCode) {
                // Enter is always consumed. Blank text is ignored, and an invalid address shows an
                // error toast instead of being added. Other keys return false, so they get normal
                // handling.
                KeyEvent.KEYCODE_ENTER -> {
                    val email = manualTextView.text.toString()
                    if (email.isNotBlank()) {
                        if (StringUtils.isValidEmail(email)){
                            contactSelectViewModel.addContactEmail(email)
                        }else{
                            toast(context, R.string.message_write_email_error)
                        }
                    }
                    true
                }
                else -> false
            }
        })
        listView.setOnTouchListener(object : ListTouchListener(context) {
            override fun onTouched() {
                // Touching the list hides the soft keyboard, using the fragment's window token.
                val imm = this@ContactSelectFragment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this@ContactSelectFragment.view!!.windowToken, 0)
            }
        })
    }

    /**
     * 获取键盘高度
     */
    private val keyboardHeight: Int by lazy {
        // This is not a measured keyboard size. It is one third of the display height in pixels,
        // used only as the layout change threshold.
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        displayMetrics.heightPixels / 3
    }

    private fun returnResult(){
        val intent = Intent()
        // Callers finish the activity right after this, so the emails are delivered with RESULT_OK
        // under EXTRA_SELECTED_EMAILS.
        intent.putStringArrayListExtra(EXTRA_SELECTED_EMAILS, contactSelectViewModel.getSelectedEmails() as ArrayList<String>)
        activity.setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Shadowed by the parameter in onActivityResult, which is why that method compares against
     * this.requestCode.
     */
    private val requestCode = 1024
    private val disabledEmails by lazy {
        arguments.getStringArrayList(EXTRA_DISABLED_EMAILS)!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            data?.let {
                // The ?: return exits onActivityResult itself, because let is inline, so a reply
                // without the extra neither returns a result nor closes.
                val selectedEmails = it.getStringArrayListExtra(ChatContactSelectTabsActivity.EXTRA_SELECTED_EMAILS) ?: return
                // Reconciles the selection with the picker's list. For example, if this screen
                // holds {a, b} and the picker returns {b, c}, then a is removed from both views
                // and c is added, leaving {b, c}.
                contactSelectViewModel.getSelectedEmails().filter {
                    !selectedEmails.contains(it)
                }.forEach {
                    val contact = contactSelectViewModel.getContactByEmail(it)
                    sendView.deleteContact(contact)
                    contactSelectViewModel.deleteContact(contact)
                }
                selectedEmails.filter {
                    !contactSelectViewModel.getSelectedEmails().contains(it)
                }.forEach {
                    contactSelectViewModel.addContactEmail(it)
                }
            }
            returnResult()
            closeActivity()
        }
    }

    private fun closeActivity() {
        activity.finish()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Releases the list binding made by attachList in onActivityCreated.
        contactSelectViewModel.detachList(listView)
    }

    override fun getTitle(): String? {
        return getString(R.string.start_the_chat)
    }
}
