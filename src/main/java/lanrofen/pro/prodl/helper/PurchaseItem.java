package lanrofen.pro.prodl.helper;

/**
 * The store's public key for checking purchases. No key ships with these sources.
 */
public class PurchaseItem {
    public static String base64EncodedPublicKey = "";
}
