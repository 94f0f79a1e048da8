package ixnorel.cwi.structure;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import ixnorel.cwi.framework.DualKeyPropertyInfo;
import ixnorel.cwi.framework.Properties;
import ixnorel.cwi.framework.PropertyInfo;
import ixnorel.cwi.util.Debug;
import ixnorel.cwi.util.DebugConstants;
import ixnorel.cwi.util.UnknownProperty;

/**
 * Ancestor of Nodes and Edges. Anything that can become a member of a
 * Traversal is an Element instance.
 *
 * @see Selector
 * @see BiHashMap
 */
public class Element implements Properties, Serializable, DebugConstants {
  private static Debug s_debug = new Debug("Element");
  /**
   * Created lazily on the first write; every reader checks for null and answers null, false or
   * UnknownProperty, so an element without a PropertyInfo behaves as one with no properties.
   */
  protected PropertyInfo properties;
  /**
   * Separate store keyed by graph and key together, created on the first graph-specific write.
   * getProperty(key, graph) never reads it; only isPropertyTrue(Graph, Object) does here.
   */
  protected DualKeyPropertyInfo graphSpecificProperties;
  /**
   * Null until the first addGroup call.
   */
  private HashSet groupSet;
  /**
   * Maps each Traversal to the element that follows this one in it, so one element can sit in
   * several traversals with a different successor in each.
   */
  private HashMap traversalsMap = new HashMap();
  protected Data data;

  // hashmap containing list of metrics this element can have
  public BiHashMap metricMap;
  protected MetaData metaData;

  /**
   * @return All property-related information associated with this
   * element
   */
  public PropertyInfo getProperties() {
    return (properties);
  }

  /**
   * Set the user-level properties associated with this element
   *
   * @param props  the PropertyInfo object to associate with this
   * element.
   */
  public void setProperties(PropertyInfo props) {
    properties = props;
  }


  /**
   * Inspect this element's property values (properties not specific
   * to a certian graph). Common property values may include, "unique
   * name", "label", "red", "x", "y", etc.
   *
   * @param key the key of the property to be queried
   *
   * @return The value of the property as an Object
   */
  public Object getProperty(Object key) {
    if (properties == null) {
      return null;
    }
    return properties.getProperty(key);
  }

  /**
   * Inspect this element's property values in the context of a
   * graph. The graph is not yet taken into account: the value of the
   * plain property stored under key is returned.
   *
   * @param key    the key of the property to be queried
   * @param graph  the Graph in whose context this property is queried
   *
   * @return The value of the property as an Object
   *
   * @see #getProperty
   */
  public Object getProperty(Object key, Object graph) {
    // The graph argument is ignored, so values set with setProperty(Graph, Object, Object) are not
    // returned here.
    if (properties == null) {
      return null;
    }
    //We really want to make a check here that the Element is in the
    //graph referenced by the second argument. I am not sure how to do
    //this yet.
    return properties.getProperty(key);
  }

  /**
   * Does the same thing as {@link #getProperty(Object) getProperty()}
   * but in String form.
   *
   * @see #getProperty
   */
  public String getPropertyAsString(Object key) {
    if (properties == null) return null;
    return properties.getPropertyAsString(key);
  }

  /**
   * Does the same thing as {@link #getProperty(Object) getProperty()}
   * but in boolean form.
   *
   * @see #getProperty
   */
  public boolean getPropertyAsBoolean(Object key) throws UnknownProperty {
    // The typed getters throw instead of returning null because a primitive result has no null to
    // signal a missing property.
    if (properties == null) {
      throw new UnknownProperty("Property called \"" + key +
                                "\" not found");
    }
    return properties.getPropertyAsBoolean(key);
  }

  /**
   * Does the same thing as {@link #getProperty(Object) getProperty()}
   * but in int form.
   *
   * @see #getProperty
   */
  public int getPropertyAsInt(Object key) throws UnknownProperty {
    if (properties == null) {
      throw new UnknownProperty("Property called \"" + key +
                                "\" not found");
    }
    return properties.getPropertyAsInt(key);
  }

  /**
   * Does the same thing as {@link #getProperty(Object) getProperty()}
   * but in double form.
   *
   * @see #getProperty
   */
  public double getPropertyAsDouble(Object key) throws UnknownProperty {
    if (properties == null) {
      throw new UnknownProperty("Property called \"" + key +
                                "\" not found");
    }
    return properties.getPropertyAsDouble(key);
  }

