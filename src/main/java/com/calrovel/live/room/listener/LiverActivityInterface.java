/*
 * Anchor-side room contract; it adds nothing to the shared room callbacks.
 */
package com.calrovel.live.room.listener;

public interface LiverActivityInterface extends BaseRoomInterface{

}
