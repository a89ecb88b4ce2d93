// Stand-in for the host's business-metadata data source definition.
package com.kingdee.abi.data.model.designtime.source;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.data.model.designtime.AbstractSource;

import java.util.Arrays;

/**
 * A source built on business metadata of a given type; subclasses read and write their own details
 * in its XML node.
 */
public abstract class AbstractBizMetaSource extends AbstractSource {
    /** Setting: comma-separated business metadata types that AI analysis cannot read. */
    public static final String UNSUPPORTED_TYPES_SETTING = "host.ai.unsupportedSourceTypes";

    private String bizMetaType;

    protected AbstractBizMetaSource() {
    }

    public String getBizMetaType() {
        return bizMetaType;
    }

    public void setBizMetaType(String bizMetaType) {
        this.bizMetaType = bizMetaType;
    }

    /** True unless this source's type is listed in the setting host.ai.unsupportedSourceTypes. */
    public boolean isSupportAIAnalysis() {
        String unsupported = System.getProperty(UNSUPPORTED_TYPES_SETTING, "");
        return !Arrays.asList(unsupported.split("\\s*,\\s*")).contains(bizMetaType);
    }

    protected abstract void detailFromXml(IXmlElement node);

    protected abstract void detailToXml(IXmlElement node);
}
