package cn.weldaren.app.ui.order;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class OrderFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private final int pageCount;

    public OrderFragmentPagerAdapter(FragmentManager fm, Context context, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
    }

    /**
     * Return the Fragment associated with a specified position.
     *
     * @param position the position of the fragment to return
     */
    @Override
    public Fragment getItem(int position) {
        // Called only when the manager holds no fragment for this position yet; the position
        // becomes the page number sent with the order request.
        return OrderItemFragment.newInstance(position);
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return pageCount;
    }
}
