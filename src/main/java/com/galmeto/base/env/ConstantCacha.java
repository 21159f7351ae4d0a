package com.galmeto.base.env;

/** Recharge switches the main screen reads from the server for the rest of the session. */
public class ConstantCacha {
    /** The user has recharged before. */
    public static boolean isReCharge;
    /** The first-charge offer is switched on. */
    public static boolean isXBCharge;
}
