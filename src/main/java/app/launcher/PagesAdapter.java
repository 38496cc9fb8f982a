/*
 * Builds pages on demand from the position and the two margins; the count and margins are fixed
 * when the adapter is constructed, so a different page count needs a new adapter.
 */
package app.launcher;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.gl.image.PageFragment;

/**
 * The home pager's pages: one PageFragment for each page, given the top margins with and without
 * the menu bar.
 */
class PagesAdapter extends FragmentStatePagerAdapter {
    private final int pageCount;
    private final int dp50;
    private final int dp10;

    PagesAdapter(FragmentManager fm, int pageCount, int dp50, int dp10) {
        super(fm);
        this.pageCount = pageCount;
        this.dp50 = dp50;
        this.dp10 = dp10;
    }

    @Override
    public Fragment getItem(int position) {
        // The state pager may destroy and recreate fragments, so each one is built only from its
        // position and the stored margins.
        return PageFragment.newInstance(position, dp50, dp10);
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
