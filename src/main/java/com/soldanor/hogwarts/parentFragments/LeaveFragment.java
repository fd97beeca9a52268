/*
 * Builds a tabbed leave screen. The view is inflated, a pager adapter is attached to the
 * ViewPager, the TabLayout is linked to that pager, and each tab's default look is replaced with a
 * custom view that the adapter supplies for that position.
 */
package com.soldanor.hogwarts.parentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.adapters.LeaveFragmentPagerAdapter;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

public class LeaveFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public LeaveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // The child fragment manager is used so that the pages are nested fragments tied to this
        // fragment's lifecycle rather than to the activity's.
        LeaveFragmentPagerAdapter adapter = new LeaveFragmentPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // This loop has to run after setupWithViewPager, because the tabs only exist once that
        // call has created one for each adapter page.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
        return view;
    }
}
