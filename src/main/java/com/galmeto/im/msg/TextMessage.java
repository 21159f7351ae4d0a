/*
 * Wraps a text message whose string parseFrom assembles from all its text elements; getText,
 * isPrivateMsg and the conversation preview read that string, so parseFrom must run before them.
 */
package com.galmeto.im.msg;

import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.json.JSONException;
import org.json.JSONObject;

/** A text message. Texts that are JSON commands ("userAction") are signals; others are private chat. */
public class TextMessage extends IMMessage<TIMTextElem> {
    private String text = "";

    public TextMessage(TIMMessage timMessage) {
        super(timMessage);
    }

    @Override
    public TextMessage parseFrom() {
        StringBuilder sb = new StringBuilder();
        // Other element types are skipped, so a message holding text and a picture yields only its
        // text.
        for (int i = 0; i < timMessage.getElementCount(); i++) {
            if (timMessage.getElement(i).getType() == TIMElemType.Text) {
                sb.append(((TIMTextElem) timMessage.getElement(i)).getText());
            }
        }
        text = sb.toString();
        return this;
    }

    public String getText() {
        return text;
    }

    public boolean isPrivateMsg() {
        try {
            // {"userAction":1} counts as a signal; plain words fail to parse and count as private,
            // as does JSON without that key.
            return !new JSONObject(text).has("userAction");
        } catch (JSONException e) {
            return true;
        }
    }

    @Override
    public String getConvShowContent() {
        return text;
    }
}
