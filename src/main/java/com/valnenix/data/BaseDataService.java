/*
 * Static calls to a shop backend. Each method packs its arguments into a new list of form fields,
 * text or file, and posts them with HttpClientUtils.requestByPost to Define.BASEURL plus a fixed
 * path. It returns the parsed JSONObject unchanged. The methods share no state and none calls
 * another, so each call stands alone. Any order between calls, such as creating an order before
 * paying it, is kept by the callers, not here. NetConnectionException and JSONException are never
 * caught. Field keys and paths are sent exactly as spelled, so a change of case or of the .do
 * suffix changes the request itself.
 */
package com.valnenix.data;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.net.HttpClientUtils;
import com.valnenix.utils.net.NameValuePairEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields and every member is static. No method reads the returned JSON, so any
 * status code or error message inside it is for the caller to check.
 */
public class  BaseDataService {
    /**
     * @Title: launch 获取启动页图片
     */
    public static JSONObject launch() throws NetConnectionException, JSONException {
        // No form fields are sent. The empty list still goes to requestByPost, so this is a POST
        // with an empty parameter set.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        // The helper's result goes back as is. This method does not look inside the response.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getLaunch", nameValuePairs);
        return jsonobj;
    }

    /**
     * @Description: 获取广告图片
     */
    public static JSONObject banner() throws NetConnectionException, JSONException {
        // Same shape as launch: an empty parameter list and a different path under
        // /bigStore/category.
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getBanner", nameValuePairs);
        return jsonobj;
    }

