/*
 * A reply envelope whose public data field holds a list of T.
 */
package com.calrovel.live.model.base;

import java.util.List;

public class CommonArrayModel<T> extends CommonModel {
    public List<T> data;
}
