/*
 * Turns server JSON responses into bean objects and lists for the shop screens. Most methods read
 * one named array from the given object, convert each element with fastjson by re-serializing it
 * to text, and return the list in server order; the province and college methods copy nested
 * fields by hand instead. Several methods also store their result in the shared Data singleton,
 * which other code then reads, and getUserInfo marks the user as logged in there. In methods with
 * a try block a JSONException is printed and swallowed, and whatever was collected before the
 * failure is returned.
 */
package com.valnenix.parser;

import com.alibaba.fastjson.JSON;
import com.valnenix.data.Data;
import com.valnenix.supermarket_user.bean.Address;
import com.valnenix.supermarket_user.bean.Area;
import com.valnenix.supermarket_user.bean.Bank;
import com.valnenix.supermarket_user.bean.BankName;
import com.valnenix.supermarket_user.bean.Category;
import com.valnenix.supermarket_user.bean.Category2;
import com.valnenix.supermarket_user.bean.City;
import com.valnenix.supermarket_user.bean.College;
import com.valnenix.supermarket_user.bean.Commodity;
import com.valnenix.supermarket_user.bean.DefAdr;
import com.valnenix.supermarket_user.bean.DetailsGoods;
import com.valnenix.supermarket_user.bean.Guige;
import com.valnenix.supermarket_user.bean.HomeBann;
import com.valnenix.supermarket_user.bean.HomeShop;
import com.valnenix.supermarket_user.bean.HomeType;
import com.valnenix.supermarket_user.bean.HomeTypeTuiJIan;
import com.valnenix.supermarket_user.bean.MoZb;
import com.valnenix.supermarket_user.bean.OrderState;
import com.valnenix.supermarket_user.bean.Pro;
import com.valnenix.supermarket_user.bean.Product_type;
import com.valnenix.supermarket_user.bean.Student;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.supermarket_user.bean.WBalanceRecord;
import com.valnenix.supermarket_user.bean.ZFB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据解析类
 *
 */
public class DataParser {

