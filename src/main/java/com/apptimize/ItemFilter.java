/*
 * Accepts a config node when at least one of its direct children accepts the visitor given to the
 * constructor, stopping at the first match.
 */
package com.apptimize;

public class ItemFilter extends NodeFilter
{
    public ItemFilter(ConfigVisitor visitor)
    {
        super();
        filter = visitor;
    }
    private final ConfigVisitor filter;
    @Override
    public boolean accepts(ConfigNode node)
    {
        // Accepted when any child node matches the visitor
        for (ConfigNode child:node.getChildren())
        {
            if (child.accept(filter))
                return true;
        }
        // Reached when no child accepted the visitor, including when the node has no children.
        return false;
    }
}
