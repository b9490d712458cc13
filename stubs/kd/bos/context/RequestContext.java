// Host platform stand-in: sign-in is not rebuilt: user 1 and a trace id per thread.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    private final String traceId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return CURRENT.get();
    }

    public long getCurrUserId() {
        return 1L;
    }

    public String getTraceId() {
        return traceId;
    }
}
