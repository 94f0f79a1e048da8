package ixnorel.cwi.structure;

import java.io.Serializable;

/**
 * Application data that an Element may carry. Nothing in the program reads it yet.
 */
public class Data implements Serializable {
}
