/*
 * Pager adapter base that holds an expanded flag for subclasses to read when building pages;
 * setExpanded only assigns the field.
 */
package com.alritec.android.ui.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class ExpandableFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    protected boolean expanded = false;

    public ExpandableFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
