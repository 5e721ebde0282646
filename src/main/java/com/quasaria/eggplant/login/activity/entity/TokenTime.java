package com.quasaria.eggplant.login.activity.entity;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * afinal row holding the access token and when to refresh it (date, in seconds). There is only
 * one row; its int id is given on save, so the first row is id 1.
 */
public class TokenTime {
    /**
     * The id is set by the caller before saving, so reusing 1 always targets the single row.
     */
    @Id(column = "id")
    public int id;
    /**
     * Seconds held in an int, which overflows past 2147483647.
     */
    public int date;
    public String accessToken;
    public int expires;

    public void setId(int id) {
        this.id = id;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }
}
