package ixnorel.cwi.output;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import ixnorel.cwi.layout.Coordinates;
import ixnorel.cwi.layout.Layout;
import ixnorel.cwi.structure.Edge;
import ixnorel.cwi.structure.Element;
import ixnorel.cwi.structure.Graph;
import ixnorel.cwi.structure.Node;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;

/** Reads and writes graphs as GraphML, with the JDK's DOM. */
public class GraphDomMediator implements DebugConstants {
  private static Debug s_debug = new Debug("GraphDomMediator");

  /** The GraphML namespace. */
  private static final String GRAPHML_NS = "http://graphml.graphdrawing.org/xmlns";
  /** The properties always written (when an element has them). */
  private static final String[] STANDARD_KEYS = { "label", "x", "y", "preferredLayout" };

  /** Graph -> the File it was read from or written to. */
  private static HashMap files = new HashMap();
  /** The names of the properties read from files (besides the standard ones), in order. */
  private static ArrayList keysRead = new ArrayList();

  /** Returns the file the graph was read from or last written to, or null. */
  public static File getFileForGraph(Graph graph) {
    return (File) files.get(graph);
  }

  /** Records the file of a graph. */
  public static void setFileForGraph(Graph graph, File file) {
    files.put(graph, file);
  }

  /** Reads the first graph of a GraphML file. */
  public static Graph readGraph(File file) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    DocumentBuilder builder = factory.newDocumentBuilder();
    // Errors are thrown, not printed by the parser
    builder.setErrorHandler(new ErrorHandler() {
        public void warning(SAXParseException exc) { }
        public void error(SAXParseException exc) throws SAXException { throw exc; }
        public void fatalError(SAXParseException exc) throws SAXException { throw exc; }
      });
    Document doc = builder.parse(file);
    org.w3c.dom.Element root = doc.getDocumentElement();

    // key id -> property name
    HashMap keyNames = new HashMap();
    org.w3c.dom.Element graphElement = null;
    for (Iterator iter = elements(root).iterator(); iter.hasNext(); ) {
      org.w3c.dom.Element child = (org.w3c.dom.Element) iter.next();
      if (name(child).equals("key")) {
        String id = child.getAttribute("id");
        String attrName = child.getAttribute("attr.name");
        keyNames.put(id, attrName.length() > 0 ? attrName : id);
      }
      else if (name(child).equals("graph") && graphElement == null) {
        graphElement = child;
      }
    }
    if (graphElement == null) {
      throw new Exception("no <graph> element in " + file);
    }

    Graph graph = new Graph();
    HashMap nodesById = new HashMap();
    ArrayList edges = new ArrayList(); // pairs {edge element, graph}
    ArrayList graphs = new ArrayList();
    readGraphContent(graphElement, graph, keyNames, nodesById, edges, graphs);
    if (graph.getLabel() == null) {
      String id = graphElement.getAttribute("id");
      graph.setLabel(id.length() > 0 ? id : file.getName());
    }

    for (Iterator iter = edges.iterator(); iter.hasNext(); ) {
      Object[] pair = (Object[]) iter.next();
      org.w3c.dom.Element e = (org.w3c.dom.Element) pair[0];
      Graph g = (Graph) pair[1];
      Node source = (Node) nodesById.get(e.getAttribute("source"));
      Node target = (Node) nodesById.get(e.getAttribute("target"));
      if (source == null || target == null) {
        throw new Exception("edge from '" + e.getAttribute("source") + "' to '" +
                            e.getAttribute("target") + "': unknown node in " + file);
      }
      Edge edge = new Edge(source, target);
      String directed = e.getAttribute("directed");
      if (directed.length() == 0) {
        org.w3c.dom.Element owner = (org.w3c.dom.Element) e.getParentNode();
        directed = owner.getAttribute("edgedefault").equals("undirected") ? "false" : "true";
      }
      edge.setProperty("isDirected", Boolean.valueOf(directed.equals("true")));
      readData(e, edge, keyNames);
      g.add(edge);
    }

