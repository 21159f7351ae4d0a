package com.galmeto.customerservicemodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for the customer-service app key and skill set id. Both fields are read when
 * each call runs, so a setter affects every later init or chat start.
 */
public class CustomerserviceManager {

    private String appKey ="YOUR_SOBOT_APP_KEY";
    private String skillSetId="YOUR_SOBOT_SKILL_SET_ID";

    public String getAppKey() {
        return appKey;
    }

    public String getSkillSetId() {
        return skillSetId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSkillSetId(String skillSetId) {
        this.skillSetId = skillSetId;
    }

    private static CustomerserviceManager instance;
    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CustomerserviceManager getInstance(){
        if (instance==null){
            synchronized (CustomerserviceManager.class){
                if (instance==null)
                    instance = new CustomerserviceManager();
            }
        }
        return instance;
    }


    /**
     * The fields are assigned before initWithReceiver runs because it reads this.appKey rather
     * than taking the key as a parameter.
     */
    public void init(Context context,String appKey,String skillSetId){
        this.appKey = appKey;
        this.skillSetId = skillSetId;
        initWithReceiver(context,null);
    }

    public void initWithReceiver(Context context, BroadcastReceiver broadcastReceiver){
        SobotApi.initSobotSDK(context,appKey,"");
        //注册广播获取未读消息数
        if (broadcastReceiver!=null){
            // The action must match the broadcast sender's action exactly, character for
            // character, or the receiver never fires.
            IntentFilter filter = new IntentFilter();
            filter.addAction("sobot_unreadCountBrocast");
            context.registerReceiver(broadcastReceiver, filter);
        }

    }

    public void startChatWithInfo(Context context, String userId, String name, String logo, String remark,
                                  String url,
                                  String customField2,
                                  String customField3){
        // userId fills uid, realname and customField1, and url fills both the visit URL and
        // customField4.
        Information information  = new Information();
        information.setAppkey(appKey);
        information.setUid(userId);
        information.setUname(name);
        information.setRealname(userId);
        information.setFace(logo);
        information.setRemark(remark);
        information.setVisitUrl(url);
        information.setSkillSetId(skillSetId);

        Map<String,String> map = new HashMap<>();
        map.put("customField1",userId);
        map.put("customField2",customField2);
        map.put("customField3",customField3);
        map.put("customField4",url);
        information.setCustomerFields(map);
        SobotApi.startSobotChat(context,information);
    }


    
    public void startChatWithInformation(Context context,Information information){
        SobotApi.startSobotChat(context,information);
    }

    public void startChatWithOptions(Context context, boolean hideLeft, int titleIconTopImageId, int rightTextColor){
        SobotApi.a(context,hideLeft,titleIconTopImageId,rightTextColor);
    }
}
