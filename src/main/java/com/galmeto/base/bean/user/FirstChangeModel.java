/*
 * Holds one flag, potential, with a getter and no setter.
 */
package com.galmeto.base.bean.user;

public class FirstChangeModel {
    private boolean potential;

    public boolean isPotential() { return potential; }
}
