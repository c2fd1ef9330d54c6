/*
 * Main screen that lists the products from the app's stored product info and hosts a navigation
 * drawer of account and app actions. initViews wires the drawer listener, shows the drawer entries
 * that match the current login state, titles the toolbar and fills the list; tapping a row opens
 * that product's detail by its position. The toolbar navigation icon opens the drawer instead of
 * going back, and the menu action opens the shopping cart. onLogin and onLogout switch which
 * drawer entries are visible. Drawer selections either open other screens through UiHelper or run
 * local actions: sharing, a feedback mail and a logout confirmation.
 */
package cn.weldaren.app.ui.productList;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cn.weldaren.app.R;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.base.BaseListActivity;
import cn.weldaren.app.util.SocialShare;
import cn.weldaren.app.util.UiHelper;

import com.umeng.socialize.UMShareAPI;

public class ProductListActivity extends BaseListActivity implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemClickListener {


    @Bind(R.id.product_listview)
    ListView productListView;
    /**
     * Created in initViews over the product list held in the app database.
     */
    ProductListAdapter adapter;

    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @Bind(R.id.nav_view)
    NavigationView navigationView;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_list;
    }

    @Override
    protected void initViews() {

        // Routes drawer selections to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);

        // Reuses the onLogin and onLogout overrides so the drawer starts with the entries that fit
        // the current login state.
        if(AppContext.getInstance().isLoggedIn()){
            onLogin();
        }else {
            onLogout();
        }
        // The toolbar's own title is emptied so that the app name appears only once, in the custom
        // toolbar_title text view.
        toolbar.setTitle("");

        TextView toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);

        toolbarTitle.setText(getString(R.string.app_name));

        // The adapter wraps the stored product list directly, so a row position is also an index
        // into that list.
        adapter = new ProductListAdapter(this, R.layout.list_cell_product, AppContext.getInstance()
                .getDb().getProductInfo().getProducts());
        productListView.setOnItemClickListener(ProductListActivity.this);
        productListView.setAdapter(adapter);
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position is passed unchanged, so the detail screen is chosen by index; tapping
        // the third row passes 2.
        UiHelper.openProductDetail(this, i);
    }



    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only a closed drawer lets the normal back handling
        // run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_menu;
    }

    @Override
    protected void onBackClicked() {
        // Paired with the ic_menu icon above, the navigation button opens the drawer from the left
        // instead of acting as back.
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.shopping_cart;
    }


    @Override
    protected void onMenuCheckClicked() {
        // Handles the shopping_cart menu, which isMenuEnabled turns on.
        UiHelper.openShoppingCart(this);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Ids that match no case fall through to the closing steps below, which run for every
        // selection.
        switch (item.getItemId()){
            case R.id.nav_login:
                UiHelper.openLogin(this);
                break;

            case R.id.nav_order:
                UiHelper.openOrderTabList(this, 0);
                break;
            case R.id.nav_address:
                UiHelper.openSelectAddress(this, false);
                break;
            case R.id.nav_coupon:
                UiHelper.openCouponList(this, false, null);
                break;
            case R.id.nav_settings:
                UiHelper.openSettings(this);
                break;
            case R.id.nav_share:
                shareApp();
                break;
            case R.id.nav_about_us:
                UiHelper.openAboutUs(this);
                break;
            case R.id.nav_contact_us:
                sendFeedback();
                break;
            case R.id.nav_logout:
                // This entry only shows a confirmation. Logging out happens in its yes listener.
                confirmLogout();
                break;

        }

        // The drawer is closed and true is returned after any item, so the chosen entry is shown
        // as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void confirmLogout() {

        // The yes button logs out through AppContext, while no has no listener and only dismisses
        // the dialog.
        new AlertDialog.Builder(this)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppContext.getInstance().logout();
                    }
                })
                .setNegativeButton(getString(android.R.string.no), null)
                .setMessage(getString(R.string.tip_confirm_logout))
                .show();
    }


    private void sendFeedback(){
        // The logged-in user's name goes into both the subject and the body; ACTION_SENDTO with a
        // mailto URI limits the handlers to email apps.
        String name = AppContext.getInstance().getLoginUser().getUserName();
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:support@feedback.example"));
        i.putExtra(Intent.EXTRA_SUBJECT, "用户"+name+"的反馈");
        i.putExtra(Intent.EXTRA_TEXT,"反馈内容："+"\n\n\n\n"+"发自用户:"+name+"(请保留该信息以便我们可以及时跟您联系)");
        startActivity(i);

    }



    @Override
    protected void onLogin() {

        // Logged-in drawer: Login is hidden and every other entry is shown, including order,
        // address, coupon and logout.
        navigationView.getMenu().findItem(R.id.nav_login).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_order).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_address).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_coupon).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_settings).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_about_us).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_contact_us).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_logout).setVisible(true);

    }

    @Override
    protected void onLogout() {
        // Logged-out drawer: Login and the general entries (settings, share, about, contact) are
        // shown, and order, address, coupon and logout are hidden.
        navigationView.getMenu().findItem(R.id.nav_login).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_order).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_address).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_coupon).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_settings).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_share).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_about_us).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_contact_us).setVisible(true);
        navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
    }

    private void shareApp() {
        // A new SocialShare is built with this activity on each share request.
        SocialShare socialShare = new SocialShare(this);
        socialShare.share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to UMShareAPI, which the share library uses to complete the
        // share flows that shareApp starts.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
