/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package br.com.pellelio.flexpag;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.pellelio.flexpag.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "br.com.pellelio.flexpag.permission.MAPS_RECEIVE";
    }
}
