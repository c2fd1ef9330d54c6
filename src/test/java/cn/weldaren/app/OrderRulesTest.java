/*
 * Checks the money and upload rules an order depends on, each against hand-worked numbers. The fee
 * test builds one Order and changes its coupons, address and copy counts, reading the fees after
 * each change. The upload test drives one QiniuUploader through several runs: a failed photo, a
 * retry, and a cancel at two moments. Its handler writes every progress call into a shared list.
 * The signature test signs a pay string with a fresh RSA key and checks the result with the public
 * half.
 */
package cn.weldaren.app;

import cn.weldaren.app.alipay.SignUtils;
import cn.weldaren.app.bean.Coupon;
import cn.weldaren.app.bean.DeliverAddress;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.Photo;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.qiniu.QiniuUploader;
import cn.weldaren.app.qiniu.UploadHandler;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static cn.weldaren.app.OrderJobsTest.app;
import static cn.weldaren.app.OrderJobsTest.cartItem;
import static cn.weldaren.app.OrderJobsTest.jpeg;
import static cn.weldaren.app.OrderJobsTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules creating and paying an order rest on: the order's fees and coupons, the upload's progress, the pay signature. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

	@Test
	public void feesMergingAndCoupons() {
		Order order = new Order();
		// Two photos of product 11, and the first gets an extra copy, so this item holds 2 + 1
		// copies.
		ShoppingCartItem six = cartItem(11, "a", "b");
		six.getPhotoList().getFirstItem().incPrintNum();
		order.addOrderItem(six);
		order.addOrderItem(cartItem(100, "c"));
		order.addOrderItem(cartItem(11, "d"));
		// the second 6寸 item merges into the first: 6寸 2 + 1 + 1 copies at 0.68, 方块儿 1 at 0.75
		assertEquals(2, order.getList().size());
		assertEquals(3, order.getList().get(0).getPhotoList().size());
		// 4 copies of product 11 plus 1 of product 100.
		assertEquals(5, order.getTotalPhotoPrintNumber());
		// 4 × 0.68 = 2.72, plus 0.75, gives 3.47.
		assertEquals(3.47, order.getSubTotalFee(), 0);
		// Before any address is set the delivery fee is 8.0. After setDeliverAddress it is that
		// address's express_fee of 10, so the total is 3.47 + 10.
		assertEquals(8.0, order.getDeliverFee(), 0);
		order.setDeliverAddress(new Gson().fromJson("{\"id\":7,\"express_fee\":10}", DeliverAddress.class));
		assertEquals(7, order.getAddressId());
		assertEquals(13.47, order.getTotalFee(), 0);

		// class 0: up to `discount` free copies of product `condition`
		order.setCoupon(coupon(0, 11, "3"));
		// 3 free copies × 0.68 = 2.04, and 13.47 − 2.04 = 11.43.
		assertEquals(2.04, order.getDiscountFee(), 0);
		assertEquals(11.43, order.getTotalFee(), 0);
		order.setCoupon(coupon(0, 11, "10"));
		// Only 4 copies of product 11 exist, so 10 free copies are capped at 4 × 0.68.
		assertEquals(2.72, order.getDiscountFee(), 0);
		order.setCoupon(coupon(0, 100, "10"));
		// Product 100 has a single copy, so the discount is 0.75 however large `discount` is.
		assertEquals(0.75, order.getDiscountFee(), 0);
		// class 1: `discount` off a net of at least `condition`, never more than the net
		order.setCoupon(coupon(1, 3, "1.5"));
		assertEquals(1.5, order.getDiscountFee(), 0);
		order.setCoupon(coupon(1, 3, "5"));
		// 5 is more than the net of 3.47, so the discount stops at 3.47 and only the delivery fee
		// of 10 is left.
		assertEquals(3.47, order.getDiscountFee(), 0);
		assertEquals(10.0, order.getTotalFee(), 0);
		// a coupon that doesn't match the order keeps nothing of the one before
		order.setCoupon(coupon(1, 100, "5"));
		// The net of 3.47 is below the condition of 100.
		assertEquals(0.0, order.getDiscountFee(), 0);
		order.setCoupon(coupon(1, 3, "5"));
		// A matching class-1 coupon is set first. Then a class-0 coupon for product 12, which the
		// order doesn't hold, drops the discount to 0, not back to 3.47.
		order.setCoupon(coupon(0, 12, "3"));
		assertEquals(0.0, order.getDiscountFee(), 0);

		// free delivery from 60 copies on
		Photo photo = order.getList().get(1).getPhotoList().get(0);
		// The single copy of product 100 gets 54 more, making 55. With the 4 copies of product 11
		// that is 59.
		for (int copies = 1; copies < 55; copies++)
			photo.incPrintNum();
		assertEquals(59, order.getTotalPhotoPrintNumber());
		assertEquals(10.0, order.getDeliverFee(), 0);
		photo.incPrintNum();
		// At 60 copies the address fee of 10 falls to 0.
		assertEquals(0.0, order.getDeliverFee(), 0);
	}

	@Test
	public void uploadProgress() throws Exception {
		TestSupport.login("13800000811");
		List<String> progress = new ArrayList<>();
		// One-element arrays let the anonymous handler reach the uploader and the flag, since
		// locals captured by it must be effectively final.
		QiniuUploader[] uploader = new QiniuUploader[1];
		boolean[] cancelAtFirst = new boolean[1];
		uploader[0] = new QiniuUploader(new UploadHandler() {
			@Override
			public void onPhotoUploaded() {
			}

			@Override
			public void onProgress(int uploaded, int failed, int total) {
				progress.add(uploaded + "/" + failed + "/" + total);
				if (cancelAtFirst[0])
					uploader[0].cancel();
			}

			@Override
			public void onPhotoFailed() {
			}
		}, app());

		// some failed: a photo gone from the device
		String gone = jpeg("u2", 300, 260);
		// The deleted file makes the second photo fail while the first succeeds.
		new File(gone).delete();
		Order order = new Order();
		order.addOrderItem(cartItem(11, jpeg("u1", 300, 260), gone));
		uploader[0].upload(order);
		// There is one progress call per photo. The second call shows 1 uploaded and 1 failed out
		// of 2.
		TestSupport.waitFor(() -> progress.size() == 2);
		assertEquals("1/1/2", progress.get(1));
		assertTrue(order.getList().get(0).getPhotoList().get(0).isUploaded());
		TestSupport.waitFor(() -> logged("13800000811", "Qiniu upload photo failed"));
		// all done: the next upload sends only the photo that failed
		jpeg("u2", 300, 260);
		progress.clear();
		uploader[0].upload(order);
		TestSupport.waitFor(() -> progress.size() == 1);
		// A single callback arrives, and its count of 2 includes the photo that was already
		// uploaded.
		assertEquals("[2/0/2]", progress.toString());

		// cancel before the upload token came: nothing is sent
		Order cancelled = new Order();
		cancelled.addOrderItem(cartItem(11, jpeg("u3", 300, 260)));
		progress.clear();
		uploader[0].upload(cancelled);
		// Cancels at once, before the upload token has arrived.
		uploader[0].cancel();
		settle();
		assertEquals("[]", progress.toString());
		assertNull(cancelled.getList().get(0).getPhotoList().get(0).getUploadKey());
		// cancel while uploading: the photos not yet begun stay on the device
		String[] paths = new String[7];
		for (int i = 0; i < paths.length; i++)
			paths[i] = jpeg("u" + (4 + i), 300, 260);
		Order seven = new Order();
		seven.addOrderItem(cartItem(11, paths));
		// From now on the handler cancels inside the very first progress call.
		cancelAtFirst[0] = true;
		uploader[0].upload(seven);
		settle();
		// The run never reaches 7 of 7. The last photo is neither uploaded nor given a key.
		assertFalse(progress.contains("7/0/7"));
		assertFalse(seven.getList().get(0).getPhotoList().get(6).isUploaded());
		assertNull(seven.getList().get(0).getPhotoList().get(6).getUploadKey());
	}

	@Test
	public void signature() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String content = "partner=\"2088\"&out_trade_no=\"abc\"&subject=\"照片冲印\"&total_fee=\"8.75\"";
		// The private key goes in as MIME Base64, which breaks lines every 76 characters, so sign
		// must accept key text with line breaks.
		String sign = SignUtils.sign(content, Base64.getMimeEncoder().encodeToString(keys.getPrivate().getEncoded()));
		Signature verifier = Signature.getInstance("SHA1WithRSA");
		verifier.initVerify(keys.getPublic());
		verifier.update(content.getBytes(StandardCharsets.UTF_8));
		// Checks with SHA1WithRSA over the UTF-8 bytes. The Chinese subject makes the charset
		// matter, and sign's output must be plain Base64.
		assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
		// Key text that can't be read as a private key makes sign return null rather than throw.
		assertNull(SignUtils.sign(content, "YOUR_ALIPAY_RSA_PRIVATE_KEY"));
	}

	private static Coupon coupon(int cls, int condition, String discount) {
		// The id is cls × 100 + condition, so coupon(1, 3, …) gets id 103 and each pair gets its
		// own id. The discount is sent as a JSON string.
		return new Gson().fromJson("{\"id\":" + (cls * 100 + condition) + ",\"cls\":" + cls + ",\"condition\":" + condition
				+ ",\"discount\":\"" + discount + "\"}", Coupon.class);
	}

	/** Runs the main looper for a second, for the uploads under way to end. */
	private static void settle() throws Exception {
		// The deadline is fixed before waiting, so the wait lasts one wall-clock second.
		long end = System.currentTimeMillis() + 1000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
	}
}
