/*
 * Hosts a two-page pager: the text translation page, which gets any text sent with EXTRA_TEXT, and
 * the history page. The last created instance is kept in a static field for other classes to
 * reach.
 */
package com.free.camera.translator.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.free.camera.translator.R;
import com.free.camera.translator.controller.utils.onAction;
import com.free.camera.translator.view.fragment.main.HistoryFragment;
import com.free.camera.translator.view.fragment.main.SimpleTransFragment;

/** Page 0 translates text, page 1 lists the history. */
public class MainActivity extends FragmentActivity {
    /** The text that page 0 translates at once, from the detect screen's Select all. */
    public static final String EXTRA_TEXT = "translate";

    public static MainActivity activity;
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);
        // Null when the screen was not opened with a text.
        final String text = getIntent().getStringExtra(EXTRA_TEXT);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager adapter asks for a page only when the fragment manager has none for
                // it, so the text reaches page 0 when that page is first created.
                return position == 0 ? SimpleTransFragment.getInstance(text) : HistoryFragment.getInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.translate : R.string.history);
            }
        });
    }

    /**
     * Stands where an interstitial ad was shown before the action: the ad service is not rebuilt,
     * so the action runs at once.
     */
    public void showInter(onAction action) {
        // Runs the action at once, on the caller's thread, before returning.
        action.action();
    }
}
