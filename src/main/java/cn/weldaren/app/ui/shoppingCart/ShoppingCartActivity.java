/*
 * Shows the cart loaded from the app database as a list with an item count and total fee, and lets
 * the user view an item's photos, remove items, add more or submit. initViews wires a
 * ShoppingCartAdapter to the one ShoppingCart object. The adapter calls back into
 * confirmRemoveItem, which changes the cart and calls refreshCart. onResume and refreshCart both
 * redraw the list, the totals and the submit button's state. Submitting builds an Order from every
 * cart item when the user is logged in, and otherwise opens login.
 */
package cn.weldaren.app.ui.shoppingCart;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cn.weldaren.app.R;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.base.BaseListActivity;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.ProductInfo;
import cn.weldaren.app.bean.ShoppingCart;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.UiHelper;

import com.google.gson.GsonBuilder;

import java.util.List;

public class ShoppingCartActivity extends BaseListActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    @Bind(R.id.shopping_cart_listview)
    ListView listView;
    @Bind(R.id.shopping_cart_items)
    TextView itemsText;
    @Bind(R.id.shopping_cart_total)
    TextView totalText;
    @Bind(R.id.shopping_cart_add_more)
    Button addMoreButton;
    @Bind(R.id.shopping_cart_submit_order)
    Button submitOrderButton;
    @Bind(R.id.empty_view)
    TextView emptyView;

    ShoppingCartAdapter adapter;
    /**
     * Fetched once in initViews and never replaced. The adapter is built from its item list, so
     * every change to the cart is followed by notifyDataSetChanged and updateTotals.
     */
    ShoppingCart shoppingCart;
    ProductInfo productInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopping_cart;
    }

    @Override
    protected void initViews() {
        // The cart must be loaded before the adapter is built, because the adapter's constructor
        // reads the cart's item list.
        shoppingCart = AppContext.getInstance().getDb().getShoppingCart();
        adapter = new ShoppingCartAdapter(
                this, R.layout.list_cell_shopping_cart, shoppingCart);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // When the adapter reports zero items, the ListView hides itself and shows emptyView
        // instead.
        listView.setEmptyView(emptyView); // set empty view
        addMoreButton.setOnClickListener(this);
        submitOrderButton.setOnClickListener(this);
        productInfo = AppContext.getInstance().getDb().getProductInfo();
        updateTotals();
    }

    /**
     * Formats the cart's item count and print fee as strings into the two resource templates. It
     * reads the cart afresh on every call, so it only needs calling after a change.
     */
    public void updateTotals() {
        itemsText.setText(getString(R.string.order_total_items, String.valueOf(shoppingCart.getItemCount())));
        totalText.setText(getString(R.string.order_total_fee, String.valueOf(shoppingCart.getPrintFee())));
    }

    @Override
    protected int getNavigationIconRes() {
        return R.mipmap.x_icon;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's position indexes the adapter's items, and that item's whole photo list
        // is shown as a grid.
        ShoppingCartItem item = adapter.getItem(position);
        UiHelper.openGridImage(this, item.getPhotoList().getList());
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in initViews reach here, and any other id falls through
        // with no effect.
        switch (v.getId()) {
            case R.id.shopping_cart_add_more:
                UiHelper.openProductList(this);
                break;
            case R.id.shopping_cart_submit_order:
                // Login is checked at tap time. When logged out, no order is built and the login
                // screen opens instead.
                if (AppContext.getInstance().isLoggedIn()) {
                    Order order = buildOrder();
                    UiHelper.openCreateOrder(this, order);
                } else {
                    UiHelper.openLogin(this);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return to the foreground, because the cart's items can change while
        // this screen is covered, for example by the adapter's photo picker replacing an item's
        // photos.
        adapter.notifyDataSetChanged();
        updateTotals();
        updateSubmitButton();
    }

    /**
     * A cart with zero items disables and greys the submit button, so an empty cart cannot be
     * submitted from it. Any other count turns the button back on in white.
     */
    public void updateSubmitButton() {
        if (shoppingCart.getItemCount() == 0) {
            submitOrderButton.setEnabled(false);
            submitOrderButton.setTextColor(Color.GRAY);
        } else {
            submitOrderButton.setEnabled(true);
            submitOrderButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * position is captured when the dialog opens and is used only if the user confirms. The
     * negative button has no listener, so it just dismisses and the cart is untouched.
     */
    public void confirmRemoveItem(final int position) {
        new AlertDialog.Builder(this)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shoppingCart.removeOrderItem(position);
                        refreshCart();
                    }
                })
                .setNegativeButton(getString(android.R.string.no), null)
                .setMessage(getString(R.string.tip_confirm_remove_cart_item))
                .show();
    }

    /**
     * The same three refresh steps as onResume, run right after a confirmed removal, because
     * closing a dialog brings no lifecycle callback.
     */
    public void refreshCart() {
        adapter.notifyDataSetChanged();
        updateTotals();
        updateSubmitButton();
    }

    private Order buildOrder() {
        Order order = new Order();
        List<ShoppingCartItem> items = shoppingCart.getShoppingCartItems();
        for (ShoppingCartItem item :
                items) {
            order.addOrderItem(item);
        }

        String orderJson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create().toJson(order, Order.class);

        AppLog.logDebug("ShoppingCartActivity: Order Detail:" + orderJson);
        return order;
    }

    /**
     * Closes the cart screen once an order's payment completes.
     */
    @Override
    protected void onOrderPayDone() {
        finish();
    }
}
