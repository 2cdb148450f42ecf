package lanrofen.pro.prodl;

/**
 * Constants here are inlined into callers at compile time, so changes need a full rebuild.
 */
public class ConfigApp {
    /**
     * Allow cache
     */
    public static final boolean ALLOW_CACHE = true;
    /**
     * File name length
     */
    public static final int FILE_NAME_LENGTH = 120;
    /**
     * Use script
     */
    public static final boolean USE_SCRIPT = true;
    /**
     * YouTube support
     */
    public static final boolean YT_SUPPORT = true;
}
