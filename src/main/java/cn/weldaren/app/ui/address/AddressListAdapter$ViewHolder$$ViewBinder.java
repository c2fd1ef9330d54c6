/*
 * Binds one address row's views to the fields of an AddressListAdapter.ViewHolder. bind finds each
 * required view by id in the row, casts it and assigns it on the holder. unbind nulls the six
 * fields again.
 */
package cn.weldaren.app.ui.address;

import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class AddressListAdapter$ViewHolder$$ViewBinder<T extends AddressListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The row layout must contain all six ids; the first one missing stops binding there.
    view = finder.findRequiredView(source, R.id.address_cell_receiver, "field 'tvReceiver'");
    target.receiverText = finder.castView(view, R.id.address_cell_receiver, "field 'tvReceiver'");
    view = finder.findRequiredView(source, R.id.address_cell_mobile, "field 'tvMobile'");
    target.mobileText = finder.castView(view, R.id.address_cell_mobile, "field 'tvMobile'");
    view = finder.findRequiredView(source, R.id.address_cell_detail_adress, "field 'tvAddress'");
    target.addressText = finder.castView(view, R.id.address_cell_detail_adress, "field 'tvAddress'");
    view = finder.findRequiredView(source, R.id.address_cell_modify, "field 'ivModify'");
    target.modifyIcon = finder.castView(view, R.id.address_cell_modify, "field 'ivModify'");
    view = finder.findRequiredView(source, R.id.address_cell_delete, "field 'ivDelete'");
    target.deleteIcon = finder.castView(view, R.id.address_cell_delete, "field 'ivDelete'");
    view = finder.findRequiredView(source, R.id.address_cell_default, "field 'rbDefault'");
    target.defaultRadio = finder.castView(view, R.id.address_cell_default, "field 'rbDefault'");
  }

  @Override
  public void unbind(T target) {
    // Nulls exactly the fields bind assigned, so the holder no longer refers to the row's views.
    target.receiverText = null;
    target.mobileText = null;
    target.addressText = null;
    target.modifyIcon = null;
    target.deleteIcon = null;
    target.defaultRadio = null;
  }
}
