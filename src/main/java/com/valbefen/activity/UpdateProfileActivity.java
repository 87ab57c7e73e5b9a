/*
 * Hosts a two-tab pager for editing the profile and changing the password. onCreate reads
 * isForUpdate, then initView binds the toolbar views, sets the title and calls setupPagerData,
 * which attaches TabAdapter, links the TabLayout to the pager, picks the starting page and finally
 * swaps each tab's view for a custom layout. The tabsTitle array drives the page count, the
 * default tab titles and the custom tab labels.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valbefen.R;
import com.valbefen.fragment.ChangePasswordFragment;
import com.valbefen.fragment.UpdateProfileFragment;
import com.valbefen.textutils.RegularEditText;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.SessionManager;
import com.google.android.material.tabs.TabLayout;

public class UpdateProfileActivity extends AppCompatActivity {

    private Activity activity;
    private LinearLayout llNavigation, llSearchInput, llSearch, llSort, llFilter, llClose,llDateFilter,llByCategory;
    private RegularEditText edtSearch;
    private RegularTextView txtTitle,tvByCategory;
    private SessionManager sessionManager;

    private TabLayout tabs;
    private ViewPager viewpager;
    private TabAdapter mAdapter;
    /**
     * Index 0 maps to UpdateProfileFragment and every other index to ChangePasswordFragment in
     * TabAdapter.getItem, so adding a third title would add a third page served by
     * ChangePasswordFragment.
     */
    private String[] tabsTitle = {"Update Profile","Change Password"};

    /**
     * true opens on the Update Profile page (0); false, which is also the value when the extra is
     * absent, opens on Change Password (1).
     */
    private boolean isForUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        // An exception during setup is only printed, leaving the activity shown with whatever
        // views were set up before it.
        try{

            activity = UpdateProfileActivity.this;

            sessionManager = new SessionManager(activity);
            isForUpdate = getIntent().getBooleanExtra("isForUpdate",false);
            initView();
            onClicks();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void onClicks(){

        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();

                AppUtils.finishActivityAnimation(activity);
            }
        });
    }


    private void initView(){

        llNavigation = findViewById(R.id.llNavigation);
        txtTitle = findViewById(R.id.txtTitle);
        llSearchInput = findViewById(R.id.llSearchInput);
        edtSearch = findViewById(R.id.edtSearch);
        llSearch = findViewById(R.id.llSearch);
        llByCategory = findViewById(R.id.llByCategory);
        tvByCategory = findViewById(R.id.tvByCategory);
        llClose = findViewById(R.id.llClose);
        llSort = findViewById(R.id.llSort);
        llFilter = findViewById(R.id.llFilter);
        llDateFilter = findViewById(R.id.llDateFilter);

        tabs = findViewById(R.id.tabs);
        viewpager = findViewById(R.id.viewpager);

        txtTitle.setText("My Profile");

        setupPagerData();
    }


    private void setupPagerData(){
        try {

            mAdapter = new TabAdapter();
            viewpager.setAdapter(mAdapter);
            // With a limit of 2 and only two pages, both fragments stay created while switching
            // tabs.
            viewpager.setOffscreenPageLimit(2);
            // setupWithViewPager builds the tabs from the adapter, so it must come before
            // setupTabIcons, whose getTabAt calls need those tabs to exist.
            tabs.setupWithViewPager(viewpager);

            if(isForUpdate){
                viewpager.setCurrentItem(0);
            }else{
                viewpager.setCurrentItem(1);
            }

            setupTabIcons();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FragmentPagerAdapter asks getItem only for pages not already held by the fragment manager,
     * and getItem always returns a new instance.
     */
    class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {

            if(position == 0)
                return new UpdateProfileFragment();
            else
                return new ChangePasswordFragment();

        }

        @Override
        public int getCount() {
            return tabsTitle.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Default titles are upper-cased, but setupTabIcons then replaces them with custom
            // views carrying the mixed-case text.
            return tabsTitle[position].toUpperCase();
        }
    }


    /**
     * getTabAt returns null for a missing index, which would throw here and be caught, leaving the
     * default tabs.
     */
    private void setupTabIcons() {
        try {
            View tabOne = LayoutInflater.from(activity).inflate(R.layout.rowview_home_tablayout, null);
            TextView txtOne = tabOne.findViewById(R.id.txtname);
            txtOne.setText(tabsTitle[0]);
            tabs.getTabAt(0).setCustomView(tabOne);


            View tabTwo = LayoutInflater.from(activity).inflate(R.layout.rowview_home_tablayout, null);
            TextView txtTwo = tabTwo.findViewById(R.id.txtname);
            txtTwo.setText(tabsTitle[1]);
            tabs.getTabAt(1).setCustomView(tabTwo);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the superclass back handling first, then finishes with the app's own open and close
     * animation pair.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            finish();
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
