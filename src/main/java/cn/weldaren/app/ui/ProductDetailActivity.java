/*
 * Shows one product, read from the app database by the index passed in the intent: it fills the
 * price, size, slogan and delivery texts and runs a banner of the product's detail images.
 * initViews builds the photo handler and then the selector config that holds it. The select button
 * checks storage permission and either opens the image selector at once or asks for the
 * permission, and onRequestPermissionsResult opens the selector after a grant. Picked photos
 * become a new shopping cart item with a fresh id, whose preview is then opened. The menu button
 * shows a process introduction in a web view dialog.
 */
package cn.weldaren.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.weldaren.app.R;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.base.BaseActivity;
import cn.weldaren.app.bean.Product;
import cn.weldaren.app.bean.ProductInfo;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.Dimensions;
import cn.weldaren.app.util.UiHelper;
import cn.weldaren.app.util.glide.BannerGlideImageLoader;

import com.yongchun.library.config.ImageSelector;
import com.yongchun.library.config.SelectorConfig;
import com.yongchun.library.interf.SelectPhotoHandler;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品详情界面
 */
public class ProductDetailActivity extends BaseActivity {

    /**
     * Same object as this, kept for the permission helpers that take an Activity.
     */
    private Activity activity;

    private SelectPhotoHandler photoHandler;
    private SelectorConfig selectorConfig;
    private Product product;
    private int productIndex;
    /**
     * This class never adds to it; it is handed to the selector as its starting path list.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * Ties onRequestPermissionsResult back to the storage request made in
     * checkPermissionAndOpenSelector.
     */
    private final int REQUEST_CODE_WRITE_STORAGE = 8;

    @Bind(R.id.select_photo_btn)
    Button selectPhotoButton;

    @Bind(R.id.product_detail_img)
    Banner banner;

    @Bind(R.id.product_detail_size_description)
    TextView sizeInfo;

    @Bind(R.id.product_detail_price)
    TextView priceText;

    @Bind(R.id.product_detail_deliver_fee_discount_info)
    TextView deliverFeeInfo;

    @Bind(R.id.slogan)
    TextView slogan;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void initViews() {
        this.activity = this;

        Intent intent = getIntent();
        // Defaults to 0, so an intent without the extra shows the first product; an index past the
        // end of the list makes get throw.
        productIndex = intent.getIntExtra(UiHelper.productIndexKey, 0);

        ProductInfo productInfo = AppContext.getInstance().getDb().getProductInfo();
        product = productInfo.getProducts().get(productIndex);

        sizeInfo.setText(product.getSizeDescription());
        slogan.setText(product.getSlogan());
        // Price is shown as the yuan sign, the price and the per-sheet unit, e.g. a price of 2
        // shows as ¥2/张.
        priceText.setText("¥" + product.getPrice() + "/张");
        deliverFeeInfo.setText(productInfo.getExpressDiscountInfo());
        toolbar.setTitle(product.getName());

        // Banner style 0, switching image every 3000 ms with the stack transition; images are
        // loaded through BannerGlideImageLoader.
        banner.setBannerStyle(0)
                .setImages(product.getDetailImageList())
                .setImageLoader(new BannerGlideImageLoader())
                .setDelayTime(3000)
                .setBannerAnimation(Transformer.Stack)
                .start();

        // Order matters: setupPhotoSelector builds selectorConfig with photoHandler, so the
        // handler must exist first or the config would receive null.
        initPhotoHandler();
        setupPhotoSelector();

    }