    for (Iterator iter = graphs.iterator(); iter.hasNext(); ) {
      setFileForGraph((Graph) iter.next(), file);
    }
    s_debug.log(2, "readGraph()", "'" + graph + "' from " + file + ": " +
                graph.getNumberOfNodes() + " nodes, " + graph.getNumberOfEdges() + " edges");
    return graph;
  }

  /** Writes a graph, with its nested graphs, as GraphML, and records the file for it. */
  public static void writeGraph(Graph graph, Layout layout, File file) throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    org.w3c.dom.Element root = doc.createElementNS(GRAPHML_NS, "graphml");
    doc.appendChild(root);

    ArrayList keys = new ArrayList();
    for (int i = 0; i < STANDARD_KEYS.length; i++) {
      keys.add(STANDARD_KEYS[i]);
    }
    for (Iterator iter = keysRead.iterator(); iter.hasNext(); ) {
      Object key = iter.next();
      if (!keys.contains(key)) {
        keys.add(key);
      }
    }
    // property name -> key id
    HashMap keyIds = new HashMap();
    for (int i = 0; i < keys.size(); i++) {
      String key = (String) keys.get(i);
      String id = (i < STANDARD_KEYS.length) ? key : "d" + i;
      keyIds.put(key, id);
      org.w3c.dom.Element k = doc.createElementNS(GRAPHML_NS, "key");
      k.setAttribute("id", id);
      k.setAttribute("for", "all");
      k.setAttribute("attr.name", key);
      k.setAttribute("attr.type", key.equals("x") || key.equals("y") ? "double" : "string");
      root.appendChild(k);
    }

    // Ids for every node of the hierarchy first, so an edge may refer to any of them
    HashMap ids = new HashMap();
    assignIds(graph, ids, new HashSet());

    org.w3c.dom.Element g = doc.createElementNS(GRAPHML_NS, "graph");
    g.setAttribute("id", "G");
    g.setAttribute("edgedefault", "directed");
    root.appendChild(g);
    writeData(doc, g, graph, keys, keyIds, null);
    ArrayList graphs = new ArrayList();
    writeGraphContent(doc, g, graph, layout, keys, keyIds, ids, new HashSet(), graphs);

    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    transformer.transform(new DOMSource(doc), new StreamResult(file));

    for (Iterator iter = graphs.iterator(); iter.hasNext(); ) {
      setFileForGraph((Graph) iter.next(), file);
    }
    s_debug.log(2, "writeGraph()", "'" + graph + "' to " + file);
  }

  /**
   * Reads the data, nodes (recursively, for metanodes) of a &lt;graph&gt; element into graph; its
   * edges are collected for later.
   */
  private static void readGraphContent(org.w3c.dom.Element graphElement, Graph graph,
                                       HashMap keyNames, HashMap nodesById,
                                       ArrayList edges, ArrayList graphs) throws Exception {
    graphs.add(graph);
    readData(graphElement, graph, keyNames);
    for (Iterator iter = elements(graphElement).iterator(); iter.hasNext(); ) {
      org.w3c.dom.Element child = (org.w3c.dom.Element) iter.next();
      if (name(child).equals("node")) {
        org.w3c.dom.Element nested = firstChild(child, "graph");
        Node node = (nested == null) ? new Node() : new Graph();
        String id = child.getAttribute("id");
        if (nodesById.containsKey(id)) {
          throw new Exception("two nodes with id '" + id + "'");
        }
        nodesById.put(id, node);
        node.setName(id);
        readData(child, node, keyNames);
        if (nested != null) {
          node.setProperty("isMetanode", Boolean.TRUE);
          readGraphContent(nested, (Graph) node, keyNames, nodesById, edges, graphs);
        }
        graph.add(node);
      }
      else if (name(child).equals("edge")) {
        edges.add(new Object[] {child, graph});
      }
    }
  }

  /** Sets each &lt;data&gt; child of xml as a String property of element. */
  private static void readData(org.w3c.dom.Element xml, Element element, HashMap keyNames) {
    for (Iterator iter = elements(xml).iterator(); iter.hasNext(); ) {
      org.w3c.dom.Element child = (org.w3c.dom.Element) iter.next();
      if (!name(child).equals("data")) {
        continue;
      }
      String key = child.getAttribute("key");
      String property = keyNames.containsKey(key) ? (String) keyNames.get(key) : key;
      element.setProperty(property, child.getTextContent().trim());
      if (!keysRead.contains(property)) {
        keysRead.add(property);
      }
    }
  }

  /** Writes the nodes (metanodes with their nested graph) and edges of graph into g. */
  private static void writeGraphContent(Document doc, org.w3c.dom.Element g, Graph graph,
                                        Layout layout, ArrayList keys, HashMap keyIds,
                                        HashMap ids, HashSet written, ArrayList graphs) {
    graphs.add(graph);
    for (Iterator iter = graph.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Node node = (Node) iter.next();
      // A node in several graphs is written once
      if (!written.add(node)) {
        continue;
      }
      org.w3c.dom.Element n = doc.createElementNS(GRAPHML_NS, "node");
      n.setAttribute("id", (String) ids.get(node));
      Coordinates coords = (layout == null) ? null : layout.getCoordinates(node, graph);
      writeData(doc, n, node, keys, keyIds, coords);
      g.appendChild(n);
      if (node instanceof Graph) {
        org.w3c.dom.Element nested = doc.createElementNS(GRAPHML_NS, "graph");
        nested.setAttribute("id", ids.get(node) + ":");
        nested.setAttribute("edgedefault", "directed");
        n.appendChild(nested);
        writeGraphContent(doc, nested, (Graph) node, layout, keys, keyIds, ids, written, graphs);
      }
    }
    for (Iterator iter = graph.getElementTraversal().iterator(); iter.hasNext(); ) {
      Object element = iter.next();
      if (!(element instanceof Edge)) {
        continue;
      }
      Edge edge = (Edge) element;
      String source = (String) ids.get(edge.getSource());
      String target = (String) ids.get(edge.getTarget());
      if (source == null || target == null) {
        s_debug.log(2, "writeGraphContent()", "edge to a node outside the graph left out");
        continue;
      }
      org.w3c.dom.Element e = doc.createElementNS(GRAPHML_NS, "edge");
      e.setAttribute("source", source);
      e.setAttribute("target", target);
      if (edge.hasProperty("isDirected") && !edge.isPropertyTrue("isDirected")) {
        e.setAttribute("directed", "false");
      }
      writeData(doc, e, edge, keys, keyIds, null);
      g.appendChild(e);
    }
  }

  /**
   * Writes the properties of element (those of keys whose values are Strings, Numbers or Booleans)
   * as &lt;data&gt; children of xml; coords, when not null, as "x" and "y".
   */
  private static void writeData(Document doc, org.w3c.dom.Element xml, Element element,
                                ArrayList keys, HashMap keyIds, Coordinates coords) {
    for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
      String key = (String) iter.next();
      Object value = element.getProperty(key);
      if (coords != null && key.equals("x")) {
        value = new Double(coords.getX());
      }
      else if (coords != null && key.equals("y")) {
        value = new Double(coords.getY());
      }
      if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {
        continue;
      }
      org.w3c.dom.Element data = doc.createElementNS(GRAPHML_NS, "data");
      data.setAttribute("key", (String) keyIds.get(key));
      data.setTextContent(String.valueOf(value));
      xml.appendChild(data);
    }
  }

  /**
   * Gives an id to every node of graph and of its nested graphs: its name when that is free, else
   * "n" and a number.
   */
  private static void assignIds(Graph graph, HashMap ids, HashSet visited) {
    if (!visited.add(graph)) {
      return;
    }
    for (Iterator iter = graph.getNodeTraversal().iterator(); iter.hasNext(); ) {
      Node node = (Node) iter.next();
      if (!ids.containsKey(node)) {
        String id = node.getName();
        int counter = ids.size();
        while (id == null || ids.containsValue(id)) {
          id = "n" + counter++;
        }
        ids.put(node, id);
      }
      if (node instanceof Graph) {
        assignIds((Graph) node, ids, visited);
      }
    }
  }

  /** The local name of an element (its tag name when the parser gives none). */
  private static String name(org.w3c.dom.Element xml) {
    return (xml.getLocalName() != null) ? xml.getLocalName() : xml.getTagName();
  }

  /** The first child element of xml with the given name, or null. */
  private static org.w3c.dom.Element firstChild(org.w3c.dom.Element xml, String name) {
    for (Iterator iter = elements(xml).iterator(); iter.hasNext(); ) {
      org.w3c.dom.Element child = (org.w3c.dom.Element) iter.next();
      if (name(child).equals(name)) {
        return child;
      }
    }
    return null;
  }

  /** The child elements of xml, in order. */
  private static ArrayList elements(org.w3c.dom.Element xml) {
    ArrayList elements = new ArrayList();
    NodeList children = xml.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof org.w3c.dom.Element) {
        elements.add(children.item(i));
      }
    }
    return elements;
  }
}
