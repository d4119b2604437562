/*
 * Supplies the three home pages to a ViewPager2 by position.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.belsario.scanbaby.activities.MainActivity;

/**
 * The home pages: scan, learn and downloads.
 */
public final class ScanPagerAdapter extends FragmentStateAdapter {

    public ScanPagerAdapter(MainActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        // Position 0 gets UsFragment and 1 gets LearnFragment; every other position, 2 included,
        // gets MoreFragment.
        if (position == 0) return new UsFragment();
        if (position == 1) return new LearnFragment();
        return new MoreFragment();
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
