/*
 * Three horizontal placements: left, center or right.
 */
package com.talbeno.pocketpill.drugdictionary.introduction.options;

public enum FocusGravity {
    LEFT,
    CENTER,
    RIGHT
}
