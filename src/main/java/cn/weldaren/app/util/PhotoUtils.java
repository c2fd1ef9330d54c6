/*
 * Sizes photo previews from 80% of the screen width. The display height follows the product's
 * aspect ratio, and border gaps are fixed fractions of that width.
 */
package cn.weldaren.app.util;

import cn.weldaren.app.bean.Product;

public class PhotoUtils {

    public static Dimensions getPhotoDimensions(Product product) {
        // Integer math: a 1080-pixel screen gives 864.
        int maxPhotoDisplayWidth = TDevice.getScreenWidth() * 8 / 10;
        Product.AspectRatio productAspectRatio = product.getAspectRatio();

        // height = width * x / y. For 864 at ratio 3:2 this is 1296.
        int scaledHeight = maxPhotoDisplayWidth * productAspectRatio.x / productAspectRatio.y;
        return new Dimensions(maxPhotoDisplayWidth, scaledHeight);
    }

    /**
     * borderType 1 gives width/22 and 2 gives width/12, which is 39 and 72 for an 864 width. Any
     * other value gives 0.
     */
    public static int getPhotoGap(int borderType) {
        int maxPhotoDisplayWidth = TDevice.getScreenWidth() * 8 / 10;
        int gap = 0;
        switch (borderType) {
            case 1:
                gap = maxPhotoDisplayWidth / 22;
                break;
            case 2:
                gap = maxPhotoDisplayWidth / 12;
                break;
            default:
                break;
        }
        return gap;
    }
}