  /**
   * Does this element have a property with the given key
   *
   * @return true if this element has a property with the key supplied; false
   * otherwise
   */
  public boolean hasProperty(Object key) {
    if (properties == null) {
      return (false);
    }
    return properties.hasProperty(key);
  }

  /**
   * Set the value of a property on this element. Object key will now
   * evaluate to Object value
   *
   * @param key      The identifier for the property
   * @param value    The value to be associated with the property
   *
   */
  public void setProperty(Object key, Object value) {
    if (properties == null) {
      s_debug.log(2, "setProperty()", this + " [" + this.hashCode() + "]" +
                  " has no properties");
      // The new PropertyInfo is given this element as its owner, as in every lazy creation in this
      // class.
      properties = new PropertyInfo(this);
    }
    s_debug.log(2, "setProperty()", this + " [" + this.hashCode() + "]: " +
                key + " = " + value);

    properties.setProperty(key, value);
  }

  /**
   * Set the value of a property on this element. Object key will now
   * evaluate to Object value
   *
   * @param key      The identifier for the property
   * @param value    The value to be associated with the property
   * @param trigger  passed on to the underlying PropertyInfo
   *
   */
  public void setProperty(Object key, Object value, boolean trigger) {
    // Same lazy creation as the two-argument form, but without the debug logging.
    if (properties == null) {
      properties = new PropertyInfo(this);
    }
    properties.setProperty(key, value, trigger);
  }

  /**
   * Removes a property from the Element
   *
   * @param key  the identifier of the property to be removed
   */
  public void removeProperty(Object key) {
    if (properties == null) {
      return;
    }
    // A null key is ignored rather than passed on.
    if (key == null) {
      return;
    }
    properties.removeProperty(key);
  }

  /**
   * Use this method to declare UserProperty keys as Read Only. This
   * is used by properties which may be globally set (affecting all
   * Elements in a group or a Graph) and those properties which should
   * not be user changed. These are also protected properties, since
   * they reside in the {@link ixnorel.cwi.framework.PropertyInfo
   * PropertyInfo} field, but cannot have values removed, only
   * modified.
   *
   * @param key  The identifier to be declared Read-Only
   */
  protected void declareROKey(Object key) {
    // Created here as well, so a key can be declared read-only before any value is set.
    if (properties == null) {
      properties = new PropertyInfo(this);
    }
    properties.declareROKey(key);
  }

  /**
   * Convenience method that queries whether a property has value
   * "true" (either boolean or string representation)
   *
   * @param key  The identifier of the property to evaluate
   *
   * @return  <b>true</b> if this element has a property with the value "true"
   * associated with the key argument, and <b>false</b> otherwise.
   */
  public boolean isPropertyTrue(Object key) {
    if (properties == null) {
      return (false);
    }
    s_debug.log(2, "isPropertyTrue()", this + ": " + properties.toString());
    Object propValue = properties.getProperty(key);
    s_debug.log(2, "isPropertyTrue()", this + ": " + key + " = " + propValue);
    if (propValue == null) {
      return (false);
    }
    // Only Boolean.TRUE or the exact String "true" count; the comparison is case-sensitive, so
    // "True" gives false, and any other type, such as an Integer 1, also gives false.
    if (propValue instanceof Boolean) {
      return (((Boolean) propValue).booleanValue());
    }
    if (propValue instanceof String) {
      return ((String) propValue).equals("true");
    }
    return (false);
  }

  /**
   * Set the value of graph-specific property on this element. 
   * This property will only be treated as valid if this element is
   * found as a member of graph. In addition, Object key will now
   * evaluate to Object value (in this graph).
   *
   * @param graph    the graph to which this property should be restricted.
   * @param key      The identifier for the property.
   * @param value    The value to be associated with the property.
   *
   */
  public void setProperty(Graph graph, Object key, Object value) {
    if (graphSpecificProperties == null) {
      s_debug.log(2, "setProperty()", this + " [" + this.hashCode() + "]" +
                  " has no graph-specific properties");
      graphSpecificProperties = new DualKeyPropertyInfo(this);
    }
    s_debug.log(2, "setProperty()", this + " [" + this.hashCode() + "]: " +
                "In graph '" + graph + "': " + key + " = " + value);

    graphSpecificProperties.setProperty(graph, key, value);
  }

