/*
 * Shows one VIP tier. newInstance stores the tier index in the fragment arguments, and onCreate
 * reads it into position. onCreateView then binds the views and passes position to applyVipLevel,
 * which sets the logo, tier name and colour, and plays a matching SVGA animation from the assets.
 * The host can later call setCoinInfo to fill the description text, which has no effect until
 * onCreateView has found infoView. onDestroy stops the animation.
 */
package com.calrovel.live.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.calrovel.live.R;
import com.calrovel.live.utils.Utility;

public class BuyVipFragment extends BaseFragment {
    public NBSTraceUnit _nbs_trace;

    private static final String ARG_POSITION = "position";

    private int position = 0;  //0  普通vip   1  黄金vip 2  钻石 vip

    private TextView infoView;
    TextView nameView;
    ImageView logoView;
    SVGAImageView svgaView;

    /**
     * Passing the tier through arguments keeps it available when the framework recreates the
     * fragment.
     */
    public static BuyVipFragment newInstance(int p) {

        BuyVipFragment buyVipFragment = new BuyVipFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, p);
        buyVipFragment.setArguments(args);
        return buyVipFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, the tier stays 0.
            position = args.getInt(ARG_POSITION);
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.calrovel.live.fragment.BuyVipFragment", container);
        View view = inflater.inflate(R.layout.fragment_buy_vip_info, container, false);

        nameView = (TextView) view.findViewById(R.id.tv_vip_name);
        logoView = (ImageView) view.findViewById(R.id.iv_vip_logo);
        svgaView = (SVGAImageView) view.findViewById(R.id.svgaImageView);
        infoView = (TextView) view.findViewById(R.id.tv_vip_info);

        // position has already been read in onCreate, which runs before onCreateView.
        applyVipLevel(position);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.calrovel.live.fragment.BuyVipFragment");
        return view;
    }


    private void playSvga(String sourcePath) {
        SVGAParser parser = new SVGAParser(getContext());
        try {
            // Decoding is asynchronous: the drawable is set and the animation started only in
            // onComplete, and onError leaves the view unchanged.
            parser.decodeFromAssets(sourcePath, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    svgaView.setImageDrawable(drawable);
                    svgaView.startAnimation();
                    // No animation callback stays registered on the view.
                    svgaView.setCallback(null);

                }
                @Override   public void onError() {
                }
            });
        } catch (Exception ex) {
            System.out.print(true);
        }
    }

    private  void applyVipLevel(int level){
        switch (level){
            case  0:

                logoView.setBackgroundResource(R.drawable.vip_icon_mark_common);

                nameView.setText("普通VIP");
                nameView.setTextColor(Color.parseColor("#86B9FF"));
                playSvga("svga/normal_vip.svga");

                break;

            case  1:

                logoView.setBackgroundResource(R.drawable.vip_icon_mark_gold);

                nameView.setText("黄金VIP");
                nameView.setTextColor(Color.parseColor("#FFAA00"));
                playSvga("svga/gold_vip.svga");
                break;

            case  2:

                logoView.setBackgroundResource(R.drawable.vip_icon_mark_diamond);

                nameView.setText("钻石VIP");
                nameView.setTextColor(Color.parseColor("#DE36E0"));

                playSvga("svga/diamond_vip.svga");

                break;
            // Any other level only sets the common logo; the name text, colour and animation keep
            // their layout defaults.
            default:

                logoView.setBackgroundResource(R.drawable.vip_icon_mark_common);

                break;
        }
    }
    @Override
    public void onDestroy() {
        // svgaView is null when onCreateView never ran, so the stop is skipped then.
        if (svgaView != null) {
            svgaView.stopAnimation(true);
        }
        super.onDestroy();
    }

    public  void  setCoinInfo(int type, String count){

        // Nothing happens when count is null or the view has not been created yet.
        if (infoView!=null && count != null) {

            String money = Utility.formatCoinCount(count);
            // type 0 and 1 select the 10000-coin and 50000-coin gift limits, and any other value
            // gives the all-gifts text. For example, type 1 shows the 50000 limit together with
            // count as formatted by Utility.formatCoinCount.
            if (type == 0) {
                infoView.setText(String.format("拥有送10000金币及以下的幸运礼物权限，开通即可获得%s金币", money));
            } else if (type == 1) {
                infoView.setText(String.format("拥有送50000金币及以下的幸运礼物权限，开通即可获得%s金币", money));
            } else {
                infoView.setText(String.format("拥有送所有幸运礼物权限，开通即可获得%s金币", money));
            }
        }
    }
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.calrovel.live.fragment.BuyVipFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.calrovel.live.fragment.BuyVipFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.calrovel.live.fragment.BuyVipFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.calrovel.live.fragment.BuyVipFragment");
    }
}
