package com.talbeno.pocketpill.drugdictionary.model;

/**
 * The guid of a WordPress post; nothing reads it.
 */
public class Guid {
}
