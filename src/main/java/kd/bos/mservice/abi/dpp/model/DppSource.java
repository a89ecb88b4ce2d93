/*
 * Design-time source of meta type "dpp" that carries a model ID, a model type and an owner, plus a
 * map from model ID to model type. Only the map goes through XML: the two overrides write one
 * ModelType child per entry, with modelId and modelType attributes, and read those children back.
 * modelId, modelType and ownerId are not written or read by this class's XML code.
 */
package kd.bos.mservice.abi.dpp.model;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.abi.data.model.QingModelerModelType;

public class DppSource extends AbstractBizMetaSource {

	public final static String BIZ_MODELER_TYPE = "dpp";

	private String modelId;// 模型Id
	
	private QingModelerModelType modelType;// 模型类型
	
	/**
	 * Keyed by model ID, so if the XML has a repeated modelId, the last one read wins.
	 */
	private Map<String, QingModelerModelType> allModelType = new HashMap<String, QingModelerModelType>(8);

	private String ownerId;
	

	public DppSource() {
		super();
		// Every instance is stamped with the "dpp" meta type as soon as it is constructed.
		setBizMetaType(BIZ_MODELER_TYPE);
	}

	@Override
	protected void detailFromXml(IXmlElement node) {
		List<IXmlElement> sourceModelTypes = node.searchChildren("ModelType"); 
		for(IXmlElement sourceModelType : sourceModelTypes){
			String innerModelId = sourceModelType.getAttribute("modelId");
			String innerModelType = sourceModelType.getAttribute("modelType");
			// Entries are added to the existing map without clearing it first, so any entries
			// already present survive a read.
			allModelType.put(innerModelId, QingModelerModelType.fromPersistance(innerModelType));
		}
	}
	@Override
	protected void detailToXml(IXmlElement node) {
		for (Map.Entry<String, QingModelerModelType> entry : allModelType.entrySet())
		{
			IXmlElement sourceModelType = XmlUtil.createNode("ModelType");
			sourceModelType.setAttribute("modelId", entry.getKey());
			// Each value must be non-null, and toPersistance must produce text that
			// fromPersistance accepts when the XML is read back.
			sourceModelType.setAttribute("modelType", entry.getValue().toPersistance());
			node.addChild(sourceModelType);
		}
	}

	/**
	 * 是否要求关联用户
	 * 
	 * @return
	 */
	public boolean checkUserRelated() {
		// Returns true no matter what state the instance is in.
		return true;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public QingModelerModelType getModelType() {
		return modelType;
	}

	public void setModelType(QingModelerModelType modelType) {
		this.modelType = modelType;
	}

	public Map<String, QingModelerModelType> getAllModelType() {
		return allModelType;
	}

	public void setAllModelType(Map<String, QingModelerModelType> allModelType) {
		// The getter hands out this same live map, so changes made through it appear in the next
		// detailToXml.
		this.allModelType = allModelType;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	
}
