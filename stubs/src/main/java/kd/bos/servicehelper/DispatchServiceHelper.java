// Stand-in for the platform's service dispatcher: calls the services registered in SERVICES.
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class DispatchServiceHelper {

    /** Other apps' services, under "cloudId.appId.serviceName.methodName". */
    public static final Map<String, Function<Object[], Object>> SERVICES = new ConcurrentHashMap<>();

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String key = cloudId + "." + appId + "." + serviceName + "." + methodName;
        Function<Object[], Object> service = SERVICES.get(key);
        if (service == null) {
            throw new IllegalStateException("No service registered: " + key);
        }
        return service.apply(params);
    }
}
