/*
 * Turns an Order passed in the launching intent into an order placed on the server and paid
 * through Alipay. initViews builds the item list, the address header, the fee rows and the
 * dialogs, and the pay button acts on the state field. In READY the button either uploads the
 * order's photos, whose progress callback calls createOrder once all are done, or creates the
 * order at once. The create response fills the fee fields and uuid, then moves to PAY, where the
 * button starts Alipay with totalFee and uuid. Address and coupon picks come back through
 * onActivityResult and are re-priced by the server once the order exists.
 */
package cn.weldaren.app.ui.createOrder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.weldaren.app.R;
import cn.weldaren.app.alipay.AliPayUtils;
import cn.weldaren.app.alipay.AlipayHandler;
import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.base.BaseListActivity;
import cn.weldaren.app.bean.Coupon;
import cn.weldaren.app.bean.DeliverAddress;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.OrderItem;
import cn.weldaren.app.bean.User;
import cn.weldaren.app.qiniu.QiniuUploader;
import cn.weldaren.app.qiniu.UploadHandler;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.FileUtils;
import cn.weldaren.app.util.HttpResponseHandler;
import cn.weldaren.app.util.MathUtils;
import cn.weldaren.app.util.TDevice;
import cn.weldaren.app.util.UiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderActivity extends BaseListActivity {
	/**
	 * Request codes that onActivityResult matches against requestCode to tell an address pick from
	 * a coupon pick.
	 */
	public static final int REQUEST_DELIVER_ADDRESS = 0x00;
	public static final int REQUEST_COUPON = 0x01;
	@Bind(R.id.order_detail_item_list)
	ListView itemListView;
	@Bind(R.id.order_detail_upload_pay)
	Button payButton;
	@Bind(R.id.order_detail_items)
	TextView itemsView;
	@Bind(R.id.order_detail_deliver_fee)
	TextView deliverFeeView;
	@Bind(R.id.order_detail_total)
	TextView totalFeeView;
	@Bind(R.id.order_detail_coupon)
	TextView couponView;
	/**
	 * These views live in the list header inflated by setupAddressHeader, not in the activity
	 * layout, so ButterKnife does not bind them and they are looked up by hand.
	 */
	LinearLayout addressSelectView;
	RelativeLayout addressHeaderView;
	TextView addressNameView;
	TextView addressMobileView;
	TextView addressDetailView;
	/**
	 * Fee fields hold the last amounts the server returned, and totalFee is what startAliPay
	 * charges and the pay dialogs quote. For example, net 30, express 8 and discount 5 give a
	 * totalFee of MathUtils.round(33).
	 */
	double totalFee = 0;
	double netFee = 0;
	double expressFee = 0;
	double discountFee = 0;
	/**
	 * Set only when order creation succeeds, and passed with totalFee to the Alipay call.
	 */
	String uuid;

	private Order order;
	private CreateOrderAdapter orderAdapter;
	private User user;
	private QiniuUploader qiniuUploader;
	private DeliverAddress deliverAddress;
	private AliPayUtils aliPayUtils;
	private ProgressDialog progressDialog;
	private AlertDialog cancelUploadDialog;
	/**
	 * States that setState maps to the pay button's label and enabled flag. The button acts only
	 * in READY and PAY.
	 */
	private final int STATE_READY = 0x00;
	private final int STATE_UPLOADING = 0x01;
	private final int STATE_UPLOAD_FAILED = 0x02;
	private final int STATE_CREATING = 0x03;
	private final int STATE_PAY = 0x04;

	private int state = STATE_READY;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_create_order;
	}

	@Override
	protected void initViews() {
		// The order must be in the intent. Every method below reads it, and the adapter uses its
		// item list.
		order = (Order) getIntent().getSerializableExtra(Order.ORDER_KEY);
		orderAdapter = new CreateOrderAdapter(CreateOrderActivity.this, R.layout.list_cell_order, order);

		// The header is added before setAdapter is called, which older ListView versions require.
		setupAddressHeader();

		itemListView.setAdapter(orderAdapter);
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// parent.getAdapter() is the header-wrapping adapter, so position counts the
				// address header and still maps to the right item. The header was added as not
				// selectable, so clicking it never reaches here.
				OrderItem orderItem = (OrderItem) parent.getAdapter().getItem(position);
				UiHelper.openGridImage(CreateOrderActivity.this, orderItem.getPhotoList());
			}
		});

		itemsView.setText(getString(R.string.order_total_items, String.valueOf(order.getList().size())));
		refreshFeeViews();
		// The uploader reports back through uploadHandler, whose onProgress starts order creation.
		qiniuUploader = new QiniuUploader(uploadHandler, this);

		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The other states leave the button disabled through setState, so they should only
				// reach the default branch by a stray click.
				switch (state) {
					case STATE_READY:
						uploadOrCreateOrder();
						break;
					case STATE_PAY:
						startAliPay();
						break;
					default:
						AppLog.logInfo("Unhandled state in onClick()");
						break;
				}
			}
		});
		setState(STATE_READY);
		couponView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiHelper.openCouponList(CreateOrderActivity.this, true, order);
			}
		});

		// Needs order already set, because the progress maximum is its photo count.
		initProgressDialog();
		// This dialog cannot be dismissed by back or an outside touch. Its one button stops the
		// uploader and closes the progress dialog, and nothing further happens with the order.
		cancelUploadDialog = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						qiniuUploader.cancel();
						progressDialog.dismiss();
						showToast("已取消上传");
					}
				})
				.setMessage("取消上传？照片未上传完，取消上传将无法生成订单。")
				.create();
	}

	/**
	 * Checks run in order: a delivery address is required, then the network must be available.
	 * Then, if the network type is not 1 and the app is set to upload only over wifi, only a
	 * dialog is shown. An order with no photos to upload is created directly; otherwise the
	 * progress dialog opens and the upload begins.
	 */
	private void uploadOrCreateOrder() {
		if (order.getDeliverAddress() == null) {
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setPositiveButton(getString(android.R.string.yes), null)
					.setMessage(getString(R.string.tip_deliver_address_is_required))
					.show();
		} else if (!TDevice.isNetworkAvailable()) {
			showToast(R.string.tip_network_error);
		} else if (TDevice.getNetworkType() != 1
				&& AppContext.getInstance().isOnlyWifiUpload()) {
			showConfirmDialog(getString(R.string.tip_no_network_upload_photo), null);
		} else if (order.getUploadPhotoNumber() == 0) {
			createOrder();
		} else {
			progressDialog.show();
			qiniuUploader.upload(order);
		}
	}

	/**
	 * Inflates against the list to get its layout params but does not attach, because
	 * addHeaderView attaches it. The whole header opens the address picker.
	 */
	private void setupAddressHeader() {
		ViewGroup listHeader = (ViewGroup) getLayoutInflater()
				.inflate(R.layout.list_cell_order_header, itemListView, false);

		addressSelectView = (LinearLayout) listHeader.findViewById(R.id.select_address);
		addressHeaderView = (RelativeLayout) listHeader.findViewById(R.id.address_header);
		addressNameView = (TextView) listHeader.findViewById(R.id.address_header_name);
		addressMobileView = (TextView) listHeader.findViewById(R.id.address_header_mobile);
		addressDetailView = (TextView) listHeader.findViewById(R.id.address_header_detail);

		itemListView.addHeaderView(listHeader, null, false);
		listHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiHelper.openSelectAddress(CreateOrderActivity.this, true);
			}
		});

		// Loads the user and keeps the address whose id equals the default address id. If several
		// match, the last one wins. If none matches, the header stays in select mode and the order
		// has no address, so uploadOrCreateOrder asks for one.
		ServerApi.getUser(
				new HttpResponseHandler(200) {
					@Override
					protected void handleSuccess(JSONObject jsonObject) throws JSONException {
						user = new Gson().fromJson(jsonObject.toString(), User.class);
						for (DeliverAddress address : user.getUserProfile().getAddresses()) {
							if (address.getId() == user.getUserProfile().getDefaultAddressId()) {
								deliverAddress = address;
							}
						}
						if (deliverAddress != null) {
							showAddress(deliverAddress);
							order.setDeliverAddress(deliverAddress);
						}
					}
				}
		);
	}

	/**
	 * The bar's maximum is the number of photos to upload. Back and outside touches are disabled,
	 * so the cancel button is the only way out, and it opens the confirm dialog instead of
	 * stopping the upload.
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMax(order.getUploadPhotoNumber());
		progressDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE,
				getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelUploadDialog.show();
					}
				}
		);
		progressDialog.setMessage(getString(R.string.tip_uploading_photo_in_progress));
	}

	/**
	 * Shows fees from the Order's own getters, not the server fields. A deliver fee of 0 shows the
	 * free-delivery text. The coupon row changes only when a coupon is set, and otherwise keeps
	 * its text.
	 */
	private void refreshFeeViews() {
		if (order.getDeliverFee() == 0) {
			deliverFeeView.setText(getString(R.string.order_free_deliver));
		} else {
			deliverFeeView.setText(getString(R.string.order_deliver_fee, String.valueOf(order.getDeliverFee())));
		}
		totalFeeView.setText(getString(R.string.order_total_fee, String.valueOf(order.getTotalFee())));
		if (order.getCoupon() != null) {
			couponView.setText(getString(R.string.order_discount_fee, String.valueOf(order.getDiscountFee())));
		}
	}

	/**
	 * Shows the server-priced amounts. The discount row is updated only when the discount is above
	 * 0.
	 */
	private void showFees(double expressFee, double totalFee, double discountFee) {
		if (expressFee == 0) {
			deliverFeeView.setText(getString(R.string.order_free_deliver));
		} else {
			deliverFeeView.setText(getString(R.string.order_deliver_fee, String.valueOf(expressFee)));
		}
		totalFeeView.setText(getString(R.string.order_total_fee, String.valueOf(totalFee)));
		if (discountFee > 0) {
			couponView.setText(getString(R.string.order_discount_fee, String.valueOf(discountFee)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored. On RESULT_OK, data is read without a null check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_DELIVER_ADDRESS:
					deliverAddress = (DeliverAddress) data.getSerializableExtra("com.weldaRen.object.deliver_address");
					showAddress(deliverAddress);
					order.setDeliverAddress(deliverAddress);
					// In these states the order already exists on the server, so the new address
					// is re-priced there. requestFeesWithAddress sets the state to CREATING before
					// the check below, so the local refresh is skipped. In READY and UPLOADING the
					// local fees are refreshed instead.
					if (state == STATE_PAY || state == STATE_UPLOAD_FAILED || state == STATE_CREATING) {
						requestFeesWithAddress();
					}
					break;
				case REQUEST_COUPON:
					applyCoupon((Coupon) data.getSerializableExtra(Coupon.COUPON_KEY));
					break;
				default:
					AppLog.logError("unhandled request code!");
					break;
			}
			// While the server prices the change, the fees it gave before stay shown: they are what
			// is paid if it fails.
			if (state != STATE_CREATING) {
				refreshFeeViews();
			}
		}
	}

	/**
	 * Before the order exists, the coupon is only stored on the order, and onActivityResult then
	 * refreshes the local fee rows. Afterwards the server re-prices the order.
	 */
	private void applyCoupon(Coupon coupon) {
		switch (state) {
			case STATE_CREATING:
			case STATE_PAY:
			case STATE_UPLOAD_FAILED:
				order.setCoupon(coupon);
				requestFeesWithCoupon();
				break;
			case STATE_READY:
			case STATE_UPLOADING:
				order.setCoupon(coupon);
				break;
			default:
				AppLog.logError("Incorrect state");
				break;
		}
	}

	/**
	 * CREATING is set before the request so the button is disabled and onActivityResult skips the
	 * local refresh. Both re-price requests share orderResponseHandler.
	 */
	private void requestFeesWithCoupon() {
		setState(STATE_CREATING);
		ServerApi.applyCoupon(this, order, orderResponseHandler);
	}

	private void requestFeesWithAddress() {
		setState(STATE_CREATING);
		ServerApi.updateOrderAddress(this, order, orderResponseHandler);
	}

	/**
	 * Success recomputes the fees the same way creation does and returns to PAY. Failure also
	 * returns to PAY but leaves the fee fields as they were, so a retried payment charges the last
	 * total the server priced.
	 */
	private HttpResponseHandler orderResponseHandler = new HttpResponseHandler(200) {
		@Override
		protected void handleSuccess(JSONObject object) {
			try {
				netFee = object.getDouble("net_fee");
				expressFee = object.getDouble("express_fee");
				discountFee = object.getDouble("discount_fee");
				totalFee = MathUtils.round(netFee + expressFee - discountFee);
				showFees(expressFee, totalFee, discountFee);
				setState(STATE_PAY);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppLog.logDebug("total:" + totalFee + " net:" + netFee + " express:" + expressFee
					+ " discountFee:" + discountFee);
		}

		@Override
		protected void handleFailure() {
			showConfirmDialog(getString(R.string.tip_order_update_fail), null);
			setState(STATE_PAY);
		}
	};

	/**
	 * Fills the header with the chosen address and swaps the select prompt for it.
	 */
	private void showAddress(DeliverAddress deliverAddress) {
		addressNameView.setText(deliverAddress.getName());
		addressMobileView.setText(deliverAddress.getMobile());
		addressDetailView.setText(deliverAddress.getFullAddress());

		addressSelectView.setVisibility(View.GONE);
		addressHeaderView.setVisibility(View.VISIBLE);
	}

	/**
	 * The failed-photo count is put in front of the failure message.
	 */
	private void showUploadFailed(int errorNumber) {
		playRingtone(RingtoneManager.TYPE_NOTIFICATION);
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.yes), null)
				.setMessage(errorNumber + getString(R.string.tip_upload_photo_failed))
				.show();
	}

	/**
	 * Relabels the progress dialog, which is still open after an upload. On the no-photo path it
	 * is not showing.
	 */
	private void createOrder() {
		progressDialog.setMessage(getString(R.string.tip_creating_order_in_progress));
		requestCreateOrder();
	}

	private void playRingtone(int type) {
		Uri notification = RingtoneManager.getDefaultUri(type);
		Ringtone ringTone = RingtoneManager.getRingtone(getApplicationContext(), notification);
		ringTone.play();
	}

	/**
	 * Success is HTTP 201. The confirm-cancel dialog is also dismissed in case it was open when
	 * the uploads finished. Fields are parsed before the state change and the cart clear, so a
	 * missing key skips both and leaves the cart intact. Failure returns to READY, and the button
	 * then runs uploadOrCreateOrder again.
	 */
	private void requestCreateOrder() {
		ServerApi.createOrder(this, order, new HttpResponseHandler(201) {
			@Override
			protected void handleSuccess(JSONObject object) {
				progressDialog.dismiss();
				cancelUploadDialog.dismiss();
				try {
					netFee = object.getDouble("net_fee");
					expressFee = object.getDouble("express_fee");
					uuid = object.getString("uuid");
					discountFee = object.getDouble("discount_fee");
					totalFee = MathUtils.round(netFee + expressFee - discountFee);
					order.setId(object.getInt("id"));
					showFees(expressFee, totalFee, discountFee);
					setState(STATE_PAY);
					clearShoppingCart();
					playRingtone(RingtoneManager.TYPE_NOTIFICATION);
					new AlertDialog.Builder(CreateOrderActivity.this)
							.setCancelable(false)
							.setPositiveButton(getString(android.R.string.yes), null)
							.setMessage(getString(R.string.tip_order_created))
							.show();
				} catch (JSONException e) {
					showConfirmDialog("订单创建失败，请重试", null);
					ServerApi.uploadClientLog(CreateOrderActivity.this, e.toString());
					e.printStackTrace();
				}
				AppLog.logDebug("total:" + totalFee + " net:" + netFee + " express:" + expressFee);
			}

			@Override
			protected void handleFailure() {
				progressDialog.dismiss();
				showConfirmDialog("订单创建失败，请重试", null);
				AppLog.logDebug("Create order failed");
				setState(STATE_READY);
			}
		});
	}

	/**
	 * Stores the state first, so the click handler and onActivityResult see the new value even for
	 * a state with no button case.
	 */
	private void setState(int newState) {
		state = newState;
		switch (newState) {
			case STATE_UPLOADING:
				payButton.setEnabled(false);
				payButton.setText(R.string.tip_uploading_in_progress);
				break;
			case STATE_CREATING:
				payButton.setEnabled(false);
				payButton.setText(R.string.tip_creating_order_in_progress);
				break;
			case STATE_READY:
				payButton.setEnabled(true);
				payButton.setText(R.string.order_detail_upload_photo);
				break;
			case STATE_UPLOAD_FAILED:
				payButton.setEnabled(false);
				payButton.setText(R.string.tip_creating_order_in_progress);
				break;
			case STATE_PAY:
				payButton.setEnabled(true);
				payButton.setText(R.string.tip_pay);
				break;
			default:
				AppLog.logInfo("updateButtonState():Unexpected state " + newState);
				break;
		}
	}

	/**
	 * Success opens the order list at tab 1; success and pending both send the pay-done broadcast
	 * and close the screen. Failure keeps the PAY state, so the button can start payment again.
	 */
	private AlipayHandler alipayHandler = new AlipayHandler() {
		@Override
		public void onPaySuccess() {
			showConfirmDialog("支付成功，实际支付" + totalFee + "元", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UiHelper.openOrderTabList(CreateOrderActivity.this, 1);
					sendPayDoneBroadcast();
					finish();
				}
			});
		}

		@Override
		public void onPayPending() {
			showConfirmDialog("已支付" + totalFee + "元，支付结果确认中", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendPayDoneBroadcast();
					finish();
				}
			});
		}

		@Override
		public void onPayFailure() {
			showConfirmDialog("支付失败，请重试", null);
		}
	};

	/**
	 * Runs only after the server has created the order, so an order that fails to create keeps its
	 * cart items.
	 */
	private void clearShoppingCart() {
		AppContext.getInstance().getDb().cleanShoppingCart();
    }

	private void sendPayDoneBroadcast() {
		// Other components can register for this action to learn that a payment finished or is
		// pending.
		Intent intent = new Intent("cn.weldaren.action.ORDER_PAY_DONE");
		sendBroadcast(intent);
	}

	private void startAliPay() {
		// A new AliPayUtils is made on each click, paying totalFee under the order's uuid.
		aliPayUtils = new AliPayUtils(this, alipayHandler);
		aliPayUtils.pay(totalFee, uuid);
	}

	UploadHandler uploadHandler = new UploadHandler() {
		@Override
		public void onPhotoUploaded() {
		}

		@Override
		public void onProgress(int finished, int failed, int total) {
			AppLog.logDebug("Upload in Progress: total: " + total + " finished: " + finished + " failed: " + failed);
			AppLog.logDebug("ShoppingCartActivity: Order Detail:" +
					new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(order, Order.class));
			progressDialog.setProgress(finished);
			if (finished == total) {
				createOrder();
			} else if (finished + failed == total) {
				progressDialog.dismiss();
				showUploadFailed(failed);
			}
		}

		@Override
		public void onPhotoFailed() {
		}
	};

	/**
	 * Any running upload is stopped. The image cache is cleared only in PAY, that is, once the
	 * order has been created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		qiniuUploader.cancel();
		if (state == STATE_PAY) {
			FileUtils.clearImageCache();
		}
	}
}
