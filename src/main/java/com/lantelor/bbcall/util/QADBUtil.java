/*
 * Declares an empty class with no fields or methods.
 */
package com.lantelor.bbcall.util;

public class QADBUtil {
}
