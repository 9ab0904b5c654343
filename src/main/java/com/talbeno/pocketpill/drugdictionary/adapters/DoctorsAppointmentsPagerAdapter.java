/*
 * Supplies a two-tab pager of doctors and appointments: position 0 yields a DoctorListFragment
 * titled "Doctors", and position 1 an AppointmentListFragment titled "Appointments".
 * FragmentStatePagerAdapter calls getItem when it needs a fresh fragment for a page, so each call
 * builds a new one.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.talbeno.pocketpill.drugdictionary.fragments.AppointmentListFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.DoctorListFragment;

public class DoctorsAppointmentsPagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager mFragmentManger;
    private final Context mContext;

    private Fragment mFragment;

    private String mGroupType = "MainGroup";

    public DoctorsAppointmentsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mFragmentManger = fm;
        mContext = context;
    }

    @Override
    public int getCount() {
        // Two pages, so getItem and getPageTitle only see positions 0 and 1; any other position
        // would get null from both.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment returnFragment = null;
        if (position == 0) {
            // newInstance is called on a throwaway instance, and its return value, not that
            // instance, becomes the page.
            returnFragment = new DoctorListFragment().newInstance();
        } else if (position == 1) {
            returnFragment = new AppointmentListFragment().newInstance();
        }
        return returnFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence returnSequence = null;
        if (position == 0) {
            returnSequence = "Doctors";
        } else if (position == 1) {
            returnSequence = "Appointments";
        }
        return returnSequence;
    }
}
