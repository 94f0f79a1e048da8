package ixnorel.cwi.structure;

import java.util.LinkedHashSet;

/** A set that iterates in insertion order. */
public class OrderedSet extends LinkedHashSet {
}
