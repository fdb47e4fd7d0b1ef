package com.seldatra.mmn.message.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import d.g.b.Intrinsics;

import java.util.ArrayList;

@d.Metadata(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0*\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\u00002\u00020\u0001B\u001b\u0012\f\u0010\u0002\u001a\b\u0012\u0004\u0012\u00020\u00040\u0003\u0012\u0006\u0010\u0005\u001a\u00020\u0006\u00a2\u0006\u0002\u0010\u0007J\b\u0010\n\u001a\u00020\u000bH\u0016J\u0012\u0010\f\u001a\u0004\u0018\u00010\r2\u0006\u0010\u000e\u001a\u00020\u000bH\u0016R\u0017\u0010\u0002\u001a\b\u0012\u0004\u0012\u00020\u00040\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\b\u0010\t\u00a8\u0006\u000f", e = {"Lcom/seldatra/mmn/message/ui/ChatImagePreviewAdapter;", "Landroid/support/v4/app/FragmentStatePagerAdapter;", "urls", "Ljava/util/ArrayList;", "", "fragmentManager", "Landroid/support/v4/app/FragmentManager;", "(Ljava/util/ArrayList;Landroid/support/v4/app/FragmentManager;)V", "getUrls", "()Ljava/util/ArrayList;", "getCount", "", "getItem", "Landroid/support/v4/app/Fragment;", "position", "app-compileProdEncryptedReleaseKotlin"})
public final class ChatImagePreviewAdapter extends FragmentStatePagerAdapter {

    @org.a.a.NotNull
    private final ArrayList<String> urls;

    @org.a.a.NotNull
    public final ArrayList<String> getUrls() {
        return this.urls;
    }

    public ChatImagePreviewAdapter(@org.a.a.NotNull ArrayList<String> urls, @org.a.a.NotNull FragmentManager fragmentManager) {
        super(fragmentManager);
        Intrinsics.f(urls, "urls");
        Intrinsics.f(fragmentManager, "fragmentManager");
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return this.urls.size();
    }

    @Override
    @org.a.a.Nullable
    public Fragment getItem(int position) {
        ChatImagePreviewFragment.Companion companion = ChatImagePreviewFragment.Companion;
        ArrayList<String> arrayList = this.urls;
        String str = arrayList.get(position);
        Intrinsics.b(str, "urls[position]");
        return (Fragment) companion.newInstance(str);
    }
}
