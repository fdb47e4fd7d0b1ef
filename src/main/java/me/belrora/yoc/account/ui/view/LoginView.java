/*
 * Login and registration form inside a ResizeLayout. After inflation it binds its views, sets
 * fonts, disables the login button and listens for the keyboard so that the logo is hidden while
 * the keyboard is shown. Callers switch between login and register mode, set tips, feed domain
 * suggestions to the id field and shrink the layout. logoHidden is set only by shrinkLayout, and
 * once set it keeps the logo hidden.
 */
package me.belrora.yoc.account.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import me.belrora.yoc.R;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.view.attachment.keyboardlayout.ResizeLayout;
import me.belrora.yoc.support.view.pop.YocShowPopListEditTextView;

public class LoginView extends ResizeLayout {

    private Context context2;

    @Bind(R.id.errorTips_textview)
    public TextView _errorTipsTextView;

    @Bind(R.id.loginAuthIdEditText)
    YocShowPopListEditTextView _authIdEditText;

    @Bind(R.id.loginPasswordEditText)
    EditText _passwordEditText;

    @Bind(R.id.loginInButton)
    Button _loginButton;

    @Bind(R.id.loginTipTextView)
    TextView _tipTextView;

    @Bind(R.id.loginLogoImageView)
    ImageView _logoView;

    @Bind(R.id.centerLayout)
    RelativeLayout _centerLayout;

    @Bind(R.id.authIdDivider)
    View _authIdDivider;

    // state variables

    private boolean logoHidden;

    public LoginView(Context context) {
        super(context);
        context2 = context;
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        context2 = context;
    }

    /**
     * Uses the bound fields, so it must run after ButterKnife.bind in onFinishInflate.
     */
    private void setupViews() {
        _authIdEditText.setTypeface(Typeface.SANS_SERIF);
        _passwordEditText.setTypeface(Typeface.SANS_SERIF);

        setLoginEnabled(false);   //disabled by default

        setOnResizeListener(new OnResizeListener() {
            @Override
            public void onKeyboardShown(int w) {
                // On every keyboard change the id field's suggestion popup is closed first. The
                // logo then follows the keyboard unless shrinkLayout has already hidden it for
                // good.
                _authIdEditText.dismissSuggestions();
                if(!logoHidden) {
                    _logoView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardHidden(int w) {
                _authIdEditText.dismissSuggestions();
                if(!logoHidden) {
                    _logoView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Get the authentication id text field.
     */
    public YocShowPopListEditTextView getAuthIdEditText() {
        return _authIdEditText;
    }

    public EditText getPasswordEditText() {
        return _passwordEditText;
    }

    public Button getLoginButton() {
        return _loginButton;
    }

    public TextView getTipTextView() {
        return _tipTextView;
    }

    /**
     * Register mode takes the divider and the password field out of the layout (GONE) and labels
     * the button with get_started. Login mode restores both and the login text.
     */
    public void setRegisterMode(boolean isRegister) {
        if(isRegister) {                                                        //register
            _authIdDivider.setVisibility(View.GONE);
            _passwordEditText.setVisibility(View.GONE);
            _loginButton.setText(R.string.get_started);
        }
        else {                                                                 // login
            _authIdDivider.setVisibility(View.VISIBLE);
            _passwordEditText.setVisibility(View.VISIBLE);
            _loginButton.setText(R.string.login_button_text);
        }
    }

    public void shrinkLayout() {
        logoHidden = true;
        _logoView.setVisibility(View.GONE);
        // The cast requires _centerLayout to sit directly inside a RelativeLayout. Its height is
        // fixed at 208 dp, converted to pixels for the current density.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _centerLayout.getLayoutParams();
        params.height = AppUtils.dpToPx(getContext(), 208f);
        _centerLayout.setLayoutParams(params);
    }

    public void setTipContent(String tipString) {
        this._tipTextView.setText(tipString);
    }

    public void setTipColor(Integer color) {
        this._tipTextView.setTextColor(color);
    }

    /**
     * Rewrites domainList in place by adding the text up to and including the first "@" in front
     * of each entry. With text "ab@c", indexOf gives 2, the prefix is "ab@", and entry "d" becomes
     * "ab@d". When there is no "@", indexOf is -1, so the prefix is empty.
     */
    public void setDomainList(List<String> domainList) {
        String emailPrefix = _authIdEditText.getText().toString().substring(0, _authIdEditText.getText().toString().indexOf("@")+1);
        ListIterator iterator = domainList.listIterator();
        while(iterator.hasNext()) {
            iterator.set(emailPrefix + iterator.next());
        }
        // A single suggestion equal to the current text is replaced by a new empty list, so the
        // field is not offered what it already holds, and the caller's list keeps its prefixed
        // entries.
        if(domainList.size() == 1 && _authIdEditText.getText().toString().equals(domainList.get(0))) {
            domainList = new ArrayList<>();
        }
        _authIdEditText.showSuggestions(domainList);
    }

    public void setLoginEnabled(Boolean enabled) {
        _loginButton.setEnabled(enabled);
    }

    /**
     * authIdTest must not be null, because its length is used to put the cursor at the end of the
     * new text.
     */
    public void setAuIdText(String authIdTest) {
        _authIdEditText.setText(authIdTest);
        _authIdEditText.setSelection(authIdTest.length());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        setupViews();
    }
}
