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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.gpt.IGPTFormAction;
import kd.bos.mservice.abi.common.security.LicenseCheckerUtil;
import kd.bos.mservice.abishared.common.context.IntegratedUserContext;
import kd.bos.mservice.abishared.common.db.DBExecutorImpl;
import kd.bos.mservice.abishared.common.db.TransactionManagementImpl;
import kd.bos.mservice.abishared.gpt.service.GPTService;

/**
 * The start: does the host's part and no more. It takes requests
 * {@code <Service> <method> key=value ...} from its arguments, or one per line from standard input
 * when there are none (each request's queued tasks finish before the next), creates the service, hands it what the host hands, honours the licence check
 * of {@link CheckMethodMenuPermission}, calls the method and prints the response text. A request for
 * a form action ({@link IGPTFormAction}) calls {@code invokeAction(pageId, method, params)}.
 */
public class Start {

    private static final Map<String, String> SERVICES = new HashMap<String, String>();

    static {
        SERVICES.put("GPTService", GPTService.class.getName());
        SERVICES.put("MacroEntityService", "kd.bos.mservice.abi.macro.service.MacroEntityService");
        SERVICES.put("ListFilterFormAction", "example.ListFilterFormAction");
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.out.println(handle(Arrays.asList(args)));
            ThreadPoolManage.awaitIdle();
        } else {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    System.out.println(handle(Arrays.asList(line.trim().split("\\s+"))));
                    ThreadPoolManage.awaitIdle();
                }
            }
        }
        System.exit(0);
    }

    static String handle(List<String> request) throws Exception {
        if (request.size() < 2) {
            return "usage: <Service> <method> key=value ...";
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : request.subList(2, request.size())) {
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        String className = SERVICES.containsKey(request.get(0)) ? SERVICES.get(request.get(0)) : request.get(0);
        Object service = Class.forName(className).newInstance();
        IntegratedUserContext userContext = new IntegratedUserContext();
        if (service instanceof IUserContextable) {
            ((IUserContextable) service).setUserContext(userContext);
        }
        if (service instanceof IDBAccessable) {
            ((IDBAccessable) service).setDBExecutor(DBExecutorImpl.getInstance());
            ((IDBAccessable) service).setTx(TransactionManagementImpl.getInstance());
        }
        if (service instanceof GPTService) {
            ((GPTService) service).setDataSourceCreator(DataSourceCreatorFactory.getDataSourceCreator(userContext, params.get("tag")));
        }
        if (service instanceof IGPTFormAction) {
            String pageId = params.remove("pageId");
            return JsonUtil.encodeToString(((IGPTFormAction) service).invokeAction(pageId, request.get(1), params));
        }
        Method method = service.getClass().getMethod(request.get(1), Map.class);
        CheckMethodMenuPermission check = method.getAnnotation(CheckMethodMenuPermission.class);
        if (check != null && check.checkLicence()) {
            int code = LicenseCheckerUtil.getLicenseChecker().checkLicence();
            if (code != 0) {
                return "{\"success\":false,\"errorCode\":" + code + ",\"message\":\"licence refused\"}";
            }
        }
        try {
            return new String((byte[]) method.invoke(service, params), StandardCharsets.UTF_8);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
