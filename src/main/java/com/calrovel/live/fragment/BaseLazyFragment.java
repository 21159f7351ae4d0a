/*
 * Base fragment that defers data loading until the view is ready and the page is first shown to
 * the user. It turns setUserVisibleHint changes into onVisible, onInvisible and onFirstInvisible
 * callbacks, which subclasses override. It also reports pause and resume to MobclickAgent.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.umeng.analytics.MobclickAgent;

public class BaseLazyFragment extends BaseFragment implements View.OnClickListener {
    // 第一次可见
    private boolean first = true;
    /**
     * This is set on the first tryLazyLoad call. Once set, each later call runs onLazyLoad.
     */
    private boolean isInitView = false;
    private boolean isFirstVisible = true;
    /**
     * This makes the first onResume skip the analytics report.
     */
    private boolean firstResume = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tryLazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume does not call MobclickAgent.onResume; every later resume does.
        if (firstResume){
            firstResume = false;
        }else {
            MobclickAgent.onResume(getActivity());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // A page paused while marked visible also receives onInvisible.
        if (getUserVisibleHint()) {
            onInvisible();
        }
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first time the page becomes visible, it goes to tryLazyLoad instead of
            // onVisible.
            if (first) {
                first = false;
                tryLazyLoad();
            } else {
                onVisible();
            }
        } else {
            // The first hide goes to onFirstInvisible. Every hide after that goes to onInvisible.
            if (isFirstVisible) {
                isFirstVisible = false;
                onFirstInvisible();
            } else {
                onInvisible();
            }
        }
    }

    /**
     * 当视图初始化并且对用户可见的时候去真正的加载数据
     */
    public synchronized void tryLazyLoad() {
        // Two calls are needed, one from onActivityCreated and one from the first visible hint, in
        // either order. The first call only sets the flag, and the second call loads.
        if (isInitView) {
            onLazyLoad();
        } else {
            isInitView = true;
        }
    }

    /**
     * 当视图已经对用户不可见并且加载过数据，如果需要在切换到其他页面时停止加载数据，可以覆写此方法
     */
    public void onInvisible() {

    }

    /**
     * <p>
     * 第一次不可见，不需要刷新
     * </p>
     */
    public void onFirstInvisible() {

    }

    /**
     * 当视图已经对用户可见时
     */
    public void onVisible() {

    }

    /**
     * 真正的加载数据
     * 本方法仅当视图已经对用户可见了才会被调用
     */

    public void onLazyLoad() {

    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        NBSActionInstrumentation.onClickEventExit();
    }
}
