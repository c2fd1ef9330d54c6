// Stand-in for the app's backend server (the api/... paths ServerApi calls, see shared/BACKEND.md), for the catalogue's
// image host (a plain placeholder for each picture) and for the
// SMS gateway that sends its login codes; it starts the Qiniu upload stand-in beside it. Listens on 127.0.0.1,
// state in memory.
package cn.weldaren.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Users and tokens come from the login with a code, addresses and coupons belong to a user, orders are priced by
 * the app's rules from the catalogue (the one bundled in Db). A test may read the codes sent and the client logs,
 * and move an order to another status with express data.
 */
public class BackendStandIn {
    /** The settings the app reads at start-up (AppContext, QiniuUploader). */
    public static final String API_BASE_PROPERTY = "weldaren.api.base";
    public static final String UPLOAD_HOST_PROPERTY = "weldaren.upload.host";

    private static final Gson GSON = new Gson();

    private final QiniuStandIn qiniu;
    private final HttpServer server;
    private final JsonObject catalogue;
    private final Random random = new Random();
    private int lastId;

    private final Map<String, String> codes = new TreeMap<>();
    private final Map<String, JsonObject> users = new TreeMap<>();
    private final Map<String, JsonObject> tokens = new TreeMap<>();
    private final Map<Integer, JsonObject> addresses = new TreeMap<>();
    private final Map<Integer, JsonObject> coupons = new TreeMap<>();
    private final TreeMap<Integer, JsonObject> orders = new TreeMap<>();
    private final List<JsonObject> clientLogs = new ArrayList<>();

