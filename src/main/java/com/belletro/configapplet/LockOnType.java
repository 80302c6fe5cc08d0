/*
 * Declares four lock-on options as plain constants, with no extra behavior.
 */
package com.belletro.configapplet;

public enum LockOnType {

    None,
    Red,
    Amber,
    Either;

}
