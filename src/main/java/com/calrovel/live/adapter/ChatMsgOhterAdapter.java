/*
 * Renders one chat-room line per ChatLineModel in a RecyclerView row, showing either an
 * announcement text, a guest-entry tips row or a rich message text view. convert casts each item
 * and passes it to bindLine, which parses the line's JSON payload into a MsgModel (except when
 * userAction is 255) and picks a branch by userAction. Message branches call setRichText, which
 * builds an HTML string containing placeholder image tags, lets GlideImageGeter resolve the
 * images, and then has replaceImageSpans swap the placeholders for a level badge bitmap from
 * createLevelSpan or local VIP drawables. The medalImg field is written by bindLine and read by
 * setRichText during the same bind, so bindLine must run first.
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
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are keyed by userAction; the three row views (message text, tips layout, announcement) are
 * toggled per bind so a recycled holder never shows two of them at once.
 */
public class ChatMsgOhterAdapter extends CommonAdapter {


    /**
     * Marker that appears in the level placeholder image source; replaceImageSpans looks for it to
     * put the rendered level badge in place of the placeholder.
     */
    private static final String levelTagKey = "tem_level";

    /**
     * Markers matched against image sources in replaceImageSpans; each is a substring of the file
     * name setRichText writes for VIP levels 1 to 5, so a match selects the matching small VIP
     * drawable.
     */
    private static final String vipIcon1Key = "icon_vip_1";
    private static final String vipIcon2Key = "icon_vip_2";
    private static final String vipIcon3Key = "icon_vip_3";
    private static final String vipIcon4Key = "icon_vip_4";
    private static final String vipIcon5Key = "icon_vip_5";
    /**
     * 点击消息时回调的用户id
     */
    private String targetUserId;
    /**
     * imageSpan 中键值
     */
    private List<String> levelTags = new ArrayList<>();
    /**
     * Sender id as text, overwritten on every bind that parses a payload; used as the nickname
     * fallback and in the whisper visibility check.
     */
    private String userIdText;
    private AdapterCallBack callBack;

    /**
     * levelTags ends up holding the level marker plus the five VIP markers, and the same list is
     * passed to GlideImageGeter on every render.
     */
    public ChatMsgOhterAdapter(Context context, int layoutId, List datas, AdapterCallBack callBack) {
        super(context, layoutId, datas);
        this.callBack = callBack;
        levelTags.add(levelTagKey);

        levelTags.add(vipIcon1Key);
        levelTags.add(vipIcon2Key);
        levelTags.add(vipIcon3Key);
        levelTags.add(vipIcon4Key);
        levelTags.add(vipIcon5Key);
    }

    @Override
    protected void convert(ViewHolder holder, Object item, int position) {
        bindLine(holder, (ChatLineModel) item, position);
    }

    /**
     * Medal image URL from the payload being bound; setRichText appends it as an image tag when it
     * is non-empty.
     */
    private String medalImg;
    private boolean viceAgent;

