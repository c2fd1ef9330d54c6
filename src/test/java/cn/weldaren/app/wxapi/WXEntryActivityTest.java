/*
 * Checks through the package manager that the manifest resolves the fixed package and class name
 * to WXEntryActivity as an exported activity, then starts it with that bare intent and expects it
 * to finish at once.
 */
package cn.weldaren.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	// WeChat opens the callback by package and class name; it must be declared, exported and start.
	@Test
	public void weChatCallbackIsDeclaredAndStarts() {
		Intent intent = new Intent().setClassName("cn.weldaren.app", "cn.weldaren.app.wxapi.WXEntryActivity");
		// An undeclared class makes resolveActivity return null, which fails the test at the next
		// line.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		ActivityInfo activityInfo = info.activityInfo;
		assertEquals(WXEntryActivity.class.getName(), activityInfo.name);
		assertTrue(activityInfo.exported);
		Activity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		assertTrue(activity.isFinishing());
	}
}
