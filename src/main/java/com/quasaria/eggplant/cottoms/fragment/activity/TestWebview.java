/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.quasaria.eggplant.cottoms.fragment.activity;

public class TestWebview {
}
