/*
 * Declares a class with no fields, methods or explicit constructors.
 */
package com.lantelor.bbcall.db;

public class DBUpgradeTool {
}
