package com.free.camera.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.free.camera.translator.view.activity.MainActivity;
import com.free.camera.translator.view.fragment.main.HistoryFragment;
import com.free.camera.translator.view.fragment.main.SimpleTransFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithBothPagesAndEmptyHistoryLinksToPageZero() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals("History", activity.viewPager.getAdapter().getPageTitle(1));
        java.util.List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof SimpleTransFragment);
        assertTrue(pages.get(1) instanceof HistoryFragment);

        activity.viewPager.setCurrentItem(1);
        View history = pages.get(1).getView();
        assertEquals(View.VISIBLE, history.findViewById(R.id.v_empty).getVisibility());
        history.findViewById(R.id.tvLetTrans).performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
    }
}
