/*
 * Lists the photos of one shopping-cart item, one row per photo, with each preview card sized for
 * the item's product and padded by its border. Tapping any row toggles a single edit mode for all
 * rows. Edit mode shows copy-count buttons and a crop button. Crop taps are passed to the
 * CropButtonListener together with the item's product. Removals and copy counts change the item's
 * own photo list, which the activity saves later.
 */
package cn.weldaren.app.ui.preview;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.weldaren.app.R;
import cn.weldaren.app.bean.Photo;
import cn.weldaren.app.bean.Product;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.util.Dimensions;
import cn.weldaren.app.util.PhotoUtils;
import cn.weldaren.app.util.glide.RotateTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class PhotoPreviewAdapter extends RecyclerView.Adapter<PhotoPreviewAdapter.ViewHolder> {

    private Context context;
    private CropButtonListener cropListener;
    private ShoppingCartItem cartItem;

    /**
     * This is the cart item's list itself, so removing a photo from it changes getItemCount
     * directly.
     */
    private List<Photo> photos;
    /**
     * One flag covers every row, so edit mode cannot differ between rows.
     */
    private boolean editMode = false;

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        bindPhotoHolder(viewHolder, i);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createPhotoHolder(viewGroup, i);
    }

    public interface CropButtonListener {
        void onCropClick(View view, Photo photo, Product product);
    }

    public PhotoPreviewAdapter(Context context, ShoppingCartItem cartItem, CropButtonListener cropListener) {
        this.cartItem = cartItem;
        this.photos = this.cartItem.getPhotoList().getList();
        this.context = context;
        this.cropListener = cropListener;
    }

    public ViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cell_preview, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Runs for each row bind, including after every notifyDataSetChanged. The listeners are
     * therefore set again each time, and each one captures the photo at this position.
     */
    public void bindPhotoHolder(final ViewHolder holder, final int position) {
        final Photo photo = photos.get(position);
        holder.photoNum.setText(Integer.toString(photo.getPrintNum()));

        // The card size comes from the product only, so every row of an item gets the same
        // dimensions.
        Dimensions s = PhotoUtils.getPhotoDimensions(cartItem.getProduct());

        ViewGroup.LayoutParams p = holder.imageCard.getLayoutParams();
        p.height = s.getHeight();
        p.width = s.getWidth();
        holder.imageCard.setLayoutParams(p);

        // The border value is turned into padding on all four sides of the frame.
        int margin = PhotoUtils.getPhotoGap(photo.getBorder());
        holder.previewFrame.setPadding(margin, margin, margin, margin);

        if (editMode) {
            holder.photoCrop.setVisibility(View.VISIBLE);
            holder.numControllers.setVisibility(View.VISIBLE);
            // Increasing the count updates only this row's label, with no full rebind.
            holder.numInc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photo.incPrintNum();
                    holder.photoNum.setText(Integer.toString(photo.getPrintNum()));
                }
            });
            holder.numDec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decreasing from 1 does not give 0. The user is asked instead whether to
                    // remove the photo from the order.
                    if (photo.getPrintNum() == 1) {
                        new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setPositiveButton(context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removal happens in the list shared with the activity. An
                                        // item left with no photos is taken out of the cart when
                                        // the floating button is pressed.
                                        cartItem.getPhotoList().getList().remove(photo);
                                        notifyDataSetChanged();
                                    }
                                }
                                )
                                .setNegativeButton(context.getString(android.R.string.no), null)
                                .setMessage(context.getString(R.string.tip_remove_photo_from_order))
                                .create()
                                .show();
                    } else {
                        photo.decPrintNum();
                        holder.photoNum.setText(Integer.toString(photo.getPrintNum()));
                    }
                }
            });

            holder.photoCrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropListener.onCropClick(v, photo, cartItem.getProduct());
                }
            });

        } else {
            holder.photoCrop.setVisibility(View.INVISIBLE);
            holder.numControllers.setVisibility(View.INVISIBLE);
        }

        // For this one product type the photo loads without the rotate transformation; every other
        // product has it applied.
        if(cartItem.getProduct().getProductId() == Product.PRODUCT_TYPE_PHOTO_ZF){
            // A 0.1-size thumbnail is shown first. With disk caching turned off, the file is
            // decoded again on each load, so a new crop shows up.
            Glide.with(context).load(photo.getPhotoPath())
            .thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.NONE)
            .dontAnimate().into(holder.previewImg);
        } else {
            Glide.with(context).load(photo.getPhotoPath())
                    .thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .bitmapTransform(new RotateTransformation(context))
                    .dontAnimate().into(holder.previewImg);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping toggles the shared flag and binds every row again, so the controls
                // appear or hide on all rows at once.
                if (editMode) {
                    editMode = false;
                } else {
                    editMode = true;
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.preview_img) ImageView previewImg;
        @Bind(R.id.preview_img_card) CardView imageCard;
        @Bind(R.id.photo_num_controls) LinearLayout numControllers;
        @Bind(R.id.photo_num_dec) ImageView numDec;
        @Bind(R.id.photo_num_inc) ImageView numInc;
        @Bind(R.id.photo_num_label) TextView photoNum;
        @Bind(R.id.photo_crop) ImageView photoCrop;
        @Bind(R.id.preview_frame) RelativeLayout previewFrame;

        public final View rootView;

        public ViewHolder(View view) {
            super(view);
            // The generated ViewHolder binder fills the @Bind fields from this row's view.
            ButterKnife.bind(this, view);
            rootView = view;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
