/*
 * Feeds a view pager with one image preview fragment per URL, so page i shows urls[i] and the page
 * count equals the list size. The state pager adapter may drop pages and ask again, so getItem
 * builds a new fragment on each call.
 */
package com.seldatra.mmn.message.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChatImagePreviewAdapter extends FragmentStatePagerAdapter {

    @NotNull
    private final ArrayList<String> urls;

    @NotNull
    public final ArrayList<String> getUrls() {
        // Returns the live list. Changing it alters getCount, so the pager must be told about any
        // change.
        return this.urls;
    }

    public ChatImagePreviewAdapter(@NotNull ArrayList<String> urls, @NotNull FragmentManager fragmentManager) {
        super(fragmentManager);
        Intrinsics.checkParameterIsNotNull(urls, "urls");
        Intrinsics.checkParameterIsNotNull(fragmentManager, "fragmentManager");
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return this.urls.size();
    }

    @Override
    @Nullable
    public Fragment getItem(int position) {
        ChatImagePreviewFragment.Companion companion = ChatImagePreviewFragment.Companion;
        ArrayList<String> arrayList = this.urls;
        String str = arrayList.get(position);
        Intrinsics.checkExpressionValueIsNotNull(str, "urls[position]");
        return (Fragment) companion.newInstance(str);
    }
}
