/*
 * Callback that a hosting activity implements so its fragments can report to it: generic data
 * maps, a chosen report or fee item, navigation by page key and title, and changes to the header's
 * title and color.
 */
package com.soldanor.hogwarts.utils;

import com.soldanor.hogwarts.parentFragments.models.FeeCategory;
import com.soldanor.hogwarts.parentFragments.models.ToraReportModel;

import java.util.HashMap;

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(HashMap<String, Object> data);

    public void onToraReportFragmentInteraction(ToraReportModel updateData);

    public void onFeeFragmentInteraction(FeeCategory updateData);

    public void onFragmentInteraction(String page, String title);

    public void updateHeader(String title, int color);
}