    private BackendStandIn() throws Exception {
        Field bundled = Class.forName("cn.weldaren.app.bean.Db").getDeclaredField("localProductInfo");
        bundled.setAccessible(true);
        catalogue = GSON.fromJson((String) bundled.get(null), JsonObject.class);
        qiniu = new QiniuStandIn();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the backend and the upload stand-in, each on a free port of 127.0.0.1. */
    public static BackendStandIn start() throws Exception {
        return new BackendStandIn();
    }

    public static void main(String[] args) throws Exception {
        BackendStandIn backend = start();
        System.out.println("backend stand-in: -D" + API_BASE_PROPERTY + "=" + backend.getBaseUrl());
        System.out.println("upload stand-in:  -D" + UPLOAD_HOST_PROPERTY + "=" + backend.getUploadHost());
    }

    public void stop() {
        server.stop(0);
        qiniu.stop();
    }

    /** In ApiHttpClient's form: "http://127.0.0.1:PORT/%s". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/%s";
    }

    /** "127.0.0.1:PORT" of the upload stand-in. */
    public String getUploadHost() {
        return qiniu.getHost();
    }

    /** The last code sent to that number, or null. */
    public synchronized String getCode(String username) {
        return codes.get(username);
    }

    public synchronized List<JsonObject> getClientLogs() {
        return new ArrayList<>(clientLogs);
    }

    public synchronized List<JsonObject> getOrders() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : orders.values())
            list.add(order.deepCopy());
        return list;
    }

    public Set<String> getUploadedKeys() {
        return qiniu.getKeys();
    }

    /** Moves an order to another status (Order.STATUS_*) and gives it express data; what the app itself can't. */
    public synchronized void moveOrder(int orderId, int status, String expressCompany, String expressNum,
                                       String expressStatus, String expressDetail) {
        JsonObject order = orders.get(orderId);
        order.addProperty("status", status);
        order.addProperty("express_com", expressCompany);
        order.addProperty("express_num", expressNum);
        order.addProperty("express_status", expressStatus);
        order.addProperty("express_detail", expressDetail);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("GET") && path.endsWith(".jpg") && !path.startsWith("/api/")) {
            // the catalogue's pictures: a plain placeholder, one colour for each file name
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.getHSBColor(((path.hashCode() * 0x9E3779B9) >>> 23) / 512f, 0.5f, 0.85f));
            graphics.fillRect(0, 0, 160, 120);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            send(exchange, 200, "image/jpeg", jpeg.toByteArray());
            return;
        }
        String request = exchange.getRequestMethod() + " " + path;
        String token = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Token ", "");
        Object[] answer;
        try {
            JsonObject body = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8), JsonObject.class);
            answer = answer(request, exchange.getRequestURI().getQuery(), body, token);
        } catch (RuntimeException e) {
            answer = error(400, e.toString());
        }
        if (answer[1] == null) {
            send(exchange, (Integer) answer[0], null, new byte[0]);
        } else {
            boolean json = answer[1] instanceof JsonElement;
            send(exchange, (Integer) answer[0], json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
                    answer[1].toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Status and body (a JsonElement, a plain text or null) of a request. */
    private Object[] answer(String request, String query, JsonObject body, String token) {
        if (request.equals("POST /api/vcode/")) {
            String username = body.get("username").getAsString();
            if (!username.matches("\\d{11}"))
                return error(400, "请输入正确的手机号码");
            codes.put(username, String.format("%06d", random.nextInt(1000000)));
            // The code is only printed and kept for getCode; unlike an SMS gateway, nothing is
            // sent to the phone number.
            System.out.println("SMS to " + username + ": 验证码 " + codes.get(username));
            return reply(200, "username", username);
        }
        if (request.equals("POST /api/login/")) {
            String username = body.get("username").getAsString();
            if (codes.get(username) == null || !codes.get(username).equals(body.get("vcode").getAsString()))
                return error(400, "验证码错误");
            if (!users.containsKey(username)) {
                JsonObject created = new JsonObject();
                created.addProperty("id", ++lastId);
                created.addProperty("username", username);
                created.addProperty("default_address", 0);
                users.put(username, created);
            }
            String newToken = UUID.randomUUID().toString().replace("-", "");
            tokens.put(newToken, users.get(username));
            JsonObject answer = userJson(users.get(username));
            answer.addProperty("token", newToken);
            return new Object[]{200, answer};
        }
        if (request.equals("GET /api/product_info/"))
            return new Object[]{200, catalogue};
        if (request.equals("POST /api/client_log/")) {
            body.addProperty("id", ++lastId);
            body.addProperty("time", now());
            clientLogs.add(body);
            return new Object[]{201, body};
        }
        JsonObject user = tokens.get(token);
        if (user == null)
            return error(401, "身份认证信息未提供或无效");
        if (request.equals("POST /api/logout/")) {
            tokens.remove(token);
            return new Object[]{200, new JsonObject()};
        }
        if (request.equals("GET /api/upload_token/"))
            return reply(200, "uptoken", qiniu.makeToken());

        // api/<collection>/[<id>/[<action>/]]
        String[] path = request.substring(request.indexOf(' ') + 1).split("/");
        String method = request.substring(0, request.indexOf(' '));
        int id = path.length > 3 ? Integer.parseInt(path[3]) : 0;
        String action = path.length > 4 ? path[4] : "";
        if (path[2].equals("users")) {
            if (id != user.get("id").getAsInt())
                return error(404, "未找到");
            if (method.equals("GET") && action.isEmpty())
                return new Object[]{200, userJson(user)};
            if (method.equals("PATCH") && action.isEmpty()) {
                JsonObject address = addresses.get(body.getAsJsonObject("userprofile").get("default_address").getAsInt());
                if (!owned(address, user))
                    return error(400, "地址不存在");
                user.add("default_address", address.get("id"));
                return new Object[]{200, userJson(user)};
            }
            if (method.equals("GET") && action.equals("addresses"))
                return new Object[]{200, list(addresses, user)};
            if (method.equals("GET") && action.equals("coupons")) {
                for (JsonObject coupon : coupons.values()) {
                    coupon.addProperty("used", isUsed(coupon));
                    coupon.addProperty("expired", coupon.get("expires").getAsString().compareTo(now()) < 0);
                }
                return new Object[]{200, list(coupons, user)};
            }
            if (method.equals("POST") && action.equals("sharing")) {
                if (user.has("shared"))
                    return new Object[]{200, "分享已记录"};
                user.add("shared", body.get("source"));
                grantCoupon(user);
                return new Object[]{201, "分享已记录，获得优惠券一张"};
            }
        }
        if (path[2].equals("addresses")) {
            JsonObject address = addresses.get(id);
            if (method.equals("POST") && id == 0) {
                address = new JsonObject();
                copy(body, address);
                address.addProperty("id", ++lastId);
                address.add("user", user.get("id"));
                // one deliver fee for every region: the catalogue's
                address.add("express_fee", catalogue.get("express_fee"));
                addresses.put(lastId, address);
                if (!owned(addresses.get(user.get("default_address").getAsInt()), user))
                    user.add("default_address", address.get("id"));
                return new Object[]{201, address};
            }
            if (!owned(address, user))
                return error(404, "未找到");
            if (method.equals("PATCH")) {
                copy(body, address);
                return new Object[]{200, address};
            }
            if (method.equals("DELETE")) {
                addresses.remove(id);
                if (user.get("default_address").getAsInt() == id)
                    user.addProperty("default_address", 0);
                return new Object[]{204, null};
            }
        }
        if (path[2].equals("orders")) {
            JsonObject order = orders.get(id);
            if (method.equals("GET") && id == 0) {
                JsonObject list = new JsonObject();
                JsonArray results = new JsonArray();
                for (JsonObject each : orders.descendingMap().values())
                    if (owned(each, user) && (query == null || query.equals("status=" + each.get("status"))))
                        results.add(each);
                list.addProperty("count", results.size());
                list.add("results", results);
                return new Object[]{200, list};
            }
            if (method.equals("POST") && id == 0) {
                order = new JsonObject();
                order.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
                order.addProperty("time", now());
                order.addProperty("status", 0);
                order.add("user", user.get("id"));
                order.add("products", body.get("products"));
                order.add("address", body.get("address"));
                order.add("coupon_id", body.has("coupon_id") ? body.get("coupon_id") : new JsonPrimitive(0));
                for (JsonElement item : order.getAsJsonArray("products")) {
                    for (JsonElement photo : item.getAsJsonObject().getAsJsonArray("photos")) {
                        String key = photo.getAsJsonObject().get("key").getAsString();
                        if (!qiniu.hasKey(key))
                            return error(400, "照片未上传: " + key);
                        String url = "http://" + qiniu.getHost() + "/" + key;
                        photo.getAsJsonObject().addProperty("url", url);
                        photo.getAsJsonObject().addProperty("miniurl", url + "?imageView2/1/w/200/h/200");
                        photo.getAsJsonObject().addProperty("smallurl", url + "?imageView2/2/w/600");
                    }
                }
                String problem = price(order, user);
                if (problem != null)
                    return error(400, problem);
                order.addProperty("id", ++lastId);
                order.addProperty("service_id", new SimpleDateFormat("yyyyMMdd").format(new Date())
                        + String.format("%06d", lastId));
                orders.put(lastId, order);
                return new Object[]{201, order};
            }
            if (!owned(order, user))
                return error(404, "未找到");
            if (order.get("status").getAsInt() != 0)
                return error(400, "订单已支付");
            if (method.equals("PATCH")) {
                JsonObject changed = order.deepCopy();
                copy(body, changed);
                String problem = price(changed, user);
                if (problem != null)
                    return error(400, problem);
                orders.put(id, changed);
                return new Object[]{200, changed};
            }
            if (method.equals("DELETE")) {
                orders.remove(id);
                return new Object[]{204, null};
            }
        }
        return error(404, "未找到");
    }

    /**
     * Checks the order's address and coupon and sets its fees by the app's rules: net = copies x price of each
     * product; express fee free from the catalogue's threshold of copies on; coupon class 0 frees up to discount
     * copies of product condition, class 1 takes discount off a net of at least condition, never more than the net.
     * Returns what is wrong, or null.
     */
    private String price(JsonObject order, JsonObject user) {
        if (!owned(addresses.get(order.get("address").getAsInt()), user))
            return "地址不存在";
        JsonObject coupon = coupons.get(order.get("coupon_id").getAsInt());
        if (order.get("coupon_id").getAsInt() != 0 && (!owned(coupon, user) || isUsed(coupon)
                || coupon.get("expires").getAsString().compareTo(now()) < 0))
            return "优惠券不可用";
        double net = 0;
        int copies = 0;
        int couponCopies = 0;
        double discount = 0;
        for (JsonElement element : order.getAsJsonArray("products")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject product = product(item.get("type").getAsInt());
            if (product == null || item.getAsJsonArray("photos").size() == 0)
                return "产品或照片有误";
            int num = 0;
            for (JsonElement photo : item.getAsJsonArray("photos"))
                num += photo.getAsJsonObject().get("num").getAsInt();
            net += num * product.get("price").getAsDouble();
            copies += num;
            if (coupon != null && coupon.get("condition").getAsInt() == item.get("type").getAsInt())
                couponCopies += num;
        }
        if (coupon != null && coupon.get("cls").getAsInt() == 0 && couponCopies > 0)
            discount = Math.min(couponCopies, coupon.get("discount").getAsInt())
                    * product(coupon.get("condition").getAsInt()).get("price").getAsDouble();
        if (coupon != null && coupon.get("cls").getAsInt() == 1 && net >= coupon.get("condition").getAsInt())
            discount = Math.min(net, coupon.get("discount").getAsDouble());
        order.addProperty("net_fee", round(net));
        order.addProperty("express_fee", copies >= catalogue.get("express_discount_threshold").getAsInt()
                ? 0 : catalogue.get("express_fee").getAsDouble());
        order.addProperty("discount_fee", round(discount));
        return null;
    }

    /** The coupon a user's first share grants: ten free copies of the 6寸 product, for thirty days. */
    private void grantCoupon(JsonObject user) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", ++lastId);
        coupon.addProperty("description", "分享赠送：" + product(11).get("name").getAsString() + "照片免费冲印10张");
        coupon.addProperty("expires", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
        coupon.add("user", user.get("id"));
        coupon.addProperty("time", now());
        coupon.addProperty("type", "share");
        coupon.addProperty("discount", "10");
        coupon.addProperty("condition", 11);
        coupon.addProperty("cls", 0);
        coupon.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
        coupons.put(lastId, coupon);
    }

    /** Used once an order that has left the unpaid status holds it. */
    private boolean isUsed(JsonObject coupon) {
        for (JsonObject order : orders.values())
            if (order.get("coupon_id").getAsInt() == coupon.get("id").getAsInt() && order.get("status").getAsInt() != 0)
                return true;
        return false;
    }

    private JsonObject product(int type) {
        for (JsonElement product : catalogue.getAsJsonArray("product_types"))
            if (product.getAsJsonObject().get("id").getAsInt() == type)
                return product.getAsJsonObject();
        return null;
    }

    private JsonObject userJson(JsonObject user) {
        JsonObject profile = new JsonObject();
        profile.add("default_address", user.get("default_address"));
        profile.add("addresses", list(addresses, user).get("results"));
        JsonObject json = new JsonObject();
        json.add("id", user.get("id"));
        json.add("username", user.get("username"));
        json.add("userprofile", profile);
        return json;
    }

    /** {"count","results"} of the user's objects. */
    private static JsonObject list(Map<Integer, JsonObject> all, JsonObject user) {
        JsonArray results = new JsonArray();
        for (JsonObject each : all.values())
            if (owned(each, user))
                results.add(each);
        JsonObject list = new JsonObject();
        list.addProperty("count", results.size());
        list.add("results", results);
        return list;
    }

    private static boolean owned(JsonObject object, JsonObject user) {
        return object != null && object.get("user").equals(user.get("id"));
    }

    /** Copies the fields a client may set (not id, user and what the server computes). */
    private static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> field : from.entrySet())
            if (!field.getKey().matches("id|user|uuid|service_id|time|status|.*_fee|products|express_.*"))
                to.add(field.getKey(), field.getValue());
    }

    private static Object[] reply(int code, String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        return new Object[]{code, json};
    }

    private static Object[] error(int code, String detail) {
        return reply(code, "detail", detail);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
