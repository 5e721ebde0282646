/*
 * Pairs a video category's ID with its display name as two public Strings.
 */
package com.quasaria.eggplant.cottoms.fragment.entity;

public class APICommonVideoCategory {
    public String ID;
    public String     CategoryName;
}
