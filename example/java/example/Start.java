/*
 * Runs services from the command line the way the host would. Each request is split into a service
 * name, a method name and key=value parameters. handle resolves the service class and injects the
 * user context, database executor, transaction manager or data source creator the service asks
 * for. It then either routes to invokeAction for form actions or calls a public method taking a
 * Map by reflection. The ListPage open request instead builds column metadata from the entity's
 * properties, opens the page and hands the metadata to ListMetaReceiver.
 */
package example;

import com.kingdee.abi.common.context.IUserContextable;
import com.kingdee.abi.common.dao.IDBAccessable;
import com.kingdee.abi.common.datasource.DataSourceCreatorFactory;
import com.kingdee.abi.common.permission.CheckMethodMenuPermission;
import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.ThreadPoolManage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.MainEntityType;
import kd.bos.form.gpt.IGPTFormAction;
import kd.bos.list.ListColumnCompareType;
import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abi.macro.service.MacroEntityService;
import kd.bos.mservice.abishared.ai.listmeta.ListMetaReceiver;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mservice.abishared.gpt.service.GPTService;
import kd.bos.servicehelper.services.QingEmbeddedAIService;

/**
 * The start: does the host's part and no more. It takes requests
 * {@code <Service> <method> key=value ...} from its arguments, or one per line from standard input
 * when there are none (each request's queued tasks finish before the next), creates the service,
 * hands it what the host hands, honours the licence check of {@link CheckMethodMenuPermission}, calls
 * the method and prints the response text. A request for
 * a form action ({@link IGPTFormAction}) calls {@code invokeAction(pageId, method, params)}.
 * {@code ListPage open pageId=<id> entity=<entity number> appId=<app>} opens a list page of the entity
 * and sends the page's column metadata, as the host's list does.
 */
public class Start {

    /**
     * Short names accepted as the first word; any other name is taken as a fully qualified class
     * name.
     */
    private static final Map<String, String> SERVICES = new HashMap<String, String>();

