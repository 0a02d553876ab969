// Stand-in for the platform's log: only info, with SLF4J placeholders.
package kd.bos.logging;

public interface Log {

    void info(String format, Object... args);
}
