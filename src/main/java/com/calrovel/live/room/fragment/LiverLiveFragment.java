/*
 * A room fragment over BaseRoomLiveFragment with a LiveRoomViewModel. It supplies only its layout
 * and leaves the data, view and observation hooks empty.
 */
package com.calrovel.live.room.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.room.listener.BaseRoomInterface;
import com.calrovel.live.room.viewmodel.LiveRoomViewModel;

public class LiverLiveFragment extends BaseRoomLiveFragment<LiveRoomViewModel> {


    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void observeLiveData() {

    }

    @Override
    protected void setViewData(Bundle savedInstanceState) {

    }

    @Override
    protected int requestLayoutId() {
        return R.layout.fragment_liver_live;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement BaseRoomInterface, or this cast throws. onDetach nulls
        // the field so the fragment drops its reference to the Activity.
        baseRoomInterface = (BaseRoomInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        baseRoomInterface = null;
    }

}
