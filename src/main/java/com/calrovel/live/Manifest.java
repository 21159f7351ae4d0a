/*
 * Declares one custom permission name as a compile-time string constant.
 */
package com.calrovel.live;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE_PERMISSION="com.luobo.video.permission.JPUSH_MESSAGE";
  }
}
