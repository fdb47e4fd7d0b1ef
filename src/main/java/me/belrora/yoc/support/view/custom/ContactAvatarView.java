/*
 * Shows a contact as a letter badge over an optional remote image. init inflates the layout and
 * binds the two child fields, so every constructor must call it before any setter runs.
 * setAvatarModel applies a model's title, email and URL in turn: the title becomes a short label,
 * the email picks a background from a resource array by checksum, and the URL goes to the drawee.
 */
package me.belrora.yoc.support.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.belrora.yoc.R;

/** 联系人头像View **/
public class ContactAvatarView extends FrameLayout {

    @Bind(R.id.shortName)
    TextView _shortNameView;
    @Bind(R.id.avatarImage)
    SimpleDraweeView _avatarView;

    public ContactAvatarView(Context context) {
        super(context);
        init();
    }

    public ContactAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContactAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.contact_avatar_view, this, true);
        // Binding must come after inflation, because the child views it looks up exist only once
        // the layout has been added.
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setAvatarModel(AvatarModel model) {
        setTitle(model.title);
        setEmail(model.email);
        setAvatarUrl(model.avatarUrl);
    }

    public void setTitle(String title) {
        _shortNameView.setText(getShortName(title));
    }

    public void setEmail(String email) {
        TypedArray colors = getContext().getResources().obtainTypedArray(R.array.avatarDrawables);
        int checksum = checksum(email);
        // The index wraps the checksum into the array. For example, "ab" gives 97 ^ 98 = 3, so
        // with five drawables it picks entry 3. An empty email gives 0 and picks the first entry.
        // An XOR of chars never goes negative, so the remainder is a valid index.
        _shortNameView.setBackgroundResource(colors.getResourceId(checksum % colors.length(), -1));
        // The TypedArray is released only after the resource id has been read from it.
        colors.recycle();
    }

    public void setAvatarUrl(String avatarUrl) {
        // A null URL is handed to the drawee as is, skipping Uri.parse.
        if (avatarUrl == null) {
            _avatarView.setImageURI(avatarUrl);
        } else {
            _avatarView.setImageURI(Uri.parse(avatarUrl));
        }
    }

    private int checksum(String string) {
        char[] chars = string.toCharArray();
        int total = 0;
        for (char character : chars) {
            // XOR makes the result independent of character order, so anagrams share a colour.
            total ^= character;
        }
        return total;
    }

    /**
     * Builds at most two upper-cased characters. A title that is empty, or that holds only
     * whitespace and punctuation, yields "". A one-character result is kept as is. A title with no
     * Chinese characters gives its first two characters, so "john doe" becomes "JO".
     */
    private String getShortName(String title) {
        if (TextUtils.isEmpty(title)){
            return "";
        }
        String shortName = null;
        // The POSIX classes \p{Punct} and \p{Space} match only ASCII characters, so full-width
        // punctuation survives this step.
        String avatarTitle = title.replaceAll("[\\p{Punct}\\p{Space}]+", ""); // Remove whitespace and punctuation
        int length = avatarTitle.length();
        if (length == 1) {
            shortName = avatarTitle.substring(0, 1); // Pick the first character
        } else if (length > 1) {
            if (containsChinese(avatarTitle)) {
                StringBuilder builder = new StringBuilder(avatarTitle);
                builder = builder.reverse();
                if (!builder.toString().matches(".*" + "[\u4e00-\u9fa5]" + ".*")) {
                    return "";
                }
                // Locate the last Chinese character; take it with the character before it,
                // or the character after it when it is the first one
                int lastIndex = avatarTitle.length() - 1;
                // Splitting the reversed text on Chinese characters leaves, as its first piece,
                // the non-Chinese run that ends the title, and that run's length locates the last
                // Chinese character. If the title ends in a Chinese character, every piece is
                // empty and Java drops them all, giving length 0. For example, "ab张" reversed is
                // "张ba", str is "", index is 2, and the result is "b张".
                String str = builder.toString().split("[\u4e00-\u9fa5]").length == 0 ? "" : builder.toString().split("[\u4e00-\u9fa5]")[0];
                int index = lastIndex - str.length();
                if (index - 1 < 0) {
                    // Reached only when the last Chinese character is at index 0. For "王x", index
                    // is 0, so the single character "x" after it is taken.
                    shortName = avatarTitle.substring(index + 1, index + 2);
                } else {
                    shortName = avatarTitle.substring(index - 1, index + 1);
                }
            } else {
                shortName = avatarTitle.substring(0, 2); // Pick the first two characters
            }
        }
        if (shortName == null) {
            shortName = "";
        }
        return shortName.toUpperCase();
    }

    private boolean containsChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static class AvatarModel {
        public String email;
        public String title;
        public String avatarUrl;

        public AvatarModel() {
        }

        public AvatarModel(@DrawableRes int res) {
            this.title = "";
            this.email = "";
            this.avatarUrl = "res://yoc/" + res;
        }
    }
}
