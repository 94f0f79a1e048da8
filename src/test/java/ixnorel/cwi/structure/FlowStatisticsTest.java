/*
 * Runs FlowStatistics as a separate java process in a temporary folder, passing it the vertex
 * count (-v), number of graphs (-g), metric (-m) and optional degree bounds (-Tdeg, -deg). It then
 * reads the "Data := [ ... ];" files it writes under Distribution/ and Densities/ and checks their
 * order, their frequencies and the exit status. DagAlea is also driven directly, to check that
 * Markov builds a new DAG of the given size on each call and keeps the total or the separate in
 * and out degree bounds set by setConstraint.
 */
package ixnorel.cwi.structure;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FlowStatistics program run as a user would, in its own JVM and folder, and the DagAlea
 * generator it draws its graphs from.
 */
public class FlowStatisticsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** Runs FlowStatistics in the temp folder (with Distribution/ and Densities/); exit status. */
  private int runProgram(String... args) throws Exception {
    File dir = folder.getRoot();
    // The program writes into these two subfolders of its working directory, so they must exist
    // before it starts.
    new File(dir, "Distribution").mkdir();
    new File(dir, "Densities").mkdir();
    List command = new ArrayList();
    // The same java installation and class path as the test, so the child process finds the
    // project's classes.
    command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add("ixnorel.cwi.structure.FlowStatistics");
    for (int i = 0; i < args.length; i++)
      command.add(args[i]);
    ProcessBuilder builder = new ProcessBuilder(command);
    builder.directory(dir);
    // stderr is merged with stdout into output.txt, so neither stream can fill up and block the
    // child while the test waits.
    builder.redirectErrorStream(true);
    builder.redirectOutput(new File(dir, "output.txt"));
    Process process = builder.start();
    // Blocks until the child exits and returns its status.
    return process.waitFor();
  }

  /** The [value, frequency] rows of a "Data := [ ... ];" file. */
  private List rows(String path) throws Exception {
    List lines = Files.readAllLines(new File(folder.getRoot(), path).toPath());
    // The first and last lines must be the Data header and the closing "];", and every line in
    // between a "[value, frequency]," row.
    assertEquals("Data := [", lines.get(0));
    assertEquals("];", lines.get(lines.size() - 1));
    List rows = new ArrayList();
    for (int i = 1; i < lines.size() - 1; i++) {
      String line = ((String) lines.get(i)).trim();
      assertTrue(line, line.startsWith("[") && line.endsWith("],"));
      // Strips "[" and "]," and splits on ", ", so "[0.5, 0.25]," gives 0.5 and 0.25.
      String[] parts = line.substring(1, line.length() - 2).split(", ");
      rows.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) });
    }
    return rows;
  }

  @Test
  public void writesFlowDistributionAndDensities() throws Exception {
    // 8 vertices, 3 graphs, Flow Metric; files are named after the metric and the vertex count.
    assertEquals(0, runProgram("-v", "8", "-g", "3", "-m", "Flow Metric"));

    // one row per distinct flow value, ascending, with frequencies summing to 1
    List node = rows("Distribution/Flow Metric_8.node");
    assertFalse(node.isEmpty());
    double sum = 0, previous = -1;
    for (Iterator it = node.iterator(); it.hasNext();) {
      double[] row = (double[]) it.next();
      assertTrue(row[0] > previous);
      assertTrue(row[1] > 0);
      previous = row[0];
      sum += row[1];
    }
    assertEquals(1.0, sum, 1e-9);

    // the cumulative sampling at integer ticks rises to the full total
    List ncml = rows("Densities/Flow Metric_8.ncml");
    previous = -1;
    for (Iterator it = ncml.iterator(); it.hasNext();) {
      double[] row = (double[]) it.next();
      assertTrue(row[1] >= previous);
      previous = row[1];
    }
    assertEquals(1.0, previous, 1e-9);

    // edge values are not collected: an empty distribution and a single zero tick
    assertTrue(rows("Distribution/Flow Metric_8.edge").isEmpty());
    List ecml = rows("Densities/Flow Metric_8.ecml");
    assertEquals(1, ecml.size());
    // The single tick is [0.0, 0.0].
    assertArrayEquals(new double[] { 0.0, 0.0 }, (double[]) ecml.get(0), 0.0);
  }

  @Test
  public void degreeBoundsNameTheFiles() throws Exception {
    // -Tdeg 3 adds "_Tdeg_3" to the file names, and -deg 2 below adds "_Ndeg_2".
    assertEquals(0, runProgram("-v", "5", "-g", "1", "-m", "Flow Metric", "-Tdeg", "3"));
    assertTrue(new File(folder.getRoot(), "Distribution/Flow Metric_5_Tdeg_3.node").exists());
    assertEquals(0, runProgram("-v", "5", "-g", "1", "-m", "Flow Metric", "-deg", "2"));
    assertTrue(new File(folder.getRoot(), "Densities/Flow Metric_5_Ndeg_2.ncml").exists());
  }

  @Test
  public void badVertexCountExitsWithMinusOne() throws Exception {
    // An exit status of -1 is seen as 255 on POSIX systems, where the status is cut to 8 bits.
    assertEquals(255, runProgram("-v", "x", "-g", "1", "-m", "Flow Metric"));
  }

  /** Degrees of theDag's nodes as {in, out} pairs; also checks the DAG's shape. */
  private int[][] checkedDegrees(DagAlea generator, int nbV) {
    Graph dag = generator.theDag;
    assertEquals(nbV, dag.getNumberOfNodes());
    assertTrue(dag.getNumberOfEdges() > 0);
    // Every generated graph must have the requested node count, at least one edge and no cycle.
    assertTrue(GraphPropertyManagement.isAcyclic(dag));
    // Sized by nbV, so the traversal must give exactly nbV nodes, which the count check above
    // assures.
    int[][] degrees = new int[nbV][];
    Iterator it = dag.getNodeTraversal().iterator();
    for (int i = 0; it.hasNext(); i++) {
      Node n = (Node) it.next();
      degrees[i] = new int[] { n.getIncomingDegree(dag), n.getOutgoingDegree(dag) };
    }
    return degrees;
  }

  @Test
  public void markovBuildsAFreshDagEachCall() {
    DagAlea generator = new DagAlea(new Integer(8));
    generator.Markov(256, 8);
    Graph first = generator.theDag;
    checkedDegrees(generator, 8);
    generator.Markov(256, 8);
    // Each Markov call replaces theDag, so a graph held from an earlier call is not changed.
    assertNotSame(first, generator.theDag);
    checkedDegrees(generator, 8);
  }

  @Test
  public void totalDegreeBoundHolds() {
    DagAlea generator = new DagAlea(new Integer(8));
    generator.setUpperBound(new Integer(3));
    // Constraint 1 bounds in-degree plus out-degree by the upper bound, here 3; ten rounds give
    // the random generator several chances to break it.
    generator.setConstraint(1);
    for (int round = 0; round < 10; round++) {
      generator.Markov(256, 8);
      int[][] degrees = checkedDegrees(generator, 8);
      for (int i = 0; i < 8; i++)
        assertTrue(degrees[i][0] + degrees[i][1] <= 3);
    }
  }

  @Test
  public void inAndOutDegreeBoundsHoldSeparately() {
    DagAlea generator = new DagAlea(new Integer(8));
    generator.setUpperBound(new Integer(2));
    // Constraint 2 bounds in and out degree separately, each at most 2, so a node may reach 4 in
    // all.
    generator.setConstraint(2);
    boolean totalAboveBound = false;
    for (int round = 0; round < 10; round++) {
      generator.Markov(256, 8);
      int[][] degrees = checkedDegrees(generator, 8);
      for (int i = 0; i < 8; i++) {
        assertTrue(degrees[i][0] <= 2);
        assertTrue(degrees[i][1] <= 2);
        totalAboveBound |= degrees[i][0] + degrees[i][1] > 2;
      }
    }
    // only each direction is bounded, not their sum
    assertTrue(totalAboveBound);
  }
}
