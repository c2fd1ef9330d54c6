/*
 * Wires the address form's views to the fields of AddressDetailActivity. bind finds each required
 * view by layout id, casts it to the field type and assigns it on the target. unbind nulls those
 * five fields.
 */
package cn.weldaren.app.ui.address;

import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class AddressDetailActivity$$ViewBinder<T extends AddressDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup must succeed before the next, so a missing id in the layout stops binding at
    // that view.
    view = finder.findRequiredView(source, R.id.address_detail_receiver, "field 'etReceiver'");
    target.receiverEdit = finder.castView(view, R.id.address_detail_receiver, "field 'etReceiver'");
    view = finder.findRequiredView(source, R.id.address_detail_mobile, "field 'etMobile'");
    target.mobileEdit = finder.castView(view, R.id.address_detail_mobile, "field 'etMobile'");
    view = finder.findRequiredView(source, R.id.address_detail_select_region, "field 'selectRegion'");
    target.regionLayout = finder.castView(view, R.id.address_detail_select_region, "field 'selectRegion'");
    view = finder.findRequiredView(source, R.id.address_detail_region, "field 'tvRegion'");
    target.regionText = finder.castView(view, R.id.address_detail_region, "field 'tvRegion'");
    view = finder.findRequiredView(source, R.id.address_detail_detail_address, "field 'etDetailAddress'");
    target.detailAddressEdit = finder.castView(view, R.id.address_detail_detail_address, "field 'etDetailAddress'");
  }

  @Override
  public void unbind(T target) {
    // Clears the same fields bind assigns; keep both lists in step when adding a view.
    target.receiverEdit = null;
    target.mobileEdit = null;
    target.regionLayout = null;
    target.regionText = null;
    target.detailAddressEdit = null;
  }
}
