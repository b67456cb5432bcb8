// Stand-in: state and handlers of the small working replacement of the app's backend server (not rebuilt), for tests and local runs.
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory state seeded from seed.json, and one method per path that data/BaseDataService posts to.
 * Rows are kept as fastjson objects under their wire key names. Replies carry an int "code" (100 = done),
 * except message/sendmessage, whose "code" is the string "0". Amounts are doubles rounded to cents,
 * ids are strings, dates are "yyyy-MM-dd HH:mm:ss". Page numbers start at 1 (0 is taken as 1).
 *
 * Order states (as OrderDetailsFragment shows them): 1 unpaid, 2 paid (awaiting shipping), 3 shipped,
 * 4 received (awaiting review), 5 reviewed/finished, 6 cancelled, 7 return under review, 8 returned.
 * Timeline event types (as OrderList labels them): 1 submitted, 2 paid, 3 shipped, 4 received,
 * 5 reviewed, 6 finished, 7 cancelled, 8 return asked, 9 returned. getOrder filters by order state
 * (the tabs' type "5" done, "7" return) and gives each row's latest event type as its "state" label.
 * Notice kinds: 1 order, 2 withdrawal (status 1 waiting, 2 done, 3 failed), 3 transfers, 4 system.
 * Balance record accounts: "1" white points (balance), "2" blue points (score), "3" e-coins (coin).
 */
class Backend {
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    /** Event type -> order state. */
    private static final int[] EVENT_STATE = {0, 1, 2, 3, 4, 5, 5, 6, 7, 8};
    /** Order state -> events that lead to it (used to replay the seed orders). */
    private static final int[][] HISTORY = {{}, {1}, {1, 2}, {1, 2, 3}, {1, 2, 3, 4}, {1, 2, 3, 4, 5},
            {1, 7}, {1, 2, 3, 8}, {1, 2, 3, 8, 9}};
    private static final String[][] EVENTS = {{}, {"订单已提交", "您的订单已提交，请尽快完成付款"},
            {"订单已付款", "订单已付款，等待商家发货"}, {"商家已发货", "您的商品已发货，请注意查收"},
            {"已确认收货", "您已确认收货，欢迎评价"}, {"已评价", "感谢您的评价"}, {"订单已完成", "订单已完成"},
            {"订单已取消", "订单已取消"}, {"申请退货", "退货申请已提交，等待商家审核"}, {"已退货", "退货已完成"}};

    final JSONObject cfg;
    final JSONArray regions, banks, categories, shops, items, users, addresses, cards, cart, evaluations, records,
            withdrawals, recharges, feedbacks;
    final JSONArray orders = new JSONArray(), notices = new JSONArray();
    /** specId -> specification row (with its itemId); level-3 category id -> {level 1, level 2}. */
    final Map<String, JSONObject> specs = new HashMap<String, JSONObject>();
    final Map<String, JSONObject[]> catPath = new HashMap<String, JSONObject[]>();
    /** Image names the seed holds (served as placeholders) and uploaded files by served name. */
    final Set<String> images = new HashSet<String>();
    final Map<String, LocalServer.Part> uploads = new HashMap<String, LocalServer.Part>();
    /** SMS outbox: phone number -> the last code texted to it. */
    final Map<String, String> sms = new HashMap<String, String>();
    private long seq = 1000;

    Backend(JSONObject seed) {
        cfg = seed.getJSONObject("config");
        regions = list(seed, "regions");
        banks = list(seed, "banks");
        categories = list(seed, "categories");
        shops = list(seed, "shops");
        items = list(seed, "items");
        users = list(seed, "users");
        addresses = list(seed, "addresses");
        cards = list(seed, "cards");
        cart = list(seed, "cart");
        evaluations = list(seed, "evaluations");
        records = list(seed, "records");
        withdrawals = list(seed, "withdrawals");
        recharges = list(seed, "recharges");
        feedbacks = list(seed, "feedbacks");
        collectImages(seed);
        for (JSONObject c1 : each(categories)) {
            for (JSONObject c2 : each(c1.getJSONArray("results"))) {
                for (JSONObject c3 : each(c2.getJSONArray("result"))) {
                    catPath.put(c3.getString("categoryIdIII"), new JSONObject[]{c1, c2});
                }
            }
        }
        for (JSONObject it : each(items)) {
            for (JSONObject sp : each(it.getJSONArray("guige"))) {
                sp.put("itemId", it.getString("itemId"));
                specs.put(sp.getString("speicficationId"), sp);
            }
        }
        for (JSONObject a : each(addresses)) {
            fillRegion(a);
        }
        for (JSONObject so : each(list(seed, "orders"))) {
            List<Object[]> lines = new ArrayList<Object[]>();
            for (JSONObject li : each(so.getJSONArray("items"))) {
                lines.add(new Object[]{specs.get(li.getString("specId")), li.getIntValue("num")});
            }
            JSONObject o = makeOrder(so.getString("orderNum"), so.getString("orderNum"),
                    find(addresses, "addresId", so.getString("addressId")), so.getString("remark"), lines,
                    so.getString("createDate"));
            o.put("expName", str(so.getString("expName")));
            o.put("expNo", str(so.getString("expNo")));
            o.put("returnReason", str(so.getString("returnReason")));
            for (int t : HISTORY[so.getIntValue("state")]) {
                event(o, t, so.getString("createDate"));
            }
        }
        for (JSONObject w : each(withdrawals)) {
            withdrawNotice(w);
        }
        for (JSONObject n : each(list(seed, "notices"))) {
            notice(n.getString("userId"), n.getIntValue("type"), n.getString("title"), n.getString("content"), "",
                    "", "", 0, n.getString("createDate"));
        }
    }

    /** The dispatcher: one handler per path; null for a path the app never posts to. */
    synchronized JSONObject handle(String path, Map<String, String> p, Map<String, LocalServer.Part> files) {
        switch (path) {
            case "/bigStore/category/getLaunch": return launch();
            case "/bigStore/category/getBanner": return banner();
            case "/bigStore/category/getCategoryIData": return categoryI(p);
            case "/bigStore/category/getCategoryIIData": return categoryII(p);
            case "/bigStore/category/getHomePage": return homePage(p);
            case "/bigStore/category/getProvince.do": return withCode(100, "results", regions);
            case "/bigStore/category/getCategorytem.do": return goods(p, 1);
            case "/bigStore/category/getCategoryItem.do": return goods(p, 2);
            case "/bigStore/category/getcategoryIItem.do": return goods(p, 3);
            case "/bigStore/category/searchItem": return goods(p, 0);
            case "/bigStore/category/getShopItem": return shopItems(p);
            case "/bigStore/category/getPhysicalStore.do": return stores(p, "physical");
            case "/bigStore/category/getOnlineStore.do": return stores(p, "online");
            case "/bigStore/category/getItemdata": return itemData(p);
            case "/bigStore/category/getEvaluationdata": return evaluationData(p);
            case "/bigStore/category/setAddCart": return addCart(p);
            case "/bigStore/category/delCart": return delCart(p);
            case "/bigStore/category/delAllCart": return delAllCart(p);
            case "/bigStore/category/setAddCartItemNum.do": return cartStep(p, 1);
            case "/bigStore/category/delCartItemNum.do": return cartStep(p, -1);
            case "/bigStore/member/getCart": return getCart(p);
            case "/bigStore/member/login": return login(p);
            case "/bigStore/member/getUserData": return userData(p);
            case "/bigStore/member/setAddRegister": return register(p);
            case "/bigStore/member/checkMobile.do":
                return code(find(users, "mobile", s(p, "mobile")) != null ? 100 : 102);
            case "/bigStore/member/setEditpwdMobile": return resetPwd(p);
            case "/bigStore/member/setEditpwd": return changePwd(p);
            case "/bigStore/member/setEditpaywd": return changePayPwd(p);
            case "/bigStore/member/checkPwd.do": return firstPayPwd(p);
            case "/bigStore/member/isChangePwd.do": return isChangePwd(p);
            case "/bigStore/member/setEditlogin": return changeLogin(p);
            case "/bigStore/member/setEditnotice": return changeNotice(p);
            case "/bigStore/member/setEditUserdata": return editUser(p);
            case "/bigStore/member/setEditicon.do": return editIcon(p, files);
            case "/bigStore/member/setAddFeedBack.do": return feedback(p);
            case "/bigStore/member/getAddress": return getAddress(p);
            case "/bigStore/member/getDefAddress": return defAddress(p);
            case "/bigStore/member/setAddr": return saveAddress(p, null);
            case "/bigStore/member/setEditAddress.do": return saveAddress(p, s(p, "userAddrId"));
            case "/bigStore/member/delUserAdd.do": return delAddress(p);
            case "/bigStore/member/getBanklist.do": return withCode(100, "bankdata", banks);
            case "/bigStore/member/setAddBankCard.do": return addCard(p, "bank");
            case "/bigStore/member/setAddZfbCard.do": return addCard(p, "zfb");
            case "/bigStore/member/getListBankCard.do": return listCards(p, "bank");
            case "/bigStore/member/getZfbCard.do": return listCards(p, "zfb");
            case "/bigStore/member/delBankCard.do": return delCard(p, "bank");
            case "/bigStore/member/delZfbCard.do": return delCard(p, "zfb");
            case "/bigStore/member/getBankZfb": return bankZfb(p);
            case "/bigStore/member/sendBalance": return transfer(p, "balance", "1", "白积分");
            case "/bigStore/member/sendCoin": return transfer(p, "coin", "3", "电子币");
            case "/bigStore/member/getWithdrawValue.do": return withdrawValue(p);
            case "/bigStore/member/withdraw": return withdraw(p);
            case "/bigStore/member/setAddRecharge": return addRecharge(p);
            case "/bigStore/member/getListBalanRecord.do": return balanceRecords(p);
            case "/bigStore/member/getInviterecord": return inviteRecord(p);
            case "/bigStore/member/getTeam": return team(p);
            case "/bigStore/order/setAddorder": return addOrder(p);
            case "/bigStore/order/setEditPay2": return pay(s(p, "orderNum"), s(p, "type"));
            case "/bigStore/order/setEditPay1": return pay(s(p, "orderNum"), "3");
            case "/bigStore/order/setEditupdatePay": return code(102); // only the payment service confirms
            case "/bigStore/order/getOrder": return getOrders(p);
            case "/bigStore/order/getOrderdata": return orderData(p);
            case "/bigStore/order/getOrderState": return orderState(p);
            case "/bigStore/order/setEditOrderCancel.do": return orderStep(p, 1, 7);
            case "/bigStore/order/setEditOrderCom.do": return orderStep(p, 3, 4);
            case "/bigStore/order/setEditDrawBack.do": return drawBack(p);
            case "/bigStore/order/setAddEvaluation.do": return evaluate(p, files);
            case "/bigStore/order/getOrderPayType.do": return orderPaid(p);
            case "/bigStore/order/getRechargeType.do": return rechargePaid(p);
            case "/bigStore/message/sendmessage": return sendMessage(p);
            case "/bigStore/message/getNotice": return getNotices(p);
            case "/bigStore/message/setEditNotice": return readNotice(p);
            case "/bigStore/system/checkversion.do": return withCode(100, "version", cfg.getString("version"));
            case "/bigStore/system/getProtocol.do": return withCode(100, "protocol", cfg.getString("protocol"));
            case "/bigStore/system/getExplain.do": return explain();
            case "/bigStore/system/getSystemPhone.do":
                return withCode(100, "systemPhone", cfg.getString("systemPhone"));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- category, home and goods

    private JSONObject launch() {
        return withCode(100, "img", cfg.getString("launchImg"));
    }

    private JSONObject banner() {
        JSONArray rows = new JSONArray();
        for (Object img : cfg.getJSONArray("banners")) {
            rows.add(obj("img", img));
        }
        return withCode(100, "results", rows);
    }

    /** introduce "1": the recommended level-1 categories; else all of them. */
    private JSONObject categoryI(Map<String, String> p) {
        boolean rec = "1".equals(s(p, "introduce"));
        JSONArray rows = new JSONArray();
        for (JSONObject c : each(categories)) {
            if (!rec || c.getIntValue("recommend") == 1) {
                rows.add(obj("categoryId", c.getString("categoryId"), "categoryName", c.getString("categoryName"),
                        "icon", c.getString("icon"), "icon2", c.getString("icon2")));
            }
        }
        return withCode(100, "results", rows);
    }

    private JSONObject categoryII(Map<String, String> p) {
        JSONObject c = find(categories, "categoryId", s(p, "categoryId"));
        return c == null ? withCode(102, "results", new JSONArray()) : withCode(100, "results", c.getJSONArray("results"));
    }

    /** Resolves the city by name to its id and lists up to 4 best-selling goods per recommended category there. */
    private JSONObject homePage(Map<String, String> p) {
        JSONObject city = cityByName(s(p, "areaName"));
        if (city == null) {
            return code(102);
        }
        JSONArray results = new JSONArray();
        for (JSONObject c : each(categories)) {
            if (c.getIntValue("recommend") != 1) {
                continue;
            }
            List<JSONObject> l = goodsIn(city.getString("cityId"), 1, c.getString("categoryId"), null);
            sort(l, keys(l, "sellNum"), -1);
            JSONArray detil = new JSONArray();
            for (JSONObject it : l.subList(0, Math.min(4, l.size()))) {
                detil.add(obj("thumb", it.getString("icon"), "shopId", it.getString("shopId"),
                        "baseItemId", it.getString("itemId"), "itemName", it.getString("itemName")));
            }
            results.add(obj("categoryId", c.getString("categoryId"), "categoryName", c.getString("categoryName"),
                    "detil", detil));
        }
        JSONObject o = withCode(100, "cityId", city.getString("cityId"));
        o.put("cityName", city.getString("cityName"));
        o.put("results", results);
        return o;
    }

    /**
     * Goods cells of a city: level 1/2/3 = of that category (nearest shop first when coordinates come),
     * level 0 = search by name, searchNum 1 nearest shop first when coordinates come, 2/3 price up/down,
     * 4/5 sales down/up, 6/7 newest/oldest first.
     */
    private JSONObject goods(Map<String, String> p, int level) {
        List<JSONObject> l = goodsIn(s(p, "cityId"), level, s(p, "categoryId"), level == 0 ? s(p, "itemName") : null);
        if (level == 0) {
            switch (s(p, "searchNum")) {
                case "2": sort(l, prices(l), 1); break;
                case "3": sort(l, prices(l), -1); break;
                case "4": sort(l, keys(l, "sellNum"), -1); break;
                case "5": sort(l, keys(l, "sellNum"), 1); break;
                case "6": sort(l, keys(l, "createDate"), -1); break;
                case "7": sort(l, keys(l, "createDate"), 1); break;
                default: break;
            }
        }
        if (level != 0 || "1".equals(s(p, "searchNum"))) {
            final double lat = num(s(p, "coordinate1")), lng = num(s(p, "coordinate2"));
            if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                Map<JSONObject, Double> d = new IdentityHashMap<JSONObject, Double>();
                for (JSONObject it : l) {
                    JSONObject sh = shop(it.getString("shopId"));
                    double a = sh.getDoubleValue("lat") - lat, b = sh.getDoubleValue("lng") - lng;
                    d.put(it, a * a + b * b);
                }
                sort(l, d, 1);
            }
        }
        return page(p, "itemdata", cells(l));
    }

    private List<JSONObject> goodsIn(String cityId, int level, String categoryId, String name) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject it : each(items)) {
            JSONObject sh = shop(it.getString("shopId"));
            JSONObject[] path = catPath.get(it.getString("categoryId"));
            String cat = level == 1 ? path[0].getString("categoryId") : level == 2 ? path[1].getString("categoryId")
                    : it.getString("categoryId");
            if ((cityId.isEmpty() || cityId.equals(sh.getString("cityId")))
                    && (level == 0 || cat.equals(categoryId))
                    && (name == null || it.getString("itemName").contains(name) || it.getString("introduce").contains(name))) {
                l.add(it);
            }
        }
        return l;
    }

    private JSONObject shopItems(Map<String, String> p) {
        JSONObject sh = shop(s(p, "shopId"));
        if (sh == null) {
            return withCode(102, "itemdata", new JSONArray());
        }
        List<JSONObject> l = where(items, "shopId", sh.getString("shopId"));
        sort(l, keys(l, "sellNum"), -1);
        JSONObject o = page(p, "itemdata", cells(l));
        o.put("shopName", sh.getString("shopName"));
        return o;
    }

    private JSONObject stores(Map<String, String> p, String kind) {
        JSONArray rows = new JSONArray();
        for (JSONObject sh : where(shops, "cityId", s(p, "cityId"))) {
            if (kind.equals(sh.getString("kind"))) {
                rows.add(obj("shopId", sh.getString("shopId"), "shopName", sh.getString("shopName"),
                        "icon", sh.getString("icon"), "address", sh.getString("address"), "sendWay", sh.getString("sendWay")));
            }
        }
        return withCode(rows.isEmpty() ? 102 : 100, "shopData", rows);
    }

    /** Item detail; 102 = the item has no specification yet. */
    private JSONObject itemData(Map<String, String> p) {
        JSONObject it = item(s(p, "itemId"));
        if (it == null || (!s(p, "shopId").isEmpty() && !s(p, "shopId").equals(it.getString("shopId")))) {
            return code(101);
        }
        List<JSONObject> g = each(it.getJSONArray("guige"));
        if (g.isEmpty()) {
            return code(102);
        }
        JSONObject sh = shop(it.getString("shopId"));
        double max = 0, min = Double.MAX_VALUE, cost = 0;
        int stock = 0;
        JSONArray guige = new JSONArray();
        for (JSONObject sp : g) {
            max = Math.max(max, sp.getDoubleValue("price2"));
            min = Math.min(min, sp.getDoubleValue("price2"));
            cost = Math.max(cost, sp.getDoubleValue("price"));
            stock += sp.getIntValue("stockNum");
            guige.add(obj("speicficationId", sp.getString("speicficationId"), "specification", sp.getString("specification"),
                    "price", sp.getDoubleValue("price"), "price2", sp.getDoubleValue("price2"), "discount", discount(sp),
                    "stockNum", sp.getIntValue("stockNum")));
        }
        List<JSONObject> others = where(items, "shopId", it.getString("shopId"));
        others.remove(it);
        String[] names = cityNames(sh.getString("cityId"));
        JSONObject o = withCode(100, "shopId", it.getString("shopId"));
        o.put("shopName", sh.getString("shopName"));
        for (String k : new String[]{"itemId", "itemName", "introduce", "icon", "img", "content"}) {
            o.put(k, it.getString(k));
        }
        o.put("maxprice", max);
        o.put("minprice", min);
        o.put("costprice", cost);
        o.put("score", it.getIntValue("score"));
        o.put("stockNum", stock);
        o.put("sellNum", it.getIntValue("sellNum"));
        o.put("province", names[0]);
        o.put("city", names[1]);
        o.put("guige", guige);
        o.put("itemdata", cells(others.subList(0, Math.min(4, others.size()))));
        return o;
    }

    private JSONObject evaluationData(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject e : newestFirst(where(evaluations, "itemId", s(p, "itemId")))) {
            if (s(p, "shopId").isEmpty() || s(p, "shopId").equals(e.getString("shopId"))) {
                JSONObject u = user(e.getString("userId"));
                rows.add(obj("content", e.getString("content"), "icon", u == null ? cfg.getString("defaultIcon") : u.getString("icon"),
                        "imge1", str(e.getString("imge1")), "imge2", str(e.getString("imge2")), "imge3", str(e.getString("imge3")),
                        "star", e.getIntValue("star"), "userName", u == null ? "" : u.getString("userName"),
                        "createDate", e.getString("createDate")));
            }
        }
        return page(p, "evadata", rows);
    }

    // ---------------------------------------------------------------- cart

    private JSONObject getCart(Map<String, String> p) {
        Map<String, JSONObject> byShop = new LinkedHashMap<String, JSONObject>();
        for (JSONObject line : where(cart, "userId", s(p, "userId"))) {
            JSONObject sp = specs.get(line.getString("specId"));
            JSONObject it = item(sp.getString("itemId"));
            JSONObject sh = shop(it.getString("shopId"));
            JSONObject group = byShop.get(sh.getString("shopId"));
            if (group == null) {
                group = obj("shopId", sh.getString("shopId"), "shopName", sh.getString("shopName"),
                        "type", sh.getString("sendWay"), "result", new JSONArray());
                byShop.put(sh.getString("shopId"), group);
            }
            group.getJSONArray("result").add(obj("shopcarId", line.getString("shopcarId"), "itemId", it.getString("itemId"),
                    "shopId", sh.getString("shopId"), "shopName", sh.getString("shopName"), "type", sh.getString("sendWay"),
                    "thumb", it.getString("icon"), "itemName", it.getString("itemName"),
                    "specificationId", sp.getString("speicficationId"), "specification", sp.getString("specification"),
                    "price", sp.getDoubleValue("price"), "price2", sp.getDoubleValue("price2"),
                    "num", line.getIntValue("num"), "stockNum", sp.getIntValue("stockNum")));
        }
        return withCode(byShop.isEmpty() ? 102 : 100, "results", new JSONArray(new ArrayList<Object>(byShop.values())));
    }

    /** Adds num of one specification of the item sent. */
    private JSONObject addCart(Map<String, String> p) {
        JSONObject sp = specs.get(s(p, "specificationId"));
        int n = integer(s(p, "num"), 0);
        if (user(s(p, "userId")) == null || sp == null || n < 1
                || !s(p, "itemId").equals(sp.getString("itemId"))) {
            return code(102);
        }
        JSONObject line = null;
        for (JSONObject l : where(cart, "userId", s(p, "userId"))) {
            if (l.getString("specId").equals(sp.getString("speicficationId"))) {
                line = l;
            }
        }
        int total = n + (line == null ? 0 : line.getIntValue("num"));
        if (total > sp.getIntValue("stockNum")) {
            return code(103);
        }
        if (line == null) {
            line = obj("shopcarId", nid(), "userId", s(p, "userId"), "specId", sp.getString("speicficationId"));
            cart.add(line);
        }
        line.put("num", total);
        return withCode(100, "shopcarId", line.getString("shopcarId"));
    }

    private JSONObject delCart(Map<String, String> p) {
        return code(cart.remove(find(cart, "shopcarId", s(p, "shopcarId"))) ? 100 : 102);
    }

    private JSONObject delAllCart(Map<String, String> p) {
        List<JSONObject> l = where(cart, "userId", s(p, "userId"));
        cart.removeAll(l);
        return code(l.isEmpty() ? 102 : 100);
    }

    /** One up (103 = not enough stock) or one down (102 at 1: removing a line is delCart's job). */
    private JSONObject cartStep(Map<String, String> p, int step) {
        JSONObject line = find(cart, "shopcarId", s(p, "shopcarId"));
        if (line == null) {
            return code(102);
        }
        int n = line.getIntValue("num") + step;
        if (n < 1) {
            return code(102);
        }
        if (step > 0 && n > specs.get(line.getString("specId")).getIntValue("stockNum")) {
            return code(103);
        }
        line.put("num", n);
        return withCode(100, "num", n);
    }

    // ---------------------------------------------------------------- account

    /** Passwords come in plain text (the app hashes nothing) and are kept as sent. */
    private JSONObject login(Map<String, String> p) {
        JSONObject u = find(users, "mobile", s(p, "loginName"));
        if (u == null || !u.getString("pwd").equals(s(p, "pwd"))) {
            return code(102);
        }
        if (u.getBooleanValue("locked")) {
            return code(108);
        }
        if (u.getBooleanValue("merchant")) {
            return code(106);
        }
        return userInfo(u);
    }

    private JSONObject userData(Map<String, String> p) {
        JSONObject u = user(s(p, "userId"));
        return u == null ? code(102) : userInfo(u);
    }

    /** The invite code is the inviter's phone number (or user id); empty = no inviter. */
    private JSONObject register(Map<String, String> p) {
        String mobile = s(p, "mobile");
        if (!mobile.matches("1\\d{10}") || s(p, "pwd").isEmpty() || !texted(mobile, p)) {
            return code(101);
        }
        if (find(users, "mobile", mobile) != null) {
            return code(103);
        }
        JSONObject inviter = null;
        if (!s(p, "code").isEmpty()) {
            inviter = find(users, "mobile", s(p, "code"));
            if (inviter == null) {
                inviter = user(s(p, "code"));
            }
            if (inviter == null || inviter.getBooleanValue("locked") || inviter.getBooleanValue("merchant")) {
                return code(102);
            }
        }
        JSONObject u = obj("userId", nid(), "mobile", mobile, "pwd", s(p, "pwd"), "payPwd", "",
                "userName", "用户" + mobile.substring(7), "sex", "0".equals(s(p, "sex")) ? "0" : "1", "realName", "",
                "idCard", "", "icon", cfg.getString("defaultIcon"), "type", 1, "score", 0, "coin", 0, "balance", 0,
                "inviterId", inviter == null ? "" : inviter.getString("userId"), "isNotice", "1,1,1,1", "createDate", now());
        users.add(u);
        notice(u.getString("userId"), 4, "注册成功", "欢迎加入，祝您购物愉快！", "", "", "", 0, now());
        if (inviter != null) {
            notice(inviter.getString("userId"), 4, "邀请成功", "您邀请的用户" + mobile + "已注册成功。", "", "", "", 0, now());
        }
        return withCode(100, "userId", u.getString("userId"));
    }

    private JSONObject resetPwd(Map<String, String> p) {
        JSONObject u = find(users, "mobile", s(p, "mobile"));
        if (u == null || s(p, "pwd").isEmpty() || !texted(s(p, "mobile"), p)) {
            return code(102);
        }
        u.put("pwd", s(p, "pwd"));
        return code(100);
    }

    private JSONObject changePwd(Map<String, String> p) {
        JSONObject u = user(s(p, "userId"));
        if (u == null || !u.getString("pwd").equals(s(p, "oldpwd"))) {
            return code(102);
        }
        if (s(p, "pwd").isEmpty()) {
            return code(101);
        }
        u.put("pwd", s(p, "pwd"));
        notice(u.getString("userId"), 4, "安全提醒", "您的登录密码已修改。", "", "", "", 0, now());
        return code(100);
    }

    private JSONObject changePayPwd(Map<String, String> p) {
        JSONObject u = user(s(p, "userId"));
        if (u == null || s(p, "payPwd").isEmpty() || !texted(u.getString("mobile"), p)) {
            return code(102);
        }
        u.put("payPwd", s(p, "payPwd"));
        notice(u.getString("userId"), 4, "安全提醒", "您的二级密码已修改。", "", "", "", 0, now());
        return code(100);
    }

    /** First pay password: 103 when one is set already. */
    private JSONObject firstPayPwd(Map<String, String> p) {
        JSONObject u = user(s(p, "userId"));
        if (u == null || s(p, "pwd").isEmpty()) {
            return code(102);
        }
        if (!str(u.getString("payPwd")).isEmpty()) {
            return code(103);
        }
        u.put("payPwd", s(p, "pwd"));
        return code(100);
    }

    /** 100 = the pay password is set, 102 = not yet (key isChange "1"/"0"). */
    private JSONObject isChangePwd(Map<String, String> p) {
        JSONObject u = user(s(p, "userId"));
        boolean set = u != null && !str(u.getString("payPwd")).isEmpty();
        return withCode(set ? 100 : 102, "isChange", set ? "1" : "0");
    }

    /** New phone number = new login name; 103 when another account has it. */
    private JSONObject changeLogin(Map<String, String> p) {
        JSONObject u = user(s(p, "userId"));
        String mobile = s(p, "loginName");
        if (u == null || !mobile.matches("1\\d{10}") || !texted(u.getString("mobile"), p)) {
            return code(102);
        }
        JSONObject other = find(users, "mobile", mobile);
        if (other != null && other != u) {
            return code(103);
        }
        u.put("mobile", mobile);
        return code(100);
    }

    private JSONObject changeNotice(Map<String, String> p) {
        JSONObject u = user(s(p, "userId"));
        if (u == null || !s(p, "isNotice").matches("[01],[01],[01],[01]")) {
            return code(102);
        }
        u.put("isNotice", s(p, "isNotice"));
        return code(100);
    }

    /** Profile fields sent empty are left as they are; the region ids must fit together. */
    private JSONObject editUser(Map<String, String> p) {
        JSONObject u = user(s(p, "userId"));
        if (u == null) {
            return code(102);
        }
        JSONObject place = obj("provinceId", s(p, "provinceId"), "cityId", s(p, "cityId"), "areaId", s(p, "areaId"));
        if (!s(p, "areaId").isEmpty() && !fillRegion(place)) {
            return code(102);
        }
        for (String k : new String[]{"userName", "sex", "realName", "provinceId", "cityId", "areaId", "address", "idCard"}) {
            if (!s(p, k).isEmpty()) {
                u.put(k, s(p, k));
            }
        }
        return userInfo(u);
    }

    private JSONObject editIcon(Map<String, String> p, Map<String, LocalServer.Part> files) {
        JSONObject u = user(s(p, "userId"));
        if (u == null || files.get("Img0") == null) {
            return code(102);
        }
        u.put("icon", save(files.get("Img0")));
        return withCode(100, "icon", u.getString("icon"));
    }

    private JSONObject feedback(Map<String, String> p) {
        if (user(s(p, "userId")) == null || s(p, "content").isEmpty()) {
            return code(102);
        }
        feedbacks.add(obj("userId", s(p, "userId"), "content", s(p, "content"), "createDate", now()));
        return code(100);
    }

    /**
     * The SMS gateway is not rebuilt: the app makes the code and the texts go to the outbox. Register,
     * password reset, pay password and phone changes must send it back as smsCode (see texted).
     */
    private JSONObject sendMessage(Map<String, String> p) {
        JSONObject o = new JSONObject(true);
        o.put("code", s(p, "mobile").matches("1\\d{10}") && !s(p, "code").isEmpty() ? "0" : "1");
        if ("0".equals(o.getString("code"))) {
            sms.put(s(p, "mobile"), s(p, "code"));
        }
        return o;
    }

    /** Whether the request's smsCode is the last code texted to the phone. */
    private boolean texted(String mobile, Map<String, String> p) {
        return s(p, "smsCode").equals(sms.get(mobile));
    }

    private JSONObject inviteRecord(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject u : newestFirst(where(users, "inviterId", s(p, "userId")))) {
            rows.add(obj("userName", u.getString("userName"), "phone", u.getString("mobile"), "createDate", u.getString("createDate")));
        }
        return page(p, "result", rows);
    }

    private JSONObject team(Map<String, String> p) {
        return user(s(p, "userId")) == null ? withCode(102, "list1", new JSONArray()) : withCode(100, "list1", team(s(p, "userId"), 1));
    }

    private JSONArray team(String userId, int level) {
        JSONArray rows = new JSONArray();
        for (JSONObject u : where(users, "inviterId", userId)) {
            JSONObject r = obj("userName", u.getString("userName"), "mobile", u.getString("mobile"), "type", u.getIntValue("type"));
            if (level < 3) {
                r.put("list" + (level + 1), team(u.getString("userId"), level + 1));
            }
            rows.add(r);
        }
        return rows;
    }

    // ---------------------------------------------------------------- addresses

    private JSONObject getAddress(Map<String, String> p) {
        if (user(s(p, "userId")) == null) {
            return withCode(102, "result", new JSONArray());
        }
        return withCode(100, "result", new JSONArray(new ArrayList<Object>(where(addresses, "userId", s(p, "userId")))));
    }

    private JSONObject defAddress(Map<String, String> p) {
        for (JSONObject a : where(addresses, "userId", s(p, "userId"))) {
            if (a.getIntValue("isDef") == 1) {
                JSONObject o = withCode(100, "addressId", a.getString("addresId"));
                o.putAll(obj("contact", a.getString("contaName"), "mobile", a.getString("contaPhone"),
                        "province", a.getString("provinceName"), "city", a.getString("cityName"),
                        "area", a.getString("areaName"), "address", a.getString("address")));
                return o;
            }
        }
        return code(102);
    }

    /** Adds (id null) or edits an address; isDef "1" takes the default mark from the user's others. */
    private JSONObject saveAddress(Map<String, String> p, String id) {
        String uid = s(p, "userId");
        JSONObject a = id == null ? obj("addresId", nid(), "userId", uid) : find(addresses, "addresId", id);
        JSONObject place = obj("provinceId", s(p, "provinceId"), "cityId", s(p, "cityId"), "areaId", s(p, "areaId"));
        if (user(uid) == null || a == null || !uid.equals(a.getString("userId")) || !fillRegion(place)
                || s(p, "address").isEmpty() || s(p, "contaName").isEmpty() || s(p, "contaPhone").isEmpty()) {
            return code(102);
        }
        int def = "1".equals(s(p, "isDef")) ? 1 : 0;
        if (def == 1) {
            for (JSONObject o : where(addresses, "userId", uid)) {
                o.put("isDef", 0);
            }
        }
        a.putAll(place);
        a.putAll(obj("address", s(p, "address"), "contaName", s(p, "contaName"), "contaPhone", s(p, "contaPhone"), "isDef", def));
        if (id == null) {
            addresses.add(a);
        }
        return withCode(100, "addresId", a.getString("addresId"));
    }

    private JSONObject delAddress(Map<String, String> p) {
        JSONObject a = find(addresses, "addresId", s(p, "AddressId"));
        if (a == null || !a.getString("userId").equals(s(p, "userId"))) {
            return code(102);
        }
        addresses.remove(a);
        return code(100);
    }

    // ---------------------------------------------------------------- bank cards and Alipay accounts

    /** Bank cards wait for review (state 0; 102 = the same card is in review, 103 = it is there); Alipay accounts do not. */
    private JSONObject addCard(Map<String, String> p, String kind) {
        String uid = s(p, "userId"), no = s(p, kind);
        if (user(uid) == null || no.isEmpty() || s(p, "realName").isEmpty()
                || ("bank".equals(kind) && s(p, "bankName").isEmpty())) {
            return code(101);
        }
        for (JSONObject c : where(cards, "userId", uid)) {
            if (kind.equals(c.getString("kind")) && no.equals(c.getString(kind))) {
                return code("bank".equals(kind) && c.getIntValue("state") == 0 ? 102 : 103);
            }
        }
        int def = "1".equals(s(p, "isDef")) ? 1 : 0;
        if (def == 1) {
            for (JSONObject c : where(cards, "userId", uid)) {
                if (kind.equals(c.getString("kind"))) {
                    c.put("isDef", 0);
                }
            }
        }
        JSONObject c = obj("userBankcardId", nid(), "userId", uid, "kind", kind, kind, no, "realName", s(p, "realName"), "isDef", def);
        if ("bank".equals(kind)) {
            c.putAll(obj("bankName", s(p, "bankName"), "bankAddress", s(p, "bankAddress"), "state", 0));
        }
        cards.add(c);
        return withCode(100, "userBankcardId", c.getString("userBankcardId"));
    }

    private JSONObject listCards(Map<String, String> p, String kind) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : where(cards, "userId", s(p, "userId"))) {
            if (kind.equals(c.getString("kind"))) {
                JSONObject r = new JSONObject(true);
                r.putAll(c);
                rows.add(r);
            }
        }
        return page(p, "results", rows);
    }

    private JSONObject delCard(Map<String, String> p, String kind) {
        JSONObject c = find(cards, "userBankcardId", s(p, "userBankcardId"));
        if (c == null || !kind.equals(c.getString("kind"))) {
            return code(102);
        }
        cards.remove(c);
        return code(100);
    }

    /** The default (reviewed) bank card and the default Alipay account; "" when there is none. */
    private JSONObject bankZfb(Map<String, String> p) {
        JSONObject bank = null, zfb = null;
        for (JSONObject c : where(cards, "userId", s(p, "userId"))) {
            if (c.getIntValue("isDef") == 1 && "bank".equals(c.getString("kind")) && c.getIntValue("state") == 1) {
                bank = c;
            } else if (c.getIntValue("isDef") == 1 && "zfb".equals(c.getString("kind"))) {
                zfb = c;
            }
        }
        JSONObject o = withCode(user(s(p, "userId")) == null ? 102 : 100, "userId", s(p, "userId"));
        o.putAll(obj("bankid", bank == null ? "" : bank.getString("userBankcardId"), "bank", bank == null ? "" : bank.getString("bank"),
                "zfbid", zfb == null ? "" : zfb.getString("userBankcardId"), "zfb", zfb == null ? "" : zfb.getString("zfb")));
        return o;
    }

    // ---------------------------------------------------------------- wallet

    /** Gives white points or e-coins: 101 failed, 102 no such user, 103 wrong pay password, 104 too little. */
    private JSONObject transfer(Map<String, String> p, String field, String account, String label) {
        JSONObject u = user(s(p, "userId")), to = find(users, "mobile", s(p, "loginName"));
        if (u == null) {
            return code(101);
        }
        if (to == null) {
            return code(102);
        }
        if (str(u.getString("payPwd")).isEmpty() || !u.getString("payPwd").equals(s(p, "payPwd"))) {
            return code(103);
        }
        double amount = num(s(p, "balance"));
        if (to == u || !(amount > 0)) {
            return code(101);
        }
        if (u.getDoubleValue(field) + 1e-9 < amount) {
            return code(104);
        }
        amount = r2(amount);
        u.put(field, r2(u.getDoubleValue(field) - amount));
        to.put(field, r2(to.getDoubleValue(field) + amount));
        record(u.getString("userId"), account, 2, amount, "转赠" + label + "给" + to.getString("mobile"));
        record(to.getString("userId"), account, 1, amount, "收到" + u.getString("mobile") + "转赠的" + label);
        notice(u.getString("userId"), 3, label + "转赠成功", "您已向" + to.getString("mobile") + "转赠" + amount + label + "。", "", "", "", 0, now());
        notice(to.getString("userId"), 3, "收到" + label, u.getString("mobile") + "向您转赠了" + amount + label + "。", "", "", "", 0, now());
        return withCode(100, field, u.getDoubleValue(field));
    }

    private JSONObject withdrawValue(Map<String, String> p) {
        double amount = num(s(p, "score"));
        if (!(amount > 0)) {
            return code(102);
        }
        double sub = r2(amount * cfg.getDoubleValue("withdrawFee"));
        JSONObject o = withCode(100, "real", r2(amount - sub));
        o.put("sub", sub);
        return o;
    }

    /** Withdraws blue points to a card (type 1) or Alipay (type 2), pending review: 103 wrong pay password, 104 too little, 105 no usable card. */
    private JSONObject withdraw(Map<String, String> p) {
        JSONObject u = user(s(p, "userId"));
        if (u == null) {
            return code(102);
        }
        if (str(u.getString("payPwd")).isEmpty() || !u.getString("payPwd").equals(s(p, "PayPwd"))) {
            return code(103);
        }
        double amount = num(s(p, "price"));
        if (!(amount > 0)) {
            return code(102);
        }
        if (u.getDoubleValue("score") + 1e-9 < amount) {
            return code(104);
        }
        String kind = "1".equals(s(p, "type")) ? "bank" : "2".equals(s(p, "type")) ? "zfb" : "";
        JSONObject c = find(cards, "userBankcardId", s(p, "userbankId"));
        if (c == null || !c.getString("userId").equals(u.getString("userId")) || !kind.equals(c.getString("kind"))
                || ("bank".equals(kind) && c.getIntValue("state") != 1)) {
            return code(105);
        }
        amount = r2(amount);
        u.put("score", r2(u.getDoubleValue("score") - amount));
        record(u.getString("userId"), "2", 2, amount, "提现");
        JSONObject w = obj("withdrawId", nid(), "userId", u.getString("userId"), "kind", kind,
                "cardId", c.getString("userBankcardId"), "price", amount, "status", 1, "createDate", now());
        withdrawals.add(w);
        withdrawNotice(w);
        return withCode(100, "score", u.getDoubleValue("score"));
    }

    /** A recharge order, unpaid until the payment service (not rebuilt) confirms it. */
    private JSONObject addRecharge(Map<String, String> p) {
        double amount = num(s(p, "price"));
        if (user(s(p, "userId")) == null || !(amount > 0) || !s(p, "payType").matches("[12]")) {
            return code(102);
        }
        JSONObject r = obj("orderNum", "CZ" + orderNum(), "userId", s(p, "userId"), "price", r2(amount),
                "payType", s(p, "payType"), "paid", false, "createDate", now());
        recharges.add(r);
        return withCode(100, "orderNum", r.getString("orderNum"));
    }

    private JSONObject rechargePaid(Map<String, String> p) {
        JSONObject r = find(recharges, "orderNum", s(p, "orderNum"));
        return code(r != null && r.getBooleanValue("paid") ? 100 : 102);
    }

    private JSONObject balanceRecords(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : newestFirst(where(records, "userId", s(p, "userId")))) {
            if (r.getString("account").equals(s(p, "type"))) {
                rows.add(obj("remark", r.getString("remark"), "createDate", r.getString("createDate"),
                        "type", r.getIntValue("type"), "balance", r.getDoubleValue("balance")));
            }
        }
        return page(p, "results", rows);
    }

    // ---------------------------------------------------------------- orders

    /**
     * Orders the cart lines named in remark ("id/id/message,id/message", one part per shop) to the address;
     * one order per shop, all payable under the returned orderNum. 103 = not enough stock.
     */
    private JSONObject addOrder(Map<String, String> p) {
        JSONObject addr = find(addresses, "addresId", s(p, "addressId"));
        if (addr == null) {
            return code(102);
        }
        String uid = addr.getString("userId");
        Map<String, Object[]> byShop = new LinkedHashMap<String, Object[]>();
        Object[] last = null;
        for (String piece : p.containsKey("remark") ? p.get("remark").split(",", -1) : new String[0]) {
            String[] t = piece.split("/", -1);
            List<JSONObject> lines = new ArrayList<JSONObject>();
            int k = 0;
            while (k < t.length - 1) {
                JSONObject l = find(cart, "shopcarId", t[k].trim());
                if (l == null || !uid.equals(l.getString("userId")) || lines.contains(l)) {
                    break;
                }
                lines.add(l);
                k++;
            }
            String msg = join("/", t, k);
            if (lines.isEmpty()) {
                if (last == null) {
                    return code(102);
                }
                last[1] = last[1] + "," + piece; // a comma inside a message
                continue;
            }
            for (JSONObject l : lines) {
                String shopId = item(specs.get(l.getString("specId")).getString("itemId")).getString("shopId");
                if (!byShop.containsKey(shopId)) {
                    byShop.put(shopId, new Object[]{new ArrayList<JSONObject>(), msg});
                }
                last = byShop.get(shopId);
                @SuppressWarnings("unchecked") List<JSONObject> group = (List<JSONObject>) last[0];
                group.add(l);
            }
        }
        if (byShop.isEmpty()) {
            return code(102);
        }
        for (Object[] g : byShop.values()) {
            for (Object l : (List<?>) g[0]) {
                if (((JSONObject) l).getIntValue("num") > specs.get(((JSONObject) l).getString("specId")).getIntValue("stockNum")) {
                    return code(103);
                }
            }
        }
        String payNum = orderNum();
        double total = 0;
        JSONArray made = new JSONArray();
        for (Object[] g : byShop.values()) {
            List<Object[]> lines = new ArrayList<Object[]>();
            @SuppressWarnings("unchecked") List<JSONObject> group = (List<JSONObject>) g[0];
            for (JSONObject l : group) {
                JSONObject sp = specs.get(l.getString("specId"));
                sp.put("stockNum", sp.getIntValue("stockNum") - l.getIntValue("num"));
                JSONObject it = item(sp.getString("itemId"));
                it.put("sellNum", it.getIntValue("sellNum") + l.getIntValue("num"));
                lines.add(new Object[]{sp, l.getIntValue("num")});
                cart.remove(l);
            }
            String msg = ((String) g[1]).trim().isEmpty() ? " " : ((String) g[1]).trim();
            JSONObject o = makeOrder(byShop.size() == 1 ? payNum : orderNum(), payNum, addr, msg, lines, now());
            event(o, 1, now());
            total += o.getDoubleValue("realPay");
            made.add(o.getString("orderNum"));
        }
        JSONObject u = user(uid);
        JSONObject o = withCode(100, "orderNum", payNum);
        o.putAll(obj("difference", r2(total), "score", u.getDoubleValue("score"), "coin", u.getDoubleValue("coin"), "orders", made));
        return o;
    }

    /** Pays every unpaid order under the number from blue points (type 3) or e-coins (type 5); 104 = too little. */
    private JSONObject pay(String num, String type) {
        List<JSONObject> os = payable(num);
        String field = "3".equals(type) ? "score" : "5".equals(type) ? "coin" : null;
        if (os.isEmpty() || field == null) {
            return code(102);
        }
        double total = 0;
        for (JSONObject o : os) {
            if (o.getIntValue("state") != 1) {
                return code(102);
            }
            total += o.getDoubleValue("realPay");
        }
        JSONObject u = user(os.get(0).getString("userId"));
        total = r2(total);
        if (u.getDoubleValue(field) + 1e-9 < total) {
            return code(104);
        }
        u.put(field, r2(u.getDoubleValue(field) - total));
        record(u.getString("userId"), "3".equals(type) ? "2" : "3", 2, total, "订单支付" + num);
        for (JSONObject o : os) {
            o.put("paid", true);
            o.put("payType", type);
            event(o, 2, now());
        }
        return code(100);
    }

    private List<JSONObject> payable(String num) {
        List<JSONObject> l = where(orders, "payNum", num);
        if (l.isEmpty() && find(orders, "orderNum", num) != null) {
            l.add(find(orders, "orderNum", num));
        }
        return l;
    }

    /** 100 only when the orders under the number are paid (points and coins pay here; online pay is never confirmed). */
    private JSONObject orderPaid(Map<String, String> p) {
        List<JSONObject> os = payable(s(p, "orderNum"));
        for (JSONObject o : os) {
            if (!o.getBooleanValue("paid")) {
                return code(102);
            }
        }
        return code(os.isEmpty() ? 102 : 100);
    }

    /** type: "" all, else the order state. */
    private JSONObject getOrders(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject o : newestFirst(where(orders, "userId", s(p, "userId")))) {
            if (s(p, "type").isEmpty() || s(p, "type").equals(o.getString("state"))) {
                rows.add(obj("orderNum", o.getString("orderNum"), "remark", o.getString("remark"), "realPay", o.getDoubleValue("realPay"),
                        "state", lastEvent(o).getIntValue("type"), "shopName", o.getString("shopName"), "createDate", o.getString("createDate"),
                        "itemdata", o.getJSONArray("itemdata")));
            }
        }
        return page(p, "result", rows);
    }

    private static JSONObject lastEvent(JSONObject o) {
        JSONArray events = o.getJSONArray("events");
        return events.getJSONObject(events.size() - 1);
    }

    private JSONObject orderData(Map<String, String> p) {
        JSONObject o = find(orders, "orderNum", s(p, "orderNum"));
        if (o == null) {
            return code(102);
        }
        JSONObject u = user(o.getString("userId"));
        JSONObject r = withCode(100, "orderNum", o.getString("orderNum"));
        for (String k : new String[]{"shopName", "contact", "phone", "address", "remark", "createDate", "returnReason"}) {
            r.put(k, o.getString(k));
        }
        r.putAll(obj("realPay", o.getDoubleValue("realPay"), "state", o.getIntValue("state"),
                "coin", u.getDoubleValue("coin"), "score", u.getDoubleValue("score"),
                "lostTime", plusHours(o.getString("createDate"), cfg.getIntValue("payHours")),
                "lastTime", plusHours(o.getString("shipDate").isEmpty() ? o.getString("createDate") : o.getString("shipDate"),
                        24 * cfg.getIntValue("receiveDays")),
                "itemdata", o.getJSONArray("itemdata")));
        return r;
    }

    private JSONObject orderState(Map<String, String> p) {
        JSONObject o = find(orders, "orderNum", s(p, "orderNum"));
        return o == null ? code(102) : withCode(100, "orderstate", o.getJSONArray("events"));
    }

    /** Cancel (state 1, gives the stock back) or confirm receipt (state 3, credits the items' white points). */
    private JSONObject orderStep(Map<String, String> p, int from, int eventType) {
        JSONObject o = find(orders, "orderNum", s(p, "orderNum"));
        if (o == null || o.getIntValue("state") != from) {
            return code(102);
        }
        double points = 0;
        for (JSONObject row : each(o.getJSONArray("itemdata"))) {
            if (eventType == 7) {
                JSONObject sp = specs.get(row.getString("specId"));
                sp.put("stockNum", sp.getIntValue("stockNum") + row.getIntValue("num"));
                JSONObject it = item(row.getString("itemId"));
                it.put("sellNum", Math.max(0, it.getIntValue("sellNum") - row.getIntValue("num")));
            }
            points += row.getDoubleValue("score") * row.getIntValue("num");
        }
        if (eventType == 4 && points > 0) {
            JSONObject u = user(o.getString("userId"));
            u.put("balance", r2(u.getDoubleValue("balance") + points));
            record(u.getString("userId"), "1", 1, r2(points), "购物赠送白积分" + o.getString("orderNum"));
        }
        event(o, eventType, now());
        return code(100);
    }

    private JSONObject drawBack(Map<String, String> p) {
        JSONObject o = find(orders, "orderNum", s(p, "orderNum"));
        if (o == null || (o.getIntValue("state") != 3 && o.getIntValue("state") != 4) || s(p, "content").isEmpty()) {
            return code(102);
        }
        o.put("returnReason", s(p, "content"));
        event(o, 8, now());
        return code(100);
    }

    /** Reviews every item of a received order (state 4), with up to three photos imge1-imge3. */
    private JSONObject evaluate(Map<String, String> p, Map<String, LocalServer.Part> files) {
        JSONObject o = find(orders, "orderNum", s(p, "orderNum"));
        int star = integer(s(p, "star"), 0);
        if (o == null || o.getIntValue("state") != 4 || star < 1 || star > 5 || s(p, "content").isEmpty()) {
            return code(102);
        }
        String[] img = new String[3];
        for (int i = 0; i < 3; i++) {
            img[i] = files.get("imge" + (i + 1)) == null ? "" : save(files.get("imge" + (i + 1)));
        }
        for (JSONObject row : each(o.getJSONArray("itemdata"))) {
            evaluations.add(obj("itemId", row.getString("itemId"), "shopId", o.getString("shopId"), "userId", o.getString("userId"),
                    "orderNum", o.getString("orderNum"), "star", star, "content", s(p, "content"),
                    "imge1", img[0], "imge2", img[1], "imge3", img[2], "createDate", now()));
        }
        event(o, 5, now());
        return code(100);
    }

    private JSONObject makeOrder(String num, String payNum, JSONObject addr, String remark, List<Object[]> lines, String date) {
        JSONObject first = item(((JSONObject) lines.get(0)[0]).getString("itemId"));
        JSONObject sh = shop(first.getString("shopId"));
        JSONArray rows = new JSONArray();
        double total = 0;
        for (Object[] l : lines) {
            JSONObject sp = (JSONObject) l[0], it = item(sp.getString("itemId"));
            int n = (Integer) l[1];
            rows.add(obj("itemId", it.getString("itemId"), "specId", sp.getString("speicficationId"), "icon", it.getString("icon"),
                    "num", n, "itemName", it.getString("itemName"), "price", sp.getDoubleValue("price2"),
                    "guige", sp.getString("specification"), "introduce", it.getString("introduce"), "score", it.getIntValue("score")));
            total += sp.getDoubleValue("price2") * n;
        }
        JSONObject o = obj("orderNum", num, "payNum", payNum, "userId", addr.getString("userId"), "shopId", sh.getString("shopId"),
                "shopName", sh.getString("shopName"), "contact", addr.getString("contaName"), "phone", addr.getString("contaPhone"),
                "address", addr.getString("provinceName") + addr.getString("cityName") + addr.getString("areaName") + addr.getString("address"),
                "remark", remark == null || remark.trim().isEmpty() ? " " : remark, "realPay", r2(total), "state", 0, "paid", false,
                "createDate", date, "shipDate", "", "expName", "", "expNo", "", "returnReason", "", "itemdata", rows,
                "events", new JSONArray());
        orders.add(o);
        return o;
    }

    /** Moves the order on by a timeline event and tells the buyer (order notice). */
    private void event(JSONObject o, int type, String date) {
        o.put("state", EVENT_STATE[type]);
        if (type >= 2 && type != 7) {
            o.put("paid", true);
        }
        if (type == 3) {
            o.put("shipDate", date);
        }
        String content = EVENTS[type][1] + (type == 3 ? "（" + o.getString("expName") + " " + o.getString("expNo") + "）" : "");
        o.getJSONArray("events").add(obj("title", EVENTS[type][0], "createDate", date, "orderNum", o.getString("orderNum"),
                "content", content, "type", type, "expName", type == 3 ? o.getString("expName") : "",
                "expNo", type == 3 ? o.getString("expNo") : ""));
        notice(o.getString("userId"), 1, EVENTS[type][0], "订单" + o.getString("orderNum") + "：" + content,
                o.getString("orderNum"), o.getString("state"), "", 0, date);
    }

    // ---------------------------------------------------------------- notices

    /** type 2 may carry rechargeType: 1 waiting, 2 done, 3 failed, 4 (or none) all. */
    private JSONObject getNotices(Map<String, String> p) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        String status = s(p, "rechargeType");
        for (JSONObject n : newestFirst(where(notices, "userId", s(p, "userId")))) {
            if (n.getString("type").equals(s(p, "type"))
                    && (!"2".equals(s(p, "type")) || !status.matches("[123]") || status.equals(n.getString("status")))) {
                JSONObject r = new JSONObject(true);
                r.putAll(n);
                rows.add(r);
            }
        }
        return page(p, "notice", rows);
    }

    /** Marks the notice read and returns it. */
    private JSONObject readNotice(Map<String, String> p) {
        JSONObject n = find(notices, "noticeId", s(p, "noticeId"));
        if (n == null) {
            return code(102);
        }
        n.put("readType", "1");
        JSONObject o = code(100);
        o.putAll(n);
        return o;
    }

    private void notice(String userId, int type, String title, String content, String orderNum, String orderType,
                        String txType, int status, String date) {
        notices.add(obj("noticeId", nid(), "userId", userId, "type", type, "title", title, "content", content,
                "orderNum", orderNum, "orderType", orderType, "TXType", txType, "status", status, "readType", "0",
                "createDate", date));
    }

    private void withdrawNotice(JSONObject w) {
        JSONObject c = find(cards, "userBankcardId", w.getString("cardId"));
        String to = c == null ? ("bank".equals(w.getString("kind")) ? "银行卡" : "支付宝")
                : "bank".equals(c.getString("kind")) ? c.getString("bankName") + "(尾号" + tail(c.getString("bank")) + ")"
                : "支付宝(" + c.getString("zfb") + ")";
        double price = w.getDoubleValue("price");
        double fee = "bank".equals(w.getString("kind")) ? r2(price * cfg.getDoubleValue("withdrawFee")) : 0;
        int status = w.getIntValue("status");
        String title = status == 1 ? "提现申请已提交" : status == 2 ? "提现成功" : "提现失败";
        String content = "提现" + price + "蓝积分，手续费" + fee + "元，实际到账" + r2(price - fee) + "元。"
                + (status == 1 ? "请等待审核。" : status == 2 ? "已到账。" : "审核未通过，请核对账户信息。");
        notice(w.getString("userId"), 2, title, content, "", "", to, status, w.getString("createDate"));
    }

    private JSONObject explain() {
        JSONObject o = code(100);
        for (int i = 0; i < 3; i++) {
            o.put("wirthdrawExplain" + (i + 1), cfg.getJSONArray("withdrawExplain").getString(i));
            o.put("rechargeExplain" + (i + 1), cfg.getJSONArray("rechargeExplain").getString(i));
        }
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject userInfo(JSONObject u) {
        double withdrawn = 0;
        for (JSONObject w : where(withdrawals, "userId", u.getString("userId"))) {
            withdrawn += w.getIntValue("status") == 3 ? 0 : w.getDoubleValue("price");
        }
        JSONObject o = withCode(100, "userId", u.getString("userId"));
        for (String k : new String[]{"mobile", "userName", "icon", "sex", "realName", "idCard", "isNotice",
                "provinceId", "cityId", "areaId", "address", "createDate"}) {
            o.put(k, str(u.getString(k)));
        }
        o.putAll(obj("loginName", u.getString("mobile"), "inviteCode", u.getString("mobile"), "type", u.getIntValue("type"),
                "score", u.getDoubleValue("score"), "coin", u.getDoubleValue("coin"), "balance", u.getDoubleValue("balance"),
                "money", String.format("%.2f", withdrawn), "isPayPwd", str(u.getString("payPwd")).isEmpty() ? 0 : 1));
        return o;
    }

    private void record(String userId, String account, int type, double amount, String remark) {
        records.add(obj("userId", userId, "account", account, "type", type, "balance", amount, "remark", remark, "createDate", now()));
    }

    private JSONArray cells(List<JSONObject> l) {
        JSONArray rows = new JSONArray();
        for (JSONObject it : l) {
            JSONObject sp = cheapest(it);
            rows.add(obj("icon", it.getString("icon"), "itemName", it.getString("itemName"),
                    "price", sp == null ? 0.0 : sp.getDoubleValue("price2"), "shopId", it.getString("shopId"),
                    "itemId", it.getString("itemId"), "discount", sp == null ? 1.0 : discount(sp), "sellNum", it.getIntValue("sellNum")));
        }
        return rows;
    }

    private static JSONObject cheapest(JSONObject it) {
        JSONObject best = null;
        for (JSONObject sp : each(it.getJSONArray("guige"))) {
            if (best == null || sp.getDoubleValue("price2") < best.getDoubleValue("price2")) {
                best = sp;
            }
        }
        return best;
    }

    private static double discount(JSONObject sp) {
        double price = sp.getDoubleValue("price");
        return price > 0 ? r2(sp.getDoubleValue("price2") / price) : 1.0;
    }

    private Map<JSONObject, Double> prices(List<JSONObject> l) {
        Map<JSONObject, Double> m = new IdentityHashMap<JSONObject, Double>();
        for (JSONObject it : l) {
            JSONObject sp = cheapest(it);
            m.put(it, sp == null ? 0.0 : sp.getDoubleValue("price2"));
        }
        return m;
    }

    /** Sort keys from a number or a date field (digits of the date read as one number). */
    private static Map<JSONObject, Double> keys(List<JSONObject> l, String field) {
        Map<JSONObject, Double> m = new IdentityHashMap<JSONObject, Double>();
        for (JSONObject o : l) {
            m.put(o, num(str(o.getString(field)).replaceAll("[^0-9.]", "")));
        }
        return m;
    }

    private static void sort(List<JSONObject> l, final Map<JSONObject, Double> key, final int dir) {
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return dir * Double.compare(key.get(a), key.get(b));
            }
        });
    }

    /** Newest first; rows made in the same second stay newest first too (rows are kept in creation order). */
    private static List<JSONObject> newestFirst(List<JSONObject> l) {
        Collections.reverse(l);
        sort(l, keys(l, "createDate"), -1);
        return l;
    }

    private static JSONObject page(Map<String, String> p, String key, List<?> rows) {
        int size = integer(s(p, "pageSize"), 6), pg = Math.max(1, integer(s(p, "pageNum"), 1));
        size = size < 1 ? 6 : size;
        int from = (int) Math.min(rows.size(), (long) (pg - 1) * size), to = (int) Math.min(rows.size(), (long) from + size);
        JSONObject o = withCode(100, key, new JSONArray(new ArrayList<Object>(rows.subList(from, to))));
        o.put("total", rows.size());
        return o;
    }

    private JSONObject cityByName(String name) {
        for (JSONObject pr : each(regions)) {
            for (JSONObject c : each(pr.getJSONArray("res"))) {
                String n = c.getString("cityName");
                if (!name.isEmpty() && (n.equals(name) || n.equals(name + "市") || n.replace("市", "").equals(name))) {
                    return c;
                }
            }
        }
        return null;
    }

    private String[] cityNames(String cityId) {
        for (JSONObject pr : each(regions)) {
            for (JSONObject c : each(pr.getJSONArray("res"))) {
                if (c.getString("cityId").equals(cityId)) {
                    return new String[]{pr.getString("provinceName"), c.getString("cityName")};
                }
            }
        }
        return new String[]{"", ""};
    }

    /** Puts the region names on a row holding provinceId/cityId/areaId; false when the ids do not fit together. */
    private boolean fillRegion(JSONObject a) {
        JSONObject pr = find(regions, "provinceId", a.getString("provinceId"));
        JSONObject c = pr == null ? null : find(pr.getJSONArray("res"), "cityId", a.getString("cityId"));
        JSONObject ar = c == null ? null : find(c.getJSONArray("re"), "areaId", a.getString("areaId"));
        if (ar == null) {
            return false;
        }
        a.putAll(obj("provinceName", pr.getString("provinceName"), "cityName", c.getString("cityName"), "areaName", ar.getString("areaName")));
        return true;
    }

    private String save(LocalServer.Part part) {
        String ext = part.fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : ".jpg";
        String name = "upload/" + nid() + ext.toLowerCase();
        uploads.put(name, part);
        return name;
    }

    private void collectImages(Object o) {
        if (o instanceof Map) {
            for (Object v : ((Map<?, ?>) o).values()) {
                collectImages(v);
            }
        } else if (o instanceof List) {
            for (Object v : (List<?>) o) {
                collectImages(v);
            }
        } else if (o instanceof String) {
            for (String s : ((String) o).split(",")) {
                if (s.matches("[\\w/.-]+\\.(png|jpg|jpeg|gif)")) {
                    images.add(s);
                }
            }
        }
    }

    private JSONObject user(String id) {
        return find(users, "userId", id);
    }

    private JSONObject item(String id) {
        return find(items, "itemId", id);
    }

    private JSONObject shop(String id) {
        return find(shops, "shopId", id);
    }

    private String nid() {
        return String.valueOf(++seq);
    }

    private String orderNum() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
    }

    private static String tail(String s) {
        return s.length() > 4 ? s.substring(s.length() - 4) : s;
    }

    private static String join(String sep, String[] t, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < t.length; i++) {
            b.append(i > from ? sep : "").append(t[i]);
        }
        return b.toString();
    }

    private static JSONArray list(JSONObject seed, String key) {
        JSONArray a = seed.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    static List<JSONObject> each(JSONArray a) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.size(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    private static JSONObject find(JSONArray a, String key, String value) {
        for (JSONObject o : each(a)) {
            if (value != null && !value.isEmpty() && value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> where(JSONArray a, String key, String value) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (JSONObject o : each(a)) {
            if (value.equals(o.getString(key))) {
                l.add(o);
            }
        }
        return l;
    }

    /** An object of key/value pairs in the given order. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject code(int code) {
        return obj("code", code);
    }

    private static JSONObject withCode(int code, String key, Object value) {
        return obj("code", code, key, value);
    }

    /** A form field, trimmed; "" when absent or sent as the text "null". */
    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        v = v == null ? "" : v.trim();
        return "null".equals(v) ? "" : v;
    }

    private static String str(String v) {
        return v == null ? "" : v;
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static int integer(String v, int otherwise) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String now() {
        return new SimpleDateFormat(DATE).format(new Date());
    }

    private static String plusHours(String date, long hours) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(DATE);
            return f.format(new Date(f.parse(date).getTime() + hours * 3600000L));
        } catch (ParseException e) {
            return date;
        }
    }
}
