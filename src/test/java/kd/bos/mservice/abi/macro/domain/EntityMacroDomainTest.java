package kd.bos.mservice.abi.macro.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.kingdee.abi.common.xml.IXmlElement;
import com.kingdee.abi.common.xml.XmlUtil;
import com.kingdee.abi.imexport.model.resource.Resources;
import com.kingdee.abi.macro.exception.MacroException;
import com.kingdee.abi.macro.model.PackageMeta;
import com.kingdee.abi.macro.model.vo.EntityMacro;
import com.kingdee.abi.macro.model.vo.EntityProperty;
import com.kingdee.abi.macro.model.vo.Macro;
import com.kingdee.abi.macro.model.vo.MacroCheckResult;
import com.kingdee.abi.macro.model.vo.MacroValue;
import com.kingdee.abi.macro.model.vo.PreviewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;

import org.junit.BeforeClass;
import org.junit.Test;

public class EntityMacroDomainTest {

    public static final String SUPPLIER = "tc\u0001buy\u0001tc_supplier";

    @BeforeClass
    public static void loadData() {
        DB.runScript("test-data-entity.sql");
    }

    /** Joined as the core's macro domain is: executor, transactions and the request's user. */
    public static EntityMacroDomain domain(String userId) {
        IntegratedUserContext userContext = new IntegratedUserContext();
        userContext.setUserId(userId);
        return new EntityMacroDomain(DBExecutorImpl.getInstance(), TransactionManagementImpl.getInstance(), userContext);
    }

    public static EntityMacro macro(String fid, String path, String... fields) {
        EntityMacro macro = new EntityMacro();
        macro.setFid(fid);
        macro.setEntityPath(path);
        macro.setSelectedPropertyNames(fields);
        return macro;
    }

    static String describe(EntityMacro m) {
        StringBuilder text = new StringBuilder(m.getMacroStatus() + " " + m.getEntityFullName() + " " + m.getNotExistPropertyNames());
        for (EntityProperty property : m.getSelectedProperties() == null ? new ArrayList<EntityProperty>() : m.getSelectedProperties()) {
            text.append(' ').append(property.getName()).append('=').append(property.getAlias());
        }
        return text.toString();
    }

    static int rows(String macroId) {
        return DB.query(DBRoute.meta, "SELECT COUNT(*) FROM T_ABI_ENTITY_MACRO WHERE FMACROID = ?",
                new Object[]{macroId}, rs -> rs.next() ? rs.getInt(1) : -1);
    }

    @Test
    public void storesLoadsAndDeletesEntityMacros() throws Exception {
        EntityMacroDomain domain = domain("2001");
        EntityMacro fresh = macro("m_new", SUPPLIER, "grade", "name");
        domain.saveWithoutTx(fresh, true);
        EntityMacro loaded = (EntityMacro) domain.loadMacro("m_new");
        assertEquals("Zhao Lei/Zhao Lei New", loaded.getCreatorName() + "/" + loaded.getModifierName() + " " + loaded.getName());
        assertEquals("AVAILABLE Trade Cloud/Purchasing/Supplier null grade=Grade name=Supplier name", describe(loaded));
        domain.updateWithoutTx(macro("m_new", SUPPLIER, "region"), fresh);
        assertEquals("AVAILABLE Trade Cloud/Purchasing/Supplier null region=Region", describe((EntityMacro) domain.loadMacro("m_new")));
        domain.deleteWithoutTx("m_new");
        domain.deleteWithoutTx(Arrays.asList("m_d1", "m_d2"), "buy");
        assertEquals("0 0 0 1", rows("m_new") + " " + rows("m_d1") + " " + rows("m_d2") + " " + rows("m_sup"));

        List<Macro> built = domain.buildMacroInfo(Arrays.<Macro>asList(macro("m_sup", null), macro("m_gone", null), macro("m_staff", null)));
        assertEquals("PROPERTY_ABNORMAL Trade Cloud/Purchasing/Supplier [phone] name=Supplier name grade=Grade price=Price", describe((EntityMacro) built.get(0)));
        assertEquals("ENTITY_NOT_EXIST tc/buy/tc_gone null", describe((EntityMacro) built.get(1)));
        // not for analysis
        assertEquals("ENTITY_NOT_EXIST Trade Cloud/People/Staff null name=name", describe((EntityMacro) built.get(2)));
    }

    @Test
    public void checkGivesStatusMissingAndUnreadableFields() {
        List<MacroCheckResult> results = domain("2002").checkMacro(Arrays.<Macro>asList(
                macro("a", SUPPLIER, "name", "phone", "price"), macro("b", "tc\u0001buy\u0001tc_gone", "name"),
                macro("c", "tc\u0001buy\u0001tc_old", "name"), macro("d", SUPPLIER, "name", "grade")));
        List<String> texts = new ArrayList<String>();
        for (MacroCheckResult r : results) {
            texts.add(r.getMacroId() + " " + r.getMacroStatus() + " " + r.getNotExistPropertyNames() + " " + r.getNoPermPropertyNames());
        }
        assertEquals("[a PROPERTY_ABNORMAL [phone] [price], b ENTITY_NOT_EXIST null null, "
                + "c ENTITY_NOT_EXIST null null, d AVAILABLE null []]", texts.toString());
    }