    /**
     * 检查存储权限，已授权时打开图片选择器
     */
    private void checkPermissionAndOpenSelector() {
        // Three outcomes: if the permission is already held, the selector opens now; if it was
        // refused before and a rationale applies, the user only gets a toast pointing to settings;
        // otherwise the system request is made and the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AppLog.logInfo("需要授权 ");
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppLog.logInfo("拒绝过了");
                Toast.makeText(context, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
            } else {
                AppLog.logInfo("进行授权");
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_WRITE_STORAGE);
            }
        } else {
            AppLog.logInfo("不需要授权 ");
            // Same call as after a grant; both depend on selectorConfig having been built in
            // setupPhotoSelector.
            ImageSelector.getInstance().setConfig(selectorConfig).start(this);
        }



    }
    /**
     * 申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_CODE_WRITE_STORAGE) {
            // An empty result array counts as a denial; only the first entry is checked because a
            // single permission was requested.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLog.logInfo("同意授权");
                ImageSelector.getInstance().setConfig(selectorConfig).start(this);
            } else {
                AppLog.logInfo("拒绝授权");
            }
        }
    }

    /**
     *  配置图片选择器，并设置选图按钮的点击事件
     */
    private void setupPhotoSelector() {
        // 产品图片最小分辨率
        Dimensions dimensions = product.getMinDimension();
        // 是否仅显示高于最小分辨率的图片
        boolean highResolutionOnly = AppContext.getInstance().isFilterLowResolution();

        // The minimum resolution comes from the product, so with highResolutionOnly on, the
        // selector can filter out images below that product's size; the camera entry is turned
        // off.
        selectorConfig = new SelectorConfig.Builder()
                .SelectPhotoHandler(photoHandler)  // 选图监听器
                .pathList(selectedPaths)                // 初始图片
                .multiSelect(true, -1)  // 是否开启多选和最大可选张数
                .isShowCamera(false)
                .minResolution(dimensions.getWidth(), dimensions.getHeight())
                .isFilterLowResolutionImage(highResolutionOnly)
                .filePath("/Gallery/Pictures")
                .build();

        // The config is built once here and reused on every click; the click itself only runs the
        // permission check.
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               checkPermissionAndOpenSelector();


            }
        });
    }

    private void initPhotoHandler() {
        // Only onSelected acts; the other callbacks just log.
        photoHandler = new SelectPhotoHandler() {
            @Override
            public void onStart() {
               AppLog.logInfo("onStart: 开启");
            }

            /**
             * 选图完成，用所选图片创建购物车条目
             * @param paths 所选图片路径
             */
            @Override
            public void onSelected(ArrayList<String> paths) {
               AppLog.logInfo("onSuccess: 返回数据");
               // The selected paths become the photos of a new item for the product shown on this
               // screen.
               final ShoppingCartItem item = new ShoppingCartItem(product, paths);

               // The new item's id is one above the highest id in the cart, so the preview never
               // replaces another item with it (ids stay after a delete).
               int id = 0;
               // Example: with cart ids 0, 3 and 1 the loop gives 4; with an empty cart id stays
               // 0.
               for (ShoppingCartItem cartItem : AppContext.getInstance().getDb().getShoppingCart().getShoppingCartItems())
                   id = Math.max(id, cartItem.getId() + 1);
               item.setId(id);
               // Border type is taken from the app-wide setting at the moment of selection.
               item.setPhotoBorderType(AppContext.getInstance().getPhotoBorderType());
               UiHelper.openPhotoPreview(ProductDetailActivity.this, item);

               AppLog.logInfo(paths.toString());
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
    }

    @Override
    protected void onShoppingItemAdded() {
        // Ends this screen when the base class reports that a cart item was added.
        finish();
    }

    @Override
    protected int getMenuRes() {
        return R.menu.info_button;
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    protected void onMenuCheckClicked() {
       // The menu's check callback is used here to show the process introduction, not to submit
       // anything.
       showProcessIntro();
    }

    private void showProcessIntro() {
        // Created in code rather than in the layout; it becomes the dialog's content view.
        final WebView webView = new WebView(this);
        // Text zoom of 90 draws page text at 90 percent of the default size.
        webView.getSettings().setTextZoom(90);
        // The dialog is shown only from onPageFinished, so it appears after the HTML has loaded
        // rather than empty.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                new AlertDialog.Builder(ProductDetailActivity.this)
                        .setView(webView)
                        .setPositiveButton(getString(android.R.string.yes), null)
                        .show();
            }
        });
        // Inline HTML with a null base URL; the page references nothing external, and its body
        // style sets zero margin.
        webView.loadDataWithBaseURL(null, "<body style=\"margin: 0; padding: 16\"><h3><span style=\"color:#666666;\">什么是干式扩印</span></h3><p><span style=\"color:#666666;\">其原理是利</span><span style=\"color:#666666;\">用喷墨技术来更高精度地输出照片，在墨水颜色、输出质量、稳定性以及幅画上均是传统打印机和冲印无法匹及的。</span></p><h3><span style=\"color:#666666;\">干式扩印的优势</span></h3><span style=\"color:#666666;\">最高1440x1440dpi的输出精度，超越传统冲印，还原更加精彩的细节。</span><br /><span style=\"color:#666666;\"> 最先进的微压电打印头和智能墨滴变换技术，避免传统冲印技术和4色喷墨照片输出时经常遇到的色彩跳阶现象，在色彩上做到最大程度的还原。</span><br /><h3><span style=\"color:#666666;\">照片质量控制</span></h3><span style=\"color:#666666;\">专业调色师将严格检查每一张输出的照片，确保色彩准确，边框规整。</span><br /><h3><span style=\"color:#666666;\">邮寄方式</span></h3><span style=\"color:#666666;\">我们会在48小时内完成制作，使用照片专用牛皮纸盒对照片进行包装，交付快递发货。</span><br /></body>", "text/html", "utf-8", null);
    }
}
