package com.solvirix.riskNav.view;

import java.util.LinkedHashMap;

/**
 * Insertion-ordered map whose values are maps of the same type, so entries form a tree.
 */
public class TypedLinkedMap<T> extends LinkedHashMap<T, TypedLinkedMap<T>> {
}
