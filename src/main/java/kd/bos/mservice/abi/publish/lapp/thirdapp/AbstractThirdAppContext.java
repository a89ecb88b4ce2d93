/*
 * Turns a platform user id into a LappUserContext for one kind of third-party app, and chooses the
 * private or public implementation on each call from LappHelper.isPrivate(). Subclasses supply the
 * user type, the corp id and four environment-specific lookups. getLappContextByUserId lets a
 * subclass answer a single-user lookup by rerunning the batch path with a one-element list. In the
 * private environment only the single-user result has its lapp user id rewritten with the
 * CONVERTER_VERSION_2_ prefix; batch results come back unchanged.
 */
package kd.bos.mservice.abi.publish.lapp.thirdapp;

import com.kingdee.abi.publish.lapp.model.LappUserContext;
import com.kingdee.abi.publish.lapp.util.ILappContextHelper;
import com.kingdee.abi.publish.lapp.util.LappHelper;
import com.kingdee.abi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 第三方应用业务基类
 */

public abstract class AbstractThirdAppContext {

    /**
     * Prefix that getLappContext puts in front of an encoded private-environment lapp user id.
     */
    public static final String CONVERTER_VERSION_2_ = "CONVERTERVERSION2_";

    /**
     * 根据用户Id，转换为对应业务上下文
     *
     * @param currentUserId       用户Id
     * @param lappContextHelper lapp上下文接口函数
     * @return 用户上下文
     */
    public LappUserContext getLappContext(String currentUserId, ILappContextHelper lappContextHelper) {
        // The environment is checked on every call, so the same instance can answer in either
        // environment.
        if(LappHelper.isPrivate()) {
            LappUserContext lappUserContext = getPrivateLappContext(currentUserId, lappContextHelper);
            String lappUserid = lappUserContext.getLappUserId();
            if (StringUtils.isNotBlank(lappUserid)) {
                // For example, a subclass id "c1,u1" becomes CONVERTER_VERSION_2_ followed by
                // StringUtils.encodeToBase64String of "c1,u1"; a blank id is left as is and gets
                // no prefix.
                lappUserid = CONVERTER_VERSION_2_ + StringUtils.encodeToBase64String(lappUserid); // 需要把userId进行encode、然后进行拼接
                lappUserContext.setLappUserId(lappUserid);
            }
            return lappUserContext;
        }
        return getPublicLappContext(currentUserId, lappContextHelper);
    }


    /**
     * 批量根据用户Id，转换为对应业务上下文
     *
     * @param userIds             用户Id
     * @param lappContextHelper lapp上下文接口函数
     * @return 用户上下文列表
     */
    public List<LappUserContext> getLappContexts(List<String> userIds, ILappContextHelper lappContextHelper) {
        if(LappHelper.isPrivate()) {
            // Batch lookups skip the prefix step, so their private ids keep the raw form the
            // subclass built.
            return getPrivateLappContexts(userIds, lappContextHelper);
        }
        return getPublicLappContexts(userIds, lappContextHelper);
    }

    /**
     * @return 上下文类型
     */
    abstract public LappUserContext.UserType getUserType();

    /**
     * 返回公司ID（即第三方系统ID）
     *
     * @param lappContextHelper lapp上下文接口函数
     * @return 返回参数
     */
    abstract public String getCorpId(ILappContextHelper lappContextHelper);

    /**
     * 公有云环境-根据用户Id，转换为对应业务上下文
     *
     * @param currentUserId       用户Id
     * @param lappContextHelper lapp上下文接口函数
     * @return 用户上下文
     */
    abstract protected LappUserContext getPublicLappContext(String currentUserId, ILappContextHelper lappContextHelper);


    /**
     * 公有云环境-批量根据用户Id，转换为对应业务上下文
     *
     * @param userIds             用户Id
     * @param lappContextHelper lapp上下文接口函数
     * @return 用户上下文列表
     */
    abstract protected List<LappUserContext> getPublicLappContexts(List<String> userIds, ILappContextHelper lappContextHelper);

    /**
     * 私有化环境-根据用户Id，转换为对应业务上下文
     *
     * @param currentUserId       用户Id
     * @param lappContextHelper lapp上下文接口函数
     * @return 用户上下文
     */
    abstract protected LappUserContext getPrivateLappContext(String currentUserId, ILappContextHelper lappContextHelper);


    /**
     * 私有化环境-批量根据用户Id，转换为对应业务上下文
     *
     * @param userIds             用户Id
     * @param lappContextHelper lapp上下文接口函数
     * @return 用户上下文列表
     */
    abstract protected List<LappUserContext> getPrivateLappContexts(List<String> userIds, ILappContextHelper lappContextHelper);

    public String getLappContextToken(String userId, ILappContextHelper lappContextHelper) {
        // The base implementation returns null; DDOfflineContext, WXQYHContext and ThirdAppContext
        // override it.
        return null;
    }

    public boolean enable(ILappContextHelper lappContextHelper){
        // A context counts as enabled only when its corp id is non-blank.
        return StringUtils.isNotBlank(getCorpId(lappContextHelper));
    }

    /**
     * 依据用户Id，获取需要相关信息
     *
     * @param userId              用户Id
     * @param lappContextHelper lapp上下文接口函数
     * @return 用户上下文
     */
    protected LappUserContext getLappContextByUserId(String userId, ILappContextHelper lappContextHelper) {
        // Starts as an empty context, so the caller gets a non-null object even when the batch
        // lookup returns null or nothing.
        LappUserContext lappUserContext = new LappUserContext();
        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(userId);
        // Goes through getLappContexts, which checks the environment again, and keeps only the
        // first entry.
        List<LappUserContext> lappUserContexts = getLappContexts(userIds, lappContextHelper);
        if (lappUserContexts != null && lappUserContexts.size() > 0) {
            lappUserContext = lappUserContexts.get(0);
        }
        return lappUserContext;
    }

    protected List<Long> StrToLong(List<String> list){
        // Each id must be a decimal long, or Long.parseLong throws NumberFormatException; the
        // output order matches the input order.
        List<Long> targetList = new ArrayList<>(list.size());
        for (String id: list) {
            targetList.add(Long.parseLong(id));
        }
        return targetList;
    }
}