    /**
     * 获取首页商品分类列表
     *
     * @param CategoryData JSONObject
     * @return List
     */
    public static List<Category> getCategoryList(JSONObject CategoryData) {
        // If "results" is missing the exception skips the Data assignment, so an empty list is
        // returned and Data keeps its old value; a failure mid-loop returns the partial list,
        // again without updating Data.
        List<Category> list = new ArrayList<Category>();
        try {

            JSONArray categoryInfo = CategoryData.getJSONArray("results");
            for (int i = 0; i < categoryInfo.length(); ++i) {
                // Precondition: every element is an object; otherwise a ClassCastException reaches
                // the caller, because only JSONException is caught.
                JSONObject o = (JSONObject) categoryInfo.get(i);

                // Re-serializing the element to text lets fastjson map its fields onto Category's
                // properties by name.
                Category category = JSON.parseObject(o.toString(),Category.class);
                list.add(category);
            }
            Data.getInstance().mCategoryList = list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds one single-key map per entry of "results", keyed by categoryName and holding that
     * entry's "result" array as Product_type beans; for example, two entries give a list of two
     * one-entry maps. Alongside, each entry's name and id are recorded as a Category2 in Data.
     */
    public static List<Map<String,List<Product_type>>> getIIData(JSONObject jsonData) {
        List<Map<String,List<Product_type>>> list = new ArrayList<>();
        // Collects only the name and id of each category, with no products, for the shared Data
        // copy.
        List<Category2> reslist = new ArrayList<Category2>();
        try {
            JSONArray categoryInfo = jsonData.getJSONArray("results");
            for (int i = 0; i < categoryInfo.length(); ++i) {
                Map<String,List<Product_type>> map = new HashMap<>();
                Category2 category2 = new Category2();
                JSONObject o = (JSONObject) categoryInfo.get(i);
                String category = o.getString("categoryName");
                String categoryId = o.getString("categoryId");
                JSONArray productArray = o.getJSONArray("result");
                List<Product_type> arrayList = new ArrayList<Product_type>();
                for(int j = 0; j < productArray.length(); j++){
                    JSONObject obj = (JSONObject) productArray.get(j);
                    Product_type productType = JSON.parseObject(obj.toString(),Product_type.class);
                    arrayList.add(productType);
                }
                category2.setCategoryId(categoryId);
                category2.setCategoryName(category);
                reslist.add(category2);
                // The same list object is assigned on every pass, so Data sees each Category2 as
                // it is added; if parsing stops at a later entry, Data keeps the entries already
                // added.
                Data.getInstance().Category2List = reslist;
                // A fresh map is made per entry, so two entries with the same categoryName still
                // land in separate maps rather than overwriting each other.
                map.put(category,arrayList);
                list.add(map);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
            return list;
    }



    /**
     * Same parsing as getCategoryList, but the result is only stored in Data.mCategoryRecList and
     * nothing is returned, so callers must read it from Data afterwards; on failure Data is left
     * as it was.
     */
    public static void getCategoryRecList(JSONObject jsonData) {
        List<Category> list = new ArrayList<Category>();
        try {
            JSONArray categoryInfo = jsonData.getJSONArray("results");
            for (int i = 0; i < categoryInfo.length(); ++i) {
                JSONObject o = (JSONObject) categoryInfo.get(i);
                Category category = JSON.parseObject(o.toString(),Category.class);
                list.add(category);
            }
            Data.getInstance().mCategoryRecList = list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like getIIData, but each entry's "detil" array becomes HomeType beans and no shared state is
     * touched.
     */
    public static List<Map<String,List<HomeType>>> getHomeTypeList(JSONObject jsonData) {
        List<Map<String,  List<HomeType>>> list = new ArrayList<Map<String,  List<HomeType>>>();
        try {
            JSONArray categoryInfo = jsonData.getJSONArray("results");
            for (int i = 0; i < categoryInfo.length(); ++i) {
                Map<String,  List<HomeType>> map = new HashMap<>();
                JSONObject o = (JSONObject) categoryInfo.get(i);
                String category = o.getString("categoryName");
                JSONArray detil = o.getJSONArray("detil");
                List<HomeType> arrayList = new ArrayList<HomeType>();
                for(int j = 0; j < detil.length(); j++){
                    JSONObject obj = (JSONObject) detil.get(j);
                    HomeType home = JSON.parseObject(obj.toString(),HomeType.class);
                    arrayList.add(home);
                }
                map.put(category,arrayList);
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取城市列表
     *
     * @param jsonData JSONObject
     * @return List
     */
    public static List<Pro> getProvinceCityList(JSONObject jsonData) {
        // Walks three levels by hand: provinces in "results", their cities under "res", and each
        // city's areas under "re"; only name and id fields are copied into the beans.
        List<Pro> proArrayList = new ArrayList<Pro>();
        try {
            JSONArray categoryInfo = jsonData.getJSONArray("results");
            for (int i = 0; i < categoryInfo.length(); ++i) {
                JSONObject p = (JSONObject) categoryInfo.get(i);
                Pro pro = new Pro();
                String proName = p.getString("provinceName");
                String provinceId = p.getString("provinceId");
                JSONArray res = p.getJSONArray("res");
                List<City> cityList = new ArrayList<City>();
                for(int j = 0; j < res.length(); j++){
                    JSONObject c = (JSONObject) res.get(j);
                    City city = new City();
                    String cityName = c.getString("cityName");
                    String cityId = c.getString("cityId");
                    JSONArray re = c.getJSONArray("re");
                    List<Area> areaList = new ArrayList<>();
                    for(int k = 0; k < re.length(); k++) {
                        JSONObject a = (JSONObject) re.get(k);
                        Area area = new Area();
                        String areaName = a.getString("areaName");
                        String areaId = a.getString("areaId");
                        area.setAreaName(areaName);
                        area.setAreaId(areaId);
                        areaList.add(area);
                    }
                    city.setCityName(cityName);
                    city.setCityId(cityId);
                    city.setAreaList(areaList);
                    cityList.add(city);
                }
                // A province is added only after all its cities and areas parse, so a failure
                // inside one drops that whole province while earlier provinces stay in the result.
                pro.setProName(proName);
                pro.setProId(provinceId);
                pro.setCityList(cityList);
                proArrayList.add(pro);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return proArrayList;
    }

    /**
     * 获取购物车的商品列表，每个店铺一组
     *
     * @param jsonData JSONObject
     * @return List
     */
    public static List<List<Commodity>> getCommodityList(JSONObject jsonData) {
        // One inner list per element of "results", filled from that element's "result" array; an
        // element with an empty array still adds an empty inner list, so outer indexes match
        // server entries.
        List<List<Commodity>> listList = new ArrayList<List<Commodity>>();

        try {
            JSONArray commodityInfo = jsonData.getJSONArray("results");
            for (int i = 0; i < commodityInfo.length(); ++i) {
                List<Commodity> list = new ArrayList<Commodity>();
                JSONArray results = ((JSONObject) commodityInfo.get(i)).getJSONArray("result");
                for(int j = 0; j < results.length(); j++){
                    JSONObject o = (JSONObject) results.get(j);
                    Commodity commodity = JSON.parseObject(o.toString(),Commodity.class);
                    list.add(commodity);
                }
                listList.add(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listList;
    }

    /**
     * 获取用户个人中心数据
     *
     * @param jsonData JSONObject
     * @return UserInfo对象
     */

    public static UserInfo getUserInfo(JSONObject jsonData) {

            // No try block: any exception from the parse reaches the caller, and then neither
            // userInfo nor isLogin is set.
            UserInfo userInfo = JSON.parseObject(jsonData.toString(), UserInfo.class);
            Data.getInstance().userInfo = userInfo;
            // Set after userInfo is stored, and set to true whatever the parsed content holds.
            Data.getInstance().isLogin = true;
            return userInfo;
    }


    /**
     * 获取收货地址管理
     *
     * @param jsonData JSONObject
     * @return List
     */
    public static List<Address> getAddressList(JSONObject jsonData) {
        List<Address> list = new ArrayList<>();

        try {
            // This response uses the singular key "result", unlike most other list methods here.
            JSONArray addressInfo = jsonData.getJSONArray("result");
            for (int i = 0; i < addressInfo.length(); ++i) {
               JSONObject info = (JSONObject) addressInfo.get(i);
                Address address = JSON.parseObject(info.toString(), Address.class);
                list.add(address);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 获取银行集合列表
     *
     * @param jsonData JSONObject
     * @return List
     */
    public static List<BankName> getbanklist(JSONObject jsonData) {
        List<BankName> list = new ArrayList<>();

        try {
            // Reads the "bankdata" array and, unlike getuserbanklist, leaves Data untouched.
            JSONArray bankdataInfo = jsonData.getJSONArray("bankdata");
            for (int i = 0; i < bankdataInfo.length(); ++i) {
                JSONObject info = (JSONObject) bankdataInfo.get(i);
                BankName bankName = JSON.parseObject(info.toString(), BankName.class);
                list.add(bankName);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**解析用户余额详细记录
     *
     *
     * @param jsonData JSONObject
     * @return List
     */
    public static List<WBalanceRecord> getListBalanRecord(JSONObject jsonData) {
        List<WBalanceRecord> list = new ArrayList<>();

        try {
            // Reads the "results" array into balance records; nothing is cached in Data.
            JSONArray recordInfo = jsonData.getJSONArray("results");
            for (int i = 0; i < recordInfo.length(); ++i) {
                JSONObject info = (JSONObject) recordInfo.get(i);
                WBalanceRecord record = JSON.parseObject(info.toString(), WBalanceRecord.class);
                list.add(record);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     *解析用户已添加的银行卡数据集合
     *
     * @param jsonData JSONObject
     * @return List
     */
    public static List<Bank> getuserbanklist(JSONObject jsonData) {
        List<Bank> list = new ArrayList<>();

        try {
            JSONArray bankInfo = jsonData.getJSONArray("results");
            for (int i = 0; i < bankInfo.length(); ++i) {
                JSONObject info = (JSONObject) bankInfo.get(i);
                Bank bank = JSON.parseObject(info.toString(), Bank.class);
                list.add(bank);
            }
            // Data.mBankList is replaced only when every element parses; a failure keeps the
            // previous Data list while the partial list is still returned.
            Data.getInstance().mBankList = list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     *解析用户已添加的支付宝账号
     *
     * @param jsonData JSONObject
     * @return List
     */
    public static List<ZFB> getzfblist(JSONObject jsonData) {
        List<ZFB> list = new ArrayList<ZFB>();

        try {
            JSONArray zfbInfo = jsonData.getJSONArray("results");
            for (int i = 0; i < zfbInfo.length(); ++i) {
                JSONObject info = (JSONObject) zfbInfo.get(i);
                ZFB zfb = JSON.parseObject(info.toString(), ZFB.class);
                list.add(zfb);
            }
            // Same rule as the bank list: Data.mZFBList changes only after the whole array parses.
            Data.getInstance().mZFBList = list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 解析默认的银行卡和支付宝账号
     *  @param jsonData JSONObject
     * @return MoZb
     */
    public static MoZb getZB(JSONObject jsonData) {
        // The whole response object is mapped onto MoZb; no key is extracted first.
        MoZb moZb = JSON.parseObject(jsonData.toString(), MoZb.class);
        return moZb;
    }



    /**
     * 解析学校管理
     *  @param jsonData JSONObject
     * @return List<College>
     */
    public static List<College> getCollege(JSONObject jsonData) {
        // Walks three levels by hand: colleges in "list1", their classes in "list2" and each
        // class's students in "list3", each level carrying userName, mobile and type.
        List<College> list1 = new ArrayList<>();

        try {

            JSONArray collegeInfo = jsonData.getJSONArray("list1");
            for (int i = 0; i < collegeInfo.length(); i++) {
                List<com.valnenix.supermarket_user.bean.Class> list2 = new ArrayList<>();
                College college = new College();
                JSONObject collegeObj = (JSONObject) collegeInfo.get(i);
                // JSONObject.get throws JSONException when the key is absent; toString turns any
                // value, such as a number, into text, and a JSON null becomes the text "null".
                String userName =collegeObj.get("userName").toString();
                String mobile = collegeObj.get("mobile").toString();
                // getInt throws JSONException when the key is missing or its value cannot be read
                // as a number, ending the whole walk.
                int type = collegeObj.getInt("type");
                JSONArray classInfo =  collegeObj.getJSONArray("list2");
                college.setUserName(userName);
                college.setMobile(mobile);
                college.setType(type);
                for (int j = 0; j < classInfo.length(); j++) {
                    // A fresh student list per class keeps students from one class out of the
                    // next.
                    List<Student> list3 = new ArrayList<>();
                    com.valnenix.supermarket_user.bean.Class aClass = new com.valnenix.supermarket_user.bean.Class();
                    JSONObject classObj = (JSONObject) classInfo.get(j);
                    String classUserName = classObj.get("userName").toString();
                    String classMobile = classObj.get("mobile").toString();
                    int classType = classObj.getInt("type");
                    JSONArray studentInfo = classObj.getJSONArray("list3");
                    aClass.setUserName(classUserName);
                    aClass.setMobile(classMobile);
                    aClass.setType(classType);
                    for(int k = 0; k < studentInfo.length(); k++){
                        Student student = new Student();
                        JSONObject studentObj = (JSONObject) studentInfo.get(k);
                        String studentUserName = studentObj.get("userName").toString();
                        String studentMobile = studentObj.get("mobile").toString();
                        int studentType = studentObj.getInt("type");

                        student.setUserName(studentUserName);
                        student.setMobile(studentMobile);
                        student.setType(studentType);

                        list3.add(student);
                    }
                        aClass.setStudentList(list3);
                        list2.add(aClass);
                }
                // A college is added only after all its classes parse, so a failure drops the
                // college being built while earlier ones remain.
                college.setClassList(list2);
                list1.add(college);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list1;
    }


    /**
     * 解析规格并存放集合
     * @param guige String
     * @return List<Guige>
     */
    public static List<Guige> getGuigeList(String guige) {
     List<Guige> list = new ArrayList<Guige>();
        try {
            // Takes raw text rather than an object; text that is not a JSON array throws here and
            // the method returns an empty list.
            JSONArray array = new JSONArray(guige);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject info = (JSONObject) array.get(i);
                Guige guigeinfo = JSON.parseObject(info.toString(), Guige.class);
                list.add(guigeinfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }



    /**
     * 解析默认地址
     * @param jsonData JSONObject
     * @return DefAdr
     */
    public static DefAdr getDefAdr(JSONObject jsonData) {
        // The whole response object is mapped onto DefAdr, with no key extracted and no error
        // handling.
        DefAdr defAdr = JSON.parseObject(jsonData.toString(), DefAdr.class);
        return defAdr;
    }


    /**
     * 解析订单状态
     * @param jsonData JSONObject
     * @return List<OrderState>
     */
    public static List<OrderState> getOrderState(JSONObject jsonData) {
        List<OrderState> list = new ArrayList<OrderState>();

        try {
            // Reads the "orderstate" array; on failure the states parsed so far are returned.
            JSONArray orderstate = jsonData.getJSONArray("orderstate");
            for (int i = 0; i < orderstate.length(); ++i) {
                JSONObject info = (JSONObject) orderstate.get(i);
                OrderState orderState = JSON.parseObject(info.toString(), OrderState.class);
                list.add(orderState);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析实体门店列表
     * @param jsonData JSONObject
     * @return List<HomeShop>
     */
    public static List<HomeShop> getPhysicalStore(JSONObject jsonData) {
       List<HomeShop> list = new ArrayList<HomeShop>();

        try {
            // Reads the "shopData" array into HomeShop beans; nothing is cached in Data.
            JSONArray shopInfo = jsonData.getJSONArray("shopData");
            for (int i = 0; i < shopInfo.length(); ++i) {
                JSONObject info = (JSONObject) shopInfo.get(i);
                HomeShop homeShop = JSON.parseObject(info.toString(), HomeShop.class);
                list.add(homeShop);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * 解析轮播图
     * @param jsobj JSONObject
     * @return HomeBann
     */
    public static HomeBann getBanner(JSONObject jsobj) {
        // Maps the whole response onto HomeBann; any parse exception reaches the caller.
        HomeBann info = JSON.parseObject(jsobj.toString(),HomeBann.class);
        return info;
    }

    /**
     * 解析首页推荐
     * @param jsonData JSONObject
     * @return HomeTypeTuiJIan
     */
    public static HomeTypeTuiJIan getHomeTypeListTuiJian(JSONObject jsonData) {
       // Maps the whole response onto HomeTypeTuiJIan, unlike getHomeTypeList, which splits
       // "results" by category.
       HomeTypeTuiJIan info = JSON.parseObject(jsonData.toString(),HomeTypeTuiJIan.class);
       return info;
    }

    /**
     *
     * 解析详情页
     * @param jsonData JSONObject
     * @return DetailsGoods
     */
    public static DetailsGoods getItemdata(JSONObject jsonData) {
        // Maps the whole response onto DetailsGoods; any parse exception reaches the caller.
        DetailsGoods info = JSON.parseObject(jsonData.toString(),DetailsGoods.class);
        return info;
    }


}
