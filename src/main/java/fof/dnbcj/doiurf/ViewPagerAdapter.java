package fof.dnbcj.doiurf;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Page 0 shows all skins, page 1 the favorites only. The titles are the tab labels.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final int count;
    private final Application application;

    public ViewPagerAdapter(FragmentManager fm, int count, Application application) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
        this.application = application;
    }

    @Override
    public Fragment getItem(int position) {
        return FirstFragment.newInstance(position == 1);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return application.getString(position == 1 ? R.string.tab_favorites : R.string.tab_all);
    }
}
