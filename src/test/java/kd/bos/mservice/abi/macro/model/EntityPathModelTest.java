package kd.bos.mservice.abi.macro.model;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class EntityPathModelTest {

    @Test
    public void cloudEntityParamReadsItsPathAlsoFromItsJson() {
        String path = CloudEntityParam.createEntityPath(Arrays.asList("c2", "a2", "sal_order"));
        String json = new CloudEntityParam(path, Arrays.asList("sal_order", "sal_orderentry")).encodeToJsonString();
        CloudEntityParam param = CloudEntityParam.decodeFormJson(json);
        assertEquals("c2 a2 sal_order [sal_order, sal_orderentry]",
            param.getCloudId() + " " + param.getAppId() + " " + param.getEntityNumber() + " " + param.getEntryEntityNames());
        try {
            CloudEntityParam.getEntityNumber("c2\u0001a2");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void erpAssociateGivesEmptyPartsForAShortPath() {
        ERPCloudEntityAssociate associate = new ERPCloudEntityAssociate("c3\u0001a3\u0001pur_order");
        assertEquals("c3 a3 pur_order", associate.getCloudId() + " " + associate.getAppId() + " " + associate.getEntityNumber());
        associate.setEntityFullNameArr(new String[] {"Supply", "Purchase", "Order"});
        assertEquals("Supply/Purchase/Order", associate.getEntityFullName('/'));
        associate.setEntityPath("c3\u0001a3");
        assertEquals("c3 a3 ''", associate.getCloudId() + " " + associate.getAppId() + " '" + associate.getEntityNumber() + "'");
        associate.setEntityPath(null);
        assertEquals("", associate.getCloudId());
    }
}
