/*
 * Turns a contact into the label shown for it in lists and profiles. The three short entry points
 * each call resolveDisplayName with a fixed set of flags. That method checks in a fixed order and
 * returns on the first match: the current user's own label, two fixed sender addresses mapped to
 * string resources, the nickname, the name, and last a label built from the email.
 */
package me.belrora.yoc.contact.ui.invitation;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.util.StringUtils;
import com.seldatra.mmn.message.model.ChatConversationUtilsKt;

public class ContactDisplayNames {

    /**
     * Full label: a non-blank nickname may win, and the user's own contact gets the localized me
     * string.
     */
    public static String getDisplayName(Contact contact) {
        return resolveDisplayName(contact, true, true, false);
    }

    /**
     * A null or empty label falls back to alternative; a null contact, for example, resolves to an
     * empty string and so yields alternative.
     */
    public static String getDisplayNameOr(Contact contact, String alternative) {
        String displayName = getDisplayName(contact);
        return (displayName != null && !displayName.isEmpty()) ? displayName : alternative;
    }

    /**
     * Skips the account check, so the user's own contact shows its stored nickname or name rather
     * than the me label.
     */
    public static String getRawDisplayName(Contact contact) {
        return resolveDisplayName(contact, true, false, false);
    }

    public static String getNameForDisplay(Contact contact, boolean wantUsePhone) {
        return resolveDisplayName(contact, wantUsePhone, true, false);
    }

    /**
     * wantUsePhone lets a non-blank nickname beat the name; wantMeBased turns on the account
     * check; shortMeLabel picks a literal Me matched by main email instead of the localized string
     * matched by isMyself.
     */
    public static String resolveDisplayName(Contact contact, boolean wantUsePhone, boolean wantMeBased, boolean shortMeLabel) {
        if (contact == null) {
            return "";
        }

        if (wantMeBased) {
            Account account = AccountService.getInstance().getAccount();

            if (account != null) {
                if (shortMeLabel) {
                    if (ChatConversationUtilsKt.isMainEmail(account, contact.getEmail())) {
                        return "Me";
                    }
                } else {
                    if (account.isMyself(contact.getEmail())) {
                        return Application.getInstance().getString(R.string.me);
                    }
                }
            }
        }

        if ("feedback@vendor.example".equals(contact.getEmail())) {
            return Application.getInstance().getString(R.string.belrora_team);
        } else if ("noreply@notify.example".equals(contact.getEmail())) {
            return Application.getInstance().getString(R.string.mailman_notification_display_name);
        } else {
            // A blank nickname falls through to the name, then to a label built by StringUtils
            // from the email.
            if (wantUsePhone && StringUtils.isNotBlank(contact.getNickname())) {
                return contact.getNickname();
            }

            return StringUtils.isNotBlank(contact.getName()) ? contact.getName() : StringUtils.getDisplayName(contact.getEmail());
        }
    }
}
