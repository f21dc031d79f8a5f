/*
 * Stand-in for Open Liberty's com.ibm.websphere.ras.TraceComponent (server kernel): the
 * component that Tr.register hands back, holding what it was registered with.
 */
package com.ibm.websphere.ras;

public class TraceComponent
{
    private final String name;
    private final Class<?> traceClass;
    private final String group;
    private final String resourceBundleName;

    TraceComponent(String name, Class<?> traceClass, String group, String resourceBundleName)
    {
        this.name = name;
        this.traceClass = traceClass;
        this.group = group;
        this.resourceBundleName = resourceBundleName;
    }
}
