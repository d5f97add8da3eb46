package com.braravia.dvo.dashboard;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.braravia.dvo.AppTestCase;
import com.braravia.dvo.R;
import com.braravia.dvo.views.activity.BaseActivity;
import com.braravia.dvo.views.activity.DashboardMainActivity;


/**
 * The dashboard as a signed-in user reaches it, and the views its jobs are driven through.
 */
abstract class DashboardTestCase extends AppTestCase {

    /** Signs in and opens the dashboard, whose home page loads the day's devotions itself. */
    protected DashboardMainActivity openDashboard(String email, String password) throws Exception {
        signIn(email, password);
        DashboardMainActivity dashboard = launch(DashboardMainActivity.class);
        idleUntil(() -> dashboard.freeDevotionList != null);
        return dashboard;
    }

    protected static Fragment section(DashboardMainActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The page of the home pager now on screen. */
    protected static View currentPage(DashboardMainActivity dashboard) {
        idleUntil(() -> dashboard.devotionImageAdapter.getFragmentAtPosition(dashboard.devotionViewPager.getCurrentItem()) != null);
        return dashboard.devotionImageAdapter.getFragmentAtPosition(dashboard.devotionViewPager.getCurrentItem()).getView();
    }

    protected static MenuItem menuItem(BaseActivity activity, int id) {
        idleUntil(() -> activity.toolbar.getMenu().findItem(id) != null);
        return activity.toolbar.getMenu().findItem(id);
    }

    /** Chooses the toolbar's menu item as a tap on it does. */
    protected static void choose(BaseActivity activity, int id) {
        activity.toolbar.getMenu().performIdentifierAction(menuItem(activity, id).getItemId(), 0);
        idleUntil(() -> true);
    }

    /** The first activity of the given class that the activity started, skipping the others. */
    protected static Intent started(Activity from, Class<?> type) {
        for (Intent next = nextStarted(from); next != null; next = nextStarted(from)) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    protected static Intent startedOf(Activity from, Class<?> type) {
        Intent intent = started(from, type);
        assertNotNull(type.getSimpleName() + " not started", intent);
        return intent;
    }
}
