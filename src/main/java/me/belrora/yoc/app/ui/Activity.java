/*
 * Base activity giving every screen a shared toolbar layout. onCreate applies the theme, inflates
 * activity_tool_bar, binds views and installs the toolbar as support action bar. Every activity
 * started from here gets a flag in its intent, so the next screen shows the up arrow only when
 * opened from inside the app. A drop-down menu under the toolbar, fed by a MenuAdapter, slides in
 * and out behind a shadow cover and publishes each show or hide to observers. Permission requests
 * go through a PermissionManager attached from onCreate to onDestroy, and LifecycleHooks receive
 * resume, pause and touch events.
 */
package me.belrora.yoc.app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import kotlin.Unit;

import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.support.util.LifecycleHooks;
import me.belrora.yoc.support.util.PermissionManager;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class Activity
        extends LifecycleActivity
{
    /**
     * Written by the three start overrides and read by setHomeUpVisible.
     */
    private static final String PREVIOUS_ACTIVITY_FLAG = "me.belrora.yoc.previous_activity_flag";
    @Bind(R.id.shadowCover)
    View _shadowCover;
    @Bind(R.id.titleBarLayout)
    ViewGroup _titleBarLayout;
    @Bind(R.id.titleViewContainer)
    ViewGroup _titleViewContainer;
    @Bind(R.id.toolBarMenu)
    ListView _toolBarMenu;
    @Bind(R.id.toolBar)
    Toolbar _toolbar;
    /**
     * Null until setMenuAdapter; showMenu does nothing while it is null.
     */
    private MenuAdapter menuAdapter;
    /**
     * A PublishSubject, so subscribers see only changes emitted after they subscribe.
     */
    private final PublishSubject<Boolean> menuVisibility = PublishSubject.create();
    private final PermissionManager permissionHelper = new PermissionManager();
    /**
     * One-shot flag: setCustomTitleView reads it and clears it after centering.
     */
    private boolean titleCentered = false;
    /**
     * One-shot flag: setCustomTitleView reads it and clears it when it applies a margin.
     */
    private boolean titleLeftMarginEnabled = false;

    /**
     * Must be called before setCustomTitleView to take effect, and again before each later call.
     */
    public void setTitleLeftMarginEnabled(boolean enabled)
    {
        this.titleLeftMarginEnabled = enabled;
    }

    public void setTitleCentered(boolean centered)
    {
        this.titleCentered = centered;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate and inflation so the views pick it up.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_bar);
        // Bind after setContentView; the annotated fields are null until then.
        ButterKnife.bind(this);
        // Starts empty; subclasses set text through setTitle2 or setTitleResource.
        this._toolbar.setTitle("");
        this._shadowCover.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Activity.this.hideMenu();
            }
        });
        setSupportActionBar(this._toolbar);
        // Subclass hook; the default removes the toolbar's content insets.
        initToolbar(this, this._toolbar);
        setHomeUpVisible(true);
        this.permissionHelper.attach(this);
    }

    protected void setHomeUpVisible(boolean visible)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // A screen opened by an intent built elsewhere, such as a notification tap, lacks the
            // flag and shows no up arrow.
            boolean fromPreviousActivity = getIntent().getBooleanExtra("me.belrora.yoc.previous_activity_flag", false);
            // Without the flag nothing is called, so passing false only has an effect on flagged
            // screens.
            if (fromPreviousActivity) {
                actionBar.setDisplayHomeAsUpEnabled(visible);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        this.permissionHelper.detach();
        super.onDestroy();
    }

    public ViewGroup getTitleViewContainer()
    {
        return this._titleViewContainer;
    }

    public Toolbar getToolbar()
    {
        return this._toolbar;
    }

    public void hideTitleBar()
    {
        // 8 is View.GONE.
        this._titleBarLayout.setVisibility(8);
    }

    public void hideToolbar()
    {
        this._toolbar.setVisibility(View.GONE);
    }

    public void showToolbar()
    {
        this._toolbar.setVisibility(View.VISIBLE);
    }

    public void collapseToolbar()
    {
        this._toolbar.collapseActionView();
    }

    /**
     * Shows or hides the toolbar's own title text; custom title views stay as they are.
     */
    public void setTitleBarVisible(boolean visible)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(visible);
        }
    }

    public void setTitle2(String title)
    {
        this._toolbar.setTitle(title);
    }

    public void setTitleResource(int titleRes)
    {
        this._toolbar.setTitle(titleRes);
    }

    public void setCustomTitleView(@NonNull View view)
    {
        // Replaces any view set by an earlier call.
        this._titleViewContainer.removeAllViews();
        this._titleViewContainer.addView(view);
        // Assumes the container sits in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this._titleViewContainer.getLayoutParams();
        if (this.titleCentered)
        {
            // 14 is RelativeLayout.CENTER_HORIZONTAL. In this branch the margin flag is neither
            // read nor cleared, so it stays set for the next call.
            layoutParams.addRule(14);
            this._titleViewContainer.setLayoutParams(layoutParams);
            setTitleCentered(false);
        }
        else if (getSupportActionBar() != null)
        {
            // 0x4 is ActionBar.DISPLAY_HOME_AS_UP.
            int displayOptions = getSupportActionBar().getDisplayOptions();
            if (this.titleLeftMarginEnabled)
            {
                // a larger margin leaves room for the home-as-up button
                if ((displayOptions & 0x4) != 0) {
                    layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.toolbar_title_margin_start_large);
                } else {
                    layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.toolbar_title_margin_start_small);
                }
            }
            else {
                layoutParams.leftMargin = 0;
            }
            this._titleViewContainer.setLayoutParams(layoutParams);
            setTitleLeftMarginEnabled(false);
        }
    }

    // Public: newer framework versions declare ContextThemeWrapper.getThemeResId() public.
    public int getThemeResId()
    {
        return R.style.AppTheme;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // LifecycleHooks are told about each resume here and each pause in onPause, paired per
        // visible period.
        LifecycleHooks.onActivityCreated(this);
    }

    @Override
    protected void onPause()
    {
        LifecycleHooks.onActivityDestroyed(this);
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event)
    {
        LifecycleHooks.onActivityTouch(this, event);
        // Every touch is reported before normal dispatch, whatever the views do with it.
        return super.dispatchTouchEvent(event);
    }

    protected void navigateTo(Class<? extends Activity> activityClass)
    {
        startActivity(new Intent(this, activityClass));
    }

    protected void navigateAndFinish(Class<? extends Activity> activityClass)
    {
        navigateTo(activityClass);
        finish();
    }

    protected void initToolbar(Context context, Toolbar toolbar)
    {
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    public void setActiveState(Boolean active)
    {
        UiUtils.setLoadingVisible(this, active);
    }

    @Override
    public void startActivity(@NonNull Intent intent)
    {
        // Every start, including navigateTo, marks the new screen as opened from inside the app.
        intent.putExtra("me.belrora.yoc.previous_activity_flag", true);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options)
    {
        intent.putExtra("me.belrora.yoc.previous_activity_flag", true);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        intent.putExtra("me.belrora.yoc.previous_activity_flag", true);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        // The home button acts like back, so an open menu closes before the screen does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void setMenuAdapter(MenuAdapter adapter)
    {
        if (adapter != this.menuAdapter)
        {
            this.menuAdapter = adapter;
            // Parks the menu above its visible spot by its full height. Three items of 48 px with
            // 1 px dividers give 3×1+144 = 147, so translationY is -147.
            this._toolBarMenu.setTranslationY(-getMenuHeight());
            this._toolBarMenu.setAdapter(adapter);
        }
    }

    private float getMenuHeight()
    {
        float height = 0.0F;
        if (this.menuAdapter != null)
        {
            // Height is one divider per item plus the sum of the item heights; with no adapter it
            // is 0.
            height = 0.0F + this.menuAdapter.getCount() * getResources().getDimension(R.dimen.list_divider_height);
            int i = 0;
            while (i < this.menuAdapter.getCount())
            {
                height = height + this.menuAdapter.getItemHeight(i);
                i += 1;
            }
        }
        return height;
    }

    public void toggleMenu()
    {
        // The shadow cover being GONE (8) is taken to mean the menu is closed.
        if (this._shadowCover.getVisibility() == 8)
        {
            showMenu();
            return;
        }
        hideMenu();
    }

    public Observable<Boolean> observeMenuVisibility()
    {
        return this.menuVisibility.asObservable();
    }

    public void showMenu()
    {
        if (this.menuAdapter != null)
        {
            // 0 is View.VISIBLE; both views must be visible before the animation for it to be
            // seen.
            this._shadowCover.setVisibility(0);
            this._toolBarMenu.setVisibility(0);
            this.menuVisibility.onNext(Boolean.valueOf(true));
            AnimatorSet animatorSet = new AnimatorSet();
            // With one value, each animator runs from the current value: alpha to 1 and the menu
            // down to 0.
            animatorSet.playTogether(new Animator[] { ObjectAnimator.ofFloat(this._shadowCover, "alpha", new float[] { 1.0F }), ObjectAnimator.ofFloat(this._toolBarMenu, "translationY", new float[] { 0.0F }) });
            animatorSet.setDuration(200L);
            animatorSet.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationEnd(Animator animator)
                {
                    Activity.this._toolBarMenu.setTranslationY(0.0F);
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}

                @Override
                public void onAnimationStart(Animator animator) {}
            });
            animatorSet.start();
        }
    }

    public void hideMenu()
    {
        // Emits false at once, even when the menu is already closed or has no adapter.
        this.menuVisibility.onNext(Boolean.valueOf(false));
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this._shadowCover, "alpha", new float[] { 0.0F });
        // Measured at hide time, so a changed adapter count moves the menu to the matching offset.
        final float hiddenTranslation = -getMenuHeight();
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this._toolBarMenu, "translationY", new float[] { hiddenTranslation });
        animatorSet.playTogether(new Animator[] { fadeAnimator, slideAnimator });
        animatorSet.setDuration(200L);
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationEnd(Animator animator)
            {
                // The views are hidden only after the 200 ms animation, so the cover still takes
                // clicks during it.
                Activity.this._shadowCover.setVisibility(8);
                Activity.this._toolBarMenu.setVisibility(8);
                Activity.this._toolBarMenu.setTranslationY(hiddenTranslation);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}

            @Override
            public void onAnimationStart(Animator animator) {}
        });
        animatorSet.start();
    }

    @Override
    public void onBackPressed()
    {
        // 0 is View.VISIBLE; back first closes an open menu.
        if (this._toolBarMenu.getVisibility() == 0)
        {
            hideMenu();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the callbacks given to requestPermissions run with the result.
        this.permissionHelper.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void requestPermissions(int requestCode, String[] permissions, kotlin.jvm.functions.Function1<Boolean, Unit> callback)
    {
        this.permissionHelper.requestPermissionsThen(requestCode, permissions, callback);
    }

    public void requestPermission(int requestCode, String permission, kotlin.jvm.functions.Function1<Boolean, Unit> callback)
    {
        permissionHelper.requestPermissionsThen(requestCode, new String[] { permission }, callback);
    }

    public void requestPermissionList(int requestCode, List<String> permissions, kotlin.jvm.functions.Function1<Boolean, Unit> callback)
    {
        // Converts the list to an array of exactly its size.
        this.permissionHelper.requestPermissionsThen(requestCode, permissions.toArray(new String[permissions.size()]), callback);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Hides any loading indicator the screen showed through setActiveState.
        UiUtils.setLoadingVisible(this, Boolean.valueOf(false));
    }
    /**
     * Items report their heights so the menu offset can be computed without measuring views.
     */
    public abstract static class MenuAdapter
            extends BaseAdapter
    {
        public abstract float getItemHeight(int position);
    }
}
