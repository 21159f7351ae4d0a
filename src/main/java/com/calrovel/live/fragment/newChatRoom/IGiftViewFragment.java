/*
 * Single callback asking a gift view to reload its gifts.
 */
package com.calrovel.live.fragment.newChatRoom;

public interface IGiftViewFragment {
    void refreshGifts();
}
