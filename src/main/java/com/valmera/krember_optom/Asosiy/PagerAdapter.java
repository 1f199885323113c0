/*
 * Supplies the order screen's ViewPager with its fragments: the page count comes from the caller,
 * and getItem builds a new fragment each time the pager asks for a position.
 */
package com.valmera.krember_optom.Asosiy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valmera.krember_optom.Buyurtma.Tovarlar_gruppa;
import com.valmera.krember_optom.Korzina.Korzina_oyna;

/** The order tabs of Tab_layout: page 0 the groups of goods, page 1 the cart. */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private final int tabCount;

    public PagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 yields a cart fragment, so a tabCount above 2 would show the
        // cart again on each extra page.
        return position == 0 ? new Tovarlar_gruppa() : new Korzina_oyna();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
