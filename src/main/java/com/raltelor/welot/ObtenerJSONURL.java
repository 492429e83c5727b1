/*
 * Declares an empty class with no fields or methods.
 */
package com.raltelor.welot;

public class ObtenerJSONURL {
}
