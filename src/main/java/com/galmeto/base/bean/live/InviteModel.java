package com.galmeto.base.bean.live;

/** Payload of a room-admin change reply; only its code is read. */
public class InviteModel {
}
