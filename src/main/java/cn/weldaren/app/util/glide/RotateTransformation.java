/*
 * Glide bitmap transformation that turns landscape images upright. A source wider than tall is
 * rotated 90 degrees and wrapped as a new pooled resource, while a portrait or square source comes
 * back as the same resource. The size and crop type fields do not affect the pixels; transform
 * fills zero sizes from the source, and getId reports them.
 */
package cn.weldaren.app.util.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import jp.wasabeef.glide.transformations.CropTransformation;

public class RotateTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private int width;
    private int height;

    public enum CropType {
        TOP,
        CENTER,
        BOTTOM
    }

    private CropTransformation.CropType cropType = CropTransformation.CropType.CENTER;

    public RotateTransformation(BitmapPool bitmapPool, int width, int height,
                               CropTransformation.CropType cropType) {
        this.bitmapPool = bitmapPool;
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    public RotateTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public RotateTransformation(BitmapPool bitmapPool) {
        this(bitmapPool, 0, 0);
    }

    public RotateTransformation(Context context, int width, int height) {
        this(Glide.get(context).getBitmapPool(), width, height);
    }

    public RotateTransformation(BitmapPool bitmapPool, int width,
                               int height) {
        this(bitmapPool, width, height, CropTransformation.CropType.CENTER);
    }

    public RotateTransformation(Context context, int width, int height,
                               CropTransformation.CropType cropType) {
        this(Glide.get(context).getBitmapPool(), width, height, cropType);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap bitmap = resource.get();
        // These writes go to the fields, so a 0 is replaced by the first source's size and kept;
        // later bitmaps do not refill it.
        width = width == 0 ? bitmap.getWidth() : width;
        height = height == 0 ? bitmap.getHeight() : height;

        // 横图旋转 90 度
        if(bitmap.getWidth() > bitmap.getHeight()) {
            bitmap = TransformationUtils.rotateImage(bitmap, 90);
            // The rotated bitmap is wrapped with the pool so Glide can hand it back there when
            // released.
            resource = BitmapResource.obtain(bitmap, bitmapPool);
        }

        return resource;
    }

    @Override
    public String getId() {
        // The id changes once transform has filled a zero size, so one instance can report two
        // different ids.
        return "RotateTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }

    private float calculateOffset(float scaled) {
        float offset = 0;
        switch (cropType) {
            case CENTER:
                offset = (height - scaled) / 2f;
                break;
            case BOTTOM:
                offset = height - scaled;
                break;
        }
        return offset;
    }
}
