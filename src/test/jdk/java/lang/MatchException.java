package java.lang;

/**
 * Stands in for a class of the newer Java that the build's Java 17 lacks: java.lang.MatchException (Java 21), which
 * the Places library's classes name as the throw of a pattern switch that matched no case. Without it Java 17 can't
 * link those classes (NoClassDefFoundError). build/AndroidBuild.java compiles this file into target/jdk-patch and
 * the JVMs of the tests and the start command add it to java.base with --patch-module (appJvmArgs in pom.xml).
 */
public final class MatchException extends RuntimeException {
    private static final long serialVersionUID = 0L;

    public MatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
