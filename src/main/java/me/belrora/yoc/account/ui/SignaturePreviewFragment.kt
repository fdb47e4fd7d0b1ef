/*
 * Renders the signature as HTML in a bare WebView. newInstance puts the profile into the
 * arguments. Once the activity is created, the fragment reads that profile back, merges it with
 * the stored account profile and loads the result.
 */
package me.belrora.yoc.account.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import me.belrora.yoc.R
import me.belrora.yoc.account.model.Account
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.app.ui.BaseFragment
import me.belrora.yoc.message.attachment.MessageUtils
import java.io.Serializable

/**
 * The mail signature as it would be sent, built from the profile handed in (unsaved edits
 * included) with the account's company and its avatar and promotion choices.
 */
class SignaturePreviewFragment : BaseFragment() {

    override fun getTitle(): String = getString(R.string.signature_preview_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The WebView is the whole root, which lets onActivityCreated cast view to it directly.
        return WebView(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Requires that newInstance was given an Account.Profile, because the cast has no
        // fallback.
        val profile = arguments.getSerializable(ARG_PROFILE) as Account.Profile
        val stored = AccountService.getInstance().account.profile
        // Example: an unsaved name "Ann" appears as "Ann" even while the stored profile still
        // holds the old name.
        val html = MessageUtils.createSignaturePreview(stored.isSigAvatar, stored.isSigPromo,
            profile.name, stored.company, profile.department, profile.jobTitle, profile.phone, profile.extra)
        (view as WebView).loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    companion object {
        private const val ARG_PROFILE = "profile"

        fun newInstance(profile: Serializable?): SignaturePreviewFragment {
            val fragment = SignaturePreviewFragment()
            fragment.arguments = Bundle().apply { putSerializable(ARG_PROFILE, profile) }
            return fragment
        }
    }
}
