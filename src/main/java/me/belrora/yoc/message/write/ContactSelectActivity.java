/*
 * Hosts ContactSelectFragment as a recipient picker. Callers start it through one of two static
 * helpers, which put a list of emails and optionally a pre-share id into the intent. onCreate
 * reads those values from the intent on first launch, or from saved state after recreation.
 * onSaveInstanceState writes them back under the same keys. The fragment is looked up by tag, so
 * an existing instance is reused instead of being built again.
 */
package me.belrora.yoc.message.write;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import me.belrora.yoc.R;
import me.belrora.yoc.app.ui.Activity;
import me.belrora.yoc.app.ui.BaseFragment;

public class ContactSelectActivity extends Activity {


    /**
     * startWithEmails uses this request code, so a caller's result handler matches on it for that
     * path.
     */
    public static final int REQUEST_CODE_SELECT_CONTACTS = 2000;
    private static final String EXTRA_SELECTED_EMAIL = "ARGS_SELECTED_EMAIL";
    private static final String FRAGMENT_TAG = "TAG_SELECTED_EMAIL_FRAGMENT";
    private static final String EXTRA_PRE_SHARE_ID = "ARGS_PRE_SHARE_ID";
    private ArrayList<String> selectedEmails;
    private long preShareId;
    /**
     * The activity argument only supplies the Context for the intent. The result comes back to the
     * fragment because it is the one calling startActivityForResult.
     */
    public static void startWithEmails(BaseFragment fragment, FragmentActivity activity, ArrayList<String> selectedEmails) {
        Intent intent = new Intent(activity, ContactSelectActivity.class);
        intent.putExtra(EXTRA_SELECTED_EMAIL, selectedEmails);
        fragment.startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACTS);
    }

    public static void startWithShareId(BaseFragment fragment, FragmentActivity activity, Long preShareId) {
        Intent intent = new Intent(activity, ContactSelectActivity.class);
        // An empty list stands for "nothing preselected", so the fragment never receives a null
        // selection from this path.
        intent.putExtra(EXTRA_SELECTED_EMAIL, new ArrayList<>());
        intent.putExtra(EXTRA_PRE_SHARE_ID, preShareId);
        // This path starts with request code 1, not REQUEST_CODE_SELECT_CONTACTS, so a result
        // handler must check for 1 here.
        fragment.startActivityForResult(intent, 1);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null){
            selectedEmails = getIntent().getStringArrayListExtra(EXTRA_SELECTED_EMAIL);
            // The default of -1 applies when no share id was put in the intent, as on the
            // startWithEmails path.
            preShareId = getIntent().getLongExtra(EXTRA_PRE_SHARE_ID, -1);
        }else{
            selectedEmails = savedInstanceState.getStringArrayList(EXTRA_SELECTED_EMAIL);
            preShareId = savedInstanceState.getLong(EXTRA_PRE_SHARE_ID);
        }

        BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        // On recreation the tagged fragment is found and put back in place; on first launch
        // fragment is null, and a new one is built from the extras just read.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment == null ? ContactSelectFragment.newInstance(selectedEmails, preShareId) : fragment, FRAGMENT_TAG).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Both values go under the same keys used for intent extras, so onCreate reads them back
        // the same way on either path.
        outState.putStringArrayList(EXTRA_SELECTED_EMAIL,selectedEmails);
        outState.putLong(EXTRA_PRE_SHARE_ID, preShareId);
        super.onSaveInstanceState(outState);
    }

}
