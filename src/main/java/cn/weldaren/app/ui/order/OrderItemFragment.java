/*
 * Shows one page of the user's orders in a pull-to-refresh list and carries out the actions a row
 * asks for. newInstance stores the page number in the arguments, onCreate reads it back, and
 * onCreateView builds an OrderItemRecyclerViewAdapter wrapped in a StatesRecyclerViewAdapter
 * before the first loadOrders call. Both adapters share one OrderList: loadOrders refills it and
 * the delete callback shrinks it. The wrapper's state chooses between the list and the loading,
 * empty and error views. Row actions arrive through listener and lead to the image grid, a delete
 * dialog, an Alipay payment or express info.
 */
package cn.weldaren.app.ui.order;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.weldaren.app.R;
import cn.weldaren.app.alipay.AliPayUtils;
import cn.weldaren.app.alipay.AlipayHandler;
import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.base.StatesRecyclerViewAdapter;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.OrderList;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.HttpResponseHandler;
import cn.weldaren.app.util.UiHelper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * A fragment representing a list of Items.
 * <p/>
 */
public class OrderItemFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Key under which newInstance stores the page number and onCreate reads it.
     */
    private static final String ARG_PAGE_NUMBER = "page-number";
    private int columnCount = 1;
    /**
     * Page index passed to ServerApi.getOrders; it stays 0 when the fragment has no arguments.
     */
    private int pageNumber = 0;
    /**
     * swipe refresh layout
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;

    private OrderItemRecyclerViewAdapter itemAdapter;
    private Context context;
    /**
     * Wraps itemAdapter and shows one of four states set by number, as the calls in this class use
     * them: 0 the list, 1 loading, 2 empty, 3 error.
     */
    private StatesRecyclerViewAdapter statesAdapter;
    /**
     * The OrderList instance shared with itemAdapter; loadOrders fills it in place rather than
     * replacing it, so the adapter keeps reading the current data.
     */
    private OrderList orderList;
    private View loadingView;
    private View emptyView;
    private View errorView;

    public OrderItemFragment() {
    }

    /**
     * Puts the page number in the arguments Bundle rather than a field, so it is kept when the
     * system recreates the fragment and can be read back in onCreate.
     */
    public static OrderItemFragment newInstance(int pageNumber) {
        OrderItemFragment fragment = new OrderItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pageNumber = getArguments().getInt(ARG_PAGE_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1,
                R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // This context feeds the layout managers, the adapter and the dialogs, and the payment and
        // delete callbacks cast it to OrderTabListActivity.
        context = view.getContext();
        // A columnCount of 1 or less gives a single-column list; a larger value gives a grid with
        // that many columns.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }

        // A pull gesture reloads the same page; the success and failure handlers both stop the
        // spinner afterwards.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });

        // The state views take recyclerView as parent only for layout parameters and are not
        // attached; the wrapper adapter shows them in place of rows.
        loadingView = getActivity().getLayoutInflater().inflate(R.layout.view_loading, recyclerView, false);
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.view_empty, recyclerView, false);
        ((TextView) emptyView.findViewById(R.id.empty_message)).setText("无此类型订单");
        errorView = getActivity().getLayoutInflater().inflate(R.layout.view_error, recyclerView, false);

        // Created empty, so the list has zero rows until the first response fills it.
        orderList = new OrderList();
        itemAdapter = new OrderItemRecyclerViewAdapter(
                context, orderList, listener);
        statesAdapter = new StatesRecyclerViewAdapter(itemAdapter, loadingView, emptyView, errorView);

        recyclerView.setAdapter(statesAdapter);

        // loading
        statesAdapter.setState(1);
        // Runs after the loading state is set, so the loading view stays up until a handler
        // switches the state.
        loadOrders();
        return view;
    }

    /**
     * Requests the orders for pageNumber and copies the result into the shared orderList. Both
     * callbacks set the state, redraw and stop the refresh spinner, which covers the first load
     * and pull refreshes alike.
     */
    private void loadOrders() {
        // The handler is given HTTP_OK as its status code; the delete request gives 204.
        ServerApi.getOrders(pageNumber, new HttpResponseHandler(HttpURLConnection.HTTP_OK) {
            @Override
            public void handleSuccess(JSONObject json) {
                AppLog.logDebug(json.toString());
                Gson gson = new GsonBuilder()
                        .setExclusionStrategies(new ExclusionStrategy() {
                            @Override
                            public boolean shouldSkipField(FieldAttributes f) {
                                // Any field named addressId, in any class, is left out of parsing
                                // and keeps its default value.
                                return "addressId".equals(f.getName());
                            }

                            @Override
                            public boolean shouldSkipClass(Class<?> clazz) {
                                return false;
                            }
                        })
                        .create();
                // Parsed into a temporary object and copied into orderList, because itemAdapter
                // holds the orderList reference; assigning a new OrderList here would leave the
                // adapter on the old data.
                OrderList tempList = gson.fromJson(json.toString(), OrderList.class);
                orderList.setList(tempList.getList());
                orderList.setCount(tempList.getCount());
                // For example, a response with an empty list sets state 2 and shows the empty
                // message, while one or more orders set state 0.
                if (orderList.getList().size() == 0) {
                    // empty
                    statesAdapter.setState(2);
                } else {
                    // show the list itself
                    statesAdapter.setState(0);
                }
                statesAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            protected void handleFailure() {
                // error
                statesAdapter.setState(3);
                // The redraw lets the wrapper replace its previous content with the error view.
                statesAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Asks for confirmation before deleting. The dialog can't be dismissed by back or an outside
     * touch, so only yes or no closes it, and no does nothing.
     */
    private void showDeleteConfirm(final Order order) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // On success the row is removed from the local list without reloading the
                        // page; a failure only shows a toast.
                        ServerApi.deleteOrder(context, order, new HttpResponseHandler(204) {
                            @Override
                            protected void handleSuccess(JSONObject json) {
                                // Removes by equality from the shared list; the list then reads
                                // the shorter size, or shows the empty view once none is left.
                                orderList.getList().remove(order);
                                statesAdapter.setState(orderList.getList().size() == 0 ? 2 : 0);
                                ((OrderTabListActivity) context).showToast(
                                        R.string.tip_delete_order_success);
                            }

                            @Override
                            protected void handleFailure() {
                                ((OrderTabListActivity) context).showToast(
                                        R.string.tip_delete_order_failed);
                            }
                        });
                    }
                })
                .setNegativeButton(getString(android.R.string.no), null)
                .setMessage(R.string.tip_delete_order_message)
                .create().show();
    }

    /**
     * Amount of the most recent pay request, saved before AliPayUtils starts so the result dialogs
     * can show it; a newer pay request overwrites it.
     */
    private double payAmount;
    /**
     * One handler per fragment, passed to every AliPayUtils created in the ACTION_PAY case; each
     * callback shows a dialog through the hosting activity.
     */
    private AlipayHandler alipayHandler = new AlipayHandler() {
        @Override
        public void onPaySuccess() {
            ((OrderTabListActivity) context).showConfirmDialog("支付成功，实际支付" + payAmount + "元",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

        @Override
        public void onPayPending() {
            ((OrderTabListActivity) context).showConfirmDialog("已支付" + payAmount + "元，支付结果确认中",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

        @Override
        public void onPayFailure() {
            ((OrderTabListActivity) context).showConfirmDialog("支付失败，请重试",
                    null);
        }
    };

    /**
     * Receives row actions from itemAdapter: a row tap sends ACTION_DETAIL, a long press
     * ACTION_DELETE, and the row button ACTION_PAY or ACTION_EXPRESS depending on the order
     * status.
     */
    OnListFragmentInteractionListener listener = new OnListFragmentInteractionListener() {
        @Override
        public void onItemAction(Order order, int actionCode) {
            switch (actionCode) {
                case ACTION_DETAIL:
                    // Tapping an order with STATUS_RECEIVED opens nothing; orders with any other
                    // status open their image grid.
                    if (order.getStatus() != Order.STATUS_RECEIVED) {
                        UiHelper.openGridImageForOrder(context, order);
                    }
                    break;
                case ACTION_DELETE:
                    // Only orders with STATUS_PAY can be deleted; a long press on any other order
                    // is ignored.
                    if (order.getStatus() == Order.STATUS_PAY) {
                        showDeleteConfirm(order);
                    }
                    break;
                case ACTION_PAY: {
                    // Pays the total computed by the server, keyed by the order's uuid, and keeps
                    // the amount for the result dialogs.
                    payAmount = order.getTotalFeeCalculateByServer();
                    new AliPayUtils(context, alipayHandler).pay(payAmount, order.getUuid());
                }
                break;
                case ACTION_EXPRESS:
                    UiHelper.openExpressInfo(context, order);
                    break;
                default:
                    AppLog.logError("unhandled event! " + actionCode);
            }
        }
    };

    /**
     * Callback for the actions triggered on an order item.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * These codes are the values passed as actionCode; an unknown code is only logged.
         */
        int ACTION_DETAIL = 0;
        int ACTION_DELETE = 1;
        int ACTION_PAY = 2;
        int ACTION_EXPRESS = 3;

        /**
         * Called by OrderItemRecyclerViewAdapter with the order bound to the touched row and one
         * of the codes above.
         */
        void onItemAction(Order o, int actionCode);
    }
}
