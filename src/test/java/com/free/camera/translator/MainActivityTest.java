/*
 * Checks MainActivity's two-page pager, a translation page followed by a History page, and checks
 * that history saved through translations survives a full restart, listed newest first. server,
 * translation and waitFor come from AppTestBase. A test queues a canned reply, triggers a
 * translation, then waits for the result text, since the result arrives asynchronously.
 */
package com.free.camera.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.free.camera.translator.view.activity.MainActivity;
import com.free.camera.translator.view.fragment.main.HistoryFragment;
import com.free.camera.translator.view.fragment.main.SimpleTransFragment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.free.camera.translator.controller.database.HistoryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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

    @Test
    public void historyListsTranslationsNewestFirstAcrossRestarts() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView source = (TextView) controller.get().findViewById(R.id.etSource);
        TextView result = (TextView) controller.get().findViewById(R.id.tvResult);
        for (String[] pair : new String[][]{{"one", "uno"}, {"two", "dos"}}) {
            // Each reply is queued before its click so that the request finds it; the pairs run in
            // order, so "two" is saved last.
            server.enqueue(translation(pair[1]));
            source.setText(pair[0]);
            controller.get().findViewById(R.id.ivRun).performClick();
            waitFor(() -> result.getText().toString().equals(pair[1]));
        }
        controller.pause().stop().destroy();
        // Clearing HistoryHelper's static instance makes the next activity build a new helper, so
        // the rows below must come from storage and not from the old object.
        ReflectionHelpers.setStaticField(HistoryHelper.class, "instance", null);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.viewPager.setCurrentItem(1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_history);
        assertEquals(View.GONE, activity.findViewById(R.id.v_empty).getVisibility());
        // The RecyclerView binds rows only after it is measured and laid out; a 320 by 400 area is
        // given by hand so that both rows are bound as children.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        assertEquals(2, list.getChildCount());
        // Position 0 holds "two", the later translation, which shows that the newest entry comes
        // first.
        assertEquals("two", ((TextView) list.getChildAt(0).findViewById(R.id.tvText)).getText().toString());
        assertEquals("dos", ((TextView) list.getChildAt(0).findViewById(R.id.tvTrans)).getText().toString());
        assertEquals("one", ((TextView) list.getChildAt(1).findViewById(R.id.tvText)).getText().toString());
    }
}
