/*
 * Declares the callback through which a message handler receives ViewMessage objects, each
 * carrying a graph and its layout.
 */
package ixnorel.cwi.view;

import ixnorel.cwi.framework.IxnorelMessageHandler;

public interface ViewMessageHandler extends IxnorelMessageHandler{
    public void handleViewMessage(ViewMessage m);
}
