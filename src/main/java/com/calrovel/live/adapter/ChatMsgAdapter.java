/*
 * Turns each ChatLineModel of a live-room chat list into one of three views in its row: a tip with
 * an icon, a plain announcement, or a rich chat line. convert parses the line's JSON payload into
 * a MsgModel, picks the view by userAction, and passes name, level, VIP level and text to
 * setChatText for chat lines. setChatText builds an HTML string with img tags, and Html.fromHtml
 * turns it into spans through GlideImageGeter. replaceImageSpans then swaps those image spans for
 * level, VIP or centre-aligned spans. convert writes the fields userIdText and medalImg before
 * setChatText reads them, and a tap on a chat line sends the resolved user id to AdapterCallBack.
 */
package com.calrovel.live.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.calrovel.live.R;
import com.calrovel.live.funaction.AdapterCallBack;
import com.calrovel.live.model.ChatLineModel;
import com.galmeto.im.MsgModel;
import com.calrovel.live.utils.CenterAlignImageSpan;
import com.calrovel.live.utils.CustomImageSpan;
import com.calrovel.live.utils.GlideImageGeter;
import com.calrovel.live.view.RankLevelView;
import com.calrovel.live.view.RichText;
import com.galmeto.base.helper.UserInfoManager;
import com.galmeto.base.utils.JsonUtil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgAdapter extends CommonAdapter<ChatLineModel> {


    /**
     * Source substrings handed to GlideImageGeter; replaceImageSpans matches the same constants to
     * pick the replacement span, so a new icon needs a tag here, an img src containing it in
     * setChatText and a branch in replaceImageSpans.
     */
    private List<String> iconTags = new ArrayList<>();
    /**
     * Marker in an img src that replaceImageSpans replaces with the bitmap span from
     * createLevelSpan.
     */
    private static final String LEVEL_TAG = "tem_level";
    private static final String VIP_ICON_1_TAG = "icon_vip_1";
    private static final String VIP_ICON_2_TAG = "icon_vip_2";
    private static final String VIP_ICON_3_TAG = "icon_vip_3";
    private static final String VIP_ICON_4_TAG = "icon_vip_4";
    private static final String VIP_ICON_5_TAG = "icon_vip_5";

    /**
     * May be null; the click listener checks it before each use.
     */
    private AdapterCallBack callBack;

    public ChatMsgAdapter(Context context, int layoutId, List<ChatLineModel> datas, AdapterCallBack call) {
        super(context, layoutId, datas);
        callBack = call;

        iconTags.add(LEVEL_TAG);
        iconTags.add(VIP_ICON_1_TAG);
        iconTags.add(VIP_ICON_2_TAG);
        iconTags.add(VIP_ICON_3_TAG);
        iconTags.add(VIP_ICON_4_TAG);
        iconTags.add(VIP_ICON_5_TAG);
    }


    /**
     * Row views are reused by the list, so each branch below sets the visibility of all three
     * views (message, tip layout, announcement) itself; a branch that left one untouched would
     * keep what a previous row showed.
     */
    @Override
    protected void convert(ViewHolder viewHolder, ChatLineModel chatLineModel , int positon) {
        final RichText msgView = viewHolder.getView(R.id.tv_content_msg_img);
        msgView.setBackgroundResource(R.drawable.room_item_bg);
        String nickname = chatLineModel.nickName;
        String vipLevelStr = chatLineModel.vipLevel;
        String userid = String.valueOf(chatLineModel.userId);
        int isNewAgent = chatLineModel.isNewAgent;
        int isPotential = chatLineModel.isPotential;
        int useraction = chatLineModel.userAction;
        boolean isNewViewLabel = chatLineModel.isnewviplabel;
        String msgLineContent = null;
        String levelStr = null;
        MsgModel msgModel = null;
        String atString = "";

        // Action 255 skips parsing because its notice needs only the nickname; every other action,
        // 256 and 257 included, needs msg to parse into a MsgModel with a non-null level,
        // otherwise all three views are hidden and the method returns before any click listener is
        // set.
        if (useraction != 255) {
            String msg = chatLineModel.msg;
            msgModel = JsonUtil.getInstance().fromJson(msg, MsgModel.class);
            if (msgModel == null || msgModel.level == null) {
                viewHolder.setVisible(R.id.tv_content_msg_img, false);
                viewHolder.setVisible(R.id.tipsLayout, false);
                viewHolder.setVisible(R.id.strAnnounce, false);
                return;
            }
            // The line model's VIP level wins; the payload value is only a fallback when the
            // model's is null or empty.
            if (TextUtils.isEmpty(vipLevelStr)) {
                vipLevelStr = msgModel.vipLevel;
            }

            if (!TextUtils.isEmpty(msgModel.level)) {
                levelStr = msgModel.level;
            }
            if (TextUtils.isEmpty(levelStr)) {
                levelStr = msgModel.level;
            }


            msgLineContent = msgModel.normal_Msg;
            // userIdText and medalImg are instance fields, not locals: userIdText is compared in
            // the whisper branch and medalImg is read inside setChatText, so both hold the values
            // of the row being bound.
            userIdText = String.valueOf(chatLineModel.userId);

            if (TextUtils.isEmpty(nickname)) {
                nickname = userIdText;
            }

            medalImg = msgModel.medalImg;

            isViceAgent = msgModel.is_viceAgent;
        }


        // 255, 256 and 257 show the tip layout with a login-source icon, 10 shows the
        // announcement, 260 is whisper or @ chat, 262 and all other actions are chat lines; the
        // int passed to setChatText as useraction (0, 1, 262 or 2) selects its formatting, not the
        // original action.
        switch (useraction) {
            case 255: {
                viewHolder.setVisible(R.id.tv_content_msg_img, false);
                viewHolder.setVisible(R.id.tipsLayout, true);
                viewHolder.setVisible(R.id.strAnnounce, false);
                TextView msg = viewHolder.getView(R.id.strAction);
                // escapeHtml keeps markup characters in the nickname from opening tags inside the
                // colour span.
                msg.setText(Html.fromHtml("游客 <font color='#ffd800'>" + escapeHtml(nickname) + " </font> 从微信进来了"));
                viewHolder.setImageResource(R.id.icon, R.drawable.login_wechat_2);
                break;
            }
            case 256: {
                viewHolder.setVisible(R.id.tv_content_msg_img, false);
                viewHolder.setVisible(R.id.tipsLayout, true);
                viewHolder.setVisible(R.id.strAnnounce, false);
                TextView msg = viewHolder.getView(R.id.strAction);
                msg.setText(Html.fromHtml("游客 <font color='#ffd800'>" + escapeHtml(nickname) + " </font> 从QQ进来了"));
                viewHolder.setImageResource(R.id.icon, R.drawable.login_qq_2);
                break;
            }
            case 257: {
                viewHolder.setVisible(R.id.tv_content_msg_img, false);
                viewHolder.setVisible(R.id.tipsLayout, true);
                viewHolder.setVisible(R.id.strAnnounce, false);
                TextView msg = viewHolder.getView(R.id.strAction);
                msg.setText(Html.fromHtml("游客 <font color='#ffd800'>" + escapeHtml(nickname) + " </font> 从新浪微博进来了"));
                viewHolder.setImageResource(R.id.icon, R.drawable.login_sina_2);
                break;
            }
            // Only the announcement view is visible, and normal_Msg is set as plain text rather
            // than HTML.
            case 10: {
                viewHolder.setVisible(R.id.tv_content_msg_img, false);
                viewHolder.setVisible(R.id.tipsLayout, false);
                viewHolder.setVisible(R.id.strAnnounce, true);
                viewHolder.setVisible(R.id.tv_content_msg_img, false);
                viewHolder.setText(R.id.strAnnounce, msgLineContent);
                break;
            }
            case 260: {
                atString = msgModel.atString;
                String whisper_cmd = msgModel.whisper_cmd;
                // whisper_cmd "1" marks a private message; any other value is handled as public or
                // @ chat.
                if (whisper_cmd.equals("1")) {

                    String whisperToId = msgModel.whisperToId;
                    // A whisper is shown only when the current user is its sender or its
                    // recipient; otherwise all three views are hidden and the row is blank.
                    if (!whisperToId.equals(UserInfoManager.INSTANCE.getUserIdtoString())
                            && !userIdText.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                        viewHolder.setVisible(R.id.tipsLayout, false);
                        viewHolder.setVisible(R.id.strAnnounce, false);
                        viewHolder.setVisible(R.id.tv_content_msg_img, false);
                    } else {
                        viewHolder.setTag(R.id.tv_content_msg_img, 1);
                        if (msgModel.sendToName != null) {
                            if (UserInfoManager.INSTANCE.getUserName().equals(nickname)) {
                                viewHolder.setTag(R.id.tv_content_msg_img, 0);
                                nickname = msgModel.sendToName;
                                userid = msgModel.whisperToId;
                            }

                            // Runs after the sender check, so when both sender and recipient names
                            // equal mine the tag ends at 1.
                            if (UserInfoManager.INSTANCE.getUserName().equals(msgModel.sendToName)) {
                                viewHolder.setTag(R.id.tv_content_msg_img, 1);
                            }
                        }
                        viewHolder.setVisible(R.id.tipsLayout, false);
                        viewHolder.setVisible(R.id.strAnnounce, false);
                        viewHolder.setVisible(R.id.tv_content_msg_img, true);
                        msgView.setBackgroundResource(R.drawable.room_item_bg9);

                        // Passing 0 makes setChatText drop the badges and use the whisper wording.
                        setChatText(msgView, viewHolder, nickname, levelStr, msgLineContent, vipLevelStr, msgModel.isManagerStr,
                                isNewAgent, isPotential, 0, isNewViewLabel);
                    }
                } else {
                    // Builds the name prefix from the current user's point of view: sender "A",
                    // atString "B" and current user "C" give "A对B:", while atString "C" gives
                    // "A对我:". An empty atString gives "A:", and a null one leaves the name without
                    // a colon.
                    if (atString != null) {
                        if (!atString.equals("")) {
                            if (UserInfoManager.INSTANCE.getUserName().equals(atString)) {
                                nickname = nickname + "对我:";
                            } else if (UserInfoManager.INSTANCE.getUserName().equals(nickname)) {
                                nickname = "我对" + atString + ":";
                            } else if (!UserInfoManager.INSTANCE.getUserName().equals(atString)
                                    && !UserInfoManager.INSTANCE.getUserName().equals(nickname)) {
                                nickname = nickname + "对" + atString + ":";
                            }

                        } else {
                            nickname = nickname + ":";
                        }

                    }
                    viewHolder.setVisible(R.id.tipsLayout, false);
                    viewHolder.setVisible(R.id.strAnnounce, false);
                    viewHolder.setVisible(R.id.tv_content_msg_img, true);
                    setChatText(msgView, viewHolder, nickname, levelStr, msgLineContent, vipLevelStr, msgModel.isManagerStr,
                            isNewAgent, isPotential, 1, isNewViewLabel);
                }
                break;
            }
            case 262:
                viewHolder.setVisible(R.id.tv_content_msg_img, true);
                viewHolder.setVisible(R.id.tipsLayout, false);
                viewHolder.setVisible(R.id.strAnnounce, false);
                // 262 is passed through unchanged so setChatText gives name and text their own
                // colour.
                setChatText(msgView, viewHolder, nickname, levelStr, msgLineContent, vipLevelStr, msgModel.isManagerStr,
                        isNewAgent, isPotential, useraction, isNewViewLabel);
                break;
            default:
                viewHolder.setVisible(R.id.tv_content_msg_img, true);
                viewHolder.setVisible(R.id.tipsLayout, false);
                viewHolder.setVisible(R.id.strAnnounce, false);

                setChatText(msgView, viewHolder, nickname, levelStr, msgLineContent, vipLevelStr, msgModel.isManagerStr,
                        isNewAgent, isPotential, 2, isNewViewLabel);
                break;
        }
        // Copy needed because userid can be reassigned in the whisper branch, and the anonymous
        // listener can only capture effectively final locals.
        final String finalUserid = userid;
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (callBack != null) callBack.onClickImage(finalUserid);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    private String userIdText;

    private boolean isViceAgent;

    /**
     * TextUtils.htmlEncode escapes characters such as <, >, & and quotes; null is returned as
     * null.
     */
    private static String escapeHtml(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    /**
     * Builds HTML in a fixed order: optional upstart badge, then, for non-whisper lines, VIP icon,
     * level placeholder, potential-user badge and medal image, then the coloured name and the
     * message.
     */
    private void setChatText(TextView textView, ViewHolder viewHolder, String nickNameStr,
                             String levelStr, String msgLineContent, String vipLevelStr,
                             String isManagerType, int isNewAgent, int isPotential, int useraction, boolean isnewviplabel) {
        nickNameStr = escapeHtml(nickNameStr);
        msgLineContent = escapeHtml(msgLineContent);
        StringBuilder textBuilder = new StringBuilder();
        if (isnewviplabel) {
            textBuilder.append("<img src='file:///android_asset/level/grade_img_upstart_n.png'>  ");
        }
        // Whisper lines (useraction 0) carry none of these badges.
        if (useraction != 0) {
            String viplevel = " ";
            if (vipLevelStr != null) {
                if (vipLevelStr.equals("1")) {
                    viplevel = "<img src='file:///icon_vip_1.png'>   ";
                } else if (vipLevelStr.equals("2")) {
                    viplevel = "<img src='file:///icon_vip_2.png'>   ";
                } else if (vipLevelStr.equals("3")) {
                    viplevel = "<img src='file:///icon_vip_3.png'>   ";
                } else if (vipLevelStr.equals("4")) {
                    viplevel = "<img src='file:///icon_vip_4.png'>   ";
                } else if (vipLevelStr.equals("5")) {
                    viplevel = "<img src='file:///icon_vip_5.png'>   ";
                }
            }

            // When no VIP level matches, the default single space is appended in place of an icon.
            if (viplevel.length() >= 1) {
                textBuilder.append(viplevel);
            }
            // Placeholder only; whatever image the getter gives for it is replaced with the level
            // bitmap in replaceImageSpans.
            textBuilder.append("<img src='file:///tem_level.png'>   ");

            if (isPotential == 1) {
                //潜在用户
                String path = "file:///android_asset/level/77777.png";
                textBuilder.append("<img src='" + path + "'>  ");
            }

            // medalImg is the value convert parsed for this row; it is escaped because it sits
            // inside a quoted attribute.
            if (!TextUtils.isEmpty(medalImg)) {
                String path = medalImg;
                textBuilder.append("<img src='" + escapeHtml(path) + "'>  ");
            }


        }

        if (useraction == 0) {
            // Reads the tag set in convert's whisper branch, so that tag must already be set when
            // this runs.
            Integer tag = (Integer) viewHolder.getView(R.id.tv_content_msg_img).getTag();
            if (tag == 0) {
                //    0:表示你对x说
                textBuilder.append("<font color='#FFFFFF'>");
                textBuilder.append("你悄悄对");
                textBuilder.append("</font>");

                textBuilder.append("<font color='#FF2526'>");
                textBuilder.append(" " + nickNameStr + " ");
                textBuilder.append("</font>");

                textBuilder.append("<font color='#FFFFFF'>");
                textBuilder.append("说: ");
                textBuilder.append("</font>");
            } else {
                //  1:表示x对你说
                textBuilder.append("<font color='#FF2526'>");
                textBuilder.append(nickNameStr + " ");
                textBuilder.append("</font>");

                textBuilder.append("<font color='#FFFFFF'>");
                textBuilder.append("悄悄对你说: ");
                textBuilder.append("</font>");
            }
        } else if (useraction == 1) {    //@
            textBuilder.append("<font color='#FFE500'>");
            textBuilder.append(nickNameStr);
            textBuilder.append("</font> ");
        } else if (useraction == 262) {
            textBuilder.append("<font color='#FFCFB6'>");
            textBuilder.append(nickNameStr);
            textBuilder.append("</font> ");
        } else {

            textBuilder.append("<font color='#FFE500'>");
            textBuilder.append(nickNameStr);
            textBuilder.append("</font> ");
        }

        // 262 uses the same peach colour for the message as for the name; all other lines use
        // light grey text.
        if (useraction == 262) {
            textBuilder.append("<font color='#FFCFB6'>");
            textBuilder.append(msgLineContent);
            textBuilder.append("</font>");
        } else {

            textBuilder.append("<font color='#eaeaea'>");
            textBuilder.append(msgLineContent);
            textBuilder.append("</font>");
        }

        String str = textBuilder.toString();
        // Built before parsing so this span can be placed over the tem_level image during
        // replacement.
        CustomImageSpan levelIcon = createLevelSpan(levelStr);

        //截取原始String中的Img标签，转换为 ImageSpan
        Spanned spanned = Html.fromHtml(str, new GlideImageGeter(mContext, textView, iconTags), null);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        replaceImageSpans(builder, levelIcon);


        textView.setText(builder);
    }

    /**
     * 将 ImageSpan 替换为等级、VIP 或居中对齐的图片 Span，并移除其所在区域的 ClickableSpan
     */
    private void replaceImageSpans(SpannableStringBuilder builder, CustomImageSpan levelIcon) {
        // The array is taken once before the loop, so spans added during the loop are not visited
        // again.
        ImageSpan[] imageSpans = builder.getSpans(0, builder.length(), ImageSpan.class);
        for (ImageSpan span : imageSpans) {
            Drawable drawable = span.getDrawable();
            CenterAlignImageSpan centerAlignImageSpan = new CenterAlignImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);

            // ClickableSpans overlapping the image range are removed, leaving only the new image
            // span there.
            ClickableSpan[] clickableSpan = builder.getSpans(start, end, ClickableSpan.class);
            if (clickableSpan != null && clickableSpan.length != 0) {
                for (ClickableSpan span1 : clickableSpan) {
                    builder.removeSpan(span1);
                }
            }

            if (span.getSource().contains(LEVEL_TAG)) {
                builder.setSpan(levelIcon, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getSource().contains(VIP_ICON_1_TAG)) {
                builder.setSpan(new CustomImageSpan(mContext, R.drawable.vip_img_small_1, CustomImageSpan.ALIGNMENT), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getSource().contains(VIP_ICON_2_TAG)) {
                builder.setSpan(new CustomImageSpan(mContext, R.drawable.vip_img_small_2, CustomImageSpan.ALIGNMENT), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getSource().contains(VIP_ICON_3_TAG)) {
                builder.setSpan(new CustomImageSpan(mContext, R.drawable.vip_img_small_3, CustomImageSpan.ALIGNMENT), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getSource().contains(VIP_ICON_4_TAG)) {
                builder.setSpan(new CustomImageSpan(mContext, R.drawable.vip_img_small_4, CustomImageSpan.ALIGNMENT), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getSource().contains(VIP_ICON_5_TAG)) {
                builder.setSpan(new CustomImageSpan(mContext, R.drawable.vip_img_small_5, CustomImageSpan.ALIGNMENT), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(centerAlignImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The original span is removed after its replacement is set, so each range ends with
            // one image span.
            builder.removeSpan(span);
        }
    }

    private String medalImg;


    /**
     * 生成等级ImageSpan
     */
    private CustomImageSpan createLevelSpan(String level) {


        // Inflated without a parent, so viewToBitmap measures and lays it out on its own instead
        // of inside the list.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_charm_view, null, false);
        RankLevelView rankView = view.findViewById(R.id.rankView);
        rankView.setLevel(level);

        Bitmap bitmap = viewToBitmap(view);
        CustomImageSpan levelSpan = new CustomImageSpan(mContext, bitmap, CustomImageSpan.ALIGNMENT);
        return levelSpan;
    }

    private Bitmap viewToBitmap(View v) {
        // (1 << 30) - 1 = 1073741823 is the largest size a MeasureSpec can hold, as its top two
        // bits store the mode; with AT_MOST the view takes the size of its wrapped content.
        v.measure(
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST)
        );

        // Layout must follow measure so the view has bounds before the drawing cache is built;
        // unmeasured bounds would give an empty cache.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();

        // The returned bitmap is the view's own drawing cache and belongs to that view.
        Bitmap bitmap = v.getDrawingCache();
        return bitmap;
    }
}
