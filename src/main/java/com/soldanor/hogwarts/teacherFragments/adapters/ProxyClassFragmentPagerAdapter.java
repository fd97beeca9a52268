/*
 * Supplies a two-page pager. Position 0 builds the upcoming proxy fragment and any other position
 * builds the completed one, each given a 1-based page number. The same tabTitles array feeds both
 * getPageTitle and the custom tab views, so titles and pages stay aligned.
 */
package com.soldanor.hogwarts.teacherFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherFragments.CompletedProxyFragment;
import com.soldanor.hogwarts.teacherFragments.UpcomingProxyFragment;

public class ProxyClassFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the length of tabTitles, which getPageTitle and getTabView index by position.
     */
    final int PAGE_COUNT = 2;

    // Tab titles
    private String[] tabTitles = new String[]{"Upcoming", "Completed"};
    private Context context;

    public ProxyClassFragmentPagerAdapter(FragmentManager fm, Context context) {

        super(fm);

        this.context = context;

    }
    @Override
    public Fragment getItem(int position) {

        if(position == 0) {

            // The fragment receives a 1-based index, so page 0 passes 1.
            return UpcomingProxyFragment.newInstance(position + 1);

        } else {

            return CompletedProxyFragment.newInstance(position + 1);

        }

    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {

        return tabTitles[position];
    }

    /**

     * Returns the custom view for the given tab of the top indicator.

     */

    public View getTabView(int position) {

        // Inflated without a parent, so the view is returned unattached and the layout root's own
        // params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_view, null);

        TextView tv = view.findViewById(R.id.txtPageOne);

        tv.setText(tabTitles[position]);

        return view;

    }

}
