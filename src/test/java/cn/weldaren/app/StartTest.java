package cn.weldaren.app;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldaren.app.application.AppStartActivity;
import cn.weldaren.app.ui.productList.ProductListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensTheProductList() throws Exception {
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
		android.content.Intent next = Shadows.shadowOf(start).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
		ProductListActivity home = Robolectric.buildActivity(ProductListActivity.class, next).setup().get();
		TextView title = home.findViewById(R.id.toolbar_title);
		System.out.println("title " + title.getText());
		ListView list = home.findViewById(R.id.product_listview);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
	}
}
