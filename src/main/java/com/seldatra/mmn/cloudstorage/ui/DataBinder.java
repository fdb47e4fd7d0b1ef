package com.seldatra.mmn.cloudstorage.ui;

import d.q;

@q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\u0014\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\bf\u0018\0*\u0006\b\0\u0010\u0001 \u00002\u00020\u0002J\u0015\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00028\0H&\u00a2\u0006\u0002\u0010\u0006\u00a8\u0006\u0007", e = {"Lcom/seldatra/mmn/cloudstorage/ui/DataBinder;", "VM", "", "bindViewModel", "", "vm", "(Ljava/lang/Object;)V", "app-compileProdEncryptedReleaseKotlin"})
public interface DataBinder<VM> {
    void bindViewModel(VM vm);
}
