/*
 * Maps platform user ids to DingDing lapp contexts by asking DingDingServiceHelper for each user's
 * DingDing user id and pairing it with the corp id from getDingDingCorpId. The public and private
 * batch paths build the same contexts except for the lapp user id: public uses
 * UserContextConverter.encrypt(corpId, dingdingUserId), private uses the plain
 * "corpId,dingdingUserId" string. Single-user lookups reuse these paths through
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

import kd.bos.dd.service.DingDingServiceHelper;
import kd.bos.mservice.abi.publish.lapp.util.LappContextCommonUtils;

/**
 * @describe 钉钉上下文环境
 */

public class DDOfflineContext extends AbstractThirdAppContext {

    /**
     * @return 获取上下文类型
     */
    @Override
    public LappUserContext.UserType getUserType() {
        return LappUserContext.UserType.DINGDING_OFFLINE_CORPID_USERID;
    }

    @Override
    protected LappUserContext getPublicLappContext(String currentUserId, ILappContextHelper lappContextHelper) {
        return getLappContextByUserId(currentUserId, lappContextHelper);
    }

    @Override
    protected List<LappUserContext> getPublicLappContexts(List<String> userIds, ILappContextHelper lappContextHelper) {
        List<Long> userIdList = StrToLong(userIds);
        //获取钉钉用户Id
        Map<Long, String> userMap = DingDingServiceHelper.getDDUserIdByUserId(userIdList);
        // Read once per batch and shared by every context in it.
        String corpId = getDingDingCorpId();
        List<LappUserContext> lappUserContextList = new ArrayList<>(userIdList.size());
        // One context per input id, in input order; duplicate ids each get their own entry.
        for (int i = 0; i < userIdList.size(); i++) {
            LappUserContext lappUserContext = new LappUserContext();
            Long userId = userIdList.get(i);
            // Null when the helper's map has no DingDing user id for this user.
            String dingdingUserId = userMap.get(userId);
            // Without both a corp id and a DingDing user id the lapp user id stays unset, but corp
            // id, user id and type are still filled, so the list is always as long as the input.
            if (!StringUtils.isEmpty(corpId) && !StringUtils.isEmpty(dingdingUserId)) {

                lappUserContext.setLappUserId(UserContextConverter.encrypt(corpId, dingdingUserId));
            }
            lappUserContext.setCorpId(corpId);
            lappUserContext.setUserId(userId.toString());
            lappUserContext.setLappUserType(LappUserContext.UserType.DINGDING_OFFLINE_CORPID_USERID);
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
        List<Long> userIdList = StrToLong(userIds);
        //获取钉钉用户Id
        Map<Long, String> userMap = DingDingServiceHelper.getDDUserIdByUserId(userIdList);
        String corpId = getDingDingCorpId();
        List<LappUserContext> lappUserContextList = new ArrayList<>(userIdList.size());
        for (int i = 0; i < userIdList.size(); i++) {
            LappUserContext lappUserContext = new LappUserContext();
            Long userId = userIdList.get(i);
            String dingdingUserId = userMap.get(userId);
            if (!StringUtils.isEmpty(corpId) && !StringUtils.isEmpty(dingdingUserId)) {
                // Raw comma-joined form: corp "c1" and user "u1" give "c1,u1", which
                // getLappContext later prefixes and encodes for single-user calls.
                lappUserContext.setLappUserId(corpId + "," + dingdingUserId);
            }
            lappUserContext.setCorpId(corpId);
            lappUserContext.setUserId(userId.toString());
            lappUserContext.setLappUserType(LappUserContext.UserType.DINGDING_OFFLINE_CORPID_USERID);
            lappUserContextList.add(lappUserContext);
        }
        return lappUserContextList;
    }

    @Override
    public String getCorpId(ILappContextHelper lappContextHelper) {
        return getDingDingCorpId();
    }

    @Override
    public String getLappContextToken(String userId, ILappContextHelper lappContextHelper) {
        // Looks up this one user directly and bypasses the environment split.
        Long userIdLong = Long.parseLong(userId);
        List<Long> userIds = new ArrayList<>();
        userIds.add(userIdLong);
        //获取钉钉用户Id
        Map<Long, String> userMap = DingDingServiceHelper.getDDUserIdByUserId(userIds);
        String dingdingCorpId = getDingDingCorpId();
        String dingdingUserId = userMap.get(userIdLong);
        // Encrypted the same way as in the public batch path.
        return UserContextConverter.encrypt(dingdingCorpId, dingdingUserId);
    }

    public static String getDingDingCorpId() {
        // The XK standard environment for DINGDING supplies its own corp id; otherwise the id
        // comes from DingDingServiceHelper.getCorpId.
        if (LappContextCommonUtils.isXKStandardEnv(LappContextCommonUtils.XKLightAppType.DINGDING)) {
            return LappContextCommonUtils.getXKCorpId(
                    LappContextCommonUtils.XKLightAppType.DINGDING);
        } else {
            return DingDingServiceHelper.getCorpId();
        }
    }
}
