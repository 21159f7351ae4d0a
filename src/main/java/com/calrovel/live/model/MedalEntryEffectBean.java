/*
 * A reply code with data that nests a medal whose only field is chat_img, reached through
 * getData().getMedal().getChat_img().
 */
package com.calrovel.live.model;

public class MedalEntryEffectBean {
    private String code;
    private DataBean data;

    public String getCode() { return code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private MedalBean medal;

        public MedalBean getMedal() { return medal; }

        public static class MedalBean {
            private String chat_img;

            public String getChat_img() { return chat_img; }
        }
    }
}
