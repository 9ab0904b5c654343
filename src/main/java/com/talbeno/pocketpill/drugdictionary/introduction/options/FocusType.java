/*
 * Three focus levels: minimum, normal or all.
 */
package com.talbeno.pocketpill.drugdictionary.introduction.options;

public enum FocusType {
    MINIMUM,
    NORMAL,
    ALL
}
