package ixnorel.cwi.structure;

import java.io.Serializable;

/**
 * Descriptive data about an Element's Data. Nothing in the program reads it yet.
 */
public class MetaData implements Serializable {
}
