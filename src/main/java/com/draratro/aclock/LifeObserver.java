/*
 * Declares an empty public class with no fields or methods.
 */
package com.draratro.aclock;

public class LifeObserver {
}
