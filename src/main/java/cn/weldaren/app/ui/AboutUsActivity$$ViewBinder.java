package cn.weldaren.app.ui;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

/**
 * Copies the about page's progress bar and web view from the layout into the activity's fields in
 * bind, and nulls both in unbind.
 */
public class AboutUsActivity$$ViewBinder<T extends AboutUsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws when the id is absent, naming the field in its message.
    target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'"), R.id.progressbar, "field 'progressBar'");
    target.webView = finder.castView(finder.findRequiredView(source, R.id.webview, "field 'mWebView'"), R.id.webview, "field 'mWebView'");
  }

  @Override public void unbind(final T target) {
    target.progressBar = null;
    target.webView = null;
  }
}
