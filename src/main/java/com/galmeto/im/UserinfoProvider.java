package com.galmeto.im;

/**
 * Source of the current user's profile for the IM layer.
 */
public interface UserinfoProvider {

    /**
     * Fallback when no user is set. Strings are empty, never null, and the level is 1, not 0, so
     * callers can format them without checks.
     */
    UserinfoProvider DEFAULT = new UserinfoProvider() {
        /**
         * GET用户uid
         *
         * @return uid
         */
        @Override
        public String getUid() {
            return "";
        }

        /**
         * 获取用户头像Avatar
         *
         * @return 头像连接
         */
        @Override
        public String getAvatar() {
            return "";
        }

        /**
         * 获取用户等级
         *
         * @return 用户等级
         */
        @Override
        public int getLevel() {
            return 1;
        }

        /**
         * 获取用户昵称
         *
         * @return 昵称
         */
        @Override
        public String getNickName() {
            return "";
        }

        @Override
        public String getSign() {
            return "";
        }

    };

    /**
     * GET用户uid
     *
     * @return uid
     */
    String getUid();

    /**
     * 获取用户头像Avatar
     *
     * @return 头像连接
     */
    String getAvatar();

    /**
     * 获取用户等级
     *
     * @return 用户等级
     */
    int getLevel();

    /**
     * 获取用户昵称
     *
     * @return 昵称
     */
    String getNickName();

    /**
     * 获取签名等用户信息
     */
    String getSign();

}
