/*
 * Links the activity's tab layout and view pager fields to their views by id, failing with the
 * quoted field name if either view is absent; unbind clears both fields.
 */
package cn.weldaren.app.ui.order;

import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class OrderTabListActivity$$ViewBinder<T extends OrderTabListActivity>
		implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.tab_view, "field 'mTabView'");
		target.tabLayout = finder.castView(view, R.id.tab_view, "field 'mTabView'");

        view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
		target.viewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
	}

	@Override
	public void unbind(T target) {

		target.tabLayout = null;

        target.viewPager = null;
	}

}
