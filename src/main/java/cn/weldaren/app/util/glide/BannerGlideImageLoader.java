/*
 * Lets the banner widget show its images through Glide: each path object, whatever its type, goes
 * unchanged to Glide and is loaded into the given ImageView.
 */
package cn.weldaren.app.util.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class BannerGlideImageLoader extends ImageLoader {

	/**
	 * 为了加载图片而暴露出来的抽象方法<br/>
	 * 此方法需实现以自己选择的图片加载框架加载图片到imageview
	 */
	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		Glide.with(context).load(path).into(imageView);
	}
}
