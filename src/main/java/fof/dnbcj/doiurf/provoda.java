/*
 * Main screen: a two-tab pager of skin lists, with a thin divider drawn between the tabs. Favorite
 * flags are stored each time the screen pauses. Touching a tab while a SecondFragment is showing
 * pops it, so the pager is visible again.
 */
package fof.dnbcj.doiurf;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class provoda extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), 2, getApplication()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // The first child of the TabLayout is the LinearLayout holding the tab views, which is
        // where the dividers are set.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.divider));
        // The divider is 5 px wide with 10 px padding. SHOW_DIVIDER_MIDDLE puts it only between
        // tabs.
        drawable.setSize(5, 1);
        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(drawable);
        tabLayout.addOnTabSelectedListener(this);
    }


    @Override
    protected void onPause() {
        // onPause runs whenever the app is left, so the flags toggled in either fragment are
        // stored then.
        Controller controller = Controller.getInstance(getApplication());
        controller.saveAllEntities();
        super.onPause();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Finds the fragment by the tag that FirstFragment.itemClicked gives it. onBackPressed
        // pops that transaction.
        Fragment secondFragment = getSupportFragmentManager().findFragmentByTag("SecondFragment");
        if (secondFragment != null && secondFragment.isVisible()) {
            onBackPressed();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting the current tab closes the detail screen the same way.
        Fragment secondFragment = getSupportFragmentManager().findFragmentByTag("SecondFragment");
        if (secondFragment != null && secondFragment.isVisible()) {
            onBackPressed();
        }
    }
}
