/*
 * Supplies three fragment pages and their tab titles to a ViewPager.
 */
package com.fenranix.auth.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenranix.auth.fragment.AccountLogInFragment;
import com.fenranix.auth.fragment.AccountRegistFragment;
import com.fenranix.auth.fragment.PhoneLogInFragment;

public class WecanLogInPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount is taken from the length of this array, so adding a title needs a matching case in
     * getItem.
     */
    private static final String[] titles = {"帳號登入", "手機登入", "帳號註冊"};

    public WecanLogInPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new AccountLogInFragment();
            case 1:
                return new PhoneLogInFragment();
            case 2:
                return new AccountRegistFragment();
            default:
                // Not reached while there are three titles, since the pager only asks for
                // positions 0 to 2.
                return null;
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public String getPageTitle(int position) {
        return titles[position];
    }
}
