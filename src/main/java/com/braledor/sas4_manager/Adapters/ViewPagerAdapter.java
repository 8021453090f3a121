/*
 * Feeds a ViewPager from two parallel lists, fragments and tab titles, matched by index; the page
 * count follows the fragment list only.
 */
package com.braledor.sas4_manager.Adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> FragmentsArray = new ArrayList<>();
    private final List<String> Tab_Titles = new ArrayList<>();
    public ViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);

    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return FragmentsArray.get(position);
    }

    @Override
    public int getCount() {
        return FragmentsArray.size();
    }

    /**
     * Adds no title, so titles stay aligned with their fragments only when every fragment is added
     * with the two-argument overload. Otherwise getPageTitle returns a shifted title or throws
     * IndexOutOfBoundsException.
     */
    public void addFragment(Fragment fragment)
    {
        FragmentsArray.add(fragment);
    }

    public void addFragment(Fragment fragment,String title){

        FragmentsArray.add(fragment);
        Tab_Titles.add(title);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        return Tab_Titles.get(position);
    }
}
