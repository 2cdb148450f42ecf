/*
 * Holds one permission name constant, qualified by the app's package name.
 */
package lanrofen.pro.prodl;

public final class Manifest {
    public final static class permission {

        public static final String C2D_MESSAGE = "lanrofen.pro.prodl.permission.C2D_MESSAGE";
    }
}
