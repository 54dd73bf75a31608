/*
 * Screen callbacks; the observers call showLoading, hideLoading and onErrorCode on it.
 */
package com.ixrovel.modelview.base.mvp;

public interface BaseView {
    void showError(String msg);

    void onErrorCode(BaseRes model);

    void showLoading();

    void hideLoading();
}
