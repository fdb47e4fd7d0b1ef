/*
 * Screen for choosing chat contacts: a list driven by ChatContactSelectTabsViewModel, two tabs
 * that switch its contact type, and a search box whose text changes feed the view model. The
 * arguments preselect and disable e-mail addresses, and handleBackPressed returns the selection to
 * the calling activity as RESULT_OK.
 */
package com.seldatra.mmn.message.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.jakewharton.rxbinding.widget.RxTextView
import com.seldatra.mmn.R
import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.support.view.bind
import rx.android.schedulers.AndroidSchedulers

/**
 * Picks contacts from two tabs, colleagues and others, or by search. Going back returns the
 * selection under ChatContactSelectTabsActivity.EXTRA_SELECTED_EMAILS.
 */
class ChatContactSelectTabsFragment : Fragment() {

    private val colleaguesTab: TextView by bind(R.id.tabColleagues)

    private val othersTab: TextView by bind(R.id.tabOthers)

    private val searchView: EditText by bind(R.id.searchEditText)

    private val listView: ListView by bind(R.id.listView)

    /**
     * Built lazily at first use in onActivityCreated, when the fragment's context is set.
     */
    private val viewModel by lazy {
        ChatContactSelectTabsViewModel(context, R.layout.item_chat_contact_select,
                ModuleRegistry.getContactModule().contactProvider)
    }

    override fun getTitle(): String? = getString(R.string.start_the_chat)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater?.inflate(R.layout.fragment_chat_contact_select_tabs, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The list is attached before the preselected and disabled addresses from the arguments
        // are added.
        viewModel.attachList(listView)
        arguments.getStringArrayList(ChatContactSelectTabsActivity.EXTRA_SELECTED_EMAILS)?.forEach { viewModel.addContactEmail(it) }
        arguments.getStringArrayList(ChatContactSelectTabsActivity.EXTRA_DISABLED_EMAILS)?.let { viewModel.addDisabledContacts(it) }
        // RxTextView has to subscribe on the main thread, which subscribeOn ensures; the view
        // model receives the stream of search text.
        viewModel.setSearchText(RxTextView.textChanges(searchView).subscribeOn(AndroidSchedulers.mainThread()))
        colleaguesTab.setOnClickListener { selectTab(viewModel.contactType) }
        // The others tab uses the type right after the colleagues tab's value.
        othersTab.setOnClickListener { selectTab(viewModel.contactType + 1) }
        // The screen starts on the colleagues tab.
        selectTab(viewModel.contactType)
    }

    private fun selectTab(type: Int) {
        // Both highlights are decided against viewModel.contactType as it stands before
        // setContactType runs.
        colleaguesTab.isSelected = type == viewModel.contactType
        othersTab.isSelected = type != viewModel.contactType
        viewModel.setContactType(type)
    }

    /** Hands the selection back and closes the picker. */
    fun handleBackPressed() {
        // Copied into an ArrayList because putStringArrayListExtra takes only that type; the
        // result is RESULT_OK even when nothing changed.
        val data = Intent().putStringArrayListExtra(ChatContactSelectTabsActivity.EXTRA_SELECTED_EMAILS,
                ArrayList(viewModel.getSelectedEmails()))
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    override fun onDestroyView() {
        // Detached here, as the list view goes away with the fragment's view.
        viewModel.detachList(listView)
        super.onDestroyView()
    }

    companion object {
        fun newInstance(selectedEmails: ArrayList<String>?, disabledEmails: ArrayList<String>?): ChatContactSelectTabsFragment =
                ChatContactSelectTabsFragment().apply {
                    arguments = Bundle().apply {
                        // A null list is stored as null, so getStringArrayList returns null and
                        // onActivityCreated skips it.
                        putStringArrayList(ChatContactSelectTabsActivity.EXTRA_SELECTED_EMAILS, selectedEmails)
                        putStringArrayList(ChatContactSelectTabsActivity.EXTRA_DISABLED_EMAILS, disabledEmails)
                    }
                }
    }
}
