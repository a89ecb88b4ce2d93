/*
 * Exposes the AI analysis features as request handlers that each take a map of string parameters
 * and return an encoded response. Each handler reads its parameters and decodes JSON ones, such as
 * referenceMap, into model objects. It then delegates to GPTDomain, EmbeddingGPTDomain or platform
 * helpers and wraps the result in ResponseSuccessWrap. Most handlers catch any exception and
 * return it encoded through ResponseUtil.output instead of throwing. All handlers share the
 * injected transaction manager, DB executor, user context and data source creator, so the setters
 * must run before the first handler that needs them.
 */
package kd.bos.mservice.abishared.gpt.service;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.framework.server.annotation.iotask.IOTaskServiceMethodAnnotation;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.core.model.meta.Meta;
import com.kingdee.abi.domain.AbstractDomain;
import com.kingdee.abi.domain.MetaDomain;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;
import com.kingdee.abi.service.Associate;
import com.kingdee.abi.service.IExecutable;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.workbench.model.ReferenceMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abishared.gpt.domain.GPTDomain;
import kd.bos.mservice.abishared.gpt.embedding.EmbeddingGPTDomain;
import kd.bos.mservice.abishared.gpt.model.ChartInfo;
import kd.bos.mservice.abishared.gpt.model.RecommendItem;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class GPTService implements IDBAccessable, IExecutable, IUserContextable {

    private IDBExecutor dbExecutor;
    private ITransactionManagement tx;
    private UserContext userContext;
    private AbstractDomain.IDataSourceCreator dataSourceCreator;

    /**
     * Built lazily by getGPTDomain and then reused, so it keeps whatever tx, dbExecutor and
     * userContext were set at the moment of first use.
     */
    private GPTDomain gptDomain;

    /**
     * As with setDBExecutor and setTx, a value set after the first GPTDomain use does not reach
     * that cached domain, though the embedding handlers still pick it up.
     */
    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    @Override
    public void setDBExecutor(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    @Override
    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setDataSourceCreator(AbstractDomain.IDataSourceCreator dataSourceCreator) {
        this.dataSourceCreator = dataSourceCreator;
    }

    /**
     * Throws RuntimeException when no creator has been set; loadSchema calls it inside its try, so
     * that case comes back as an encoded error.
     */
    private AbstractDomain.IDataSourceCreator getDataSourceCreator() {

        if (this.dataSourceCreator == null) {
            throw new RuntimeException("The implement of IDataSourceCreator must be appointed.");
        }
        return this.dataSourceCreator;
    }

    private GPTDomain getGPTDomain() {
        // The first caller creates the domain from the current field values; every later call
        // returns that same instance.
        if (this.gptDomain == null) {
            this.gptDomain = new GPTDomain(tx, dbExecutor, userContext);
        }
        return this.gptDomain;
    }

    /**
     * Returns the current user's name and avatar path; params is not read. The user id from the
     * context is parsed to a long and serves both as the user lookup key and as the single entry
     * of the avatar request.
     */
    public byte[] loadUserInfo(Map<String, String> params) {
        long userId = Long.parseLong(userContext.getUserId());
        try {
            Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(userId);
            Map<Long, String> avatarPath = UserServiceHelper.getUserAvatarPath(Collections.singletonList(userId), true);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("name", userInfo.get("name"));
            // The avatar map is keyed by Long, so the long id is boxed for this lookup.
            result.put("avatar", avatarPath.get(userId));
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Gathers the consent, admin and license flags for the current user into one map. The two
     * consent flags come from the remote GaiPrivacyService methods, which are called with no
     * arguments.
     */
    public byte[] loadGaiPrivacyInfo(Map<String, String> params) {
        try {
            Boolean isTenantAgree = (Boolean) DispatchServiceHelper.invokeBizService("ai", "gai",
                    "GaiPrivacyService", "isTenantAgree", new Object[]{});
            Boolean isUserAgree = (Boolean) DispatchServiceHelper.invokeBizService("ai", "gai",
                    "GaiPrivacyService", "isUserAgree", new Object[]{});
            boolean isAdminUser = PermissionServiceHelper.isAdminUser(Long.parseLong(userContext.getUserId()));
            ILicenceChecker licenceCheckStrategy = LicenseCheckerUtil.getLicenseChecker();
            int licenseCode = licenceCheckStrategy.checkLicence();
            // A license check code of 0 means licensed and any other code gives false; the raw
            // code is returned as well, so 0 gives hasQingLicense true with qingLicenseCode 0.
            boolean hasQingLicense = licenseCode == 0;
            int qingGPTLicenseCode = licenceCheckStrategy.checkQingGPTLicense();
            boolean hasQingGPTLicense = qingGPTLicenseCode == 0;
            Map<String, Object> result = new HashMap<>();
            result.put("tenantAgree", isTenantAgree);
            result.put("userAgree", isUserAgree);
            result.put("adminUser", isAdminUser);
            result.put("hasQingLicense", hasQingLicense);
            result.put("qingLicenseCode", licenseCode);
            result.put("hasQingGPTLicense", hasQingGPTLicense);
            result.put("qingGPTLicenseCode", qingGPTLicenseCode);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Returns only the Qing GPT license flag and code under the same 0-means-licensed rule; there
     * is no try here, so a failure in the checker reaches the caller instead of being encoded.
     */
    public byte[] loadQingGPTLicense(Map<String, String> params) {
        ILicenceChecker licenceCheckStrategy = LicenseCheckerUtil.getLicenseChecker();
        int qingGPTLicenseCode = licenceCheckStrategy.checkQingGPTLicense();
        boolean hasQingGPTLicense = qingGPTLicenseCode == 0;
        Map<String, Object> result = new HashMap<>();
        result.put("hasQingGPTLicense", hasQingGPTLicense);
        result.put("qingGPTLicenseCode", qingGPTLicenseCode);
        return ResponseUtil.output(new ResponseSuccessWrap(result));
    }

    public byte[] checkNeedRecommendQuestions(Map<String, String> params) {
        String workbenchId = params.get("workbenchId");
        try {
            // The domain alone decides from the workbench id whether recommended questions are
            // needed; the boolean is wrapped as is.
            boolean result = getGPTDomain().checkNeedRecommendQuestions(workbenchId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @IOTaskServiceMethodAnnotation
    public byte[] loadRecommendQuestions(Map<String, String> params) {
        String workbenchId = params.get("workbenchId");
        try {
            List<RecommendItem> result = getGPTDomain().loadRecommendQuestions(workbenchId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @IOTaskServiceMethodAnnotation
    public byte[] loadSingleCardRecommendQuestions(Map<String, String> params) {
        String referenceMapStr = params.get("referenceMap");
        String jsonChartInfo = params.get("chartInfo");
        String workbenchId = params.get("workbenchId");
        ChartInfo chartInfo = null;
        // referenceMap is always decoded, while chartInfo stays null unless a chartInfo value was
        // sent, so the domain must accept a null chart.
        try {
            ReferenceMap referenceMap = JsonUtil.decodeFromString(referenceMapStr, ReferenceMap.class);
            if (jsonChartInfo != null) {
                chartInfo = JsonUtil.decodeFromString(jsonChartInfo, ChartInfo.class);
            }
            List<String> result = getGPTDomain().loadSingleCardRecommendQuestions(workbenchId, referenceMap, chartInfo);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Matches a free-text question to cards of a workbench; the reference map arrives under the
     * key currentRef here, not referenceMap.
     */
    @IOTaskServiceMethodAnnotation
    public byte[] loadMatchedCardInfo(Map<String, String> params) {
        String questionText = params.get("questionText");
        String workbenchId = params.get("workbenchId");
        String currentRef = params.get("currentRef");
        try {
            ReferenceMap referenceMap = JsonUtil.decodeFromString(currentRef, ReferenceMap.class);
            List<RecommendItem> recommendItems = getGPTDomain().generateMatchedCardInfo(questionText, workbenchId, referenceMap);
            return ResponseUtil.output(new ResponseSuccessWrap(recommendItems));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @IOTaskServiceMethodAnnotation
    public byte[] loadView(Map<String, String> params) {
        String questionText = params.get("questionText");
        String referenceMapStr = params.get("referenceMap");
        String workbenchId = params.get("workbenchId");
        try {
            ReferenceMap referenceMap = JsonUtil.decodeFromString(referenceMapStr, ReferenceMap.class);
            // The domain takes its arguments in the order workbenchId, referenceMap, then
            // questionText, unlike the order in which they are read above.
            List<String> result = getGPTDomain().loadView(workbenchId, referenceMap, questionText);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Builds the metadata through MetaDomain from the injected data source creator, then has the
     * domain turn the raw viewInfos string into a schema map.
     */
    @Associate(data = true)
    public byte[] loadSchema(Map<String, String> params) {
        String viewInfos = params.get("viewInfos");
        try {
            AbstractDomain.IDataSourceCreator dataSourceCreator = getDataSourceCreator();
            Meta meta = new MetaDomain(dataSourceCreator).getMeta();
            // 根据视图信息和元数据生成schema
            Map<String, Object> result = getGPTDomain().generateSchema(viewInfos, meta);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Decodes the reference map and returns the domain's support verdict for that workbench as a
     * map.
     */
    public byte[] checkSupportAIAnalysis(Map<String, String> params) {
        String referenceMapStr = params.get("referenceMap");
        String workbenchId = params.get("workbenchId");
        try {
            ReferenceMap referenceMap = JsonUtil.decodeFromString(referenceMapStr, ReferenceMap.class);
            Map<String, Object> result = getGPTDomain().checkSupportAIAnalysis(workbenchId, referenceMap);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Unlike the other domain calls, this builds a new EmbeddingGPTDomain on each request from the
     * current tx, dbExecutor and userContext, and does not use the cached GPTDomain.
     */
    public byte[] embedding(Map<String, String> params) {
        String workbenchId = params.get("workbenchId");
        try {
            boolean result = new EmbeddingGPTDomain(tx, dbExecutor, userContext).embedding(workbenchId);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * tag is passed to the embedding domain as the raw string, while the reference map is decoded
     * from JSON first.
     */
    public byte[] embeddingFieldValue(Map<String, String> params) {
        String tag = params.get("tag");
        String jsonReferenceMap = params.get("referenceMap");
        String workbenchId = params.get("workbenchId");
        try {
            ReferenceMap referenceMap = JsonUtil.decodeFromString(jsonReferenceMap, ReferenceMap.class);
            boolean result = new EmbeddingGPTDomain(tx, dbExecutor, userContext).embeddingFieldValue(workbenchId, tag, referenceMap);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

}
