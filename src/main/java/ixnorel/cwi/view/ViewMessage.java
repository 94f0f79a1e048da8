package ixnorel.cwi.view;

import ixnorel.cwi.framework.AsynchronousMessage;
import ixnorel.cwi.layout.Layout;
import ixnorel.cwi.structure.Graph;

/**
 * An asynchronous "View" Message. Defines the content of the
 * message. A View display a given Graph bound to a known Layout.
 *
 * @see ixnorel.cwi.framework.AsynchronousMessage
 */
public class ViewMessage extends AsynchronousMessage {
	
	
    /**
     * The data is a three-slot array of graph, layout and file name; the name stays null until
     * setFileName.
     */
    public ViewMessage(Object src, Graph gr, Layout lay) {
        super(src, new Object[]{gr,lay, null});
    }
    
    /**
     * Returns the Graph bound to the receiver.
     */
    public Graph getGraph(){
        return (Graph) ((Object[])data)[0];
    }

    /**
     * Returns the Layout bound to the receiver. 
     */
    public Layout getLayout(){
        return (Layout) ((Object[])data)[1];
    }

    /**
     * Returns the Filename given to the receiver. 
     */
    public String getFileName(){
        return (String) ((Object[])data)[2];
    }

    /**
     * This writes into the message's own array, so every holder of this message sees the new name.
     */
    public void setFileName(String fileName){
        ((Object[])data)[2] = fileName;
    }
}
