package ip.locate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.zalralin.chat.StandInTest;

import org.junit.Test;

public class IpLocatorTest extends StandInTest {

    private static JSONObject locate(String url) throws InterruptedException {
        // A one-element array lets the lambda store the result, and the test polls until the
        // callback has run.
        JSONObject[] result = new JSONObject[1];
        new IpLocator().locate(url, r -> result[0] = r);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    private static void assertPlace(JSONObject result, String ip, String region, String city) {
        assertEquals(ip, result.getString(IpLocator.realIpKey));
        assertEquals(region, result.getString(IpLocator.realRegionKey));
        assertEquals(city, result.getString(IpLocator.realCityKey));
    }

    @Test
    public void eachServiceAnswerIsParsedAndNormalised() throws Exception {
        // 省 and 市 are dropped everywhere; this service names no city.
        assertPlace(locate("https://lookup.example/sohu.com?ip=1.2.3.4"), "1.2.3.4", "江苏苏州", "未知");
        assertPlace(locate("https://lookup.example/ipchaxun.com?ip=1.2.3.4"), "1.2.3.4", "江苏", "苏州");
        // 区 is dropped from the city.
        assertPlace(locate("https://lookup.example/whois.pconline.com?ip=9.8.7.6"), "9.8.7.6", "北京", "朝阳");
        // This service gives the region in English and the city mapped to Chinese.
        assertPlace(locate("https://lookup.example/extreme-ip-lookup.com?ip=5.6.7.8"), "5.6.7.8", "Shanghai", "上海");
    }

    @Test
    public void cityNamesInSeveralProvincesAreMappedThroughRegion() throws Exception {
        // The same cityEn maps to 苏州 under Jiangsu and 宿州 under Anhui, so the region decides the
        // city.
        assertPlace(locate("https://lookup.example/extreme-ip-lookup.com?ip=1.2.3.4"), "1.2.3.4", "Jiangsu", "苏州");
        server.data().getJSONObject("ips").getJSONObject("1.2.3.4").put("regionEn", "Anhui");
        assertPlace(locate("https://lookup.example/extreme-ip-lookup.com?ip=1.2.3.4"), "1.2.3.4", "Anhui", "宿州");
        // A name the map lacks is kept as the service gave it.
        server.data().getJSONObject("ips").getJSONObject("1.2.3.4").put("cityEn", "Kunshan");
        assertPlace(locate("https://lookup.example/extreme-ip-lookup.com?ip=1.2.3.4"), "1.2.3.4", "Anhui", "Kunshan");
    }

    @Test
    public void answersThatReportAnErrorAreNotTakenAsALocation() throws Exception {
        assertPlace(locate("https://lookup.example/whois.pconline.com?ip=7.7.7.7"), "0.0.0.0", "未知", "未知");
        assertPlace(locate("https://lookup.example/ipchaxun.com?ip=7.7.7.7"), "0.0.0.0", "未知", "未知");
        assertPlace(locate("https://lookup.example/extreme-ip-lookup.com?ip=7.7.7.7"), "0.0.0.0", "未知", "未知");
    }

    @Test
    public void aFailedRequestGivesOnlyTheUnknownIp() throws Exception {
        // A stopped server fails the request itself. Unlike an error answer, the result then has
        // no region or city key at all.
        server.stop();
        JSONObject result = locate("https://lookup.example/sohu.com?ip=1.2.3.4");
        assertEquals("0.0.0.0", result.getString(IpLocator.realIpKey));
        assertFalse(result.containsKey(IpLocator.realRegionKey));
        assertFalse(result.containsKey(IpLocator.realCityKey));
    }
}
