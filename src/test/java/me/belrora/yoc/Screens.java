package me.belrora.yoc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The screens a test built, closed after it (a live screen's tabs stay on the EventBus into later
 * tests), and the view lookup, wait, bottom sheet tap and PDF viewer the screen tests share.
 */
public final class Screens {
    private final List<ActivityController<?>> built = new ArrayList<>();

    public <T extends Activity> ActivityController<T> build(Class<T> type) {
        return build(type, null);
    }

    public <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        built.add(screen);
        return screen;
    }

    /** Closes the screens built so far, newest first. */
    public void closeAll() {
        for (int i = built.size() - 1; i >= 0; i--) built.get(i).close();
        built.clear();
    }

    /** The first view of the given type in a view tree. */
    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Idles the main thread until the condition holds, while background work goes on. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Taps the item with this title in the bottom sheet shown last. */
    public static void tapSheetItem(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> sheet = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < sheet.getCount(); i++) {
            Object item = sheet.getItemAtPosition(i);
            if (item instanceof MenuItem && title.equals(String.valueOf(((MenuItem) item).getTitle()))) {
                sheet.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app that opens PDF files; its viewing screen. */
    public static ComponentName installPdfViewer() throws IntentFilter.MalformedMimeTypeException {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        return viewer;
    }
}
