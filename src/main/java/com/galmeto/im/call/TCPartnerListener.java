/*
 * Single callback that delivers a partner-invitation message as plain text.
 */
package com.galmeto.im.call;

public interface TCPartnerListener {

    void receiveInvitePartnerMsg(String message);
}
