/*
 * Finds five views by id in the photo preview screen's layout and stores each in a field of the
 * activity. The same five fields are set to null again on unbind.
 */
package cn.weldaren.app.ui.preview;

import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class PhotoPreviewActivity$$ViewBinder<T extends PhotoPreviewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up in source, and the view is cast to the field's declared type before it is
   * assigned. A missing id stops binding with an error that quotes the label string.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo_list, "field 'mRecyclerView'");
    target.photoList = finder.castView(view, R.id.photo_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mOk'");
    target.fab = finder.castView(view, R.id.fab, "field 'mOk'");
    view = finder.findRequiredView(source, R.id.set_border_wide, "field 'mSetBorderWide'");
    target.borderWideButton = finder.castView(view, R.id.set_border_wide, "field 'mSetBorderWide'");
    view = finder.findRequiredView(source, R.id.set_border_none, "field 'mSetBorderNone'");
    target.borderNoneButton = finder.castView(view, R.id.set_border_none, "field 'mSetBorderNone'");
    view = finder.findRequiredView(source, R.id.set_border_narrow, "field 'mSetBorderNarrow'");
    target.borderNarrowButton = finder.castView(view, R.id.set_border_narrow, "field 'mSetBorderNarrow'");
  }

  /**
   * Only the fields are cleared here, so nothing is looked up and no finder is needed.
   */
  @Override public void unbind(T target) {
    target.photoList = null;
    target.fab = null;
    target.borderWideButton = null;
    target.borderNoneButton = null;
    target.borderNarrowButton = null;
  }
}
