package me.belrora.yoc.account.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import me.belrora.yoc.R;
import me.belrora.yoc.support.view.pop.YocShowPopListEditTextView;

/**
 * The address step of login: the address field with domain suggestions and the login button.
 * The address-only twin of LoginView.
 */
public class EmailinputView extends LinearLayout {

    public YocShowPopListEditTextView _emailInputEdittext;

    public View _loginButton;

    public EmailinputView(Context context) {
        super(context);
    }

    public EmailinputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The trimmed text of the address field.
     */
    public String getInput() {
        return _emailInputEdittext.getText().toString().trim();
    }

    public void setAuIdText(String authIdText) {
        _emailInputEdittext.setText(authIdText);
        // Puts the cursor at the end; authIdText must not be null.
        _emailInputEdittext.setSelection(authIdText.length());
    }

    public void setLoginEnable(Boolean enabled) {
        _loginButton.setEnabled(enabled);
    }

    /**
     * Shows the domains as complete addresses after the typed name, as LoginView does.
     */
    public void setDomainList(List<String> domainList) {
        String text = _emailInputEdittext.getText().toString();
        String emailPrefix = text.substring(0, text.indexOf("@") + 1);
        List<String> addresses = new ArrayList<>(domainList);
        ListIterator<String> iterator = addresses.listIterator();
        while (iterator.hasNext()) {
            iterator.set(emailPrefix + iterator.next());
        }
        // A lone suggestion equal to the typed text is dropped by showing an empty list.
        if (addresses.size() == 1 && text.equals(addresses.get(0))) {
            addresses = new ArrayList<>();
        }
        _emailInputEdittext.showSuggestions(addresses);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _emailInputEdittext = (YocShowPopListEditTextView) findViewById(R.id.emailInputEditText);
        _loginButton = findViewById(R.id.emailInputLoginButton);
        _emailInputEdittext.setTypeface(Typeface.SANS_SERIF);
        // Login stays disabled until a valid address is typed.
        setLoginEnable(false);
    }
}
