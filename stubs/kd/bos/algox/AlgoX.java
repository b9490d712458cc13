// Host platform stand-in: AlgoX jobs run in this process, not on the distributed engine.
package kd.bos.algox;

public class AlgoX {
    public static JobSession createSession(String name) {
        return new JobSession();
    }
}
