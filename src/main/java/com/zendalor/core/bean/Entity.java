/*
 * Declares the single validity check that each bean class implements and the filters call.
 */
package com.zendalor.core.bean;

public interface Entity {
    boolean valid();
}
