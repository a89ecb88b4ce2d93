/*
 * Keeps a process-wide registry that maps each LappUserContext.UserType to one shared context
 * instance, plus a product type string that defaults to "IERP"; both are static and can be
 * replaced at runtime.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import com.kingdee.abi.publish.lapp.model.LappUserContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @describe 第三方应用工厂
 */
 
public class ThirdAppFactory {

    private static String productType = "IERP";

    /**
     * Starts with four entries; getInstanceByUserType returns null for any type that is not in the
     * current map.
     */
    private static Map<LappUserContext.UserType, AbstractThirdAppContext> factory = new HashMap<>();

    static {
        factory.put(LappUserContext.UserType.YZJ_OPENID, new YZJContext());
        factory.put(LappUserContext.UserType.DINGDING_OFFLINE_CORPID_USERID, new DDOfflineContext());
        factory.put(LappUserContext.UserType.WXQYH_CORPID_USERID, new WXQYHContext());
        factory.put(LappUserContext.UserType.THIRD_PARTY, new ThirdAppContext());
    }

    /**
     * 工厂方法
     *
     * @param userType 用户类型
     * @return 用户上下文
     */
    public static AbstractThirdAppContext getInstanceByUserType(LappUserContext.UserType userType) {
        return factory.get(userType);
    }

    /**
     * 获取所有用户类型
     *
     * @return 用户类型
     */
    public static Set<LappUserContext.UserType> getAllUserType() {
        // Returns the current map's live key view, so it does not follow a map swapped in later.
        return factory.keySet();
    }

    public static void replaceAppContextMap(Map<LappUserContext.UserType, AbstractThirdAppContext> thirdAppContextMap) {
        // Replaces the whole registry with the passed map itself, so later changes to that map
        // affect lookups.
        factory = thirdAppContextMap;
    }
    public static void setProductType(String productType) {
        ThirdAppFactory.productType = productType;
    }

    public static String getProductType() {
        return productType;
    }
}
