/*
 * BoxBean has no fields of its own; it only nests DataBean, which in turn only nests PropBean.
 */
package com.calrovel.live.model;

public class BoxBean {

    public static class DataBean {

        /**
         * One prop: pid, prid, cateid, prop, img, sub_img, desctxt, num, newer and is_used, all
         * strings.
         */
        public static class PropBean {
            private String pid;
            private String prid;
            private String cateid;
            private String prop;
            private String img;
            private String sub_img;
            private String desctxt;
            private String num;
            private String newer;
            private String is_used;

            /**
             * Every field has a setter, but only cateid, prop, img, num and is_used have getters,
             * so pid, prid, sub_img, desctxt and newer can be written and never read back through
             * this class.
             */
            public void setPid(String pid) { this.pid = pid; }
            public void setPrid(String prid) { this.prid = prid; }
            public String getCateid() { return cateid; }
            public void setCateid(String cateid) { this.cateid = cateid; }
            public String getProp() { return prop; }
            public void setProp(String prop) { this.prop = prop; }
            public String getImg() { return img; }
            public void setImg(String img) { this.img = img; }
            public void setSub_img(String sub_img) { this.sub_img = sub_img; }
            public void setDesctxt(String desctxt) { this.desctxt = desctxt; }
            public String getNum() { return num; }
            public void setNum(String num) { this.num = num; }
            public void setNewer(String newer) { this.newer = newer; }
            public String getIs_used() { return is_used; }
            public void setIs_used(String is_used) { this.is_used = is_used; }
        }
    }
}