  /**
   * Convenience method that queries whether a graph-specific property has the
   * value "true" (either boolean or string representation).
   *
   * @param graph  the graph to which this property should be restricted.
   * @param key    The identifier of the property to evaluate
   *
   * @return  <b>true</b> if this element contains key with the value "true",
   * and <b>false</b> otherwise.
   */
  public boolean isPropertyTrue(Graph graph, Object key) {
    if (graphSpecificProperties == null) {
      return (false);
    }
    s_debug.log(2, "isPropertyTrue()", this + ": " + 
                graphSpecificProperties.toString());
    // Looks up the (graph, key) pair only; the plain properties are not used as a fallback.
    Object propValue = graphSpecificProperties.getProperty(graph, key);
    s_debug.log(2, "isPropertyTrue()", this + ": " + "In graph '" + graph +
                "': " + key + " = " + propValue);
    if (propValue == null) {
      return (false);
    }
    if (propValue instanceof Boolean) {
      return (((Boolean) propValue).booleanValue());
    }
    if (propValue instanceof String) {
      return ((String) propValue).equals("true");
    }
    return (false);
  }

  /**
   * Get the metric associated with this element in the context of the
   * graph.
   *
   * @param metricName a string representing the name of the metric.
   * Usually, this is the public, static final string (Name) that
   * is defined in the classfile for each metric.
   * @param graph the graph to which this metric should be restricted
   *
   * @return a Metric capable of returning metric information in the 
   * context of this graph.
   *
   * @note try not to confuse metric with properties.
   *
   */
  public Metric getMetric(String metricName, Graph graph) {
    // Never creates anything: null when no metric has been stored yet or when none exists for this
    // name and graph pair.
    if (metricMap == null) return null;
    return (Metric)metricMap.get(metricName, graph);
  }

  /**
   * Like {@link #getMetric getMetric()}, but creates and stores the
   * metric through the MetricFactory if it does not exist yet.
   */
  public Metric getOrMakeMetric(String metricName, Graph graph) {
    if (metricMap == null) {
      metricMap = new BiHashMap();
    }
    Metric metObject = (Metric)metricMap.get(metricName, graph);
    // If creation throws, the error is printed and null is returned. Nothing is stored, so the
    // next call tries to create the metric again.
    if (metObject == null) {
      try {
        metObject = MetricFactory.createMetric(metricName, this, graph);
        // Stored under the same name and graph pair, so later getMetric calls return this same
        // object.
        addMetric(graph, metricName, metObject);
      }
      catch (Exception exc) { 
        System.out.println("Problem (in Element.getOrMakeMetric) creating metric object");
        exc.printStackTrace();
      }
    }
    return metObject;
  }

  /**
   * Add metric to the hash map of metrics held by the current Element.
   *
   * @param graph the graph to which this metric should be restricted
   * @param metricName a string representing the name of the metric.
   * Usually, this is the public, static final string (Name) that
   * is defined in the classfile for each metric.
   *
   */
  public void addMetric(Graph graph, String metricName, Metric metric) {
    if (metricMap == null) {
      metricMap = new BiHashMap();
    }
    metricMap.put(metricName, graph, metric);
  }

  /**
   * Remove a metric from the metric map
   *
   * @param metricName a string representing the name of the metric.
   * Usually, the metric Name is defined in the Metric classfile.
   * @param graph the graph to which this metric should be restricted
   *
   */
  public void removeMetric(String metricName, Graph graph) {
    if (metricMap != null) {
      metricMap.remove(metricName, graph);
    }
  }

  /**
   * Return the Data object associated with the current element
   *
   * @return a Data object associated with the current element
   *
   */					
  public Data getData() {
    return (data);
  }

  /**
   * Set this Element's unique ID. This is by necessity, a cheat, and
   * at present sets properties.setProperty("unique name",
   * id). Equivalent to {@link #setName setName()}.
   *
   * @param id  The identifier to be assigned to this element
   *
   * @see #setName(String)
   */
  public void setId(int id) {
    if (properties == null) {
      properties = new PropertyInfo(this);
    }
    // Stored as a decimal string under the same "unique name" key as setName, so setId(42)
    // followed by getName() gives "42", and each call overwrites the other.
    properties.setProperty("unique name", Integer.toString(id));
  }

  /**
   * Get this Element's unique ID. Equivalent to,
   * <br><code>properties.getProperty("unique name")</code><br>which is
   * equivalent to getName().
   *
   * @return the unique identifier of this element
   *
   * @see #getName()
   */
  public String getId() {
    if (properties == null) {
      return (null);
    }
    // The cast means a non-String value put under "unique name" through setProperty throws
    // ClassCastException here and in getName.
    return ((String)properties.getProperty("unique name"));
  }

