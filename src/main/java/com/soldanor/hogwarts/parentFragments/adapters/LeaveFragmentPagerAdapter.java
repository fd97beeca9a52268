/*
 * Supplies the two pages of the leave screen to a ViewPager. Position 0 builds an
 * ApplyLeaveFragment and any other position builds a LeaveHistoryFragment, each created with
 * position + 1. Tab titles come from tabTitles, both for getPageTitle and for the custom tab views
 * that getTabView inflates.
 */
package com.soldanor.hogwarts.parentFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.ApplyLeaveFragment;
import com.soldanor.hogwarts.parentFragments.LeaveHistoryFragment;

public class LeaveFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must not exceed tabTitles' length, because titles are read by position.
     */
    final int PAGE_COUNT = 2;
    private Context context;
    private String tabTitles[] = new String[] { "Apply Leave", "Leave History" };
    private int imageResId[] = new int[] { R.drawable.attendance,
            R.drawable.myclass,
            R.drawable.calendar
    };

    public LeaveFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Fragments receive 1-based numbers: position 0 passes 1 and position 1 passes 2.
        if (position == 0) {return ApplyLeaveFragment.newInstance(position + 1);}
        else {return LeaveHistoryFragment.newInstance(position + 1);}
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    public View getTabView(int position) {
        // Inflated with no parent, so its layout params are decided by the tab that the view is
        // placed in.
        View v = LayoutInflater.from(context).inflate(R.layout.tab_view, null);
        TextView tv = v.findViewById(R.id.txtPageOne);
        tv.setText(tabTitles[position]);
        return v;
    }

}
