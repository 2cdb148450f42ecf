package lanrofen.pro.prodl.util;

import java.util.UUID;

public class AppUtils {
    /**
     * A new random id, such as "3f2b8c1e-...". It names this install's backup file.
     */
    public static String generateAppId() {
        return UUID.randomUUID().toString();
    }
}