  /**
   * Get this Element's unique ID. Equivalent to,
   * <br><code>properties.getProperty("unique name")</code><br>which is
   * equivalent to getId().
   *
   * @return the unique identifier of this element
   *
   * @see #getLabel
   * @see #getId()
   */
  public String getName() {
    if (properties == null) {
      return (null);
    }
    return ((String)properties.getProperty("unique name"));
  }

  /**
   * Set this Element's unique name or ID. This is by necessity, a
   * cheat, and at present sets properties.setProperty("unique name",
   * name). Equivalent to {@link #setId setId()}.
   *
   * @param name  The identifier to be assigned to this element
   *
   * @see #setId(int)
   * @see #setLabel(String)
   */
  public void setName(String name) {
    if (properties == null) {
      properties = new PropertyInfo(this);
    }
    properties.setProperty("unique name", name);
  }

  /**
   * Returns the element's label. Equivalent to
   * properties.getProperty("label").
   *
   * @return a String representing the label
   *
   * @see #getName
   */
  public String getLabel() {
    if (properties == null) {
      return (null);
    }
    return (String)properties.getProperty("label");
  }

  /**
   * Set this element's label. Equivalent to use of following
   * construction,<br><code>
   * properties.setProperty("label", label);</code>
   * @param label  the label to be assigned to this Element.
   *
   * @see #setName
   */
  public void setLabel(String label) {
    if (properties == null) {
      properties = new PropertyInfo(this);
    }
    properties.setProperty("label", label);
  }

  /**
   * Add this element to a group.
   *
   * @param graph  the Graph to add the Element to
   *
   * @return  true if the Element was SUCCESSFULLY added to the Graph
   */
  public boolean addGroup(Graph graph) {
    // The graph must not be null, because its label is read for the log message first.
    s_debug.log(3, "addGroup()", "Adding '" + this.getLabel() + 
                "' to group '" + graph.getLabel() + "'");
    if (groupSet == null) {
      groupSet = new HashSet();
    }
    // HashSet.add returns false when the graph is already present, so adding a duplicate leaves
    // the set unchanged.
    return groupSet.add(graph);
  }

  /**
   * Remove this element from a group.
   *
   * @param graph  the Graph to remove the Element from
   *
   */
  public void removeFromGroup(Graph graph) {
    // Removing a graph that was never added, or removing before any addGroup call, does nothing.
    if (groupSet != null) {
      groupSet.remove(graph);
    }
  }

  public Iterator getContainingGroups() {
    return (groupSet == null ? new HashSet().iterator() : groupSet.iterator());
  }

  /**
   * Returns the set itself, not a copy. It is null before the first addGroup call.
   */
  public HashSet getContainingGroupSet() {
    return (this.groupSet);
  }

  /**
   * Test to see if this element is a member of the given graph
   *
   * @param graph  the Graph to look for
   *
   * @return True if this element is a member of graph x, false otherwise.
   * 
   */
  public boolean isMember(Graph graph) {
    s_debug.log(3, "isMember()", "Looking for '" + this.getLabel() + 
               "' in graph '" + graph + "'");
    if (groupSet == null) {
      s_debug.log(2, "isMember()", "No groupset; returning false");
      return (false);
    }
    s_debug.log(2, "isMember()", "returning " + groupSet.contains(graph));
    return (groupSet.contains(graph));
  }

  /**
   * Set the Element that follows the current Element in the given
   * traversal. Together these links form a linked list per traversal.
   *
   * @param newItem      The Element that follows the current element
   * @param traversal    Which traversal this link belongs to
   * 
   */
  public void setNextInTraversal(Element newItem, Traversal traversal) {
    // Replaces any earlier successor for this traversal. A null newItem makes this element the end
    // of that traversal.
    traversalsMap.put(traversal, newItem);
  }

  /**
   * Retrieve the Element specified in the next position of the
   * specified traversal.
   *
   * @param traversal    Which traversal to follow
   */
  public Element getNextInTraversal(Traversal traversal) {
    // Null when this element is the last one or is not linked in this traversal.
    return ((Element) traversalsMap.get(traversal));
  }

  /**
   * Remove the Element specified in the next position of the
   * specified traversal. Removes a Traversal from the Map container
   * that contains this Element's memberships.
   *
   * @param traversal    Which traversal to remove
   *
   * @see #getNextInTraversal
   */
  public void removeTraversal(Traversal traversal) {
    // Afterwards getNextInTraversal returns null for this traversal, which iterators read as the
    // end.
    traversalsMap.remove(traversal);
  }

}
