/*
 * Shows an auto-playing banner carousel whose list of banners and an id string come from the
 * fragment arguments. onCreateView reads the arguments, builds an ImagePagerAdapter with a click
 * callback, then configures and starts the carousel. Tapping a banner with a non-empty href opens
 * WebActivity, passing a WebTransportModel that carries the href, the title and the stored id.
 * setCarouselVisible lets the host hide the carousel, and the lifecycle overrides wrap their
 * superclass calls in NBS session hooks.
 */
package com.calrovel.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calrovel.live.R;
import com.calrovel.live.activity.WebActivity;
import com.calrovel.live.adapter.ImagePagerAdapter;
import com.calrovel.live.model.WebTransportModel;
import com.calrovel.live.view.CarouselViewPager;
import com.galmeto.base.bean.user.BannerModel;

import java.util.ArrayList;

public class ViewpageFragment extends BaseFragment {

    CarouselViewPager viewPager ;

    public NBSTraceUnit traceUnit;

    private String agentId;

    /**
     * Starts empty so the adapter has a list when no arguments were set; arguments replace it
     * wholesale.
     */
    private ArrayList<BannerModel> banners = new ArrayList<BannerModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.ViewpageFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_lunbo, container, false);
        viewPager = (CarouselViewPager) view.findViewById(R.id.id_viewpager) ;
        Bundle  bundle = getArguments();

        if (bundle != null){
            // Replaces the default list with whatever was stored under "fragmentData", so the
            // default survives only when there are no arguments at all.
            banners = bundle.getParcelableArrayList("fragmentData");
            // The "userinfo" string is kept as agentId and forwarded with every banner click.
            agentId  = bundle.getString("userinfo");
        }

        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getContext(), viewPager, banners, new ImagePagerAdapter.setOnClickListener() {
            @Override
            public void onBannerClick(BannerModel bannerModel) {
                // A fresh model is built per click, so each launch carries that banner's own href
                // and title.
                WebTransportModel msgBanner = new WebTransportModel();
                msgBanner.url = bannerModel.getHref();
                msgBanner.title = bannerModel.getTitle();
                msgBanner.agentId =  agentId;
                // A banner with an empty href is ignored, so no activity is started for it.
                if (!msgBanner.url.isEmpty()) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    Bundle bundle = new Bundle();
                    // WebActivity has to read the model back under this same "msgBanner" key.
                    bundle.putSerializable("msgBanner", msgBanner);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Keeps up to three pages on each side of the current one alive, so nearby banners are not
        // rebuilt while cycling.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setTimeOut(3);
        // A null transformer removes any page transform, so pages use the pager's plain slide.
        viewPager.setPageTransformer(true, null);
        // The carousel is told it has data before auto-play begins on the next line.
        viewPager.setHasData(true);
        viewPager.startAutoPlay();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.ViewpageFragment");
        return view;
    }

    /**
     * Passing true hides the carousel with GONE, which frees its layout space; false shows it
     * again. The null check makes calls before onCreateView, when viewPager is unset, do nothing.
     */
    public void setCarouselVisible(boolean isLiving) {
        if (viewPager != null) {
            viewPager.setVisibility(isLiving ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Only delegates; no carousel state is released here.
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the superclass work is inside the trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The current visibility is reported before the superclass pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.ViewpageFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.ViewpageFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.ViewpageFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.ViewpageFragment");
    }
}
