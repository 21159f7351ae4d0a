/*
 * Shows a static explanation layout whose back button finishes the host activity.
 */
package com.calrovel.live.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovel.live.R;

public class EightRankExplainFragment extends BaseFragment {
    ImageView backButton;
    LinearLayout titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eight_rank_explain, container, false);
        backButton = view.findViewById(R.id.btn_back);
        titleBar = view.findViewById(R.id.layout_bar);
        // Registers this fragment as the listener, so the click arrives in onClick below.
        backButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_back:
                // getActivity() returns null once the fragment is detached, hence the check before
                // finish().
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }
}
