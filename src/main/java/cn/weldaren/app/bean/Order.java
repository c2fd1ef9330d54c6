/*
 * Models one print order: its items grouped by product type, delivery address, coupon, and both
 * locally computed and server-sent fees. Photos arrive through addOrderItem, which merges them
 * into an existing item of the same type. The local fee chain is: item subtotals, then the
 * delivery fee, then the coupon discount, combined in getTotalFee. The delivery-fee rule reads the
 * product info held by AppContext's db, which must already be loaded. setCoupon computes the
 * discount from the current list, so items must be added before a coupon is set.
 */
package cn.weldaren.app.bean;

import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.util.MathUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Order extends Entity implements ListEntity<OrderItem> {
    public static final String ORDER_KEY = "ORDER_KEY";
    public static final int STATUS_PAY = 0;
    public static final int STATUS_PRODUCE = 1;
    public static final int STATUS_DELIVER = 2;
    public static final int STATUS_REFUND = 3;
    public static final int STATUS_RECEIVED = 4;
    @SerializedName("service_id")
    private String serviceId;
    /**
     * Starts as an empty list, so addOrderItem works on a new Order; a JSON "products" array
     * replaces it.
     */
    @Expose
    @SerializedName("products")
    private ArrayList<OrderItem> list = new ArrayList<>();
    private DeliverAddress deliverAddress;
    @Expose
    @SerializedName("address")
    private int addressId;
    private String time;
    @Expose
    @SerializedName("coupon_id")
    private int couponId;
    @SerializedName("discount_fee")
    private double discountFee;
    /**
     * Server-side print fee sent as "net_fee"; getTotalFeeCalculateByServer combines it with
     * expressFee and discountFee.
     */
    @Expose
    @SerializedName("net_fee")
    private double printFee;
    @SerializedName("express_fee")
    private double expressFee;
    @SerializedName("express_status")
    private String expressStatus;
    @SerializedName("express_detail")
    private String expressDetail;
    @SerializedName("express_com")
    private String expressCompany;
    @SerializedName("express_text")
    private String expressText;
    @SerializedName("express_num")
    private String expressNum;
    private int status;
    private String uuid;
    private Coupon coupon;
    public Order() {
    }

    public double getPrintFee() {
        return printFee;
    }

    public void setPrintFee(double printFee) {
        this.printFee = printFee;
    }

    public double getExpressFee() {
        return expressFee;
    }

    public void setExpressFee(double expressFee) {
        this.expressFee = expressFee;
    }

    @Override
    public ArrayList<OrderItem> getList() {
        return list;
    }

    /**
     * Stores the caller's list itself, so later changes through either reference are seen by both.
     */
    public void setList(ArrayList<OrderItem> list) {
        this.list = list;
    }

    /**
     * Returns the same list object as getList.
     */
    public ArrayList<OrderItem> getOrderItems() {
        return list;
    }

    public DeliverAddress getDeliverAddress() {
        return deliverAddress;
    }

    /**
     * addressId, which is serialized as "address", is copied from the new address here; a null
     * address throws NullPointerException.
     */
    public void setDeliverAddress(DeliverAddress deliverAddress) {
        this.deliverAddress = deliverAddress;
        addressId = deliverAddress.getId();
    }

    public int getAddressId() {
        return addressId;
    }

    public void addOrderItem(ShoppingCartItem cartItem) {
        addOrderItem(new OrderItem(cartItem));
    }

    /**
     * Every existing item whose type matches gets the new item's photos appended, and the new item
     * itself is then dropped. For example, a type 11 item with 3 photos plus an added type 11 item
     * with 2 photos gives one item with 5 photos. While items enter only through here, the list
     * holds at most one item per type.
     */
    public void addOrderItem(OrderItem orderItem) {
        boolean merged = false;
        for (OrderItem item : list) {
            if (item.getType() == orderItem.getType()) {
                item.getPhotoList().addAll(orderItem.getPhotoList());
                merged = true;
            }
        }
        if (!merged)
            list.add(orderItem);
    }

    /**
     * Sums each item's already rounded subtotal, then rounds the sum with MathUtils.round.
     */
    public double getSubTotalFee() {
        double fee = 0;
        for (OrderItem item : list)
            fee += item.getSubTotal();
        return MathUtils.round(fee);
    }
    /**
     * For example, subtotal 30, delivery 8 and discount 5 give 33.
     */
    public double getTotalFee() {
        return  MathUtils.round(getSubTotalFee() + getDeliverFee() - getDiscountFee());
    }

    /**
     * Uses only the fields filled from the server, not the items. For example, printFee 30,
     * expressFee 8 and discountFee 5 give 33.
     */
    public double getTotalFeeCalculateByServer() {
        return MathUtils.round(printFee + expressFee - discountFee);
    }

    public double getDeliverFee() {
        // 8.0 is the fee used when no deliver address is set yet
        double fee = deliverAddress != null ? deliverAddress.getDeliverFee() : 8.0;
        // Delivery is free once the total count of printed copies reaches the threshold. With
        // threshold 20, 25 copies give 0, while 15 copies give the address fee or 8.0.
        return MathUtils.round(getTotalPhotoPrintNumber() >= AppContext.getInstance().getDb().getProductInfo().getExpressDiscountThreshold() ? 0 : fee);
    }

    /**
     * Counts photos across all items whose isUploaded flag is still false.
     */
    public int getUploadPhotoNumber() {
        int count = 0;
        for (OrderItem item : list)
            for (Photo photo : item.getPhotoList())
                if (!photo.isUploaded())
                    count++;
        return count;
    }

    /**
     * Counts photos, whereas getTotalPhotoPrintNumber counts copies. Two photos, one printed 3
     * times, give 2 here and 4 there.
     */
    public int getTotalPhotoNumber() {
        int count = 0;
        for (OrderItem item : list)
            count += item.getPhotoList().size();
        return count;
    }

    public int getTotalPhotoPrintNumber() {
        int count = 0;
        for (OrderItem item : list)
            count += item.getPrintNum();
        return count;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public double getDiscountFee() {
        return discountFee;
    }

    public void setDiscountFee(double discountFee) {
        this.discountFee = discountFee;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public String getExpressStatus() {
        return expressStatus;
    }

    public String getExpressDetail() {
        return expressDetail;
    }

    public String getExpressText() {
        return expressText;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    /**
     * Sets couponId and recomputes discountFee straight away, so items must already be in the
     * list. A null coupon throws NullPointerException. If no branch matches, discountFee is 0.
     */
    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
        this.couponId = coupon.getId();
        calculateDiscountFee();
    }

    /**
     * Class 0: the discount string is parsed as a photo count, and a non-number throws
     * NumberFormatException. Each item whose product id equals the condition sets discountFee to
     * min(count, copies) times the price; it is assigned, not added, so the last matching item
     * wins. For example, "3" free photos against 5 copies at 2.5 gives 7.5. This path needs each
     * item's product to be set, which the cart-item constructor of OrderItem does.
     */
    private void calculateDiscountFee() {
        discountFee = 0;
        // class 0: a number of free photos of one product; class 1: a price reduction
        if (coupon.getCls() == 0) {
            int productId = coupon.getCondition();
            int photoNum = Integer.valueOf(coupon.getDiscount());
            for (OrderItem item : list) {
                if (item.getProduct().getProductId() == productId) {
                    int usedNum = Math.min(photoNum, item.getPrintNum());
                    discountFee = MathUtils.round(usedNum * item.getProduct().getPrice());
                }
            }
        } else if (coupon.getCls() == 1) {
            // Class 1: applies only when the subtotal reaches the condition, and it is capped at
            // the subtotal. Condition 50, discount "10" and subtotal 60 give 10; condition 0,
            // discount "10" and subtotal 8 give 8.
            if (getSubTotalFee() >= coupon.getCondition()) {
                discountFee = MathUtils.round(Math.min(getSubTotalFee(), Double.valueOf(coupon.getDiscount())));
            }
        }
    }
}
