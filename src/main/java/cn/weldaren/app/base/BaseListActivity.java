/*
 * Adds nothing to BaseActivity; list screens inherit its setup unchanged.
 */
package cn.weldaren.app.base;

public class BaseListActivity  extends BaseActivity {
}
