/*
 * Four levels, each with a tagged and an untagged overload; because the bodies are empty, messages
 * from callers such as ImeLeakFix and ScreenFragment are dropped.
 */
package solrivo.picmotion.log;

/**
 * Logging entry points; all calls are no-ops.
 */
public class Logger {
    
	public static void logInfo(String tag, String info){}
	public static void logInfo(String info){}
    
    public static void logDebug(String tag, String debug){}
    public static void logDebug(String debug){}
    
    public static void logWarning(String tag, String warn){}
    public static void logWarning(String warn){}
    
    public static void logError(String tag, String error){}
    public static void logError(String error){}
}
