/*
 * Declares ParamInfo, a public class with no fields or methods.
 */
package com.fenlavia.qmykl.app;

public class ParamInfo {
}
