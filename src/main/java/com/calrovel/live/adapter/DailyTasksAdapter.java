/*
 * Binds daily-task rows: the task description, a progress bar with a percentage label, and a tips
 * label or a claim button chosen by task status (0 in progress, 1 claimable, 2 already claimed).
 * Tapping the claim button on a claimable row reports the task's inx, cate and coins through the
 * drawLinstener given to the constructor.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.view.View;

import com.calrovel.live.R;
import com.calrovel.live.model.DailyTasksCommonModel;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.math.BigDecimal;
import java.util.List;

public class DailyTasksAdapter extends CommonAdapter {

    /**
     * Receives claim taps; it may be null, in which case taps do nothing.
     */
    private drawLinstener listener;

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindTask(holder, (DailyTasksCommonModel) item, position);
    }

    public DailyTasksAdapter(Context context, int layoutId, List<DailyTasksCommonModel> datas, drawLinstener listener) {
        super(context, layoutId, datas);
        this.listener = listener;
    }

    protected void bindTask(ViewHolder holder, final DailyTasksCommonModel task, int position) {
        holder.setText(R.id.condition, task.getDesctxt());
        Double str = task.getRatio();
        // The ratio goes through its string form into BigDecimal and is rounded half-up to two
        // places, e.g. 0.456 becomes 0.46 and shows as 46%.
        BigDecimal d = new BigDecimal(str.toString());
        double ratio = d.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//将得到的比例数，保留两位小数
        if (task.getStatus() == 0) {    //未完成
            holder.setVisible(R.id.strTips1, true);
            holder.setVisible(R.id.submitTask1, false);
            holder.setText(R.id.strTips1, "0/1");
            // The range check uses the unrounded ratio, so 0.999 passes and, rounded to 1.0, shows
            // as 100% and a full bar.
            if (task.getRatio() > 0 && task.getRatio() < 1) {    //完成比例
                holder.setProgress(R.id.daily_task_progress, (int) (ratio * 100));
                holder.setText(R.id.daily_task_progress_num, (int) (ratio * 100) + "%");
            } else if (task.getRatio() <= 0) {
                holder.setProgress(R.id.daily_task_progress, 0);
                holder.setText(R.id.daily_task_progress_num, "0%");
            }
        } else if (task.getStatus() == 1) {         //已完成，有待领取
            holder.setText(R.id.submitTask1, "领取");
            holder.setVisible(R.id.strTips1, false);
            holder.setVisible(R.id.submitTask1, true);
            holder.setBackgroundRes(R.id.submitTask1, R.drawable.shape_dialog_item_btn);
            holder.setProgress(R.id.daily_task_progress, 100);
            holder.setText(R.id.daily_task_progress_num, "100%");
            // Only claimable rows get a click listener; it hands the task's inx, cate and coins to
            // onClaim.
            holder.setOnClickListener(R.id.submitTask1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClaim(task.getInx(), task.getCate(), task.getCoins());
                    }
                }
            });
        } else if (task.getStatus() == 2) {        //已完成，已领取
            holder.setText(R.id.submitTask1, "已领取");
            holder.setVisible(R.id.strTips1, false);
            holder.setVisible(R.id.submitTask1, true);
            holder.setBackgroundRes(R.id.submitTask1, R.drawable.btn_click_bg_gray);
            holder.setProgress(R.id.daily_task_progress, 100);
            holder.setText(R.id.daily_task_progress_num, "100%");
        }
    }

    /**
     * Callback for claiming a completed task's reward.
     */
    public interface drawLinstener {
        public void onClaim(int inx, String cate, String coins);
    }
}
