/*
 * Writes a DppSource's model-type map to an XML node and reads it back, and checks EntityModel's
 * entity path helpers. Writing must create one ModelType child per map entry, and reading those
 * children into a fresh source must rebuild an equal map.
 */
package kd.bos.mservice.abi.dpp.model;

import static org.junit.Assert.*;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;

import java.util.Arrays;

import kd.bos.mservice.abi.data.model.QingModelerModelType;

import org.junit.Test;

public class DppModelTest {

    @Test
    public void modelTypesGoToXmlAndBack() {
        DppSource source = new DppSource();
        source.getAllModelType().put("m1", QingModelerModelType.MULTIDIMENSIONAL);
        source.getAllModelType().put("m2", QingModelerModelType.RELATIONAL);
        IXmlElement node = XmlUtil.createNode("Source");
        source.detailToXml(node);
        assertEquals(2, node.searchChildren("ModelType").size());

        DppSource read = new DppSource();
        read.detailFromXml(node);
        assertEquals(source.getAllModelType(), read.getAllModelType());
        assertEquals("dpp", read.getBizMetaType());
    }

    @Test
    public void createdEntityPathReadsBack() {
        // createEntityPath builds a path from three parts, and getCloudId, getAppId and
        // getEntityNumber must return them in that order.
        EntityModel model = new EntityModel(EntityModel.createEntityPath(Arrays.asList("tc", "buy", "tc_supplier")), null);
        assertEquals("tc buy tc_supplier", EntityModel.getCloudId(model.getEntityPath()) + " " + model.getAppId() + " "
                + model.getEntityNumber());
    }

}
