/*
 * Maps platform user ids to lapp contexts for a generic third-party app configured by
 * ThirdPartyConfig. The config's app id serves as the corp id, and its app user type picks which
 * user property identifies the user. Batch paths fetch the id and that property through
 * UserServiceHelper and build one context per returned row; the public path Base64-encodes
 * "corpId,identity" and the private path keeps it plain. The single-user public path and
 * getLappContextToken then pass the lapp user id through UserContextConverter.encrypt with the
 * corp id.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.lapp.model.ThirdPartyConfig;
import com.kingdee.abi.publish.lapp.util.ILappContextHelper;
import com.kingdee.abi.publish.lapp.util.UserContextConverter;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * @describe 第三方上下文环境
 */

public class ThirdAppContext extends AbstractThirdAppContext {

    /**
     * Property name for the platform user id; it is requested together with the identity property
     * and copied into each context.
     */
    private static final String USER_ID_KEY = "id";

    /**
     * Only three app user types are mapped; any other type yields a null property name in the
     * lookups below.
     */
    private static final Map<ThirdPartyConfig.AppUserType, String> APP_USER_TYPE_NAMES = new HashMap<>();

    static {
        APP_USER_TYPE_NAMES.put(ThirdPartyConfig.AppUserType.USER_NAME, "username");
        APP_USER_TYPE_NAMES.put(ThirdPartyConfig.AppUserType.PHONE, "phone");
        APP_USER_TYPE_NAMES.put(ThirdPartyConfig.AppUserType.EMAIL, "email");
    }

    /**
     * @return 获取上下文类型
     */
    @Override
    public LappUserContext.UserType getUserType() {
        return LappUserContext.UserType.THIRD_PARTY;
    }

    @Override
    protected LappUserContext getPublicLappContext(String currentUserId, ILappContextHelper lappContextHelper) {
        LappUserContext lappUserContext = getLappContextByUserId(currentUserId, lappContextHelper);
        String lappUserContextId = lappUserContext.getLappUserId();
        if (StringUtils.isNotBlank(lappUserContextId)) {
            // Encrypts the Base64 value the batch path already produced, so the public single-user
            // id is encrypt(corpId, Base64 of "corpId,identity").
            lappUserContext.setLappUserId(UserContextConverter.encrypt(lappUserContext.getCorpId(), lappUserContextId));
        }
        return lappUserContext;
    }

    @Override
    protected List<LappUserContext> getPublicLappContexts(List<String> userIds, ILappContextHelper lappContextHelper) {
        ThirdPartyConfig thirdAppConfig = lappContextHelper.getThirdPartyConfig();
        String corpId = thirdAppConfig.getAppId();
        List<Long> userList = StrToLong(userIds);
        String appUserTypeName = APP_USER_TYPE_NAMES.get(thirdAppConfig.getAppUserType());
        String[] properties = new String[]{USER_ID_KEY, appUserTypeName};
        // Contexts are built from the rows UserServiceHelper returns, so their count and order
        // follow those rows, not the input list.
        List<Map<String, Object>> userInfos = UserServiceHelper.get(userList, properties, null);
        // 10 is only the initial capacity; the list grows with the number of rows.
        List<LappUserContext> lappUserContexts = new ArrayList<>(10);
        LappUserContext lappUserContext;

        for (Map<String, Object> userInfo : userInfos) {
            lappUserContext = new LappUserContext();
            String userIdentity = userInfo.get(appUserTypeName).toString();
            // Only a non-blank identity together with a non-blank app id produces a lapp user id;
            // every other context still carries user id, corp id and type.
            if (StringUtils.isNotBlank(userIdentity) && StringUtils.isNotBlank(corpId)) {
                lappUserContext.setLappUserId(encodeToLappUserId(corpId, userIdentity));
            }
            lappUserContext.setUserId(userInfo.get(USER_ID_KEY).toString());
            lappUserContext.setCorpId(corpId);
            lappUserContext.setLappUserType(LappUserContext.UserType.THIRD_PARTY);
            lappUserContexts.add(lappUserContext);
        }
        return lappUserContexts;
    }

    @Override
    protected LappUserContext getPrivateLappContext(String currentUserId, ILappContextHelper lappContextHelper) {
        return getLappContextByUserId(currentUserId, lappContextHelper);
    }

    @Override
    protected List<LappUserContext> getPrivateLappContexts(List<String> userIds, ILappContextHelper lappContextHelper) {
        ThirdPartyConfig thirdAppConfig = lappContextHelper.getThirdPartyConfig();
        String corpId = thirdAppConfig.getAppId();
        List<Long> userList = StrToLong(userIds);
        String appUserTypeName = APP_USER_TYPE_NAMES.get(thirdAppConfig.getAppUserType());
        String[] properties = new String[]{USER_ID_KEY, appUserTypeName};
        List<Map<String, Object>> userInfos = UserServiceHelper.get(userList, properties, null);
        List<LappUserContext> lappUserContexts = new ArrayList<>(10);
        LappUserContext lappUserContext;

        for (Map<String, Object> userInfo : userInfos) {
            lappUserContext = new LappUserContext();
            String userIdentity = userInfo.get(appUserTypeName).toString();
            if (StringUtils.isNotBlank(userIdentity) && StringUtils.isNotBlank(corpId)) {

                // Raw comma-joined form, which AbstractThirdAppContext.getLappContext later
                // prefixes and encodes for single users.
                lappUserContext.setLappUserId(corpId + "," + userIdentity);
            }
            lappUserContext.setUserId(userInfo.get(USER_ID_KEY).toString());
            lappUserContext.setCorpId(corpId);
            lappUserContext.setLappUserType(LappUserContext.UserType.THIRD_PARTY);
            lappUserContexts.add(lappUserContext);
        }
        return lappUserContexts;
    }

    private String encodeToLappUserId(String corpId, String userIdentity) {
        // For app id "A1" and phone "138" this joins to "A1,138", whose UTF-8 bytes encode to
        // "QTEsMTM4".
        String lappUserId = corpId + "," + userIdentity;
        byte[] bytes;
        try {
            // UTF-8 is required on every Java platform, so the fallback to the default charset is
            // not reached in practice.
            bytes = lappUserId.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(e.getMessage(),e);
            bytes = lappUserId.getBytes();
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Override
    public String getCorpId(ILappContextHelper lappContextHelper) {
        // Read from the helper on every call, so enable() follows the current ThirdPartyConfig app
        // id.
        return lappContextHelper.getThirdPartyConfig().getAppId();
    }

    @Override
    public String getLappContextToken(String userId, ILappContextHelper lappContextHelper) {
        // The lapp user id here is whatever the active environment's batch path produced before
        // encryption: Base64 in public, plain "corpId,identity" in private.
        LappUserContext lappUserContext = getLappContextByUserId(userId, lappContextHelper);
        return UserContextConverter.encrypt(lappUserContext.getCorpId(), lappUserContext.getLappUserId());
    }
}
