/*
 * Center-crops a photo's original file to its product's aspect ratio and saves the crop as a JPEG.
 * It reads only the image bounds first, chooses the crop box from them, then decodes just that
 * region. A photo already marked modified is left alone. The photo gets the modified flag and path
 * only when compression succeeds.
 */
package cn.weldaren.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.bean.Photo;
import cn.weldaren.app.bean.Product;

public class ImageCropUtils {

    public static void cropPhoto(Photo photo, Product product) {
        if (photo.isModified())
            return;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This fills outWidth and outHeight without allocating pixels for the whole image.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(photo.getOriginalPath(), options);

        Product.AspectRatio productAspectRatio = product.getAspectRatio();

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        int aspectRatioX;
        int aspectRatioY;

        // portrait images use the product's ratio rotated
        if (originalHeight > originalWidth) {
            aspectRatioX = productAspectRatio.y;
            aspectRatioY = productAspectRatio.x;
        } else {
            aspectRatioX = productAspectRatio.x;
            aspectRatioY = productAspectRatio.y;
        }

        // This is the width a crop would need to keep the full height. For a 4000x3000 image at
        // 3:2 it is 4500.
        int maxCropWidth = originalHeight * aspectRatioX / aspectRatioY;

        int cropWidth;
        int cropHeight;

        int offsetX;
        int offsetY;

        // That 4500 does not fit, so width stays 4000 and height becomes 2666. The crop is
        // centered vertically at offsetY 167.
        if (maxCropWidth > originalWidth) {
            cropWidth = originalWidth;
            cropHeight = cropWidth * aspectRatioY / aspectRatioX;

            offsetX = (originalWidth - cropWidth) / 2;
            offsetY = (originalHeight - cropHeight) / 2;
        } else {
            // Otherwise full height is kept and the sides are trimmed equally.
            cropWidth = maxCropWidth;
            cropHeight = originalHeight;

            offsetX = (originalWidth - cropWidth) / 2;
            offsetY = 0;
        }

        File cropFile = FileUtils.createCropFile(AppContext.getInstance(), photo.getOriginalPath(), false);
        String cropFilePath = cropFile.getPath();

        boolean modified = false;
        // try-with-resources closes the stream even if decoding or compression fails.
        try (FileOutputStream out = new FileOutputStream(cropFilePath)) {
            Bitmap cropped = BitmapRegionDecoder.newInstance(photo.getOriginalPath(), false)
                    .decodeRegion(new Rect(offsetX, offsetY, offsetX + cropWidth, offsetY + cropHeight), new BitmapFactory.Options());
            // compress returns false on failure, and an IOException also skips the block below.
            // Either way the photo stays unmodified.
            modified = cropped.compress(Bitmap.CompressFormat.JPEG, 98, out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (modified) {
            photo.setModified(true);
            photo.setModifiedPath(cropFilePath);
        }
    }
}
