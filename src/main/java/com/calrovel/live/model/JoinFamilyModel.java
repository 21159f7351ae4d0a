package com.calrovel.live.model;

/** Payload of a join-family reply; only its code and message are read. */
public class JoinFamilyModel {
}
