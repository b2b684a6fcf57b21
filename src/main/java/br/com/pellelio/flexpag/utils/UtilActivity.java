/*
 * Declares an empty public class with no fields or methods, so it has no behavior.
 */
package br.com.pellelio.flexpag.utils;

public class UtilActivity {
}
