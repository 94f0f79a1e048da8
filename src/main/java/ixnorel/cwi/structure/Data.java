package ixnorel.cwi.structure;

import java.io.Serializable;

/** Application data that an Element may carry. */
public class Data implements Serializable {
}
