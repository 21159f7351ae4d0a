// Stand-in for the Sobot SDK's Information: the visitor data handed to a customer-service chat.
package com.sobot.chat.api.model;

import java.util.Map;

public class Information {
    String appkey, uid, uname, realname, face, remark, visitUrl, skillSetId;
    Map<String, String> customerFields;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVisitUrl(String visitUrl) {
        this.visitUrl = visitUrl;
    }

    public void setSkillSetId(String skillSetId) {
        this.skillSetId = skillSetId;
    }

    public void setCustomerFields(Map<String, String> customerFields) {
        this.customerFields = customerFields;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }
}
