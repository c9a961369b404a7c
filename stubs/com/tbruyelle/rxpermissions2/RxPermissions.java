package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions (no registry serves it): only the type that MainActivity names.
 */
public class RxPermissions {
}
