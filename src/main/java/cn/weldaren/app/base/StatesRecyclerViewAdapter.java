/*
 * Wraps another RecyclerView adapter and, while a placeholder state is set, replaces all of its
 * rows with one row built from the empty, error or no-network view passed in. The state chosen
 * with setState drives item count, view type and binding, while onCreateViewHolder dispatches on
 * the view type that getItemViewType returned. In STATE_NORMAL, or with any value outside the
 * three placeholder states, every call falls through to the wrapper superclass. Subclasses can
 * override the three bind hooks to fill in the placeholder view.
 */
package cn.weldaren.app.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StatesRecyclerViewAdapter extends RecyclerViewAdapterWrapper {

    /**
     * STATE_EMPTY to STATE_NO_NETWORK must stay a contiguous range, because showsWrappedItems
     * tests the bounds rather than each value.
     */
    public final static int STATE_NORMAL = 0;
    public final static int STATE_EMPTY = 1;
    public final static int STATE_ERROR = 2;
    public final static int STATE_NO_NETWORK = 3;
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}

    /**
     * View types returned for the placeholder row, so that onCreateViewHolder can tell it apart
     * from wrapped rows.
     */
    public final static int TYPE_EMPTY = 1000;
    public final static int TYPE_ERROR = 1001;
    public final static int TYPE_NO_NETWORK = 1002;

    private final View emptyView;
    private final View errorView;
    private final View noNetworkView;

    private int state = STATE_NORMAL;

    public StatesRecyclerViewAdapter(@NonNull RecyclerView.Adapter adapter,
                                     @Nullable View emptyView,
                                     @Nullable View errorView,
                                     @Nullable View noNetworkView) {
        super(adapter);

        this.emptyView = emptyView;
        this.errorView = errorView;
        this.noNetworkView = noNetworkView;
    }

    public int getState() {
        return state;
    }

    /**
     * The value is not checked, so any int is accepted, and values other than 1 to 3 behave like
     * STATE_NORMAL; both the wrapped adapter and this one are notified.
     */
    public void setState(int state) {
        this.state = state;
        getAdapter().notifyDataSetChanged();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A placeholder state shows exactly one row, so the position passed to the bind hooks is
        // always 0.
        switch (state) {
            case STATE_EMPTY:
            case STATE_ERROR:
            case STATE_NO_NETWORK:
                return 1;

            default:
                return super.getItemCount();
        }
    }

    @Override
    protected boolean showsWrappedItems() {
        // True for STATE_NORMAL and any value outside 1 to 3: 2 gives false, and 0 or 7 give true,
        // which matches the default branches of the other switches.
        return state < STATE_EMPTY || state > STATE_NO_NETWORK;
    }

    @Override
    public int getItemViewType(int position) {
        switch (state) {
            case STATE_EMPTY:
                return TYPE_EMPTY;

            case STATE_ERROR:
                return TYPE_ERROR;

            case STATE_NO_NETWORK:
                return TYPE_NO_NETWORK;

            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Dispatches on viewType, not on state, and each placeholder holder wraps the same view
        // instance given to the constructor, so the view for any state that gets set must be
        // non-null.
        switch (viewType) {
            case TYPE_EMPTY:
                return new SimpleViewHolder(emptyView);

            case TYPE_ERROR:
                return new SimpleViewHolder(errorView);

            case TYPE_NO_NETWORK:
                return new SimpleViewHolder(noNetworkView);

            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding follows the current state; the base hooks below do nothing, so a placeholder
        // view is shown as passed in unless a subclass overrides them.
        switch (state) {
            case STATE_EMPTY:
                bindEmptyViewHolder(holder, position);
                break;

            case STATE_ERROR:
                bindErrorViewHolder(holder, position);
                break;

            case STATE_NO_NETWORK:
                bindNoNetworkViewHolder(holder, position);
                break;

            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    public void bindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void bindErrorViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public void bindNoNetworkViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Holder with no fields of its own, used here only to wrap the placeholder views.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleViewHolder(View view) {
            super(view);
        }
    }
}
