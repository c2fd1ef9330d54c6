/*
 * Shows the photos of one shopping-cart item, taken from the launching intent, and lets the user
 * set a border, change copy counts and crop photos before saving the item to the cart. The adapter
 * shares the item and its photo list with this activity, so edits made in either place reach the
 * same objects. A crop starts in onCropClick, which records the photo in currentPhoto and launches
 * UCrop. The result returns through onActivityResult and is written into that photo. currentPhoto
 * is saved across recreation as an index into the item's photo list. The floating button writes
 * the item back into the database's cart, opens the cart and sends a broadcast;
 * onShoppingItemAdded finishes the screen.
 */
package cn.weldaren.app.ui.preview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import cn.weldaren.app.R;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.base.BaseActivity;
import cn.weldaren.app.bean.Photo;
import cn.weldaren.app.bean.Product;
import cn.weldaren.app.bean.ShoppingCart;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.FileUtils;
import cn.weldaren.app.util.UiHelper;

import com.yalantis.ucrop.UCrop;

public class PhotoPreviewActivity extends BaseActivity implements PhotoPreviewAdapter.CropButtonListener {

    @Bind(R.id.photo_list)
    RecyclerView photoList;

    @Bind(R.id.fab)
    FloatingActionButton fab;

    @Bind(R.id.set_border_wide)
    ImageView borderWideButton;

    @Bind(R.id.set_border_none)
    ImageView borderNoneButton;

    @Bind(R.id.set_border_narrow)
    ImageView borderNarrowButton;

    private int cartItemId;
    private int spanCount = 1;

    private PhotoPreviewAdapter adapter;
    private ShoppingCartItem cartItem;
    private Photo currentPhoto;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void initViews() {
        cartItemId = getIntent().getIntExtra(UiHelper.cartItemIdKey, 0);
        // Border changes, copy counts, removals and crops all change this object. Only the
        // floating button's handler puts it into the cart.
        cartItem = (ShoppingCartItem) getIntent().getSerializableExtra(ShoppingCartItem.CART_ITEM_KEY);
        // The activity passes itself as the crop listener, so crop taps in any row come back to
        // onCropClick.
        adapter = new PhotoPreviewAdapter(this, cartItem, this);

        // spanCount is never changed in this class, so the linear layout is the one used. A value
        // above 1 would lay the photos out in a grid with that many columns.
        if (spanCount <= 1) {
            photoList.setLayoutManager(new LinearLayoutManager(this));
        } else {
            photoList.setLayoutManager(new GridLayoutManager(this, spanCount));
        }

        photoList.setAdapter(adapter);

        ((SimpleItemAnimator)photoList.getItemAnimator()).setSupportsChangeAnimations(false);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingCart shoppingCart = AppContext.getInstance().getDb().getShoppingCart();
                // Removing by id before adding makes the edited item replace an earlier cart entry
                // with the same id rather than sit beside it.
                // An item whose photos were all removed leaves the cart, as a delete would.
                shoppingCart.removeItemById(cartItem.getId());
                if (cartItem.getPhotoList().getList().isEmpty()) {
                    shoppingCart.removeOrderItem(cartItem);
                } else {
                    shoppingCart.addOrderItem(cartItem);
                }
                // The cart screen is opened before the broadcast is sent, so listeners of that
                // action run after the navigation request.
                UiHelper.openShoppingCart(PhotoPreviewActivity.this);
                Intent i = new Intent("cn.weldaren.action.SHOPPING_ITEM_ADDED");
                sendBroadcast(i);
            }
        });

        borderNoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBorderType(0);
            }
        });

        borderNarrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBorderType(1);
            }
        });

        borderWideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBorderType(2);
            }
        });
    }

    // 0 = no border, 1 = narrow border, 2 = wide border
    private void setBorderType(int type) {
        // notifyDataSetChanged binds every row again, so each frame's padding is recomputed from
        // its photo's border.
        cartItem.setPhotoBorderType(type);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onShoppingItemAdded() {
        finish();
    }

    @Override
    public void onCropClick(View view, Photo photo, Product product) {
        // The crop result carries only an output file, so this field is how onActivityResult knows
        // which photo to update.
        currentPhoto = photo;

        // Crop
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // The cropped image is saved with quality 98 on UCrop's 0 to 100 scale.
        options.setCompressionQuality(98);

        // The source is the photo's original file, not any earlier crop, and the output goes to a
        // new crop file. The crop frame is locked to the product's aspect ratio; a ratio of x=4
        // and y=6 gives a 4:6 frame.
        UCrop uCrop = UCrop.of(
                FileUtils.getUriForPath(this, photo.getOriginalPath()),
                Uri.fromFile(FileUtils.createCropFile(this, photo.getOriginalPath(), true)))
                    .withAspectRatio((float)product.getAspectRatio().x, (float)product.getAspectRatio().y)
                    .withOptions(options);

        // UCrop.start launches its screen with UCrop.REQUEST_CROP, which is the request code
        // onActivityResult checks for.
        uCrop.start(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The crop screen can outlive this activity; its result finds the photo again by position.
        outState.putInt("current_photo", cartItem.getPhotoList().getList().indexOf(currentPhoto));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A value of -1 means no photo is pending. indexOf already yields -1 when currentPhoto is
        // null or no longer in the list.
        int index = savedInstanceState.getInt("current_photo", -1);
        // The index is resolved against the restored item's list, so this assumes that list keeps
        // its order. For example, a saved 2 selects the third photo.
        currentPhoto = index < 0 ? null : cartItem.getPhotoList().getList().get(index);
    }

    /**
     * Handles the result of the crop screen
     * @param requestCode request code
     * @param resultCode result code
     * @param result result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // handle crop callback
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The cropped file's path becomes the photo's modified path. The original path stays
            // unchanged, so a later crop starts again from the original.
            Uri resultUri = UCrop.getOutput(result);
            currentPhoto.setModifiedPath(resultUri.getPath());
            currentPhoto.setModified(true);
            // Every row is bound again so the previews reload.
            adapter.notifyDataSetChanged();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Any result carrying UCrop's error code lands here, whatever the request code. The
            // error is shown in a dialog and also logged.
            Throwable cropError = UCrop.getError(result);
            showConfirmDialog(cropError.toString(), null);
            AppLog.logError("error:" + cropError.toString());
        }
    }

}
