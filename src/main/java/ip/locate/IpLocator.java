/*
 * Sends a GET request to a caller-chosen lookup URL and turns the reply into a JSONObject holding
 * the public IP, region and city under the three public key constants. locate issues the request
 * and, on success, passes the raw body and the same URL to parseRealIp, which picks a parser by a
 * substring of the URL because each service answers in its own format. A successful response
 * always yields all three keys, with region and city stripped of certain suffix characters or set
 * to a placeholder. A failed request yields only the IP key, set to 0.0.0.0. Results reach the
 * caller only through IpCallback.onResult.
 */
package ip.locate;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Looks up the public IP of the device and its region and city through one of several lookup services.
 */
public class IpLocator {

    /**
     * Keys of the result object handed to IpCallback; callers read the IP, city and region values
     * with these names.
     */
    public static final String realIpKey = "realIp";
    public static final String realCityKey = "realCity";
    public static final String realRegionKey = "realRegion";

    /**
     * Maps romanised city names, as the extreme-ip-lookup branch receives them, to Chinese names.
     * Names shared by several cities appear only in qualified Region-City form: Suzhou alone is
     * not a key, but Jiangsu-Suzhou and Anhui-Suzhou are.
     */
    private static final String cityNameJson = "{\"Jiangsu-Suzhou\":\"苏州\", \"Anhui-Suzhou\":\"宿州\", \"Guangxi-Yulin\":\"玉林\", \"Shaanxi-Yulin\":\"榆林\", \"Heilongjiang-Yichun\":\"伊春\", \"Jiangxi-Yichun\":\"宜春\", \"Jiangxi-Fuzhou\":\"抚州\", \"Fujian-Fuzhou\":\"福州\", \"Beijing\": \"北京\", \"Tianjin\": \"天津\", \"Shanghai\": \"上海\", \"Chongqing\": \"重庆\", \"Yinchuan\": \"银川\", \"Shizuishan\": \"石嘴山\", \"Wuzhong\": \"吴忠\", \"Guyuan\": \"固原\", \"Zhongwei\": \"中卫\", \"Wulumuqi\": \"乌鲁木齐\", \"Kelamayi\": \"克拉玛依\", \"Lasa\": \"拉萨\", \"Huhehaote\": \"呼和浩特\", \"Baotou\": \"包头\", \"Wuhai\": \"乌海\", \"Chifeng\": \"赤峰\", \"Tongliao\": \"通辽\", \"Eerduosi\": \"鄂尔多斯\", \"Hulunbeier\": \"呼伦贝尔\", \"Bayannaoer\": \"巴彦淖尔\", \"Wulanchabu\": \"乌兰察布\", \"Nanning\": \"南宁\", \"Liuzhou\": \"柳州\", \"Guilin\": \"桂林\", \"Wuzhou\": \"梧州\", \"Beihai\": \"北海\", \"Chongzuo\": \"崇左\", \"Laibin\": \"来宾\", \"Hezhou\": \"贺州\", \"Baise\": \"百色\", \"Hechi\": \"河池\", \"Qinzhou\": \"钦州\", \"Fangchenggang\": \"防城港\", \"Guigang\": \"贵港\", \"Haerbin\": \"哈尔滨\", \"Daqing\": \"大庆\", \"Qiqihaer\": \"齐齐哈尔\", \"Jiamusi\": \"佳木斯\", \"Jixi\": \"鸡西\", \"Hegang\": \"鹤岗\", \"Shuangyashan\": \"双鸭山\", \"Mudanjiang\": \"牡丹江\", \"Qitaihe\": \"七台河\", \"Heihe\": \"黑河\", \"Suihua\": \"绥化\", \"Changchun\": \"长春\", \"Jilin\": \"吉林\", \"Siping\": \"四平\", \"Liaoyuan\": \"辽源\", \"Tonghua\": \"通化\", \"Baishan\": \"白山\", \"Songyuan\": \"松原\", \"Baicheng\": \"白城\", \"Shenyang\": \"沈阳\", \"Dalian\": \"大连\", \"Anshan\": \"鞍山\", \"Fushun\": \"抚顺\", \"Benxi\": \"本溪\", \"Dandong\": \"丹东\", \"Jinzhou\": \"锦州\", \"Yingkou\": \"营口\", \"Fuxin\": \"阜新\", \"Liaoyang\": \"辽阳\", \"Panjin\": \"盘锦\", \"Tieling\": \"铁岭\", \"Chaoyang\": \"朝阳\", \"Huludao\": \"葫芦岛\", \"Shijiazhuang\": \"石家庄\", \"Tangshan\": \"唐山\", \"Handan\": \"邯郸\", \"Qinghuangdao\": \"秦皇岛\", \"Baoding\": \"保定\", \"Zhangjiakou\": \"张家口\", \"Chengde\": \"承德\", \"Langfang\": \"廊坊\", \"Cangzhou\": \"沧州\", \"Hengshui\": \"衡水\", \"Xingtai\": \"邢台\", \"Jinan\": \"济南\", \"Qingdao\": \"青岛\", \"Zibo\": \"淄博\", \"Zaozhuang\": \"枣庄\", \"Dongying\": \"东营\", \"Yantai\": \"烟台\", \"Weifang\": \"潍坊\", \"Jining\": \"济宁\", \"Taian\": \"泰安\", \"Weihai\": \"威海\", \"Rizhao\": \"日照\", \"Laiwu\": \"莱芜\", \"Linyi\": \"临沂\", \"Dezhou\": \"德州\", \"Liaocheng\": \"聊城\", \"Heze\": \"菏泽\", \"Binzhou\": \"滨州\", \"Nanjing\": \"南京\", \"Zhenjiang\": \"镇江\", \"Changzhou\": \"常州\", \"Wuxi\": \"无锡\", \"Xuzhou\": \"徐州\", \"Lianyungang\": \"连云港\", \"Huaian\": \"淮安\", \"Yancheng\": \"盐城\", \"Yangzhou\": \"扬州\", \"Nantong\": \"南通\", \"Suqian\": \"宿迁\", \"Hefei\": \"合肥\", \"Bengbu\": \"蚌埠\", \"Wuhu\": \"芜湖\", \"Huainan\": \"淮南\", \"Bozhou\": \"亳州\", \"Fuyang\": \"阜阳\", \"Huaibei\": \"淮北\", \"Chuzhou\": \"滁州\", \"Anqing\": \"安庆\", \"Chaohu\": \"巢湖\", \"Maanshan\": \"马鞍山\", \"Xuancheng\": \"宣城\", \"Huangshan\": \"黄山\", \"Chizhou\": \"池州\", \"Tongling\": \"铜陵\", \"Hangzhou\": \"杭州\", \"Jiaxing\": \"嘉兴\", \"Huzhou\": \"湖州\", \"Ningbo\": \"宁波\", \"Jinhua\": \"金华\", \"Wenzhou\": \"温州\", \"Lishui\": \"丽水\", \"Shaoxing\": \"绍兴\", \"Quzhou\": \"衢州\", \"Zhoushan\": \"舟山\", \"Xiamen\": \"厦门\", \"Quanzhou\": \"泉州\", \"Sanming\": \"三明\", \"Nanping\": \"南平\", \"Zhangzhou\": \"漳州\", \"Putian\": \"莆田\", \"Ningde\": \"宁德\", \"Longyan\": \"龙岩\", \"Guangzhou\": \"广州\", \"Shenzhen\": \"深圳\", \"Shantou\": \"汕头\", \"Huizhou\": \"惠州\", \"Zhuhai\": \"珠海\", \"Jieyang\": \"揭阳\", \"Foshan\": \"佛山\", \"Heyuan\": \"河源\", \"Yangjiang\": \"阳江\", \"Maoming\": \"茂名\", \"Zhanjiang\": \"湛江\", \"Meizhou\": \"梅州\", \"Zhaoqing\": \"肇庆\", \"Shaoguan\": \"韶关\", \"Chaozhou\": \"潮州\", \"Dongguan\": \"东莞\", \"Zhongshan\": \"中山\", \"Qingyuan\": \"清远\", \"Jiangmen\": \"江门\", \"Shanwei\": \"汕尾\", \"Yunfu\": \"云浮\", \"Haikou\": \"海口\", \"Sanya\": \"三亚\", \"Kunming\": \"昆明\", \"Qujing\": \"曲靖\", \"Yuxi\": \"玉溪\", \"Baoshan\": \"保山\", \"Zhaotong\": \"昭通\", \"Lijiang\": \"丽江\", \"Puer\": \"普洱\", \"Lincang\": \"临沧\", \"Guiyang\": \"贵阳\", \"Liupanshui\": \"六盘水\", \"Zunyi\": \"遵义\", \"Anshun\": \"安顺\", \"Chengdu\": \"成都\", \"Mianyang\": \"绵阳\", \"Deyang\": \"德阳\", \"Guangyuan\": \"广元\", \"Zigong\": \"自贡\", \"Panzhihua\": \"攀枝花\", \"Leshan\": \"乐山\", \"Nanchong\": \"南充\", \"Neijiang\": \"内江\", \"Suining\": \"遂宁\", \"Guangan\": \"广安\", \"Luzhou\": \"泸州\", \"Dazhou\": \"达州\", \"Meishan\": \"眉山\", \"Yibin\": \"宜宾\", \"Yaan\": \"雅安\", \"Ziyang\": \"资阳\", \"Changsha\": \"长沙\", \"Zhuzhou\": \"株洲\", \"Xiangtan\": \"湘潭\", \"Hengyang\": \"衡阳\", \"Yueyang\": \"岳阳\", \"Chenzhou\": \"郴州\", \"Yongzhou\": \"永州\", \"Shaoyang\": \"邵阳\", \"Huaihua\": \"怀化\", \"Changde\": \"常德\", \"Yiyang\": \"益阳\", \"Zhangjiajie\": \"张家界\", \"Loudi\": \"娄底\", \"Wuhan\": \"武汉\", \"Xiangfan\": \"襄樊\", \"Yichang\": \"宜昌\", \"Huangshi\": \"黄石\", \"Ezhou\": \"鄂州\", \"Suizhou\": \"随州\", \"Jingzhou\": \"荆州\", \"Jingmen\": \"荆门\", \"Shiyan\": \"十堰\", \"Xiaogan\": \"孝感\", \"Huanggang\": \"黄冈\", \"Xianning\": \"咸宁\", \"Zhengzhou\": \"郑州\", \"Luoyang\": \"洛阳\", \"Kaifeng\": \"开封\", \"Luohe\": \"漯河\", \"Anyang\": \"安阳\", \"Xinxiang\": \"新乡\", \"Zhoukou\": \"周口\", \"Sanmenxia\": \"三门峡\", \"Jiaozuo\": \"焦作\", \"Pingdingshan\": \"平顶山\", \"Xinyang\": \"信阳\", \"Nanyang\": \"南阳\", \"Hebi\": \"鹤壁\", \"Puyang\": \"濮阳\", \"Xuchang\": \"许昌\", \"Shangqiu\": \"商丘\", \"Zhumadian\": \"驻马店\", \"Taiyuan\": \"太原\", \"DaTong\": \"大同\", \"Xinzhou\": \"忻州\", \"Yangquan\": \"阳泉\", \"Changzhi\": \"长治\", \"Jincheng\": \"晋城\", \"Shuozhou\": \"朔州\", \"Jinzhong\": \"晋中\", \"Yuncheng\": \"运城\", \"Linfen\": \"临汾\", \"Lvliang\": \"吕梁\", \"Xian\": \"西安\", \"Xianyang\": \"咸阳\", \"Tongchuan\": \"铜川\", \"Yanan\": \"延安\", \"Baoji\": \"宝鸡\", \"Weinan\": \"渭南\", \"Hanzhoung\": \"汉中\", \"Ankang\": \"安康\", \"Shangluo\": \"商洛\", \"Lanzhou\": \"兰州\", \"Tianshui\": \"天水\", \"Pingliang\": \"平凉\", \"Jiuquan\": \"酒泉\", \"Jiayuguan\": \"嘉峪关\", \"Jinchang\": \"金昌\", \"baiyiin\": \"白银\", \"Wuwei\": \"武威\", \"Zhangye\": \"张掖\", \"Qingyang\": \"庆阳\", \"Dingxi\": \"定西\", \"Longnan\": \"陇南\", \"Xining\": \"西宁\", \"Nanchang\": \"南昌\", \"Jiujiang\": \"九江\", \"Ganzhou\": \"赣州\", \"Jian\": \"吉安\", \"Yingtan\": \"鹰潭\", \"Shangrao\": \"上饶\", \"Pingxiang\": \"萍乡\", \"Jingdezhen\": \"景德镇\", \"Xinyu\": \"新余\" }";
    private static final String provinceNameJson = "{\"Beijing\": \"北京\",  \"Shanghai\": \"上海\",  \"Tianjin\": \"天津\",  \"Chongqing\": \"重庆\",  \"Xianggang\": \"香港\",  \"Aomen\": \"澳门\",  \"Anhui\": \"安徽\",  \"Fujian\": \"福建\",  \"Guangdong\": \"广东\",  \"Guangxi\": \"广西\",  \"Guizhou\": \"贵州\",  \"Gansu\": \"甘肃\",  \"Hainan\": \"海南\",  \"Hebei\": \"河北\",  \"Henan\": \"河南\",  \"Heilongjiang\": \"黑龙江\",  \"Hubei\": \"湖北\",  \"Hunan\": \"湖南\",  \"Jikin\": \"吉林\",  \"Jiangsu\": \"江苏\",  \"Jiangxi\": \"江西\",  \"Liaoning\": \"辽宁\",  \"Neimenggu\": \"内蒙古\",  \"Ningxia\": \"宁夏\",  \"Qinghai\": \"青海\",  \"Shanxi\": \"陕西\",  \"Shanxi\": \"山西\",  \"Shandong\": \"山东\",  \"Sichuan\": \"四川\",  \"Taiwan\": \"台湾\",  \"Xizang\": \"西藏\",  \"Xinjiang\": \"新疆\",  \"Yunnan\": \"云南\",  \"Zhejiang\": \"浙江\"}";
    /**
     * Both maps are parsed once, when the class is loaded, so a malformed literal would make class
     * initialisation fail rather than a single lookup.
     */
    private static final JSONObject cityNameMap = JSON.parseObject(cityNameJson);
    private static final JSONObject provinceNameMap = JSON.parseObject(provinceNameJson);

