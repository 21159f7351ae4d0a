/*
 * Serializable holder for a PK record reply: one summary object and a list of per-record entries,
 * both declared as static nested beans with plain getters and setters and no checks on any value.
 */
package com.calrovel.live.model.pk;

import java.io.Serializable;
import java.util.List;

/**
 * models for pk_record
 */
public class PkRecordModel implements Serializable {
    /**
     * Summary part; it stays null until setMyResult is called.
     */
    private MyResultBean myResult;
    /**
     * Serializing this model also serializes the list, so the List instance assigned here must
     * itself be serializable; the MyListBean entries already are by declaration.
     */
    private List<MyListBean> myList;

    public MyResultBean getMyResult() {
        return myResult;
    }

    public void setMyResult(MyResultBean myResult) {
        this.myResult = myResult;
    }

    public List<MyListBean> getMyList() {
        return myList;
    }

    public void setMyList(List<MyListBean> myList) {
        this.myList = myList;
    }

    /**
     * Summary counters; the snake_case field names carry over into the accessor names, such as
     * getPk_num and getAll_mypkshell.
     */
    public static class MyResultBean implements Serializable {
        private int pk_num;
        private int success_rate;
        /**
         * Held as a String, unlike the two int counters beside it, so callers parse it themselves
         * if they need a number.
         */
        private String all_mypkshell;

        public int getPk_num() {
            return pk_num;
        }

        public void setPk_num(int pk_num) {
            this.pk_num = pk_num;
        }

        public int getSuccess_rate() {
            return success_rate;
        }

        public void setSuccess_rate(int success_rate) {
            this.success_rate = success_rate;
        }

        public String getAll_mypkshell() {
            return all_mypkshell;
        }

        public void setAll_mypkshell(String all_mypkshell) {
            this.all_mypkshell = all_mypkshell;
        }
    }

    /**
     * One entry per record; every field is a String except isSendUid.
     */
    public static class MyListBean implements Serializable {
        private String pkUidAvatar;
        private String pkUidNickname;
        private String pkUid;
        private String myPkShell;
        private String pkResult;
        /**
         * Stored as an int rather than a boolean, and it stays 0 when never set.
         */
        private int isSendUid;

        public int getIsSendUid() {
            return isSendUid;
        }

        public void setIsSendUid(int isSendUid) {
            this.isSendUid = isSendUid;
        }

        public String getPkUid() {
            return pkUid;
        }

        public void setPkUid(String pkUid) {
            this.pkUid = pkUid;
        }

        public String getMyPkShell() {
            return myPkShell;
        }

        public void setMyPkShell(String myPkShell) {
            this.myPkShell = myPkShell;
        }

        public String getPkResult() {
            return pkResult;
        }

        public void setPkResult(String pkResult) {
            this.pkResult = pkResult;
        }

        public String getPkUidAvatar() {
            return pkUidAvatar;
        }

        public void setPkUidAvatar(String pkUidAvatar) {
            this.pkUidAvatar = pkUidAvatar;
        }

        public String getPkUidNickname() {
            return pkUidNickname;
        }

        public void setPkUidNickname(String pkUidNickname) {
            this.pkUidNickname = pkUidNickname;
        }
    }
}
