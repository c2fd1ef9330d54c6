/*
 * Glide module that prefers ARGB_8888 decoding and puts the disk cache in a named folder of the
 * app's internal cache, capped in size; it registers no components.
 */
package cn.weldaren.app.util.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
	public static final String CACHE_NAME = "glide_cache";

	/**
	 * Decimal bytes: 150,000,000, a little over 143 MiB.
	 */
	public static final int MAX_DISK_CACHE_SIZE = 150*1000*1000;

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
		builder.setDiskCache(new InternalCacheDiskCacheFactory(context, CACHE_NAME, MAX_DISK_CACHE_SIZE));
	}

	@Override
	public void registerComponents(Context context, Glide glide) {

	}
}
