/*
 * Answers two macro-menu requests with serialized bytes: one loads the design-time model of the
 * entity at a given path, the other builds an entity tree filtered by two search texts. Both read
 * strings from the parameter map, delegate to EntityServiceHelper, wrap the result in
 * ResponseSuccessWrap and serialize it with ResponseUtil.output; a caught exception is passed to
 * ResponseUtil.output and returned as output instead of being thrown.
 */
package kd.bos.mservice.abi.macro.service;

import com.kingdee.abi.common.permission.CheckMethodMenuPermission;
import com.kingdee.abi.common.permission.MenuTypeEnum;
import com.kingdee.abi.data.model.vo.AbstractNode;
import com.kingdee.abi.macro.model.vo.DesignTimeEntity;
import com.kingdee.abi.response.ResponseSuccessWrap;
import com.kingdee.abi.response.ResponseUtil;

import java.util.Map;

import kd.bos.mservice.abi.macro.domain.EntityServiceHelper;
import kd.bos.mservice.abi.macro.model.EntityModelType;

public class MacroEntityService {

    /**
     * 根据实体路径获取实体模型
     *
     * @param params 请求参数
     */
    @CheckMethodMenuPermission(type = MenuTypeEnum.MACRO, checkLicence = true)
    public byte[] getDesignTimeEntity(Map<String, String> params) {
        // Read outside the try block, so only the lookup and serialization below are caught.
        String entityPath = params.get("entityPath");
        try {
            DesignTimeEntity designTimeEntity = EntityServiceHelper.getDesignTimeEntity(entityPath);
            return ResponseUtil.output(new ResponseSuccessWrap(designTimeEntity));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 按搜索文本获取可用的实体树
     *
     * @param params 请求参数
     */
    @CheckMethodMenuPermission(type = MenuTypeEnum.MACRO, checkLicence = true)
    public byte[] getUsableEntities(Map<String, String> params) {
        try {
            String cloudOrAppSearchText = params.get("cloudOrAppSearchText");
            String entitySearchText = params.get("entitySearchText");
            // The model type is fixed to BASE_FORM_MODEL; only the two search texts change the
            // tree.
            AbstractNode entityNodes = EntityServiceHelper.getEntityTree(cloudOrAppSearchText, entitySearchText, EntityModelType.BASE_FORM_MODEL);
            return ResponseUtil.output(new ResponseSuccessWrap(entityNodes));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
