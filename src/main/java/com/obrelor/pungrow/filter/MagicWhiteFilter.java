/*
 * Declares an empty filter class with no fields or methods.
 */
package com.obrelor.pungrow.filter;

public class MagicWhiteFilter {
}
