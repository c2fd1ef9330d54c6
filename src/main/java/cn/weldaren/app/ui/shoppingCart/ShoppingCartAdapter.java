/*
 * Renders each cart item as a list row with its first photo, its product name and a "count x price
 * = fee" line, and routes the row's delete and modify buttons. Delete passes the row position back
 * to the host ShoppingCartActivity, which confirms and removes the item. Modify opens a
 * multi-select photo picker preloaded with the item's current photos, and a completed selection
 * replaces those photos and opens a preview. Rows are recycled through a ViewHolder kept in the
 * view's tag, and listeners are reset on every getView so a reused row acts on its current
 * position and item.
 */
package cn.weldaren.app.ui.shoppingCart;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.weldaren.app.R;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.bean.ShoppingCart;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.UiHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yongchun.library.config.ImageSelector;
import com.yongchun.library.config.SelectorConfig;
import com.yongchun.library.interf.SelectPhotoHandler;

import java.util.ArrayList;

public class ShoppingCartAdapter extends ArrayAdapter<ShoppingCartItem> {
    private ShoppingCart cart;
    private int layoutResId;
    /**
     * Holds only the path for the row being rendered. Every getView overwrites it and reads it
     * straight away.
     */
    private String currentPhotoPath;
    /**
     * Must be the ShoppingCartActivity itself. The delete handler casts it to that class and the
     * picker casts it to Activity, so any other Context throws ClassCastException on click.
     */
    private Context context;

    /**
     * ArrayAdapter serves getItem and getCount from the list that getShoppingCartItems returns at
     * construction.
     */
    public ShoppingCartAdapter(Context context, int resource, ShoppingCart cart) {
        super(context, resource, cart.getShoppingCartItems());
        this.layoutResId = resource;
        this.context = context;
        this.cart = cart;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        final ShoppingCartItem item = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder stored in the tag. Otherwise the holder stored at that earlier inflation is
        // reused and the view lookups are skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both listeners are replaced on every call because a recycled row would otherwise keep
        // the previous row's position and item.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingCartActivity shoppingCartActivity = (ShoppingCartActivity) context;
                shoppingCartActivity.confirmRemoveItem(position);
            }
        });

        viewHolder.modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhotos(item);
            }
        });


        // The row image is always the first photo in the item's list.
        currentPhotoPath = item.getPhotoList().getFirstItem().getPhotoPath();


        // Shows a 10%-size thumbnail first, then the full center-cropped image. With disk caching
        // off, the file is decoded from its path again on each load.
        Glide.with(context)
                .load(currentPhotoPath)
                .thumbnail(0.1f)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .into(viewHolder.productImage);


        viewHolder.productName.setText(item.getProduct().getName());
        // For 3 photos, price 2 and an order fee of 6, this reads "3 x 2 = 6元". The fee comes from
        // the item and is not multiplied here.
        String subTotal = item.getPhotoList().getCount() + " x " + item.getProduct().getPrice() + " = " + item.getOrderFee() + "元";
        viewHolder.subTotal.setText(subTotal);


        return convertView;
    }

    /**
     * Builds a picker configuration from the item and starts ImageSelector on the host activity.
     * Results arrive later through the handler, which captures item so that the selection updates
     * that exact cart item.
     */
    private void selectPhotos(final ShoppingCartItem item) {


        SelectPhotoHandler selectPhotoHandler = new SelectPhotoHandler() {
            @Override
            public void onStart() {
                AppLog.logInfo("onStart: 开启");
            }

            @Override
            public void onSelected(ArrayList<String> selected) {
                AppLog.logInfo("onSuccess: 返回数据");
                // The item's photo paths are replaced by the new selection before the preview
                // opens with that item.
                item.updateItemByNewPathList(selected);
                UiHelper.openPhotoPreview(context, item);
                AppLog.logInfo(selected.toString());
            }

            @Override
            public void onCancel() {
                AppLog.logInfo("onCancel: 取消");
            }

            @Override
            public void onFinish() {
                AppLog.logInfo("onFinish: 结束");
            }

            @Override
            public void onError() {
                AppLog.logInfo("onError: 出错");
            }
        };

        // Preselects the item's current photo paths, allows multiple selection, hides the camera
        // and sets the product's minimum width and height as the resolution floor. Smaller images
        // are filtered out only when the app-wide setting is on.
        SelectorConfig selectorConfig = new SelectorConfig.Builder()
                .SelectPhotoHandler(selectPhotoHandler)
                .pathList(item.getPhotoList().getPhotoPathList())
                .multiSelect(true, -1)
                .isShowCamera(false)
                .minResolution(item.getProduct().getMinDimension().getWidth(),
                        item.getProduct().getMinDimension().getHeight())
                .isFilterLowResolutionImage(AppContext.getInstance().isFilterLowResolution())
                .filePath("/Gallery/Pictures")
                .build();

        ImageSelector
                .getInstance()
                .setConfig(selectorConfig)
                .start((Activity) context);
    }

    /**
     * Holds one row's views, bound once in the constructor, so a recycled row needs no further
     * lookups.
     */
    static class ViewHolder {
        @Bind(R.id.shopping_cart_list_img)
        ImageView productImage;
        @Bind(R.id.shopping_cart_product_name)
        TextView productName;
        @Bind(R.id.shopping_cart_sub_total)
        TextView subTotal;
        @Bind(R.id.shopping_cart_delete)
        ImageView deleteButton;
        @Bind(R.id.modify_item)
        ImageView modifyButton;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }


}
