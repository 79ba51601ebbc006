package com.apptimize;

public class ItemFilter extends NodeFilter
{
    public ItemFilter(ConfigVisitor cv)
    {
        super();
        filter = cv;
    }
    private final ConfigVisitor filter;
    @Override
    public boolean accepts(ConfigNode item)
    {
        // Accepted when any child node matches the visitor
        for (ConfigNode configNode:item.getChildren())
        {
            if (configNode.accept(filter))
                return true;
        }
        return false;
    }
}
