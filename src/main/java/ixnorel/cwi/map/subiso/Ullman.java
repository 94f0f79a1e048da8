package ixnorel.cwi.map.subiso;

import Jama.Matrix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ixnorel.cwi.map.Mapper;
import ixnorel.cwi.map.NoMapFoundException;
import ixnorel.cwi.structure.AdjacencyMatrix;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.MatrixHelper;

/**
 * Ullman's subgraph isomorphism mapping algorithm.
 */
public class Ullman extends Mapper implements DebugConstants {

    /** debugging instrument. */
    private static Debug s_debug = new Debug("Ullman");

    /**
     * Find all possible mappings of the nodes of 'right' into the
     * nodes of 'left' using the permutation matrices found by
     * backtrack().
     *
     * -> Does not require the prior assumption that the input graphs
     *    contain isomorphic structures.
     */
    public static Graph[] map(Graph left, Graph right) {
        //  Compute the adjacency matrix 'Mleft'(M) describing the
        //  structure of graph 'left'.
        AdjacencyMatrix M = new AdjacencyMatrix(left);

        //  Compute the adjacency matrix 'Mright'(Mi) describing the
        //  structure of graph 'right'.
        AdjacencyMatrix Mi = new AdjacencyMatrix(right);

        //  Build the initial permutation matrix.
        int n = M.getRowDimension();

        //   P = [ 1 0 0 0 ... 0 ]
        //       [ 0 1 0 0 ... 0 ]
        //       [ ... 1 ...     ]
        //       [             1 ]
        Matrix P = new Matrix(n, n);

        // P starts as the identity matrix. backtrack() overwrites its rows 0..m-1 in place.
        for (int i = 0; i < n; ++i) {
            P.set(i, i, 1);
        }

        HashSet mappingMatrices = new HashSet();

        // k is 1-based, so the search begins with the first row.
        backtrack(M, Mi, P, 1, mappingMatrices);

        //  Obtain hashMaps representing node-node map.
        HashSet hashMaps = new HashSet();

        Iterator iterator = mappingMatrices.iterator();

        while (iterator.hasNext()) {
            Matrix perm = (Matrix) iterator.next();

            HashMap aMap = permutationMatrixToHashMap(M, Mi, perm);

            display("Ullman.map()", aMap);

            hashMaps.add(aMap);
        }

        Graph[] retval = hashSetToMappings(hashMaps);

        if (retval.length == 0) {
            throw new NoMapFoundException();
        }

        return retval;
    }

    /**
     * Backtrack algorithm for finding all permutation matrices for 'M'
     * that are supergraphs of 'Mi'.
     *
     * -> The purpose is to find all permutation matrices P such that for:
     *     M_{n x n} and Mi_{m x m} where n >= m, PMP' has the form:
     *     PMP' = [ Mi    a ]
     *            [  b    c ]
     *    where P_{n x n}, a_{m x (n-m)}, b_{(n-m) x m}, c_{(n-m) x (n-m)}
     * @param M The node X node adjacency matrix for graph M.
     * @param Mi The node x node adjacency matrix for graph 'right'.
     * @param P A matrix for M.
     * @param k The (1-based) row of 'P' to select next.
     * @param mappingMatrices the Set of valid permutation Matrices aquired
     *        by calling backtrack().
     */
    public static void backtrack(AdjacencyMatrix M, AdjacencyMatrix Mi,
                                 Matrix P, int k, HashSet mappingMatrices) {
        s_debug.log(3, "backtrack(" + k + ")");

        int n = M.getRowDimension();
        int m = Mi.getRowDimension();

        //  A graph cannot hold a bigger one.
        if (m > n) {
            return;
        }

        //  If an integer selection is made for all submatrices of size
        //  m x m, 'P' is returned as a valid permutation matrix.
        if (k > m) {
            // P is copied because it keeps being mutated as the search continues. Without the
            // copy, every stored entry would be the same object.
            mappingMatrices.add(P.copy());

            return;
        }

        //  Try each column as the position of the 1 in row k.
        for (int i = 0; i < n; ++i) {
            //  A column already selected by an earlier row would map two
            //  nodes of 'right' onto one node of 'left'.
            boolean taken = false;

            for (int r = 0; r < k - 1; ++r) {
                taken = taken || MatrixHelper.equalEntries(P.get(r, i), 1);
            }

            if (taken) {
                continue;
            }

            //  Attempt to select column i for row k.
            P.set(k - 1, i, 1);

            //  Ensure that all other entries of row k are cleared.
            for (int j = 0; j < n; ++j) {
                if (j != i) {
                    // Row k must hold exactly one 1, so every other column in that row is cleared.
                    P.set(k - 1, j, 0);
                }
            }

            //  Multiply the upper left most k x k and k x n matrices
            //  to compute PMP' = [ Mi    a ]
            //                    [  b    c ].  If the upper left k x k
            //  submatrices matrices of PMP' are not identical, this branch
            //  of permutations is eliminated.
            Matrix SkkMi = Mi.getMatrix(0, k - 1, 0, k - 1);

            // For k=2 the product is (2×n)(n×n)(n×2), a 2×2 matrix matching the top-left 2×2 block
            // of Mi.
            Matrix SknP = P.getMatrix(0, k - 1, 0, n - 1);

            Matrix product = SknP.times(M).times(SknP.transpose());

            // A mismatch prunes every completion of rows k+1..m.
            if (MatrixHelper.identical(SkkMi, product)) {
                //  Continue searching.
                backtrack(M, Mi, P, k + 1, mappingMatrices);
            }
        }
    }

    /**
     * Convert a permutation Matrix to an equivalent HashMap representation.
     */
    public static HashMap permutationMatrixToHashMap(
                                            AdjacencyMatrix Mleft,
                                            AdjacencyMatrix Mright,
                                            Matrix perm) {
        HashMap aMap = new HashMap();

        // Rows index Mright.nodes and columns index Mleft.nodes, as in
        // backtrack(); only the first Mright.nodes.length rows were chosen
        // there, the others still hold the identity.
        int m = Mright.nodes.length;
        int n = perm.getColumnDimension();

        //  Each 1 in the permutation Matrix maps the left node of its
        //  column to the right node of its row.
        //   P = [ 0 1 0 0 ... 0 ]
        //       [ 0 0 0 0 ... 1 ]
        //       [ ...           ]
        //       [ 1           0 ]
        for (int i = 0; i < m; ++i) {
            for (int j = 0; j < n; ++j) {
                if (MatrixHelper.equalEntries(perm.get(i, j), 1)) {
                    // A column with more than one 1 keeps only its last pair.
                    aMap.put(Mleft.nodes[j], Mright.nodes[i]);
                }
            }
        }

        return aMap;
    }

}
