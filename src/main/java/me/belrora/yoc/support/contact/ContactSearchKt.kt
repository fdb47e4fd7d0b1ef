/*
 * Turns a Contact into a SearchItem for the search list. The title is the contact's display name
 * and the subtitle comes from _getSubtitle. The avatar is either a bundled drawable or a URL from
 * the ContactProvider. _getSubtitle asks _isColleague, which compares the contact's email with the
 * domains of the user's non-public email sources, whether to show the department or the company.
 */
@file:JvmName("ContactSearchKt")
package me.belrora.yoc.support.contact

import android.text.TextUtils
import com.seldatra.mmn.message.ui.SearchItem
import com.seldatra.mmn.message.ui.SearchItemAdapter
import me.belrora.yoc.R
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.contact.core.ContactProvider
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames
import me.belrora.yoc.support.db.models.Contact
import me.belrora.yoc.support.util.LocaleUtils
import org.json.JSONObject

fun Contact.toSearchItem(contactProvider: ContactProvider): SearchItem {
    val title = ContactDisplayNames.getDisplayName(this)
    val subTitle = _getSubtitle()
    val avatarTitle = ContactDisplayNames.getDisplayName(this)
    val avatarEmail = email
    // a contact without an email gets the "plus friends" icon as avatar
    val avatarUrl = if (email == "") {
        "res://yoc/${R.drawable.ic_contact_plus_friends}"
    } else {
        contactProvider.getAvatarUrl(this)
    }
    // The extra data is passed on as a JSON string holding the item type and the email.
    val extraData = JSONObject()
            .put(SearchItem.TYPE, SearchItem.ItemType.CONTACT.value)
            .put(SearchItem.EMAIL, email)
    val image = SearchItem.Avatar(avatarEmail, avatarTitle, avatarUrl)
    return SearchItem(
            title,
            subTitle,
            SearchItemAdapter.ViewType.SearchItem,
            image,
            extraData.toString()
    )
}

@JvmName("getSubtitle")
fun Contact._getSubtitle(): String {
    val parts = arrayListOf<String>()
    if (_isColleague()) {
        if (!TextUtils.isEmpty(department)) {
            parts.add(department)
        }
    } else {
        if (!TextUtils.isEmpty(company)) {
            parts.add(company)
        }
    }
    if (!TextUtils.isEmpty(jobTitle)) {
        parts.add(jobTitle)
    }
    // With neither company/department nor job title the email is shown. For English the job title
    // leads, so "Acme" and "Engineer" give "Engineer - Acme"; otherwise the result is "Acme -
    // Engineer".
    return when (parts.size) {
        1 -> parts[0]
        2 -> {
            if (LocaleUtils.isEnglish()) {
                String.format("%s - %s", parts[1], parts[0])
            } else {
                String.format("%s - %s", parts[0], parts[1])
            }
        }
        else -> email
    }
}

@JvmName("isColleague")
fun Contact._isColleague(): Boolean {
    val companyNames = arrayListOf<String>()
    AccountService.getInstance().getAccount().emailSources.forEach {
        if (!it.extra.isPublicEmail) {
            val account = it.auth.name
            val atIndex = account.indexOf("@")
            if (atIndex >= 0) companyNames.add(account.substring(atIndex))
        }
    }
    return companyNames.any { email.endsWith(it) }
}
