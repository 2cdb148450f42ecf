package lanrofen.pro.prodl;

import java.lang.reflect.Field;

import lanrofen.pro.prodl.restful.data.DownloadData;

/**
 * The host's part that the tests and the start example share: the setting that points DownloadData's
 * twenty base addresses at the download-info server running on this machine.
 */
public final class Host {
    public static void pointDownloadDataAt(String base) throws IllegalAccessException {
        for (Field field : DownloadData.class.getFields()) {
            if (field.getName().startsWith("API_BASE")) {
                field.set(null, base);
            }
        }
    }
}
