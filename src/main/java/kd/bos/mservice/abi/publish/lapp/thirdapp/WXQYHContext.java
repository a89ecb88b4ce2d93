/*
 * Maps platform user ids to WXQYH lapp contexts by fetching each user's id from
 * WxqyhServiceHelper.getOpenIdByUserId and pairing it with the corp id from getWxqyhCorpId. Public
 * batches set the lapp user id to UserContextConverter.encrypt(corpId, wxqyhUserId), private
 * batches to the plain "corpId,wxqyhUserId" string. Both single-user paths go through
 * getLappContextByUserId, and getLappContextToken returns the encrypted form in either
 * environment.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.lapp.util.ILappContextHelper;
import com.kingdee.abi.publish.lapp.util.UserContextConverter;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.publish.lapp.util.LappContextCommonUtils;
import kd.bos.wxqyh.service.WxqyhServiceHelper;

/**
 * @describe 企业微信上下文环境
 */

public class WXQYHContext extends AbstractThirdAppContext {

    /**
     * @return 获取上下文类型
     */
    @Override
    public LappUserContext.UserType getUserType() {
        return LappUserContext.UserType.WXQYH_CORPID_USERID;
    }

    @Override
    protected LappUserContext getPublicLappContext(String currentUserId, ILappContextHelper lappContextHelper) {
        return getLappContextByUserId(currentUserId, lappContextHelper);
    }

    @Override
    protected List<LappUserContext> getPublicLappContexts(List<String> userIds, ILappContextHelper lappContextHelper) {
        List<Long> userList = StrToLong(userIds);
        Map<Long, String> userMap = WxqyhServiceHelper.getOpenIdByUserId(userList);

        // Fetched once per batch and shared by every context it builds.
        String corpId = getWxqyhCorpId();
        List<LappUserContext> lappUserContextList = new ArrayList<>(userList.size());
        // One context per input id, in input order, so duplicate ids produce separate entries.
        for (int i = 0; i < userList.size(); i++) {
            LappUserContext lappUserContext = new LappUserContext();
            Long userId = userList.get(i);
            // Null when the helper's map has no entry for this user.
            String wxqyhUserId = userMap.get(userId);
            // An empty corp id or a missing mapped id leaves the lapp user id unset, while the
            // other fields are still filled.
            if (!StringUtils.isEmpty(corpId) && !StringUtils.isEmpty(wxqyhUserId)) {
                lappUserContext.setLappUserId(UserContextConverter.encrypt(corpId, wxqyhUserId));
            }
            lappUserContext.setCorpId(corpId);
            lappUserContext.setUserId(userId.toString());
            lappUserContext.setLappUserType(LappUserContext.UserType.WXQYH_CORPID_USERID);
            lappUserContextList.add(lappUserContext);
        }
        return lappUserContextList;
    }

    @Override
    protected LappUserContext getPrivateLappContext(String currentUserId, ILappContextHelper lappContextHelper) {
        return getLappContextByUserId(currentUserId, lappContextHelper);
    }

    @Override
    protected List<LappUserContext> getPrivateLappContexts(List<String> userIds, ILappContextHelper lappContextHelper) {
        List<Long> userList = StrToLong(userIds);
        Map<Long, String> userMap = WxqyhServiceHelper.getOpenIdByUserId(userList);

        String corpId = getWxqyhCorpId();
        List<LappUserContext> lappUserContextList = new ArrayList<>(userList.size());
        for (int i = 0; i < userList.size(); i++) {
            LappUserContext lappUserContext = new LappUserContext();
            Long userId = userList.get(i);
            String wxqyhUserId = userMap.get(userId);
            if (!StringUtils.isEmpty(corpId) && !StringUtils.isEmpty(wxqyhUserId)) {
                // For corp "c1" and mapped id "u1" this gives "c1,u1", which getLappContext later
                // prefixes and encodes for single-user calls.
                lappUserContext.setLappUserId(corpId + "," + wxqyhUserId);
            }
            lappUserContext.setCorpId(corpId);
            lappUserContext.setUserId(userId.toString());
            lappUserContext.setLappUserType(LappUserContext.UserType.WXQYH_CORPID_USERID);
            lappUserContextList.add(lappUserContext);
        }
        return lappUserContextList;
    }

    @Override
    public String getCorpId(ILappContextHelper lappContextHelper) {
        return getWxqyhCorpId();
    }

    @Override
    public String getLappContextToken(String userId, ILappContextHelper lappContextHelper) {
        // Bypasses the environment split and the batch path and looks up this one user directly.
        Long userIdLong = Long.parseLong(userId);
        List<Long> userIds = new ArrayList<>();
        userIds.add(userIdLong);
        //获取openId
        Map<Long, String> userMap = WxqyhServiceHelper.getOpenIdByUserId(userIds);
        String corpId = getWxqyhCorpId();
        String wxqyhUserId = userMap.get(userIdLong);
        // Same encryption as in the public batch path.
        return UserContextConverter.encrypt(corpId, wxqyhUserId);
    }

    public static String getWxqyhCorpId() {
        // The XK standard environment for WXQYH supplies the corp id; otherwise it comes from
        // WxqyhServiceHelper.getCorpId.
        if (LappContextCommonUtils.isXKStandardEnv(
                LappContextCommonUtils.XKLightAppType.WXQYH)) {
            return LappContextCommonUtils.getXKCorpId(
                    LappContextCommonUtils.XKLightAppType.WXQYH);
        } else {
            return WxqyhServiceHelper.getCorpId();
        }
    }
}
