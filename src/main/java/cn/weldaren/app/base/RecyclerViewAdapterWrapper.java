package cn.weldaren.app.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Forwards every adapter call to the wrapped adapter, so the wrapped adapter keeps its own state
 * and view holders. Observers attach to the wrapper, which relays the wrapped adapter's changes.
 */
public class RecyclerViewAdapterWrapper extends RecyclerView.Adapter {

  private final RecyclerView.Adapter adapter;

  public RecyclerViewAdapterWrapper(RecyclerView.Adapter adapter) {
    this.adapter = adapter;
    // Relays the wrapped adapter's change events as this wrapper's own notifications.
    this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        notifyDataSetChanged();
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount) {
        if (showsWrappedItems()) notifyItemRangeChanged(positionStart, itemCount);
        else notifyDataSetChanged();
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        if (showsWrappedItems()) notifyItemRangeInserted(positionStart, itemCount);
        else notifyDataSetChanged();
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        if (showsWrappedItems()) notifyItemRangeRemoved(positionStart, itemCount);
        else notifyDataSetChanged();
      }

      @Override
      public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        // Adapter offers only single-item move notifications, so itemCount is not passed on.
        if (showsWrappedItems()) notifyItemMoved(fromPosition, toPosition);
        else notifyDataSetChanged();
      }
    });
  }

  /**
   * Whether the rows shown are the wrapped adapter's own, so its ranges apply as they are; else
   * its changes are relayed as a full change.
   */
  protected boolean showsWrappedItems() {
    return true;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return adapter.onCreateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    adapter.onBindViewHolder(holder, position);
  }

  @Override
  public int getItemCount() {
    return adapter.getItemCount();
  }

  @Override
  public int getItemViewType(int position) {
    return adapter.getItemViewType(position);
  }

  @Override
  public void setHasStableIds(boolean hasStableIds) {
    // The list reads this wrapper's flag; getItemId still comes from the wrapped adapter.
    super.setHasStableIds(hasStableIds);
  }

  @Override
  public long getItemId(int position) {
    return adapter.getItemId(position);
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    adapter.onViewRecycled(holder);
  }

  @Override
  public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
    return adapter.onFailedToRecycleView(holder);
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    adapter.onViewAttachedToWindow(holder);
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    adapter.onViewDetachedFromWindow(holder);
  }

  @Override
  public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    // Observers given to the wrapper are attached to the wrapper, so they receive the wrapped
    // adapter's events as relayed above, in this wrapper's positions.
    super.registerAdapterDataObserver(observer);
  }

  @Override
  public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
    super.unregisterAdapterDataObserver(observer);
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    adapter.onAttachedToRecyclerView(recyclerView);
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    adapter.onDetachedFromRecyclerView(recyclerView);
  }

  public RecyclerView.Adapter getAdapter() {
    return adapter;
  }
}
