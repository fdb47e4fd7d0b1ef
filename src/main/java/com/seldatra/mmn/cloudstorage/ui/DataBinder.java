/*
 * Contract for components that accept a view model of type VM.
 */
package com.seldatra.mmn.cloudstorage.ui;

public interface DataBinder<VM> {
    void bindViewModel(VM vm);
}