    /**
     * @Description: 获取主分类
     */
    public static JSONObject categoryIData() throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        // introduce is sent as an empty string here and as "1" in categoryRec. Both methods post
        // to the same getCategoryIData path, so that one value is all that tells the two requests
        // apart.
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "introduce", ""));//是否含有商城介绍
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getCategoryIData", nameValuePairs);
        return jsonobj;
    }

    /**
     * @Description: 获取推荐分类
     */
    public static JSONObject categoryRec() throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        // Keep this "1" distinct from the empty value in categoryIData. If they match, the two
        // methods send identical requests.
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "introduce", "1"));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getCategoryIData", nameValuePairs);
        return jsonobj;
    }

    /**
     * @Description: 二级分类
     */
    public static JSONObject categoryIIData(String categoryId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // categoryId goes through as given. This method does not trim or validate it.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "categoryId", categoryId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getCategoryIIData", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取首页数据
     */
    public static JSONObject homePage(String areaName, String coordinate1, String coordinate2) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The fields are added in signature order: areaName, coordinate1, coordinate2. The
        // coordinates are strings, so the caller fixes any number format, such as decimal places,
        // before calling.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "areaName", areaName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate1", coordinate1));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate2", coordinate2));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getHomePage", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取省份
     */
    public static JSONObject getProvince() throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // This path ends in .do while several others in this class do not. Each path is
        // concatenated exactly as written onto Define.BASEURL, with no separator added, so the
        // leading slash is required.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getProvince.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取购物车
     */
    public static JSONObject cart(String userId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // userId is the only field. This method adds nothing else to say whose cart is wanted.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getCart", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 登录
     */
    public static JSONObject loginName(String loginName, String pwd) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // loginName and pwd go out as two string form fields. This method does no hashing or
        // encoding of its own, so the value in pwd is what the helper receives.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "loginName", loginName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd));
        // Nothing from the response is stored here. Methods below that need userId take it as an
        // argument on every call.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/login", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 用户数据
     */
    public static JSONObject userData(String userId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends userId alone to getUserData. The reply is returned without inspection.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getUserData", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 查询收货地址
     */
    public static JSONObject address(String userId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends userId to getAddress. getDefAddress sends the same single field to a different
        // path.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getAddress", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 添加地址
     */
    public static JSONObject addAddr(String userId, String provinceId, String cityId, String areaId, String address, String isDef, String contaName, String contaPhone) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Eight string fields are added in signature order. isDef is passed through as a string,
        // so the caller decides its encoding. setEditAddress sends these same eight keys plus an
        // address id.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "provinceId", provinceId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "areaId", areaId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "address", address));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "isDef", isDef));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "contaName", contaName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "contaPhone", contaPhone));
        // Posts to setAddr with no .do suffix, unlike setEditAddress and delUserAdd.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setAddr", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 转账
     */
    public static JSONObject sendBalance(String userId, String loginName, String balance, String payPwd) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // userId, loginName, balance and payPwd are added in that order. balance is a string, so
        // its rounding and decimal format come from the caller unchanged.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "loginName", loginName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "balance", balance));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "payPwd", payPwd));
        // sendCoin builds the identical four fields with the same keys and differs only in the
        // path it posts to.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/sendBalance", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 修改登录密码
     */
    public static JSONObject updatapwd(String userId, String oldpwd, String pwd) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Both the old and the new password are sent, as oldpwd and pwd, in one request.
        // setEditpwdMobile instead names the account by mobile and sends an SMS code.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "oldpwd", oldpwd));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setEditpwd", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 修改推送消息
     */
    public static JSONObject updatanotice(String userId, String isNotice) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // isNotice is a string flag chosen by the caller. No mapping between values is done here.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "isNotice", isNotice));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setEditnotice", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 修改用户资料
     */
    public static JSONObject updataUser(String userId, String userName, String sex, String realName, String provinceId, String cityId, String areaId, String address, String idCard) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // All nine fields are added unconditionally. No branch omits an empty or null argument, so
        // each key is present in every request.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userName", userName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sex", sex));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "realName", realName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "provinceId", provinceId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "areaId", areaId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "address", address));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "idCard", idCard));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setEditUserdata", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 删除银行卡
     */
    public static JSONObject delBankCard(String userBankcardId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The card is named only by userBankcardId. No userId goes with it.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userBankcardId", userBankcardId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/delBankCard.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 删除支付宝
     */
    public static JSONObject delZfbCard(String userBankcardId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Uses the same userBankcardId key as delBankCard while posting to delZfbCard.do. The
        // server sees the key, not the Java parameter name.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userBankcardId", userBankcardId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/delZfbCard.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取银行列表
     */
    public static JSONObject banklist() throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // No arguments and no user field: the request is the same for every caller.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getBanklist.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 设置添加银行卡
     */
    public static JSONObject setAddBankCard(String userId, String bank, String bankAddress, String realName, String isDef, String bankName) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Six fields are added in signature order. bank, bankAddress and bankName are three
        // separate keys, each filled from the parameter of the same name.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "bank", bank));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "bankAddress", bankAddress));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "realName", realName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "isDef", isDef));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "bankName", bankName));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setAddBankCard.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取银行卡列表
     */
    public static JSONObject getListBankCard(String userId, String pageSize, String pageNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The signature takes pageSize before pageNum, but pageNum is added first. Each value
        // still lands under its own key. For example, getListBankCard(id, "10", "1") sends
        // pageNum=1 and pageSize=10, so callers must follow the signature order.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getListBankCard.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取支付宝列表
     */
    public static JSONObject getZfbCard(String userId, String pageSize, String pageNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Same pattern as getListBankCard: pageSize is the second argument and pageNum the third,
        // each sent under its own key.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getZfbCard.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 添加支付宝
     */
    public static JSONObject setAddZfbCard(String userId, String zfb, String realName, String isDef) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // zfb and realName are passed through as given. isDef is a caller-encoded string, as in
        // setAddBankCard.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "zfb", zfb));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "realName", realName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "isDef", isDef));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setAddZfbCard.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取余额记录列表
     */
    public static JSONObject getListBalanRecord(String userId, String type, String pageNum, String pageSize) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Here the signature order is pageNum then pageSize, the reverse of getListBankCard and
        // getZfbCard. Moving a call between these methods without swapping the arguments silently
        // swaps the page values.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getListBalanRecord.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 修改地址
     */
    public static JSONObject setEditAddress(String addresId, String userId, String provinceId, String cityId, String areaId, String address, String isDef, String contaName, String contaPhone) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The first argument, addresId, is sent under the key userAddrId. The other eight fields
        // match addAddr key for key, so an edit is an addAddr-shaped request plus that id, posted
        // to setEditAddress.do.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userAddrId", addresId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "provinceId", provinceId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "areaId", areaId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "address", address));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "isDef", isDef));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "contaName", contaName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "contaPhone", contaPhone));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setEditAddress.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 版本检测
     */
    public static JSONObject checkversion() throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The request carries nothing about the installed version. Any comparison with the running
        // app's version has to be done by the caller on the returned JSON.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/system/checkversion.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 发送验证码
     */
    public static JSONObject sendmessage(String mobile, String Code) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // mobile goes as given. The second parameter, spelled Code, is sent under the lower-case
        // key code.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "mobile", mobile));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "code", Code));
        // The path is under /bigStore/message, not /bigStore/member, and has no .do suffix.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/message/sendmessage", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 修改支付密码
     */
    public static JSONObject updatapaywd(String userId, String payPwd, String smsCode) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // userId, the new payPwd and the SMS code the user typed are sent, with no old value. The
        // server checks the code against the one texted to the account's phone.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "payPwd", payPwd));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "smsCode", smsCode));
        // Posts to setEditpaywd. updatapwd, for the login password, sends oldpwd where this method
        // sends smsCode.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setEditpaywd", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 修改昵称
     */
    public static JSONObject updatalogin(String userId, String loginName, String smsCode) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Same three-field shape as updatapaywd, with loginName in place of payPwd.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "loginName", loginName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "smsCode", smsCode));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setEditlogin", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 查询用户账户绑定信息(查询是否绑定)
     */
    public static JSONObject getBankZfb(String userId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends userId alone. The caller decides how to read the binding data in the reply.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getBankZfb", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 提现
     */
    public static JSONObject withdraw(String userId, String type, String price, String userbankId, String PayPwd) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The password key here is PayPwd with a capital P, while sendBalance and sendCoin use
        // payPwd. The keys differ only in case and each is sent exactly as spelled. price and
        // userbankId are strings passed through with no check.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "price", price));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userbankId", userbankId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "PayPwd", PayPwd));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/withdraw", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取订单列表
     */
    public static JSONObject getOrder(String userId, String type, String pageSize, String pageNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Unlike getListBalanRecord, pageSize is added before pageNum here, matching this
        // signature's order.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/getOrder", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取订单数据
     */
    public static JSONObject getOrderdata(String orderNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The order is named by orderNum alone. No userId is sent with it.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/getOrderdata", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取推荐记录
     */
    public static JSONObject getInviterecord(String userId, String pageSize, String pageNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // pageSize comes before pageNum in the signature, as in getListBankCard. The form adds
        // them in the opposite order, which only affects field order.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getInviterecord", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取团队
     */
    public static JSONObject getTeam(String userId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends userId alone to getTeam.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getTeam", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取消息列表
     */
    public static JSONObject getNotice(String userId, String type, String pageSize, String pageNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // This four-argument overload leaves out rechargeType. Java picks an overload by argument
        // count, so a call with five strings goes to the other method and adds that field.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/message/getNotice", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取消息列表
     */
    public static JSONObject getNotice(String userId, String type, String rechargeType, String pageSize, String pageNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Same path and keys as the four-argument form plus rechargeType, added between type and
        // pageNum. For example, getNotice(id, "1", "2", "20", "1") sends type=1, rechargeType=2,
        // pageNum=1 and pageSize=20.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "rechargeType", rechargeType));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/message/getNotice", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 商品搜索
     */
    public static JSONObject searchItem(String itemName, String searchNum, String cityId, String pageNum, String pageSize,
                                        String coordinate1, String coordinate2) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Fields are added in a different order from the parameters: itemName, searchNum, the two
        // coordinates, cityId, then paging. Each value keeps its key, so reordering these lines
        // changes only field order, not which value goes with which key.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "itemName", itemName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "searchNum", searchNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate1", coordinate1));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate2", coordinate2));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/searchItem", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取商品数据
     */
    public static JSONObject getItemdata(String shopId, String itemId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The parameters are (shopId, itemId) here but (itemId, shopId, ...) in getEvaluationdata.
        // A call copied from one method to the other must swap the first two arguments.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "shopId", shopId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "itemId", itemId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getItemdata", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 评论列表
     */
    public static JSONObject getEvaluationdata(String itemId, String shopId, String pageSize, String pageNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // shopId is added before itemId even though itemId is the first parameter. The keys keep
        // each value attached to the right name.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "shopId", shopId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "itemId", itemId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getEvaluationdata", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 注册
     */
    public static JSONObject setAddRegister(int sex, String mobile, String pwd, String code, String smsCode) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // mobile and pwd are added first. This request carries no userId field.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "mobile", mobile));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd));
        // code is the invite code; smsCode is the SMS code the user typed.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "code", code));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "smsCode", smsCode));
        // sex arrives as an int and leaves as text: sex + "" turns 0 into "0" and 1 into "1".
        // There is no range check, so any int the caller passes is sent.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "sex", sex + ""));
        // checkMobile and sendmessage are separate requests. Nothing in this method calls them
        // first.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setAddRegister", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 修改头像
     */
    public static JSONObject setEditicon(String userId, List listBm) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // userId is added before any file field, so it leads the form.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        // Each element of listBm must be a Map with a path entry. A non-Map element throws
        // ClassCastException at the cast. A map where get("path") returns null throws
        // NullPointerException at toString. Either failure happens before any request is sent.
        for (int i = 0; i < listBm.size(); i++) {
            String file = ((Map) listBm.get(i)).get("path").toString();
            // Every file goes under the same key, Img0. A list of two maps yields two Img0 file
            // fields, and an empty list sends userId alone.
            nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "Img0", file));
        }

        JSONObject obj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setEditicon.do", nameValuePairExs);
        return obj;
    }


    /**
     * @Description: 获取品牌商品
     */
    public static JSONObject getShopItem(String shopId, String pageNum, String pageSize) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // pageNum then pageSize, matching the signature, under /bigStore/category.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "shopId", shopId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getShopItem", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description:添加购物车
     */
    public static JSONObject setAddCart(String userId, String shopId, String itemId, String num, String specificationId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // shopId is added before userId although userId is the first parameter. num is a string,
        // so a quantity of 2 must be passed as "2".
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "shopId", shopId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "itemId", itemId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "num", num));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "specificationId", specificationId));
        // Adding to the cart posts under /bigStore/category, while reading the cart uses
        // /bigStore/member/getCart.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/setAddCart", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 设置消息为已读
     */
    public static JSONObject setEditNotice(String noticeId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends noticeId alone. No userId goes with it.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "noticeId", noticeId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/message/setEditNotice", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 删除购物车商品
     */
    public static JSONObject delCart(String shopcarId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Names one cart row by shopcarId. delAllCart instead sends userId to the delAllCart path.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "shopcarId", shopcarId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/delCart", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 删除全部购物车商品
     */
    public static JSONObject delAllCart(String userId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The request is posted as soon as the method runs. There is no confirmation step in this
        // method.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/delAllCart", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取默认地址
     */
    public static JSONObject getDefAddress(String userId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends userId alone. address sends the same field to getAddress.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getDefAddress", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 订单添加
     */
    public static JSONObject setAddorder(String addressId, String remark) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The request lists no items, userId or amounts. addressId and remark are its only fields,
        // and remark may be any string, including empty.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "addressId", addressId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "remark", remark));
        // The orderNum taken by the pay and order methods below is never produced in this class.
        // Callers get it from a response and pass it back in.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/setAddorder", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 余额支付
     */
    public static JSONObject setEditPay2(String orderNum, String integral, String type) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // integral and type are passed through as strings with no check, next to orderNum.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "integral", integral));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/setEditPay2", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 在线支付
     */
    public static JSONObject setEditupdatePay(String out_trade_no) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The only field is out_trade_no, a key with underscores, unlike the orderNum key used by
        // the other order methods.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "out_trade_no", out_trade_no));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/setEditupdatePay", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 积分支付
     */
    public static JSONObject setEditPay1(String orderNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends orderNum alone. setEditPay2 adds integral and type to the same key.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/setEditPay1", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取订单状态
     */
    public static JSONObject getOrderState(String orderNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends orderNum alone and returns the reply unread, so the caller has to poll this method
        // itself if it needs a later state.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/getOrderState", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 实体店
     */
    public static JSONObject getPhysicalStore(String cityId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends cityId only. getOnlineStore sends the same field to a different path.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getPhysicalStore.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 线上店
     */
    public static JSONObject getOnlineStore(String cityId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Same single cityId field as getPhysicalStore, posted to getOnlineStore.do.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getOnlineStore.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 删除地址
     */
    public static JSONObject delUserAdd(String userId, String AddressId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The address id goes under AddressId with a capital A, while setAddorder uses addressId.
        // Each key is sent exactly as spelled.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "AddressId", AddressId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/delUserAdd.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 分类查询
     */
    public static JSONObject getcategoryIItem(String cityId, String categoryId, String pageNum, String pageSize,
                                              String coordinate1, String coordinate2) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Posts to getcategoryIItem.do. That path differs from getCategoryItem.do below in letter
        // case, so the two strings name separate endpoints.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "categoryId", categoryId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getcategoryIItem.do", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 分类查询商品列表
     */
    public static JSONObject getCategoryItem(String cityId, String categoryId, String pageNum, String pageSize,
                                             String coordinate1, String coordinate2) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The coordinates are added last here, after paging. getCategorytem adds them before
        // paging. The keys fix each value's meaning either way.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "categoryId", categoryId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate1", coordinate1));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate2", coordinate2));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getCategoryItem.do", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 购物车商品数量加1
     */
    public static JSONObject setAddCartItemNum(String itemId, String shopcarId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The request has no count field, so the step is set by the path alone. Raising a quantity
        // by three takes three calls.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "itemId", itemId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "shopcarId", shopcarId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/setAddCartItemNum.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 购物车商品数量减1
     */
    public static JSONObject delCartItemNum(String itemId, String shopcarId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Same two fields as setAddCartItemNum. Only the path differs.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "itemId", itemId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "shopcarId", shopcarId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/delCartItemNum.do", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 添加反馈
     */
    public static JSONObject setAddFeedBack(String userId, String content) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // content is sent as one string field. This method applies no length limit.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setAddFeedBack.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 订单作废
     */
    public static JSONObject setEditOrderCancel(String orderNum) throws JSONException, NetConnectionException {

        // orderNum alone names the order. No reason text or userId is sent.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/setEditOrderCancel.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 订单退货
     */
    public static JSONObject setEditDrawBack(String orderNum, String content) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // content travels with orderNum. Unlike setEditOrderCancel, this request carries free text
        // from the caller.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/setEditDrawBack.do", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 订单完成
     */
    public static JSONObject setEditOrderCom(String orderNum) throws JSONException, NetConnectionException {

        // Sends orderNum alone to setEditOrderCom.do.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/setEditOrderCom.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 添加评价
     */
    public static JSONObject setAddEvaluation(String orderNum, String star, String content, List listBm) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Text fields go first: orderNum, star and content. star is a string, so the caller picks
        // its format.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "star", star));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "content", content));
        // Each element must be a Map with a path entry and an Integer type entry. A null type
        // fails with NullPointerException at unboxing, and a non-Integer type with
        // ClassCastException, both before any request.
        for (int i = 0; i < listBm.size(); i++) {
            Map map = (Map) listBm.get(i);
            String file = map.get("path").toString();
            int type = (Integer) map.get("type");
            // type picks the form key: 1 gives imge1, 2 gives imge2, 3 gives imge3. Any other
            // value falls to default and that image is dropped without error; types [2, 5] send
            // only imge2. Two maps with the same type give two fields under the same key.
            switch (type) {
                case 1:
                    nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "imge1", file));
                    break;
                case 2:
                    nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "imge2", file));
                    break;
                case 3:
                    nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE, "imge3", file));
                    break;
                default:
                    break;
            }
        }
        // With an empty listBm, or one whose types are all outside 1 to 3, the evaluation is
        // posted with its three text fields only.
        JSONObject obj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/setAddEvaluation.do", nameValuePairExs);
        return obj;
    }


    /**
     * @Description: 通过这级id获取商品列表
     */
    public static JSONObject getCategorytem(String cityId, String categoryId, String pageNum, String pageSize,
                                            String coordinate1, String coordinate2) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Same six values as getCategoryItem, but the coordinates come before paging and the path
        // is getCategorytem.do.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "cityId", cityId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "categoryId", categoryId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate1", coordinate1));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "coordinate2", coordinate2));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageNum", pageNum));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pageSize", pageSize));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/category/getCategorytem.do", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 设置登录密码
     */
    public static JSONObject setEditpwdMobile(String mobile, String pwd, String smsCode) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Identifies the account by mobile rather than userId. The SMS code the user typed goes
        // with it, for the server to check.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "mobile", mobile));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "smsCode", smsCode));
        // This method and setAddRegister are the only ones here that send pwd together with
        // mobile, and both include smsCode.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setEditpwdMobile", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 添加充值
     */
    public static JSONObject setAddRecharge(String userId, String price, int payType) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // payType is an int turned into text by payType + "", so 2 goes out as "2". price stays a
        // string, keeping whatever decimal format the caller chose.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "price", price));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "payType", payType + ""));
        // Posts to setAddRecharge with no .do suffix. The reply is returned without inspection.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/setAddRecharge", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 获取提现比
     */
    public static JSONObject getWithdrawValue(String type, String score) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // No userId is sent. type and score, passed through unchanged, are all the request
        // carries.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "type", type));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "score", score));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/getWithdrawValue.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取协议
     */
    public static JSONObject getProtocol() throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // No fields. Like getExplain and getSystemPhone, it posts an empty list to a
        // /bigStore/system path.
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/system/getProtocol.do", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 验证密码
     */
    public static JSONObject setPw(String userId, String pwd) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // The path is checkPwd.do, whatever the method name says. userId and pwd are the only
        // fields.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "pwd", pwd));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/checkPwd.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 验证手机号码
     */
    public static JSONObject checkMobile(String mobile) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends mobile alone to checkMobile.do. setAddRegister does not call this method.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "mobile", mobile));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/checkMobile.do", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 系统介绍
     */
    public static JSONObject getExplain() throws JSONException, NetConnectionException {
        // Empty list to getExplain.do. The reply goes back unread.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/system/getExplain.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 获取系统热线
     */
    public static JSONObject getSystemPhone() throws JSONException, NetConnectionException {
        // Empty list to getSystemPhone.do, same shape as getProtocol.
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/system/getSystemPhone.do", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 获取订单支付方式
     */
    public static JSONObject getOrderPayType(String orderNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends orderNum alone to getOrderPayType.do under /bigStore/order.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/getOrderPayType.do", nameValuePairExs);
        return jsonobj;
    }

    /**
     * @Description: 判断有无修改过密码
     */
    public static JSONObject isChangePwd(String userId) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Sends userId alone. The answer comes only in the returned JSON.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/isChangePwd.do", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 获取充值类型
     */
    public static JSONObject getRechargeType(String orderNum) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Takes orderNum under that key and posts under /bigStore/order, the same single-field
        // shape as getOrderPayType.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "orderNum", orderNum));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/order/getRechargeType.do", nameValuePairExs);
        return jsonobj;
    }


    /**
     * @Description: 转币
     */
    public static JSONObject sendCoin(String userId, String loginName, String balance, String payPwd) throws JSONException, NetConnectionException {
        List<NameValuePairEx> nameValuePairExs = new ArrayList<>();
        // Same four keys in the same order as sendBalance, including lower-case payPwd. Only the
        // path differs.
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "loginName", loginName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "balance", balance));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "payPwd", payPwd));
        JSONObject jsonobj = HttpClientUtils.requestByPost(Define.BASEURL + "/bigStore/member/sendCoin", nameValuePairExs);
        return jsonobj;
    }

}
