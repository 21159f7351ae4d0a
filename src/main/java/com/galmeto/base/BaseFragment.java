/*
 * All setup happens in onViewCreated rather than onCreate, so the view model and the arguments are
 * in place before any subclass hook runs. The view model is scoped to the fragment and built by a
 * factory that receives the arguments. mContext is stored on attach, so it is available before the
 * view exists.
 */
package com.galmeto.base;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quararen.frame.mvvm.ViewModelFactory;
import com.quararen.frame.mvvm.architecture.BaseViewModel;

/**
 * Fragment with a view model of the type named by the subclass (none when it names none). Once its
 * view exists: view model, initData (given the arguments), initView, observeLiveData, setViewData.
 */
public abstract class BaseFragment<VM extends BaseViewModel> extends Fragment {
    protected VM viewModel;
    protected Context mContext;

    protected abstract int requestLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(View view);

    protected abstract void observeLiveData();

    protected abstract void setViewData(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on attach and never cleared here, so it still holds the old context after detach.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(requestLayoutId(), container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Class<?> vm = ViewModelFactory.typeArgument(getClass(), BaseViewModel.class);
        // typeArgument returns null when the subclass names no view model type, leaving viewModel
        // null.
        if (vm != null) {
            // getActivity is non-null here because the view is only created while the fragment is
            // attached.
            viewModel = (VM) ViewModelProviders.of(this, new ViewModelFactory(getActivity().getApplication(), getArguments()))
                    .get((Class<BaseViewModel>) vm);
        }
        // initData gets the arguments Bundle, not savedInstanceState, despite the parameter name.
        initData(getArguments());
        initView(view);
        observeLiveData();
        setViewData(savedInstanceState);
    }
}