    protected void bindLine(final ViewHolder holder, final ChatLineModel model, final int position) {
        final RichText mMsgTextView = (RichText) holder.getView(R.id.tv_content_msg_img);
        // The background is reset on every bind because whisper rows switch it to room_item_bg9,
        // and a recycled holder would otherwise keep that look.
        mMsgTextView.setBackgroundResource(R.drawable.room_item_bg);
        MsgModel msgModel = null;
        int currentLevel;
        String level = null;
        String currentNickName;
        String normal_Msg = null;
        String vipLevel;
        String userId;
        int roomRole;
        int hidden;
        boolean isNewVipLabel;
        currentNickName = model.nickName;
        vipLevel = model.vipLevel;
        userId = String.valueOf(model.userId);
        currentLevel = model.isNewAgent;
        hidden = model.isPotential;
        roomRole = model.userAction;
        isNewVipLabel = model.isnewviplabel;

        // userAction 255 rows are only rendered from the nickname, so their payload is not parsed
        // and msgModel stays null.
        if (roomRole != 255) {
            String normalmsg = model.msg;
            msgModel = JsonUtil.getInstance().fromJson(normalmsg, MsgModel.class);
            // An unparseable payload or one without a level hides all three row views and clears
            // the click listener, so a recycled row shows nothing stale.
            if (msgModel == null || msgModel.level == null) {
                holder.setVisible(R.id.tv_content_msg_img, false);
                holder.setVisible(R.id.tipsLayout, false);
                holder.setVisible(R.id.strAnnounce, false);
                mMsgTextView.setOnClickListener(null);
                return;
            }
            // The model's own VIP level wins; the payload value is only a fallback when the
            // model's is empty.
            if (TextUtils.isEmpty(vipLevel)) {
                vipLevel = msgModel.vipLevel;
            }
            level = msgModel.level;
            if (TextUtils.isEmpty(level)) {
                level = msgModel.level;
            }
            normal_Msg = msgModel.normal_Msg;
            userIdText = String.valueOf(model.userId);
            // A missing nickname falls back to the numeric user id, e.g. userId 1024 shows as
            // "1024".
            if (TextUtils.isEmpty(currentNickName)) {
                currentNickName = userIdText;
            }
            medalImg = msgModel.medalImg;
            viceAgent = msgModel.is_viceAgent;
        }

        // Branches: 10 shows the announcement, 255 to 257 show a guest-entry notice with the
        // matching login icon, 260 handles whispers and @-messages, and 262 and everything else go
        // through setRichText. The int passed last but one to setRichText selects its layout: 0
        // whisper, 1 @-message, 2 default, 262 its own colour.
        switch (roomRole) {
            case 10://公告更新了
                holder.setVisible(R.id.tv_content_msg_img, false);
                holder.setVisible(R.id.tipsLayout, false);
                holder.setVisible(R.id.strAnnounce, true);
                holder.setVisible(R.id.tv_content_msg_img, false);
                holder.setText(R.id.strAnnounce, normal_Msg);
                break;
            case 257:
                holder.setVisible(R.id.tv_content_msg_img, false);
                holder.setVisible(R.id.tipsLayout, true);
                holder.setVisible(R.id.strAnnounce, false);
                ((TextView) holder.getView(R.id.strAction)).setText(Html.fromHtml("游客 <font color='#ffd800'>" + escapeHtml(currentNickName) + " </font> 从新浪微博进来了"));
                // Each guest-entry case pairs its notice text with the icon for the same login
                // source.
                holder.setImageResource(R.id.icon, R.drawable.login_sina_2);
                break;
            case 256:
                holder.setVisible(R.id.tv_content_msg_img, false);
                holder.setVisible(R.id.tipsLayout, true);
                holder.setVisible(R.id.strAnnounce, false);
                ((TextView) holder.getView(R.id.strAction)).setText(Html.fromHtml("游客 <font color='#ffd800'>" + escapeHtml(currentNickName) + " </font> 从QQ进来了"));
                holder.setImageResource(R.id.icon, R.drawable.login_qq_2);
                break;
            case 255:
                holder.setVisible(R.id.tv_content_msg_img, false);
                holder.setVisible(R.id.tipsLayout, true);
                holder.setVisible(R.id.strAnnounce, false);
                ((TextView) holder.getView(R.id.strAction)).setText(Html.fromHtml("游客 <font color='#ffd800'>" + escapeHtml(currentNickName) + " </font> 从微信进来了"));
                holder.setImageResource(R.id.icon, R.drawable.login_wechat_2);
                break;
            case 260:
                String atString = msgModel.atString;//at
                //私聊
                if (msgModel.whisper_cmd.equals("1")) {
                    // A whisper is shown only to its recipient or its sender; for every other
                    // viewer all three row views are hidden.
                    if (msgModel.whisperToId.equals(UserInfoManager.INSTANCE.getUserIdtoString()) || userIdText.equals(UserInfoManager.INSTANCE.getUserIdtoString())) {
                        // The row's tag tells setRichText which whisper wording to use: 1 means
                        // someone whispered to the current user, 0 means the current user
                        // whispered to sendToName. Example: if the current user is the sender,
                        // whisperToId differs from their id, so the tag becomes 0 and the shown
                        // name becomes sendToName.
                        holder.setTag(R.id.tv_content_msg_img, Integer.valueOf(1));
                        if (msgModel.sendToName != null) {
                            if (!UserInfoManager.INSTANCE.getUserIdtoString().equals(msgModel.whisperToId)) {
                                holder.setTag(R.id.tv_content_msg_img, Integer.valueOf(0));
                                currentNickName = msgModel.sendToName;
                            }
                            if (UserInfoManager.INSTANCE.getUserName().equals(msgModel.sendToName)) {
                                holder.setTag(R.id.tv_content_msg_img, Integer.valueOf(1));
                            }
                        }

                        holder.setVisible(R.id.tipsLayout, false);
                        holder.setVisible(R.id.strAnnounce, false);
                        holder.setVisible(R.id.tv_content_msg_img, true);
                        mMsgTextView.setBackgroundResource(R.drawable.room_item_bg9);
                        // Whisper rows use room_item_bg9 and mode 0, which leaves out the VIP,
                        // level and medal badges.
                        setRichText(mMsgTextView, holder, currentNickName, level, normal_Msg, vipLevel, msgModel.isManagerStr, currentLevel, hidden, 0, isNewVipLabel);
                    } else {
                        holder.setVisible(R.id.tipsLayout, false);
                        holder.setVisible(R.id.strAnnounce, false);
                        holder.setVisible(R.id.tv_content_msg_img, false);
                    }
                } else {//@
                    // Builds the "name:" prefix for @-messages. Example: sender "A", atString "B",
                    // current user "C" gives "A对B:"; if the current user is "B" it gives "A对我:";
                    // if the current user is "A" it gives "我对B:".
                    if (atString != null) {
                        if (atString.equals("")) {
                            currentNickName = currentNickName + ":";
                        } else {
                            if (UserInfoManager.INSTANCE.getUserName().equals(atString)) {
                                currentNickName = currentNickName + "对我:";
                            } else if (UserInfoManager.INSTANCE.getUserName().equals(currentNickName)) {
                                currentNickName = "我对" + atString + ":";
                            } else if (!UserInfoManager.INSTANCE.getUserName().equals(atString) && !UserInfoManager.INSTANCE.getUserName().equals(currentNickName)) {
                                currentNickName = currentNickName + "对" + atString + ":";
                            }
                        }
                    }

                    holder.setVisible(R.id.tipsLayout, false);
                    holder.setVisible(R.id.strAnnounce, false);
                    holder.setVisible(R.id.tv_content_msg_img, true);

                    setRichText(mMsgTextView, holder, currentNickName, level, normal_Msg, vipLevel, msgModel.isManagerStr, currentLevel, hidden, 1, isNewVipLabel);
                }
                break;
            case 262:
                holder.setVisible(R.id.tv_content_msg_img, true);
                holder.setVisible(R.id.tipsLayout, false);
                holder.setVisible(R.id.strAnnounce, false);
                setRichText(mMsgTextView, holder, currentNickName, level, normal_Msg, vipLevel, msgModel.isManagerStr, currentLevel, hidden, roomRole, isNewVipLabel);
                break;
            default:
                holder.setVisible(R.id.tv_content_msg_img, true);
                holder.setVisible(R.id.tipsLayout, false);
                holder.setVisible(R.id.strAnnounce, false);
                setRichText(mMsgTextView, holder, currentNickName, level, normal_Msg, vipLevel, msgModel.isManagerStr, currentLevel, hidden, 2, isNewVipLabel);
                break;
        }

        // Seeds targetUserId with the sender; the click handler recomputes it before use.
        targetUserId = userId;

        mMsgTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {//点击消息区域：私聊且自己不是私聊对象时取私聊对象id，否则取发送者id
                    // The item is looked up by the holder's position at click time, and its
                    // payload is parsed again, so the whisper check uses the data currently in
                    // that slot rather than the values captured at bind time.
                    ChatLineModel chatlineModel = (ChatLineModel) getDatas().get(holder.getAdapterPosition());
                    MsgModel msgModel = JsonUtil.getInstance().fromJson(chatlineModel.msg, MsgModel.class);
                    if (msgModel.whisper_cmd.equals("1")) {   //私聊
                        if (!UserInfoManager.INSTANCE.getUserIdtoString().equals(msgModel.whisperToId)) {
                            targetUserId = msgModel.whisperToId;
                        } else {
                            targetUserId = String.valueOf(model.userId);
                        }
                    } else {
                        targetUserId = String.valueOf(model.userId);
                    }
                    callBack.onClickImage(targetUserId);
                }
            }
        });
    }

    /**
     * 设置 richtext 文本
     */
    private void setRichText(TextView textView, ViewHolder holder, String nickName, String level, String normal_Msg, String vipLevel, String isManagerStr, int viceAgent, int hidden, int roomRole, boolean isNewVipLabel) {
        // Names and message text are HTML-encoded before they go into the markup, so a nickname
        // containing "<" or "&" shows as text instead of being parsed by Html.fromHtml.
        nickName = escapeHtml(nickName);
        normal_Msg = escapeHtml(normal_Msg);
        StringBuilder richText = new StringBuilder();
        if (isNewVipLabel) {
            richText.append("<img src='file:///android_asset/level/" + "grade_img_upstart_n.png" + "'>  ");
        }
        // Mode 0 (whispers) skips the whole badge block; every other mode gets a VIP image or a
        // space, the level placeholder, the optional hidden-state icon and the optional medal.
        if (roomRole != 0) {
            // VIP levels other than "1" to "5", including null, leave just a single space, so no
            // VIP image is added.
            String vipLevelImage = " ";
            if (vipLevel != null) {
                if (vipLevel.equals("1")) {
                    vipLevelImage = "<img src='file:///" + "icon_vip_1.png" + "'>   ";
                } else if (vipLevel.equals("2")) {
                    vipLevelImage = "<img src='file:///" + "icon_vip_2.png" + "'>   ";
                } else if (vipLevel.equals("3")) {
                    vipLevelImage = "<img src='file:///" + "icon_vip_3.png" + "'>   ";
                } else if (vipLevel.equals("4")) {
                    vipLevelImage = "<img src='file:///" + "icon_vip_4.png" + "'>   ";
                } else if (vipLevel.equals("5")) {
                    vipLevelImage = "<img src='file:///" + "icon_vip_5.png" + "'>   ";
                }
            }

            if (vipLevelImage.length() >= 1) {
                richText.append(vipLevelImage);
            }
            // Placeholder whose source contains levelTagKey; replaceImageSpans puts the bitmap
            // badge built by createLevelSpan in its place.
            richText.append("<img src='file:///" + levelTagKey + ".png" + "'>   ");
            if (hidden == 1) {
                richText.append("<img src='file:///android_asset/level/" + "77777.png" + "'>  ");
            }
            if (!TextUtils.isEmpty(medalImg)) {
                richText.append("<img src='" + escapeHtml(medalImg) + "'>  ");
            }
        }
        if (roomRole == 0) {
            // Reads the tag bindLine set in the whisper branch; mode 0 is only passed from that
            // branch, so the tag is present here.
            if ((Integer) holder.getView(R.id.tv_content_msg_img).getTag() == 0) {
                richText.append("<font color='#FFFFFF'>");
                richText.append("你悄悄对");
                richText.append("</font>");
                richText.append("<font color='#FF2526'>");
                richText.append(" " + nickName + " ");
                richText.append("</font>");
                richText.append("<font color='#FFFFFF'>");
                richText.append("说: ");
                richText.append("</font>");
            } else {
                richText.append("<font color='#FF2526'>");
                richText.append(nickName + " ");
                richText.append("</font>");
                richText.append("<font color='#FFFFFF'>");
                richText.append("悄悄对你说: ");
                richText.append("</font>");
            }
        } else if (roomRole == 1) {
            richText.append("<font color='#FFE500'>");
            richText.append(nickName);
            richText.append("</font> ");
        } else {
            if (roomRole == 262) {
                richText.append("<font color='#FFCFB6'>");
            } else {
                richText.append("<font color='#FFE500'>");
            }

            richText.append(nickName);
            richText.append("</font> ");
        }
        // Mode 262 gives both the name and the message the same colour, while all other modes show
        // the message in light grey.
        if (roomRole == 262) {
            richText.append("<font color='#FFCFB6'>");
            richText.append(normal_Msg);
            richText.append("</font>");
        } else {
            richText.append("<font color='#eaeaea'>");
            richText.append(normal_Msg);
            richText.append("</font>");
        }
        String s = richText.toString();

        // The level badge is rendered from the level string before parsing so that
        // replaceImageSpans can attach it to the level placeholder.
        CustomImageSpan levelImageSpan = createLevelSpan(level);
        // GlideImageGeter receives the target TextView and the marker list for each img tag that
        // Html.fromHtml meets.
        Spanned spanned = Html.fromHtml(s, new GlideImageGeter(mContext, textView, levelTags), null);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        replaceImageSpans(spannableStringBuilder, levelImageSpan);
        textView.setText(spannableStringBuilder);
    }

    /**
     * Null-preserving wrapper around TextUtils.htmlEncode.
     */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private void replaceImageSpans(SpannableStringBuilder stringBuilder, CustomImageSpan levelImageSpan) {
        // All image spans are collected up front; each is replaced over the same range and then
        // removed, so the text ends up with one replacement span per original image.
        ImageSpan[] imageSpans = stringBuilder.getSpans(0, stringBuilder.length(), ImageSpan.class);
        for (ImageSpan span : imageSpans) {
            Drawable drawable = span.getDrawable();
            CenterAlignImageSpan centerImageSpan = new CenterAlignImageSpan(drawable, 1);
            int start = stringBuilder.getSpanStart(span);
            int end = stringBuilder.getSpanEnd(span);
            // Any clickable span covering the image range is removed so that taps on a badge don't
            // trigger a link.
            ClickableSpan[] clickableSpans = stringBuilder.getSpans(start, end, ClickableSpan.class);
            if (clickableSpans != null && clickableSpans.length != 0) {
                for (ClickableSpan clickableSpan : clickableSpans) {
                    stringBuilder.removeSpan(clickableSpan);
                }
            }
            // Sources are matched by substring in a fixed order: the level marker first, then VIP
            // 1 to 5. Anything unmatched, such as the medal or asset images, keeps its loaded
            // drawable but is wrapped in a centre-aligned span.
            if (span.getSource().contains(levelTagKey)) {
                stringBuilder.setSpan(levelImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getSource().contains(vipIcon1Key)) {
                stringBuilder.setSpan(new CustomImageSpan(mContext, R.drawable.vip_img_small_1, CustomImageSpan.ALIGN_DEFAULT), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getSource().contains(vipIcon2Key)) {
                stringBuilder.setSpan(new CustomImageSpan(mContext, R.drawable.vip_img_small_2, CustomImageSpan.ALIGN_DEFAULT), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getSource().contains(vipIcon3Key)) {
                stringBuilder.setSpan(new CustomImageSpan(mContext, R.drawable.vip_img_small_3, CustomImageSpan.ALIGN_DEFAULT), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getSource().contains(vipIcon4Key)) {
                stringBuilder.setSpan(new CustomImageSpan(mContext, R.drawable.vip_img_small_4, CustomImageSpan.ALIGN_DEFAULT), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getSource().contains(vipIcon5Key)) {
                stringBuilder.setSpan(new CustomImageSpan(mContext, R.drawable.vip_img_small_5, CustomImageSpan.ALIGN_DEFAULT), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                stringBuilder.setSpan(centerImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            stringBuilder.removeSpan(span);
        }
    }

    /**
     * 创建等级 Span
     *
     * @param level
     */
    private CustomImageSpan createLevelSpan(String level) {
        // The badge layout is inflated with no parent and rendered offscreen, so the
        // RankLevelView's look can be embedded in text as a bitmap.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_charm_view, null, false);
        RankLevelView levelView = (RankLevelView) view.findViewById(R.id.rankView);
        levelView.setLevel(level);
        Bitmap bitmap = viewToBitmap(view);
        return new CustomImageSpan(mContext, bitmap, CustomImageSpan.ALIGN_DEFAULT);
    }

    private Bitmap viewToBitmap(View view) {
        // (1 << 30) - 1 is the largest size a MeasureSpec can carry, and AT_MOST with that size
        // lets the view take its natural wrap size in both directions.
        view.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));
        // 调用layout函数
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        // draw时必须调用
        view.buildDrawingCache();
        // The returned bitmap is the view's drawing cache, which is only filled after the measure
        // and layout steps above.
        return view.getDrawingCache();
    }
}
