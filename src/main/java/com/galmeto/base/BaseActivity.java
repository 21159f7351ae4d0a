package com.galmeto.base;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import com.quararen.frame.FinalActivity;
import com.quararen.frame.mvvm.ViewModelFactory;
import com.quararen.frame.mvvm.architecture.BaseViewModel;

/**
 * Screen with a view model of the type named by the subclass: it sets the layout, builds the view
 * model from the intent extras, then calls setViewData and observeLiveData.
 */
public abstract class BaseActivity<VM extends BaseViewModel> extends FinalActivity {
    protected VM viewModel;
    private ActivityProxyImpl proxy;
    private ProgressDialog loadDialog;

    protected abstract int requestLayoutId();

    /** Binds the views; subclasses that add to a parent's binding call super. */
    protected void setViewData(Bundle savedInstanceState) {
    }

    /** Observes the view model; subclasses that add to a parent's observers call super. */
    protected void observeLiveData() {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        proxy = new ActivityProxyImpl(this);
        proxy.changeTheme();
        super.onCreate(savedInstanceState);
        setContentView(requestLayoutId());
        if (!isToolBarEnable()) {
            hideToolbar();
        }
        Class<?> vm = ViewModelFactory.typeArgument(getClass(), BaseViewModel.class);
        viewModel = (VM) ViewModelProviders.of(this, new ViewModelFactory(getApplication(), getIntent().getExtras()))
                .get((Class<BaseViewModel>) vm);
        setViewData(savedInstanceState);
        observeLiveData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        proxy.onResume();
    }

    @Override
    protected void onPause() {
        proxy.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        hideLoadDialog();
        proxy.onDestroy();
        super.onDestroy();
    }

    /** Whether the screen keeps the action bar. */
    protected boolean isToolBarEnable() {
        return true;
    }

    public FragmentManager getSupportFM() {
        return getSupportFragmentManager();
    }

    public void hideToolbar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }
    }

    public void showLoadDialog(String msg) {
        if (loadDialog == null) {
            loadDialog = new ProgressDialog(this);
            loadDialog.setCancelable(false);
        }
        loadDialog.setMessage(msg);
        loadDialog.show();
    }

    public void hideLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }
}
