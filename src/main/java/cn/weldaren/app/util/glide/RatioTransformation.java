/*
 * Glide bitmap transformation that crops each image to a fixed width-to-height shape, swapping the
 * configured size to match the source's orientation. The source is scaled just enough to cover the
 * target. It is centered across and placed up or down by the crop type, then drawn into a bitmap
 * from the pool when one is free. A width or height of 0 stands for the source's own value, and
 * Glide's requested output size is not used.
 */
package cn.weldaren.app.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import jp.wasabeef.glide.transformations.CropTransformation;

public class RatioTransformation implements Transformation<Bitmap> {

	private BitmapPool bitmapPool;
	private int width;
	private int height;

	public enum CropType {
		TOP,
		CENTER,
		BOTTOM
	}

	private CropTransformation.CropType cropType = CropTransformation.CropType.CENTER;

	/**
	 * Every other constructor ends here; those without a size pass 0 and 0, and those without a
	 * crop type pass CENTER.
	 */
	public RatioTransformation(BitmapPool bitmapPool, int width, int height,
							   CropTransformation.CropType cropType) {
		this.bitmapPool = bitmapPool;
		this.width = width;
		this.height = height;
		this.cropType = cropType;
	}

	public RatioTransformation(Context context) {
		this(Glide.get(context).getBitmapPool());
	}

	public RatioTransformation(BitmapPool bitmapPool) {
		this(bitmapPool, 0, 0);
	}

	public RatioTransformation(Context context, int width, int height) {
		this(Glide.get(context).getBitmapPool(), width, height);
	}

	public RatioTransformation(BitmapPool bitmapPool, int width,
							   int height) {
		this(bitmapPool, width, height, CropTransformation.CropType.CENTER);
	}

	public RatioTransformation(Context context, int width, int height,
							   CropTransformation.CropType cropType) {
		this(Glide.get(context).getBitmapPool(), width, height, cropType);
	}

	@Override
	public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
		Bitmap bitmap = resource.get();
		// The filled and swapped size is this call's own; the fields keep the configured size for
		// getId and later calls.
		int width = this.width == 0 ? bitmap.getWidth() : this.width;
		int height = this.height == 0 ? bitmap.getHeight() : this.height;

		// A target turned the other way than the source is swapped so the output keeps its orientation; a
		// 600x400 target with a 300x500 source becomes 400x600.
		if(bitmap.getWidth() < bitmap.getHeight() != width < height) {
			int t = width;
			width = height;
			height = t;
		}

		Log.d("WeldaRen", "sw=" + bitmap.getWidth() + " sh=" + bitmap.getHeight() + " width=" + width + " height=" + height);

		Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
		// The pool may return null when it holds no bitmap of this size and config, so one is
		// created instead.
		Bitmap result = bitmapPool.get(width, height, config);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, config);
		}

		// The larger ratio makes the image cover the whole target: a 300x500 source and 400x600
		// target give scale 4/3, drawn 400 by about 667, left 0 and top about -33 when centered.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		float scaleWidth = scale * bitmap.getWidth();
		float scaleHeight = scale * bitmap.getHeight();
		float left = (width - scaleWidth) / 2f;
		float top = calculateOffset(scaleHeight, height);
		RectF targetRect = new RectF(left, top, left + scaleWidth, top + scaleHeight);

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, null, targetRect, null);
		return BitmapResource.obtain(result, bitmapPool);
	}

	@Override
	public String getId() {
		// The id carries the configured size and crop type, so different settings are cached
		// apart.
		return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
	}

	private float calculateOffset(float scaled, int height) {
		float offset = 0;
		// TOP has no case and keeps offset 0, lining up the scaled top edge with the target's.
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
