package com.mivorio.dev888570.app1063299;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The galleries' pager of photo pages. */
public class PhotoViewPager extends ViewPager {
    /** The page view in use; the galleries clear it when another page is selected. */
    View currentView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
