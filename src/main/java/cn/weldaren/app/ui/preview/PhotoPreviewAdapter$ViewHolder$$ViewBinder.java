/*
 * Finds the eight views of one preview row by id and stores each in a field of the adapter's
 * ViewHolder. The same fields are cleared on unbind. The ViewHolder constructor runs this binding
 * once per inflated row, so recycled rows keep their fields.
 */
package cn.weldaren.app.ui.preview;

import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class PhotoPreviewAdapter$ViewHolder$$ViewBinder<T extends PhotoPreviewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up in source, the row's root view, and cast to the field's type. A row
   * layout missing any of these ids stops binding with an error quoting the field label.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.preview_img, "field 'previewImg'");
    target.previewImg = finder.castView(view, R.id.preview_img, "field 'previewImg'");
    view = finder.findRequiredView(source, R.id.preview_img_card, "field 'imageCard'");
    target.imageCard = finder.castView(view, R.id.preview_img_card, "field 'imageCard'");
    view = finder.findRequiredView(source, R.id.photo_num_controls, "field 'numControllers'");
    target.numControllers = finder.castView(view, R.id.photo_num_controls, "field 'numControllers'");
    view = finder.findRequiredView(source, R.id.photo_num_dec, "field 'numDec'");
    target.numDec = finder.castView(view, R.id.photo_num_dec, "field 'numDec'");
    view = finder.findRequiredView(source, R.id.photo_num_inc, "field 'numInc'");
    target.numInc = finder.castView(view, R.id.photo_num_inc, "field 'numInc'");
    view = finder.findRequiredView(source, R.id.photo_num_label, "field 'photoNum'");
    target.photoNum = finder.castView(view, R.id.photo_num_label, "field 'photoNum'");
    view = finder.findRequiredView(source, R.id.photo_crop, "field 'photoCrop'");
    target.photoCrop = finder.castView(view, R.id.photo_crop, "field 'photoCrop'");
    view = finder.findRequiredView(source, R.id.preview_frame, "field 'previewFrame'");
    target.previewFrame = finder.castView(view, R.id.preview_frame, "field 'previewFrame'");
  }

  /**
   * Clearing these fields leaves the holder without view references. Nothing else in the holder is
   * reset.
   */
  @Override public void unbind(T target) {
    target.previewImg = null;
    target.imageCard = null;
    target.numControllers = null;
    target.numDec = null;
    target.numInc = null;
    target.photoNum = null;
    target.photoCrop = null;
    target.previewFrame = null;
  }
}
