/*
 * Builds the HTML for outgoing mail (the typed body, a signature table from the account profile,
 * and an optional quoted copy of a referenced message), turns message bodies into short plain-text
 * previews, and derives hash keys and ids. createSignature and createSignaturePreview both go
 * through buildSignatureHtml. That method escapes user text with textToHtml and wraps each field
 * in a styled div. It fills one of three page templates and appends the quote that buildQuotedHtml
 * and buildMessageBodyHtml produce. Several templates are formatted in two stages, so each literal
 * percent must survive the first pass as %% or be escaped in user text. The hash helpers sort
 * their inputs, so the order of recipients or attachments does not change the key.
 */
package me.belrora.yoc.message.attachment;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.CollectionUtils;
import me.belrora.yoc.support.util.HashUtils;
import me.belrora.yoc.support.util.LocaleUtils;
import me.belrora.yoc.support.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {
    /**
     * makePreview cuts previews to this many chars.
     */
    private static final int maxPreviewLength = 50; // Size in characters
    /**
     * Alternatives, tried left to right: head blocks (greedy, up to the last closing head), style
     * and script blocks (lazy), everything from the signature table or a div with the marker class
     * prefix to the end of the text, then any single remaining tag. The block alternatives come
     * before the generic tag, so their contents are removed and not only their tags.
     */
    private static final String htmlStripPattern = "(?i)<head[ >][\\s\\S]*</head>|<style[ >][\\s\\S]*?</style>|<script[ >][\\s\\S]*?</script>|<table class=\"__yceW91Y2hhaQ-signature__\"[\\s\\S]*|<div class=\"__yceW91Y2hhaQ-[\\s\\S]*|<[^>]+>";
    /**
     * Without DOTALL, the paired iframe alternative only matches on one line; a lone opening tag
     * is removed by the last alternative.
     */
    private static final String scriptIframePattern = "(?i)<script[ >][\\s\\S]*?</script>|<iframe[^>]*>.*</iframe>|<iframe[^>]*>";
    /**
     * Only blocks on a single line match, since '.' does not cross line breaks here.
     */
    private static final String preprocessorPattern = "(?i)<!--ycpreprocessor-->.*<!--/ycpreprocessor-->";
    /**
     * Twelve slots in order: body, avatar src, avatar alt, name, five field slots (phone,
     * department, company, extra, promo tags), right column width as %d, via link, quote. The
     * 100%% becomes 100% after formatting.
     */
    private static final String signatureFullTemplate = "<!doctype html><html><head><meta charset=\"utf-8\"></head><body><div>%s</div><table class=\"__yceW91Y2hhaQ-signature__\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%%\"><thead><tr><th height=\"30\" colspan=\"3\" style=\"font-size:0;line-height:0\">&nbsp;</th></tr></thead><tfoot><tr><td height=\"50\" colspan=\"3\" style=\"font-size:0;line-height:0\">&nbsp;</td></tr></tfoot><tbody><tr><td height=\"10\" colspan=\"3\" style=\"font-size:0;line-height:0;border-top:1px dashed #ccc\">&nbsp;</td></tr><tr><td width=\"90\" valign=\"top\"><a href=\"http://promo.example/?utm_campaign=sig&amp;utm_medium=email&amp;utm_source=app&amp;utm_content=avatar1.1.1\" style=\"display:block;width:80px\"><img src=\"%s\" alt=\"%s\" style=\"display:block;width:80px;height:80px;background-color:#4C9FDB;-webkit-border-radius:40px;-moz-border-radius:40px;border-radius:40px\"></a></td><td valign=\"top\"><div style=\"font-size:14px;line-height:1.5;color:#151647;font-weight:bold\">%s</div>%s%s%s%s%s</td><td valign=\"top\" width=\"%d\" style=\"font-size:13px;line-height:20px;text-align:right\">%s</td></tr></tbody></table>%s</body></html>";
    /**
     * Same slot order as the full template, with a 60px avatar and a tighter name line.
     */
    private static final String signatureCompactTemplate = "<!doctype html><html><head><meta charset=\"utf-8\"></head><body><div>%s</div><table class=\"__yceW91Y2hhaQ-signature__\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%%\"><thead><tr><th height=\"30\" colspan=\"3\" style=\"font-size:0;line-height:0\">&nbsp;</th></tr></thead><tfoot><tr><td height=\"50\" colspan=\"3\" style=\"font-size:0;line-height:0\">&nbsp;</td></tr></tfoot><tbody><tr><td height=\"10\" colspan=\"3\" style=\"font-size:0;line-height:0;border-top:1px dashed #ccc\">&nbsp;</td></tr><tr><td width=\"68\" valign=\"top\"><a href=\"http://promo.example/?utm_campaign=sig&amp;utm_medium=email&amp;utm_source=app&amp;utm_content=avatar1.1.1\" style=\"display:block;width:60px\"><img src=\"%s\" alt=\"%s\" style=\"display:block;width:60px;height:60px;background-color:#4C9FDB;-webkit-border-radius:40px;-moz-border-radius:40px;border-radius:40px\"></a></td><td valign=\"top\"><div style=\"font-size:13px;line-height:16px;color:#151647;font-weight:bold\">%s</div>%s%s%s%s%s</td><td valign=\"top\" width=\"%d\" style=\"font-size:13px;line-height:20px;text-align:right\">%s</td></tr></tbody></table>%s</body></html>";
    /**
     * No avatar cell; ten slots in order: body, name, width %d, via link, five field slots, quote.
     */
    private static final String signatureTwoColumnTemplate = "<!doctype html><html><head><meta charset=\"utf-8\"></head><body><div>%s</div><table class=\"__yceW91Y2hhaQ-signature__\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%%\"><thead><tr><th height=\"30\" colspan=\"2\" style=\"font-size:0;line-height:0\">&nbsp;</th></tr></thead><tfoot><tr><td height=\"50\" colspan=\"2\" style=\"font-size:0;line-height:0\">&nbsp;</td></tr></tfoot><tbody><tr><td height=\"10\" colspan=\"2\" style=\"font-size:0;line-height:0;border-top:1px dashed #ccc\">&nbsp;</td></tr><tr><td height=\"20\" style=\"font-size:14px;line-height:20px;font-weight:bold;color:#151647\">%s</td><td width=\"%d\" style=\"font-size:13px;line-height:20px;text-align:right\">%s</td></tr><tr><td colspan=\"2\">%s%s%s%s%s</td></tr></tbody></table>%s</body></html>";
    /**
     * First formatted with font size and line height, while %%s survives as %s; the result then
     * wraps one field, e.g. 14px and 1.5 give a div with font-size:14px;line-height:1.5 around %s.
     */
    private static final String styledDivTemplate = "<div style=\"font-size:%s;line-height:%s;color:#151647\">%%s</div>";
    private static final String labelValueTemplate = "<div><b>%s</b>%s</div>";
    /**
     * Stage one fills the block class twice, the title, the sender, date and to pairs, the cc
     * block, the subject pair, and the block class for the body. The leading and body %%s become
     * %s and are filled later with the preceding content and the body HTML.
     */
    private static final String quotedHeaderTemplate = "%%s<div class=\"__%s__\" style=\"padding:20px 0\">" +
            "<div class=\"__%shead__\" style=\"font-size:12px;padding-bottom:10px\">" +
            "<div style=\"font-family:'Arial Narrow';padding-bottom:5px\">-------------------- %s --------------------</div>" +
            "<div style=\"background-color:#f4f4f4;padding:10px;line-height:1.5\">" +
            "<div><b>%s</b>%s</div>" + // %SenderLabel%From(name)
            "<div><b>%s</b>%s</div>" + // %DateLabel%date
            "<div><b>%s</b>%s</div>" + // %ToLabel%to(name)
            "%s" + // labelValueTemplate for cc(name)
            "<div><b>%s</b>%s</div>" + // %SubjectLabel%%subject
            "</div>" + // background div
            "</div>" + // head div
            "<div class=\"__%sbody__\">%%s</div>" + // body div
            "</div>"; // container div
    /**
     * Reply variant with the same two-stage scheme: block class, block class, a one-line head,
     * block class.
     */
    private static final String replyQuoteTemplate = "%%s<div class=\"__%s__\" style=\"padding:20px 0\">" +
            "<div class=\"__%shead__\" style=\"font-size:12px;padding-bottom:10px\">%s</div>" +
            "<blockquote class=\"__%sbody__\" style=\"margin:0 0 0 .8ex;border-left:1px #ccc solid;padding-left:1ex\">%%s</blockquote>" +
            "</div>";

    /**
     * Ten slots: title, then label and value for sender, date and to, each ending a line, then a
     * cc line that carries its own newline or is empty, then subject label and subject.
     */
    private static final String quotedHeaderFormat = "---------- %s ----------\n%s%s\n%s%s\n%s%s\n%s%s%s";
    /**
     * Group 2 is everything between the opening body tag (with or without attributes) and the last
     * closing body tag, since the match is greedy.
     */
    private static final Pattern bodyPattern = Pattern.compile("(<body>|<body [^>]*>)([\\s\\S]*)</body>", Pattern.CASE_INSENSITIVE);


    /**
     * Real outgoing signature: flags and fields come from the current account profile, and
     * useShortNewLine is false, so the full layout, an 80px avatar, analytics and promo tags all
     * apply.
     */
    public static String createSignature(String text, String referencedKey, Message referencedMessage, boolean isReply) {
        Account.Profile profile = AccountService.getInstance().getAccount().getProfile();
        return buildSignatureHtml(text, referencedKey, referencedMessage, isReply, false,
                profile.isSigAvatar(), profile.isSigPromo(),
                profile.getName(), profile.getCompany(), profile.getDepartment(), profile.getJobTitle(), profile.getPhone(), profile.getExtra());
    }

    /**
     * Preview mode: empty body, no quote, compact layout when an avatar is shown.
     */
    public static String createSignaturePreview(boolean isAvatar, boolean isPromo, String name, String company, String department, String jobTitle, String phone, String extra) {
        return buildSignatureHtml("", "test", null, true, true,
                isAvatar, isPromo,
                name, company, department, jobTitle, phone, extra);
    }

    /**
     * useShortNewLine marks preview mode. It selects the compact avatar template, 160px avatar
     * images and a via link whenever promo is on, and it skips analytics.
     */
    private static String buildSignatureHtml(String text, String referencedKey, Message referencedMessage, boolean isReply,
            boolean useShortNewLine, boolean isAvatar, boolean isPromo,
            String name, String company, String department, String jobTitle, String phone, String extra) {
        // Outside preview a null text defaults to "\n", which becomes a leading <br> so the
        // signature starts on a new line. An empty string stays empty.
        String bodyText = toHtmlMultiline(StringUtils.defaultIfNull(text, useShortNewLine ? "" : "\n"));
        String nameText, avatarId, companyText, departmentText, jobTitleText, phoneText, extraText;
        Account.Profile profile = AccountService.getInstance().getAccount().getProfile();
        nameText = toHtmlInline(StringUtils.nullToEmpty(name));
        // The avatar id always comes from the stored profile, even in preview where the other
        // fields come from parameters.
        avatarId = StringUtils.nullToEmpty(profile.getAvatarId());
        companyText = toHtmlInline(StringUtils.nullToEmpty(company));
        departmentText = toHtmlInline(StringUtils.nullToEmpty(department));
        jobTitleText = toHtmlInline(StringUtils.nullToEmpty(jobTitle));
        phoneText = toHtmlInline(StringUtils.nullToEmpty(phone));
        extraText = toHtmlMultiline(StringUtils.nullToEmpty(extra));
        // Both parts present: English gives "jobTitle - department", other locales give
        // "department - jobTitle". Otherwise whichever part is non-empty is kept. Both values are
        // already escaped, so the " - " joins HTML text.
        if (!departmentText.isEmpty() && !jobTitleText.isEmpty()) {
            if (LocaleUtils.isEnglish()) {
                departmentText = String.format("%s - %s", jobTitleText, departmentText);
            } else {
                departmentText = String.format("%s - %s", departmentText, jobTitleText);
            }
        } else if (departmentText.isEmpty()) {
            departmentText = jobTitleText.isEmpty() ? "" : jobTitleText;
        }
        // The compact 13px/16px sizes apply only to a preview with an avatar. The lines below rely
        // on the result still holding one %s.
        String phoneTemplate = StringUtils.formatEscaped(styledDivTemplate, useShortNewLine && isAvatar ? "13px" : "14px",
                useShortNewLine && isAvatar ? "16px" : "1.5");
        // Empty fields become "", so no empty div is emitted into the template.
        phoneText = phoneText.isEmpty() ? "" : String.format(phoneTemplate, phoneText);
        departmentText = departmentText.isEmpty() ? "" : String.format(phoneTemplate, departmentText);
        companyText = companyText.isEmpty() ? "" : String.format(phoneTemplate, companyText);
        extraText = extraText.isEmpty() ? "" : String.format(phoneTemplate, extraText);

        // The quote template keeps two %s: the leading one is filled with "" and the inner one
        // with the referenced message's body HTML.
        String quoteHtml = referencedMessage == null ? "" :
                String.format(buildQuotedHtml(referencedMessage, isReply), "", buildMessageBodyHtml(referencedMessage));

        // With no avatar id a static logo image is used, its file name carrying the size.
        int avatarSize = useShortNewLine ? 160 : 80;
        avatarId = avatarId.equals("") ? String.format("http://static.example/images/logo-%s.png", avatarSize):
                Services.getServerSdk().getAvatarUrl(avatarId, avatarSize);
        Map<String, String> promoVariant = AccountService.getInstance().getCurrentSignaturePromotionVariant();
        // A variant counts as on when the map exists and its "id" is not "0"; a missing id also
        // counts as on.
        boolean promoVariantOn = (promoVariant != null && !"0".equals(promoVariant.get("id")));
        String htmlTagsText = "";
        // Variant tags go into the field column as raw HTML, and only for real signatures.
        if (!useShortNewLine && isPromo && promoVariantOn) {
            htmlTagsText = promoVariant.get("htmlTags");
        }
        String viaLink = "";
        // For real mail the via link and the variant tags are exclusive: the link appears only
        // when promo is enabled and no variant is on. A preview shows the link whenever promo is
        // enabled.
        if ((useShortNewLine && isPromo) || (!useShortNewLine && isPromo && !promoVariantOn))
            viaLink = String.format("<a href=\"http://promo.example/?utm_campaign=sig&amp;utm_medium=email&amp;utm_source=app&amp;utm_content=link1.1.1\" style=\"text-decoration:none;color:#0077CC\">%s</a>",
                    StringUtils.getAppString(R.string.Message_Signature_ViaLabel));
        // Tracked once per real signature built, with the variant id or "0".
        if (!useShortNewLine) {
            Map<String, String> analyticsMap = new HashMap<>();
            analyticsMap.put(AnalyticsEvents.InviteKeys.variantId.toString(), promoVariantOn ? promoVariant.get("id") : "0");
            AnalyticsEvents.signaturePromotion.track(analyticsMap);
        }
        if (isAvatar) {
            // Right column width is 90 for Chinese and 120 otherwise.
            return String.format(useShortNewLine ? signatureCompactTemplate : signatureFullTemplate,
                    bodyText, avatarId, nameText,
                    nameText, phoneText, departmentText, companyText, extraText, htmlTagsText,
                    LocaleUtils.isChinese() ? 90 : 120, viaLink,
                    quoteHtml);
        } else {
            return String.format(signatureTwoColumnTemplate,
                    bodyText, nameText, LocaleUtils.isChinese() ? 90 : 120, viaLink,
                    phoneText, departmentText, companyText, extraText, htmlTagsText,
                    quoteHtml);
        }
    }

    /**
     * Maps each attachment's folder to its file name as JSON; an empty list gives "{}". A repeated
     * folder keeps the last file name, and an entry whose put throws is logged and skipped.
     */
    public static String buildCidMapJson(Message referencedMessage) {
        List<Attachment> attachments = referencedMessage.getAttachmentList();
        if (attachments.size() == 0)
            return "{}";
        JSONObject cidMap = new JSONObject();
        for (Attachment attachment : attachments) {
            try {
                cidMap.put(attachment.getFolder(), attachment.getFileName());
            } catch (JSONException e) {
                AppLog.error("[MessageUtils]", "getCidMapStringFromMessage", e);
            }
        }
        return cidMap.toString();
    }

    public static String collapseWhitespace(String text) {
        // Every whitespace run becomes one space before trimming, e.g. "  a\n\tb " gives "a b".
        return text.replaceAll("\\s+", " ").trim();
    }

    /**
     * The plain body takes precedence over the HTML body.
     */
    public static String getPreview(Message msg) {
        return makePreview(msg.readPlainBody(), msg.readHtmlBody());
    }

    /**
     * key holds plain text and wins when non-empty; otherwise message is read as HTML. Both null
     * or empty give "". An 80-char result keeps its first 50 chars.
     */
    public static String makePreview(String key, String message) {
        String preview = null;
        if (key != null && !key.isEmpty()) {
            preview = collapseWhitespace(key);
        } else if (message != null && !message.isEmpty()) {
            preview = htmlToText(message);
        }

        if (preview == null) {
            preview = "";
        } else if (preview.length() > maxPreviewLength) {
            preview = preview.substring(0, maxPreviewLength);
        }
        return preview;
    }

    /**
     * Steps in order: a space goes between adjacent tags, so "<td>a</td><td>b</td>" ends up as "a
     * b" and not "ab", and br tags become spaces. Then blocks and tags are stripped and named or
     * decimal entities are deleted, not decoded, so "a&amp;b" becomes "ab". Whitespace is
     * collapsed last.
     */
    public static String htmlToText(String html) {
        return collapseWhitespace(
                html.replaceAll("><", "> <")
                        .replaceAll("(?i)<br */?>", ' ' + "")
                        .replaceAll(htmlStripPattern, "")
                        .replaceAll("&[a-z]+;|&#[0-9]+;", ""));
    }

    public static String stripScripts(String html) {
        return html.replaceAll(scriptIframePattern, "");
    }

    /**
     * Plain-text header for quoting. A reply gets only the reply title line, formatted with date
     * and then sender. Anything else gets the full header with to, cc and subject.
     */
    public static String buildQuotedText(Message msg, boolean isReply) {
        String fromText = formatAddress(msg.getSender().getName(), msg.getSenderEmail());
        // The date pattern comes from app resources; getSentDate is taken as epoch milliseconds.
        String dateText = new SimpleDateFormat(StringUtils.getAppString(R.string.Message_QuotedMessageHeader_DateFormat)).format(new Date(msg.getSentDate()));
        if (isReply) {
            return String.format(StringUtils.getAppString(R.string.Message_QuotedMessageHeader_ReplyTitle), dateText, fromText);
        }
        String toText = formatContactList(msg.getToContacts());
        String ccText = formatContactList(msg.getCcContacts());
        // The cc line carries its own label and trailing newline, so an empty cc list adds no
        // blank line.
        ccText = ccText.length() > 0 ? String.format("%s%s\n", StringUtils.getAppString(R.string.Message_QuotedMessageHeader_CcLabel), ccText) : "";
        String subjectText = msg.getSubject();

        return String.format(quotedHeaderFormat,
                StringUtils.getAppString(R.string.Message_QuotedMessageHeader_Title),
                StringUtils.getAppString(R.string.Message_QuotedMessageHeader_SenderLabel), fromText,
                StringUtils.getAppString(R.string.Message_QuotedMessageHeader_DateLabel), dateText,
                StringUtils.getAppString(R.string.Message_QuotedMessageHeader_ToLabel), toText, ccText,
                StringUtils.getAppString(R.string.Message_QuotedMessageHeader_SubjectLabel), subjectText);
    }

    public static String generateMessageId() {
        // Hash of the current time text, which has one-second resolution, joined with "@" and the
        // device model.
        return HashUtils.hash(new Date().toString()) + "@" + Build.MODEL;
    }

    /**
     * Concatenates subject, sanitized body, recipient emails, inline ids and archived ids, then
     * hashes the text. Null strings count as empty and null or empty lists add nothing. The lists
     * are sorted in place, so the callers' lists are reordered.
     */
    public static String buildHashKey(
            String subject,
            String bodySan,
            List<Contact> tos,
            List<Long> inlineMids,
            List<Long> archivedMids) {

        StringBuilder builder = new StringBuilder();
        builder.append(StringUtils.nullToEmpty(subject))
                .append(StringUtils.nullToEmpty(bodySan));
        if (CollectionUtils.isNotEmpty(tos)) {
            // Sorting by email makes the key independent of recipient order.
            Collections.sort(tos, new Comparator<Contact>() {
                @Override
                public int compare(Contact lhs, Contact rhs) {
                    return lhs.getEmail().compareTo(rhs.getEmail());
                }
            });
            for (Contact t : tos) {
                builder.append(t.getEmail());
            }
        }
        if (CollectionUtils.isNotEmpty(inlineMids)) {
            Collections.sort(inlineMids);
            for (Long mid : inlineMids) {
                builder.append(mid);
            }
        }
        if (CollectionUtils.isNotEmpty(archivedMids)) {
            Collections.sort(archivedMids);
            for (Long mid : archivedMids) {
                builder.append(mid);
            }
        }
        return HashUtils.hash(builder.toString());
    }

    /**
     * Splits attachments by their archived flag and parses each folder as a long id. A folder that
     * is not a number, e.g. "abc", is dropped silently, while "123" on an archived attachment adds
     * 123 to archivedMids.
     */
    public static String buildKeyFromMessages(String subject, String bodySan,
            List<Contact> tos, List<Attachment> attachments) {

        if (CollectionUtils.isEmpty(attachments)) {
            return buildHashKey(subject, bodySan, tos, null, null);
        }

        List<Long> inlineMids = new ArrayList<>();
        List<Long> archivedMids = new ArrayList<>();
        for (Attachment a : attachments) {
            try {
                if (a.isArchived()) {
                    archivedMids.add(Long.valueOf(a.getFolder()));
                } else {
                    inlineMids.add(Long.valueOf(a.getFolder()));
                }
            } catch (NumberFormatException ignore) {
            }
        }
        return buildHashKey(subject, bodySan, tos, inlineMids, archivedMids);
    }

    /**
     * Plain string concatenation, so a null subject or body adds the text "null".
     */
    public static String buildIdHash(String subject, String bodySan, int timestamp) {
        return HashUtils.hash(subject + bodySan + timestamp);
    }

    /**
     * Returns null, not an empty list, for null or empty input. Order and duplicates are kept.
     */
    public static List<String> getMessageIds(List<Message> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (Message msg : messages) {
            ids.add(msg.getMessageId());
        }
        return ids;
    }

    /**
     * Escapes <, > and ", converts each line break to <br> when asked, and then links URLs.
     */
    private static String textToHtml(String text, boolean newLine) {
        // '%' is escaped as well, since the result may later serve as a format template
        String result = text.replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                .replaceAll("\"", "&quot;").replaceAll("%", "&#37;");
        if (newLine)
            result = result.replaceAll("\r\n|\n|\r", "<br>");
        return result.replaceAll("(?i)([^a-z])?(https?://\\S+)", "$1<a href=\"$2\">$2</a>");
    }

    private static String toHtmlInline(String text) {
        return textToHtml(text, false);
    }

    private static String toHtmlMultiline(String text) {
        return textToHtml(text, true);
    }

    /**
     * HTML version of buildQuotedText: the sender, recipients and subject are escaped. The
     * returned string is still a template with two %s, one for preceding content and one for the
     * body.
     */
    private static String buildQuotedHtml(Message msg, boolean isReply) {
        String fromText = toHtmlInline(formatAddress(msg.getSender().getName(), msg.getSenderEmail()));
        String dateText = new SimpleDateFormat(StringUtils.getAppString(R.string.Message_QuotedMessageHeader_DateFormat)).format(new Date(msg.getSentDate()));
        // The block type supplies the container, head and body class names.
        String blockType = isReply ? "yceW91Y2hhaQ-replyquote" : "yceW91Y2hhaQ-quote";
        if (isReply) {
            // The reply head holds the reply title line, with the quoted body in a blockquote.
            return StringUtils.formatEscaped(replyQuoteTemplate, blockType, blockType,
                    String.format(StringUtils.getAppString(R.string.Message_QuotedMessageHeader_ReplyTitle), dateText, fromText),
                    blockType);
        }
        String toText = toHtmlInline(formatContactList(msg.getToContacts()));
        String ccText = toHtmlInline(formatContactList(msg.getCcContacts()));
        // Cc is emitted as a labelled div only when there are cc addresses.
        ccText = ccText.length() > 0 ? String.format(labelValueTemplate, StringUtils.getAppString(R.string.Message_QuotedMessageHeader_CcLabel), ccText) : "";
        String subjectText = toHtmlInline(msg.getSubject());

        return StringUtils.formatEscaped(quotedHeaderTemplate, blockType, blockType,
                StringUtils.getAppString(R.string.Message_QuotedMessageHeader_Title),
                StringUtils.getAppString(R.string.Message_QuotedMessageHeader_SenderLabel), fromText,
                StringUtils.getAppString(R.string.Message_QuotedMessageHeader_DateLabel), dateText,
                StringUtils.getAppString(R.string.Message_QuotedMessageHeader_ToLabel), toText, ccText,
                StringUtils.getAppString(R.string.Message_QuotedMessageHeader_SubjectLabel), subjectText,
                blockType
        );
    }

    private static String formatAddress(String name, String email) {
        if (StringUtils.isBlank(name) && StringUtils.isBlank(email))
            return "";
        return String.format("\"%s\"", StringUtils.isBlank(name) ? StringUtils.getDisplayName(email) : name) +
                (StringUtils.isBlank(email) ? "" : String.format(" <%s>", email));
    }

    /**
     * Keeps up to 5 non-empty addresses joined by "; ". " ..." follows the last one when the list
     * had more than 5 entries, e.g. 7 contacts give 5 addresses and " ...". An empty list gives
     * "".
     */
    private static String formatContactList(List<Contact> targets) {
        List<String> addresses = new ArrayList<>();
        for (int i = 0; i < targets.size() && addresses.size() < 5; i++) {
            Contact target = targets.get(i);
            String address = formatAddress(ContactDisplayNames.getDisplayName(target), target.getEmail());
            if (address.length() > 0)
                addresses.add(address);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.size(); i++) {
            sb.append(addresses.get(i))
                    .append(i == addresses.size() - 1 ? (targets.size() > 5 ? " ..." : "") : "; ");
        }
        return sb.toString();
    }

    /**
     * With a blank HTML body, the escaped plain body is wrapped in a div. Otherwise the content
     * inside the body element is used, or the whole HTML minus preprocessor blocks when there is
     * no body tag. Scripts and iframes are then removed and inline image sources rewritten.
     */
    private static String buildMessageBodyHtml(Message msg) {
        String html;
        if (StringUtils.isBlank(msg.readHtmlBody())) {
            html = "<div>" + (msg.readPlainBody() == null ? "" : toHtmlMultiline(msg.readPlainBody())) + "</div>";
        } else {
            Matcher matcher = bodyPattern.matcher(msg.readHtmlBody());
            html = matcher.find() ? matcher.group(2) : msg.readHtmlBody().replaceAll(preprocessorPattern, "");
            html = stripScripts(html);
            html = replaceCidImages(html, msg.getAttachmentList());
        }
        return html;
    }

    /**
     * Rewrites img sources that equal an attachment's file name to cid:<folder>, e.g.
     * src="photo.png" with folder "42" becomes src="cid:42". With no attachments the HTML is
     * returned unchanged.
     */
    private static String replaceCidImages(String html, List<Attachment> attachments) {
        if (attachments.size() == 0)
            return html;
        for (Attachment attachment : attachments) {
            String mid = attachment.getFolder();
            // Group 1 is the img tag up to src=", group 3 the quoted file name and group 4 the
            // closing quote; the tag may span line breaks before src.
            String pattern = String.format("(?i)(<img (.|\r\n|\r|\n)*?src=\")(%s)(\")", Pattern.quote(attachment.getFileName()));
            if (Pattern.compile(pattern).matcher(html).find()) {
                // A "$" in a replacement string is read as a group reference. So when the folder
                // holds one, a %s placeholder is put in first and String.format fills it in
                // afterwards; otherwise the folder goes straight into the replacement.
                html = mid.contains("$") ?
                        String.format(html.replaceAll(pattern, "$1cid:%s$4"), mid) :
                        html.replaceAll(pattern, String.format("$1cid:%s$4", mid));
            }
        }
        return html;
    }
}
