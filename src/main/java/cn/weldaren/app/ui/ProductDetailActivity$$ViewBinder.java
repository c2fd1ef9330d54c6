/*
 * Wires the product detail screen's views to its fields. bind looks up each required view by its
 * layout id in the given source, casts it to the field's type and stores it on the target. unbind
 * sets the same six fields back to null.
 */
package cn.weldaren.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class ProductDetailActivity$$ViewBinder<T extends ProductDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, so a layout missing
    // any of these ids stops binding at that view.
    view = finder.findRequiredView(source, R.id.select_photo_btn, "field 'mSelectPhotoButton'");
    target.selectPhotoButton = finder.castView(view, R.id.select_photo_btn, "field 'mSelectPhotoButton'");
    view = finder.findRequiredView(source, R.id.product_detail_img, "field 'mBanner'");
    target.banner = finder.castView(view, R.id.product_detail_img, "field 'mBanner'");
    view = finder.findRequiredView(source, R.id.product_detail_size_description, "field 'mSizeInfo'");
    target.sizeInfo = finder.castView(view, R.id.product_detail_size_description, "field 'mSizeInfo'");
    view = finder.findRequiredView(source, R.id.product_detail_price, "field 'mPrice'");
    target.priceText = finder.castView(view, R.id.product_detail_price, "field 'mPrice'");
    view = finder.findRequiredView(source, R.id.product_detail_deliver_fee_discount_info, "field 'mDeliverFeeInfo'");
    target.deliverFeeInfo = finder.castView(view, R.id.product_detail_deliver_fee_discount_info, "field 'mDeliverFeeInfo'");
    view = finder.findRequiredView(source, R.id.slogan, "field 'mSlogan'");
    target.slogan = finder.castView(view, R.id.slogan, "field 'mSlogan'");
  }

  @Override
  public void unbind(T target) {
    // Must clear exactly the fields bind sets; a field added to bind needs its matching null
    // assignment here.
    target.selectPhotoButton = null;
    target.banner = null;
    target.sizeInfo = null;
    target.priceText = null;
    target.deliverFeeInfo = null;
    target.slogan = null;
  }
}
