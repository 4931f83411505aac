/*
 * Holds the library version string as a compile-time constant.
 */
package com.galmera.google.utils;

public class Version {
    public static final String VERSION = "3.2.4.1";
}