    /**
     * Asynchronous: it returns at once and reports later through callback. A null callback is
     * allowed, and the result is then dropped. The url both addresses the request and selects the
     * parser, so it must contain one of the substrings parseRealIp checks, or only the default IP
     * comes back.
     */
    public void locate(final String url, final IpCallback callback) {
        ApiRequest.get(url, null)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // The url captured from the enclosing call tells the parser which reply
                        // format the body is in.
                        if (callback != null)
                            callback.onResult(parseRealIp(url, response));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Unlike the success path, this result carries no region or city keys, so
                        // callers must handle their absence.
                        JSONObject result = new JSONObject();
                        result.put(realIpKey, "0.0.0.0");
                        if (callback != null)
                            callback.onResult(result);
                    }

                });
    }

    private JSONObject parseRealIp(String url, String content) {
        JSONObject result = new JSONObject();
        result.put(realIpKey, "0.0.0.0");
        try {
            // The reply wraps a JSON object in other text, so the span from the first { through
            // the first } is cut out. This works only while the object has no nested braces. A }
            // before the first { makes substring throw, which the catch absorbs.
            if (url.contains("sohu.com")) {
                if (!TextUtils.isEmpty(content) && content.contains("{") && content.contains("}")) {
                    String json = content.substring(content.indexOf("{"), content.indexOf("}") + 1);
                    LogUtils.log("截取的: " + json);
                    JSONObject jsonObject = JSON.parseObject(json);
                    // A missing or empty cip leaves the default IP and sets no region, which
                    // normalisation later turns into the placeholder.
                    String ip = jsonObject.getString("cip");
                    if (!TextUtils.isEmpty(ip)) {
                        result.put(realIpKey, ip);
                        result.put(realRegionKey, jsonObject.getString("cname"));
                        // This branch reads only cname, stored as the region; the city is set to
                        // the placeholder directly.
                        result.put(realCityKey, "未知");
                    }
                }
            } else if (url.contains("ipchaxun.com")) {
                // The body must be an object whose ret is ok. Index 1 of data becomes the region
                // and index 2 the city, so a data array with fewer than three entries throws after
                // the IP is already stored.
                JSONObject resultInfo = JSON.parseObject(content);
                if (resultInfo.containsKey("ret") && resultInfo.getString("ret").equals("ok")) {
                    result.put(realIpKey, resultInfo.getString("ip"));
                    JSONArray infoArray = resultInfo.getJSONArray("data");
                    result.put(realRegionKey, infoArray.get(1));
                    result.put(realCityKey, infoArray.get(2));
                }
            } else if (url.contains("whois.pconline.com")) {
                String[] parts = content.split("IPCallBack\\(");
                if (parts.length > 1) {
                    String json = parts[1].split("\\);")[0];
                    JSONObject jsonObject = JSON.parseObject(json);
                    // A missing or empty err field counts as success.
                    if (!jsonObject.containsKey("err") || jsonObject.getString("err").equals("")) {
                        result.put(realIpKey, jsonObject.getString("ip"));
                        result.put(realRegionKey, jsonObject.getString("pro"));
                        result.put(realCityKey, jsonObject.getString("city"));
                    }
                }
            } else if (url.contains("extreme-ip-lookup.com")) {
                JSONObject resultInfo = JSON.parseObject(content);
                // Success requires status equal to success. The region string is stored unchanged
                // and is also used to build the qualified city key.
                if (resultInfo.containsKey("status") && resultInfo.getString("status").equals("success")) {
                    result.put(realIpKey, resultInfo.getString("query"));
                    result.put(realRegionKey, resultInfo.getString("region"));
                    String cityName = resultInfo.getString("city");
                    // The city lookup tries the bare name, then Region-City, then falls back to
                    // the name as received. With region Jiangsu and city Suzhou, the bare key
                    // misses, Jiangsu-Suzhou hits, and the mapped name is stored. A city absent in
                    // both forms stays in its romanised spelling.
                    if(cityNameMap.containsKey(cityName)) {
                        result.put(realCityKey, cityNameMap.getString(cityName));
                    } else {
                        String longCityName = resultInfo.getString("region") + "-" + cityName;
                        if(cityNameMap.containsKey(longCityName)) {
                            result.put(realCityKey, cityNameMap.getString(longCityName));
                        } else {
                            result.put(realCityKey, cityName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception is only printed, so the caller cannot tell a parse failure from a
            // reply without a success marker; both leave IP 0.0.0.0.
            e.printStackTrace();
        }

        // Normalisation runs for every branch. replace removes every occurrence of 省 and of 市, not
        // only a trailing one, and a region containing both loses both.
        String province = result.getString(realRegionKey);
        if (!TextUtils.isEmpty(province)) {
            if (province.contains("省")) {
                province = province.replace("省", "");
                result.put(realRegionKey, province);
            }
            if (province.contains("市")) {
                province = province.replace("市", "");
                result.put(realRegionKey, province);
            }
        } else {
            // An absent or empty region becomes the placeholder, so every result returned from
            // here has this key.
            result.put(realRegionKey, "未知");
        }
        // The city gets the same treatment with 市 and 区. For example, 朝阳区 becomes 朝阳. Romanised
        // names from the fallback contain neither character and pass through unchanged.
        String city = result.getString(realCityKey);
        if (!TextUtils.isEmpty(city)) {
            if (city.contains("市")) {
                city = city.replace("市", "");
                result.put(realCityKey, city);
            }
            if (city.contains("区")) {
                city = city.replace("区", "");
                result.put(realCityKey, city);
            }
        } else {
            // An absent or empty city likewise becomes the placeholder.
            result.put(realCityKey, "未知");
        }
        return result;
    }

    /**
     * Receives the result of locate from both the success and the error path; only the success
     * path guarantees region and city keys.
     */
    public interface IpCallback {
        void onResult(JSONObject result);
    }
}
