/*
 * Builds light-app user contexts of type YZJ_OPENID, with the corp id taken from the YZJ parameter
 * config's eid or, when that is blank, from the current account's eid. For the current user, the
 * user id and open id come from the request context. For a list of users, the id and useropenid
 * fields are loaded from the user service. The private-deployment list path reuses the public list
 * method, which itself checks LappHelper.isPrivate(), while the private single-user path delegates
 * to getLappContextByUserId.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.lapp.util.ILappContextHelper;
import com.kingdee.abi.publish.lapp.util.LappHelper;
import com.kingdee.abi.publish.lapp.util.UserContextConverter;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.yzj.config.YzjConfigServiceHelper;
import kd.bos.yzj.model.YzjConfig;

public class YZJContext extends AbstractThirdAppContext {
    private static final String USER_ID_KEY = "id";
    private static final String PHONE_KEY = "phone";
    private static final String OPEN_ID_KEY = "useropenid";

    /**
     * Field names requested per user from UserServiceHelper.get; the id and useropenid entries of
     * each returned record are read back by these same keys.
     */
    private static final String[] properties = new String[]{USER_ID_KEY,PHONE_KEY,OPEN_ID_KEY};

    @Override
    public LappUserContext.UserType getUserType() {
        return LappUserContext.UserType.YZJ_OPENID;
    }

    /**
     * Reads the open id from the request context instead of querying the user service; when it is
     * blank the lapp user id stays unset, while user id, type and corp id are still filled.
     */
    protected LappUserContext getPublicLappContext(String currentUserId, ILappContextHelper lappContextHelper) {
        RequestContext requestContext = RequestContext.get();
        LappUserContext lappUserContext = new LappUserContext();

        lappUserContext.setUserId(currentUserId);
        // 此处只对OpenId做转换
        String corpId = getCorpId(lappContextHelper);
        String openId = requestContext.getUserOpenId();
        if (StringUtils.isNotBlank(openId)) {
            lappUserContext.setLappUserId(UserContextConverter.encrypt(corpId, openId));
        }
        lappUserContext.setLappUserType(LappUserContext.UserType.YZJ_OPENID);
        lappUserContext.setCorpId(corpId);

        return lappUserContext;
    }

    /**
     * Builds one context per record returned by the user service, in the returned order. In public
     * cloud the open id is encrypted with the corp id, as for a single user; the private paths,
     * which share this method, keep it as read.
     */
    protected List<LappUserContext> getPublicLappContexts(List<String> userIds, ILappContextHelper lappContextHelper) {
        // The output follows userInfos, not userIds, so it holds one context per record the user
        // service returns, in that order.
        List<Long> userList =  StrToLong(userIds);
        List<Map<String, Object>> userInfos = UserServiceHelper.get(userList,properties,null);
        // Looked up once outside the loop, so every context in the list shares the same corp id.
        String corpId = getCorpId(lappContextHelper);
        List<LappUserContext> lappUserContextList = new ArrayList<>(userInfos.size());
        for (int i = 0; i < userInfos.size(); i++) {
            Map<String, Object> userResult = userInfos.get(i);
            LappUserContext lappUserContext = new LappUserContext();
            lappUserContext.setUserId(userResult.get(USER_ID_KEY).toString());
            String openId = userResult.get(OPEN_ID_KEY).toString();
            if (StringUtils.isNotBlank(openId)) {
                lappUserContext.setLappUserId(LappHelper.isPrivate() ? openId : UserContextConverter.encrypt(corpId, openId));
            }
            lappUserContext.setLappUserType(LappUserContext.UserType.YZJ_OPENID);
            lappUserContext.setCorpId(corpId);
            lappUserContextList.add(lappUserContext);
        }
        return lappUserContextList;


    }

    /**
     * Unlike the public single-user path, this one ignores the request context's open id and
     * builds the context from the given user id.
     */
    protected LappUserContext getPrivateLappContext(String currentUserId, ILappContextHelper lappContextHelper) {
        return this.getLappContextByUserId(currentUserId, lappContextHelper);
    }

    protected List<LappUserContext> getPrivateLappContexts(List<String> userIds, ILappContextHelper lappContextHelper) {
        return this.getPublicLappContexts(userIds, lappContextHelper);
    }

    /**
     * The tenant's YZJ config eid wins; only a blank eid falls back to the eid of the account
     * matched by the request's account id and tenant id.
     */
    @Override
    public String getCorpId(ILappContextHelper lappContextHelper) {
        YzjConfig yzjConfig = YzjConfigServiceHelper.getParameterConfig();
        String eid = yzjConfig.getEid();
        if (StringUtils.isBlank(eid)) {
            RequestContext requestContext = RequestContext.get();
            Account account = AccountUtils.getCorrectAccount(requestContext.getAccountId(), requestContext.getTenantId());
            eid = account.getEid();
        }

        return eid;
    }
}
