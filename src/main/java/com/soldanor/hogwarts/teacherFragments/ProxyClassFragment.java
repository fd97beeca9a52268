package com.soldanor.hogwarts.teacherFragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherFragments.adapters.ProxyClassFragmentPagerAdapter;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

/**
 * Container screen ("proxyClass") that pages the upcoming and completed proxy classes with a
 * ViewPager and shows a TabLayout above it.
 */
public class ProxyClassFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public ProxyClassFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("Proxy Class", R.color.white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_proxy_class, container, false);
        ViewPager viewPager = view.findViewById(R.id.proxy_viewpager);
        // The pages are children of this screen, so they go with it when the dashboard replaces it.
        ProxyClassFragmentPagerAdapter adapter = new ProxyClassFragmentPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.proxy_sliding_tabs);
        // setupWithViewPager rebuilds the tabs, so the custom views are set after it.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
