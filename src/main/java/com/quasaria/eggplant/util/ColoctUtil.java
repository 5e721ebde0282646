/*
 * Declares an empty public class with no fields or methods.
 */
package com.quasaria.eggplant.util;

public class ColoctUtil {
}
