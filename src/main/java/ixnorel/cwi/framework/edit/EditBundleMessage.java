package ixnorel.cwi.framework.edit;

import java.util.ArrayList;

import ixnorel.cwi.structure.Graph;

/**
 * Several edit messages applied together, in the order they were added, as one operation: the
 * receiver redisplays once, after the last.
 */
public class EditBundleMessage extends EditMessage {

  public EditBundleMessage(Object source, Graph graph) {
    super(source, new ArrayList());
    setGraph(graph);
  }

  /** Adds a message to the bundle. */
  public void addMessage(EditMessage message) {
    ((ArrayList) data).add(message);
  }

  /** Returns the messages (an ArrayList of EditMessage), in the order they were added. */
  public ArrayList getMessages() {
    return (ArrayList) data;
  }
}
