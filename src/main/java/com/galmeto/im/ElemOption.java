/*
 * Collects key/value pairs and turns them into one Tencent IM message element: build converts the
 * pairs to a JSON object string, then puts that string into a text element or, as bytes, into a
 * custom element, depending on the type given at construction (text by default).
 */
package com.galmeto.im;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMTextElem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ElemOption {
    private TIMElemType elemType;
    /**
     * Because this is a HashMap, a repeated key replaces the earlier value, and the JSON output
     * does not keep the order of addData calls.
     */
    private Map<String, Object> params = new HashMap<>();

    public ElemOption(TIMElemType elemType) {
        this.elemType = elemType;
    }

    public ElemOption() {
        this(TIMElemType.Text);
    }

    public ElemOption addData(String key, Object param) {
        params.put(key, param);
        return this;
    }

    public TIMElem build() {
        return createMsgElemt();
    }

    private TIMElem createMsgElemt() {
        // With no pairs the result is null, and MessageBuilder.send skips null elements.
        if (params.isEmpty()) {
            return null;
        }
        JSONObject jo = new JSONObject(params);
        String text = NBSJSONObjectInstrumentation.toString(jo);
        switch (elemType) {
            case Text:
                TIMTextElem timTextElem = new TIMTextElem();
                timTextElem.setText(text);
                return timTextElem;
            case Custom:
                TIMCustomElem timCustomElem = new TIMCustomElem();
                timCustomElem.setData(text.getBytes());
                timCustomElem.setDesc("this is one custom message");
                return timCustomElem;
            default:
                break;
        }
        return null;
    }
}
