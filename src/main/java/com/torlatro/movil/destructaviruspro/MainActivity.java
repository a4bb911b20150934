package com.torlatro.movil.destructaviruspro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.torlatro.movil.destructaviruspro.pages.MainPage;
import com.torlatro.movil.destructaviruspro.pages.Results;

/**
 * Launcher activity: the header bar above a pager with the scan page (0) and the results page (1).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static so FrontView and MainPage can switch pages.
     */
    public static ViewPager viewPager;
    /**
     * The results page made here; the Scanner clears it and adds rows to it.
     */
    public static Results results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        results = new Results(this);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new MainPage() : results;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }
}
