package ixnorel.cwi.map;

/**
 * This Exception is thrown by a Mapper on concluding that there is
 * no valid map between two graphs.
 */
public class NoMapFoundException extends RuntimeException {
}
