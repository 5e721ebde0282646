/*
 * A ViewPager with no added behaviour; its constructor only calls the superclass.
 */
package com.quasaria.eggplant.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class IndexViewPager extends ViewPager {

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
