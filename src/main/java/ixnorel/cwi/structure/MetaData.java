package ixnorel.cwi.structure;

import java.io.Serializable;

/** Descriptive data about an Element's Data. */
public class MetaData implements Serializable {
}
