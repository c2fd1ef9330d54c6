/*
 * Hosts the order pages as tabs over a ViewPager. initViews adds a tab for each status name except
 * the one at index 3, sizes OrderFragmentPagerAdapter to the tab count, and links pager swipes and
 * tab taps so each moves the other. The tab position becomes the page number that each
 * OrderItemFragment sends to ServerApi.getOrders. With a five-entry status array, the tabs would
 * be positions 0 to 3, and position 3 would carry the fifth name.
 */
package cn.weldaren.app.ui.order;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.Bind;

import cn.weldaren.app.R;
import cn.weldaren.app.base.BaseActivity;

public class OrderTabListActivity extends BaseActivity {

    public static final String EXTRA_CURRENT_PAGE_INDEX = "OrderTabListActivity.current_page_index";

    @Bind(R.id.tab_view)
    TabLayout tabLayout;
    @Bind(R.id.viewpager)
    ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_tab_list;
    }

    @Override
    protected void initViews() {
        String[] statuses = getResources().getStringArray(R.array.order_status);
        // every status except the one at index 3 gets a tab
        for (String tab : statuses) {
            if (tab != statuses[3])
                tabLayout.addTab(tabLayout.newTab().setText(tab));
        }

        // Found by the same id as the bound viewPager field, so the tab listener below, which uses
        // the field, moves this same pager.
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        OrderFragmentPagerAdapter orderFragmentPagerAdapter =
                new OrderFragmentPagerAdapter(getSupportFragmentManager(), this,
                        tabLayout.getTabCount());
        viewPager.setAdapter(orderFragmentPagerAdapter);

        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                OrderTabListActivity.this.viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Opens on the page named in the intent extra, or on the first page when the extra is
        // absent.
        int currentIndex = getIntent().getIntExtra(EXTRA_CURRENT_PAGE_INDEX, 0);
        viewPager.setCurrentItem(currentIndex);
    }
}
