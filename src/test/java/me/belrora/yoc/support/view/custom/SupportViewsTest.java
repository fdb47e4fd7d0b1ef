/*
 * Robolectric checks on custom views: a ContactAvatarView built the way XML inflation would build
 * it, StreamGridView's measured height, and an AttachmentSelector built from code.
 */
package me.belrora.yoc.support.view.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.belrora.yoc.R;
import me.belrora.yoc.support.util.ImageUtils;
import me.belrora.yoc.support.view.SteamGridView.StreamGridView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SupportViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void avatarInflatedFromXmlHasOneLayoutAndShowsTheShortName() {
        ImageUtils.initFresco(context);
        ContactAvatarView avatar = new ContactAvatarView(context, Robolectric.buildAttributeSet().build());
        // Called by hand to finish inflation as XML would, after which exactly two direct children
        // are expected.
        avatar.onFinishInflate();
        assertEquals(2, avatar.getChildCount());

        avatar.setTitle("anna lee");
        // From "anna lee" the expected text is "AN", the first two letters in upper case, not the
        // initials "AL".
        assertEquals("AN", ((TextView) avatar.findViewById(R.id.shortName)).getText().toString());
    }

    @Test
    public void streamGridHeightSubtractsTheVerticalGap() {
        StreamGridView grid = new StreamGridView(context);
        grid.setSpacing(4, 10);
        for (int i = 0; i < 2; i++) {
            grid.addView(new View(context), new ViewGroup.LayoutParams(20, 30));
        }
        // With an exact 200 px width and an unconstrained height, the expected 30 px includes no
        // gap from setSpacing, and getParentViewHeight must report the same.
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // One row of 30 px children, measured so on the first pass.
        assertEquals(30, grid.getMeasuredHeight());
        assertEquals(30, grid.getParentViewHeight());
    }

    @Test
    public void selectorBuiltInCodeIsBound() {
        // Passes when building the selector in code and moving its indicator to 0 throws nothing.
        new me.belrora.yoc.support.view.attachment.AttachmentSelector(context).moveIndicator(0);
    }
}
