package com.quasaria.eggplant.my.activity;

import android.content.Context;
import android.util.AttributeSet;

import com.quasaria.eggplant.patient.contact.SideBar;

/**
 * Letter strip for the friends list: "#" (names without a letter, listed first) then A to Z;
 * reports the letter under the finger.
 */
public class QuickIndexBar extends SideBar {

    public interface OnletterUpdateListenner {
        void onLetterUpdate(String letter);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        // split("") makes one entry per character, which becomes one bar entry per symbol.
        super(context, attrs, "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".split(""));
    }

    public void setListenner(final OnletterUpdateListenner listenner) {
        setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A listener must be set. A null one makes every touch throw.
                listenner.onLetterUpdate(s);
            }
        });
    }
}