    static {
        SERVICES.put("GPTService", GPTService.class.getName());
        SERVICES.put("MacroEntityService", MacroEntityService.class.getName());
        SERVICES.put("ListFilterFormAction", ListFilterFormAction.class.getName());
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.out.println(handle(Arrays.asList(args)));
            ThreadPoolManage.awaitIdle();
        } else {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            // Lines are trimmed and split on runs of whitespace, so a value cannot contain spaces;
            // blank lines and lines starting with "#" are skipped.
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    System.out.println(handle(Arrays.asList(line.trim().split("\\s+"))));
                    ThreadPoolManage.awaitIdle();
                }
            }
        }
        // Exits explicitly so the process ends even while threads started by the services are
        // still alive.
        System.exit(0);
    }

    static String handle(List<String> request) throws Exception {
        // A request needs at least a service and a method; otherwise only the usage text is
        // returned.
        if (request.size() < 2) {
            return "usage: <Service> <method> key=value ...";
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : request.subList(2, request.size())) {
            // Only the first "=" splits: "q=a=b" gives key q and value "a=b", and "flag" gives key
            // flag with an empty value; a repeated key keeps its last value.
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        // Handled before any class lookup, so ListPage needs no class of its own.
        if ("ListPage".equals(request.get(0)) && "open".equals(request.get(1))) {
            return openListPage(params.get("pageId"), params.get("entity"), params.get("appId"));
        }
        String className = SERVICES.containsKey(request.get(0)) ? SERVICES.get(request.get(0)) : request.get(0);
        // Needs a public no-argument constructor; every request gets a new service instance and a
        // new user context.
        Object service = Class.forName(className).newInstance();
        IntegratedUserContext userContext = new IntegratedUserContext();
        if (service instanceof IUserContextable) {
            ((IUserContextable) service).setUserContext(userContext);
        }
        if (service instanceof IDBAccessable) {
            ((IDBAccessable) service).setDBExecutor(DBExecutorImpl.getInstance());
            ((IDBAccessable) service).setTx(TransactionManagementImpl.getInstance());
        }
        // The tag parameter selects the data source creator; when it is absent, null is passed.
        if (service instanceof GPTService) {
            ((GPTService) service).setDataSourceCreator(DataSourceCreatorFactory.getDataSourceCreator(userContext, params.get("tag")));
        }
        if (service instanceof IGPTFormAction) {
            // pageId is taken out of params, so the action receives it only as the first argument;
            // the second word is the action name, and the reply is the JSON encoding of the
            // result.
            String pageId = params.remove("pageId");
            return JsonUtil.encodeToString(((IGPTFormAction) service).invokeAction(pageId, request.get(1), params));
        }
        // A plain service must expose a public method whose only parameter is a Map; otherwise
        // getMethod throws NoSuchMethodException.
        Method method = service.getClass().getMethod(request.get(1), Map.class);
        CheckMethodMenuPermission check = method.getAnnotation(CheckMethodMenuPermission.class);
        // The licence is checked only for methods annotated with checkLicence true; any code other
        // than 0 returns an error JSON carrying that code, and the method is never called.
        if (check != null && check.checkLicence()) {
            int code = LicenseCheckerUtil.getLicenseChecker().checkLicence();
            if (code != 0) {
                return "{\"success\":false,\"errorCode\":" + code + ",\"message\":\"licence refused\"}";
            }
        }
        try {
            // The method must return byte[], which is decoded as UTF-8; the reflection wrapper is
            // dropped, so the service's own exception surfaces as the cause.
            return new String((byte[]) method.invoke(service, params), StandardCharsets.UTF_8);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * The host's part of opening a list page: the page opens (its list field names are the entity's
     * field keys) and sends one column per field of the entity, built from the entity's host metadata.
     */
    static String openListPage(String pageId, String entity, String appId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        // An unknown entity number returns an error JSON instead of throwing.
        if (type == null) {
            return "{\"success\":false,\"message\":\"no entity " + entity + "\"}";
        }
        List<Object> columns = new ArrayList<Object>();
        Map<String, String> fieldKeys = new HashMap<String, String>();
        for (MainEntityType.Property property : type.getProperties()) {
            int sqlType = property.getSqlType();
            // The editor is chosen in order: a property with items is combo whatever its SQL type,
            // then DATE, TIMESTAMP and VARCHAR are checked, and everything else is number, e.g. an
            // INTEGER column without items.
            String editor = !property.getItems().isEmpty() ? "combo" : sqlType == Types.DATE ? "date"
                    : sqlType == Types.TIMESTAMP ? "datetime" : sqlType == Types.VARCHAR ? "text" : "number";
            // Each editor offers its own comparisons: combo gets in and notin, text gets like,
            // equal and notequal, and date, datetime and number get the ordering set including
            // between.
            String compares = "combo".equals(editor) ? "in,notin" : "text".equals(editor) ? "like,equal,notequal"
                    : "equal,greater,greaterorequal,less,lessorequal,between";
            List<Object> filterItems = new ArrayList<Object>();
            for (String compare : compares.split(",")) {
                filterItems.add(new ListColumnCompareType(compare, null));
            }
            Map<String, Object> column = new HashMap<String, Object>();
            column.put("header", new LocaleString(property.getDisplayName()));
            column.put("dataIndex", property.getName());
            column.put("entity", entity);
            column.put("filterItems", filterItems);
            column.put("editor", Collections.singletonMap("type", editor));
            // Only combo columns carry comboItems, one value and name pair per item.
            if ("combo".equals(editor)) {
                List<Object> comboItems = new ArrayList<Object>();
                for (Map.Entry<String, String> item : property.getItems().entrySet()) {
                    Map<String, Object> comboItem = new HashMap<String, Object>();
                    comboItem.put("value", item.getKey());
                    comboItem.put("name", new LocaleString(item.getValue()));
                    comboItems.add(comboItem);
                }
                column.put("comboItems", comboItems);
            }
            columns.add(column);
            fieldKeys.put(property.getName(), property.getName());
        }
        Map<String, Object> meta = new HashMap<String, Object>();
        meta.put("columns", columns);
        // get(0) needs the entity to have at least one property; an entity without properties
        // throws IndexOutOfBoundsException here.
        meta.put("entryentities", Arrays.asList(new EntryEntityDto(entity, null, type.getProperties().get(0).getName())));
        // An appId parameter takes precedence over the entity's own app; the page is opened before
        // its metadata is handed to the receiver.
        QingEmbeddedAIService.openPage(pageId, appId != null ? appId : type.getAppId(), fieldKeys);
        new ListMetaReceiver().receive(pageId, meta);
        // Reports the page id and how many columns were sent.
        return "{\"success\":true,\"pageId\":\"" + pageId + "\",\"columns\":" + columns.size() + "}";
    }
}
