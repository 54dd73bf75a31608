/*
 * Base screen for the MVP views. It ties one presenter's lifetime to the activity and gives the
 * BaseView callbacks a default UI.
 */
package com.ixrovel.modelview.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrovel.modelview.base.mvp.BasePresenter;
import com.ixrovel.modelview.base.mvp.BaseRes;
import com.ixrovel.modelview.base.mvp.BaseView;
import com.ixrovel.modelview.view.LoadingDialog;

/**
 * Sets the layout, creates the presenter, then calls initData; shows a loading dialog while a
 * request runs and errors as a toast.
 */
public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements BaseView {

    protected P mPresenter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first, then the presenter, then initData, so that initData can find
        // views and use mPresenter.
        setContentView(getLayoutId());
        mPresenter = createPresenter();
        initData();
    }

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it is not left attached to the destroyed activity's window.
        hideLoading();
        if (mPresenter != null) {
            // Detaching disposes the presenter's pending requests, so no result reaches this
            // destroyed screen.
            mPresenter.detachView();
        }
    }

    @Override
    public void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onErrorCode(BaseRes model) {
        // A failed reply without an error body shows nothing.
        if (model.getError() != null) {
            showError(model.getError().getMessage());
        }
    }

    @Override
    public void showLoading() {
        // One dialog is created lazily and reused by every later showLoading.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
