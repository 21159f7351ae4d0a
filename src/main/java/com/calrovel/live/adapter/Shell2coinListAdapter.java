/*
 * ListView adapter for coin exchange options that reports the tapped option's shell amount to a
 * required callback.
 */
package com.calrovel.live.adapter;

import android.content.Context;

import com.calrovel.live.R;
import com.calrovel.live.model.Shell2coinListModel;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

/**
 * Shell-to-coin options: the coins of a row and a button with its shell price, which reports
 * the shells to exchange.
 */
public class Shell2coinListAdapter extends CommonAdapter<Shell2coinListModel> {
    /**
     * Must not be null, since every button tap calls it directly.
     */
    private final CallBack callBack;

    public Shell2coinListAdapter(Context context, int layoutId, List<Shell2coinListModel> datas, CallBack callBack) {
        super(context, layoutId, datas);
        this.callBack = callBack;
    }

    @Override
    protected void convert(ViewHolder holder, final Shell2coinListModel model, int position) {
        holder.setText(R.id.tv_coin, model.getCoin());
        holder.setText(R.id.btn_exchange, model.getShell());
        // Reports the same shell string shown on the button, so the value sent matches the label
        // the user tapped.
        holder.getView(R.id.btn_exchange).setOnClickListener(v -> callBack.onExchange(model.getShell()));
    }

    public interface CallBack {
        void onExchange(String shell);
    }
}