    @Test
    public void executesAndPreviewsSelectedFields() throws Exception {
        EntityMacroDomain domain = domain("2001");
        MacroValue value = domain.getMacroExecuteResult("m_sup", Arrays.asList("Price", "Supplier name", "Phone"), 2);
        assertEquals("[Price, Supplier name] [[12.50, 8.00], [Acme, Bolt]] []",
                value.getColumnNames() + " " + value.getColumnValues() + " " + value.getNoPermFieldIndex());
        value = domain("2002").getMacroExecuteResult("m_sup", Collections.<String>emptyList(), -1);
        assertEquals("[Supplier name, Grade, Price] [[Acme, Bolt, Cord], [A, B, X], [null, null, null]] [2]",
                value.getColumnNames() + " " + value.getColumnValues() + " " + value.getNoPermFieldIndex());
        value = domain.getMacroFirstFieldValue("m_sup", -1);
        assertEquals("[Supplier name] [[Acme, Bolt, Cord]]", value.getColumnNames() + " " + value.getColumnValues());

        PreviewData preview = domain.getPreviewDataByID("m_log");
        assertEquals("[msg] 100 120 m100", preview.getFields() + " " + preview.getRows().size() + " "
                + preview.getTotalRowCount() + " " + preview.getRows().get(99).getColumns().get(0).getValue());
        preview = domain("2002").getPreviewData(domain.loadMacro("m_sup"), false);
        assertEquals("[Supplier name, Grade, Price] [2] 3 [Bolt, Approved, null]", preview.getFields() + " "
                + preview.getNoPermFieldIndex() + " " + preview.getTotalRowCount() + " " + values(preview.getRows().get(1)));
        // numbers are shown as text
        assertEquals("8.00", domain.getPreviewDataByID("m_sup").getRows().get(1).getColumns().get(2).getValue());
    }

    public static List<Object> values(PreviewData.Row row) {
        List<Object> values = new ArrayList<Object>();
        for (PreviewData.Column column : row.getColumns()) {
            values.add(column.getValue());
        }
        return values;
    }

    @Test
    public void refusesUnpermittedAndMissingEntities() throws Exception {
        String refused = "用户“Zhao Lei”没有实体（Trade Cloud/Purchasing/Buy log）的查看权限，请联系管理员。";
        assertEquals(refused, failure(() -> domain("2002").getMacroFirstFieldValue("m_log", -1)).getCause().getMessage());
        assertEquals(refused, failure(() -> domain("2002").getPreviewDataByID("m_log")).getCause().getMessage());
        assertEquals(1200014, failure(() -> domain("2001").getMacroExecuteResult("m_gone", null, -1)).getErrorCode());
    }

    interface Call {
        void run() throws Exception;
    }

    static MacroException failure(Call call) throws Exception {
        try {
            call.run();
        } catch (MacroException e) {
            return e;
        }
        fail("no failure");
        return null;
    }

    @Test
    public void importsAndExportsMacros() throws Exception {
        EntityMacroDomain domain = domain("2001");
        Macro supplier = domain.loadMacro("m_sup");
        PackageMeta pkg = new PackageMeta();
        domain.packageMacro(supplier, pkg);
        EntityMacro exported = (EntityMacro) pkg.getMacros().get(0).toMacro();
        assertEquals("Suppliers tc_supplier", exported.getName() + " " + exported.getEntityNumber());
        assertEquals("null Trade Cloud/Purchasing/Supplier null name=Supplier name phone=phone grade=Grade price=Price",
                describe(exported));
        Resources resources = new Resources();
        domain.attachResources(supplier, resources);
        domain.attachResources(supplier, resources);
        assertEquals(2, resources.getMacros().size());
        assertEquals("[Supplier name, Grade, Price]", domain.getMacroFieldsByUid(supplier).toString());

        IXmlElement element = XmlUtil.createNode("Macro");
        element.setAttribute("id", "x1");
        element.setAttribute("type", "ENTITY");
        element.setAttribute("entityPath", SUPPLIER);
        IXmlElement property = XmlUtil.createNode("Property");
        property.setAttribute("name", "grade");
        element.addChild(property);
        EntityMacro imported = (EntityMacro) domain.getMacrosFromXML(Arrays.asList(element), null, "1").get(0);
        assertEquals("x1 ENTITY " + SUPPLIER + " [grade]", imported.getFid() + " " + imported.getType() + " "
                + imported.getEntityPath() + " " + Arrays.toString(imported.getSelectedPropertyNames()));
        assertEquals(0, domain.getMacrosFromXML(null, null, "1").size());
    }
}
