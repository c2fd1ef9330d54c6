/*
 * Collects photos from the launching intent into one list, taking a ready list first and an
 * order's items otherwise. It then shows the list in a three-column RecyclerView with equal
 * spacing. The adapter shares that same list and loads each cell with Glide from a local path or a
 * server URL. With neither extra present the grid is simply empty.
 */
package cn.weldaren.app.ui.gridView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.weldaren.app.R;
import cn.weldaren.app.base.BaseActivity;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.OrderItem;
import cn.weldaren.app.bean.Photo;
import cn.weldaren.app.bean.PhotoList;
import cn.weldaren.app.util.GridSpacingItemDecoration;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Shows photos in a grid of square cells: the list under "com.weldaRen.object.photo_list", or
 * every photo of the order under "ORDER_KEY" (UiHelper.openGridImage / openGridImageForOrder).
 */
public class GridImageActivity extends BaseActivity {

    private static final int SPAN_COUNT = 3;

    private ArrayList<Photo> photoList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grid_image;
    }

    @Override
    protected void initViews() {
        ArrayList<Photo> photos = (ArrayList<Photo>) getIntent().getSerializableExtra(PhotoList.PHOTO_LIST_KEY);
        Order order = (Order) getIntent().getSerializableExtra(Order.ORDER_KEY);
        // The photo list wins when both extras are present; the order's items are then ignored.
        if (photos != null) {
            photoList.addAll(photos);
        } else if (order != null) {
            // Photos are appended item by item, so the grid keeps the order's item order.
            for (OrderItem item : order.getOrderItems()) {
                photoList.addAll(item.getPhotoList());
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.grid_image_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        // 4dp between cells and at the edges
        int spacing = (int) (4 * getResources().getDisplayMetrics().density);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(SPAN_COUNT, spacing, true));
        // The adapter gets the already-filled list, so no change notification is needed.
        recyclerView.setAdapter(new GridImageAdapter(this, photoList));
    }

    static class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

        private Context context;
        private ArrayList<Photo> photoList;

        GridImageAdapter(Context context, ArrayList<Photo> photoList) {
            this.context = context;
            // Kept by reference, not copied; a later change to the list needs notifying the
            // adapter.
            this.photoList = photoList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.grid_cell_image, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Photo photo = photoList.get(position);
            // A photo on this device is shown from its file; an order's photo from the server
            // has no path and is shown from its URL.
            String source = photo.getPhotoPath() != null ? photo.getPhotoPath() : photo.getSmallurl();
            Glide.with(context)
                    .load(source)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return photoList.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            ViewHolder(View view) {
                super(view);
                // Found once per holder, so rebinding on scroll skips findViewById.
                imageView = (ImageView) view.findViewById(R.id.grid_image_cell);
            }
        }
    }
}
