/*
 * Stand-in for Open Liberty's trace registry (com.ibm.websphere.ras.Tr), which lives in the
 * server's kernel and on no registry as a library: the real TAIResult registers its trace
 * component here when it is loaded, so it can be created outside the server (unit tests).
 */
package com.ibm.websphere.ras;

public class Tr
{
    public static TraceComponent register(String name, Class<?> aClass, String group, String resourceBundleName)
    {
        return new TraceComponent(name, aClass, group, resourceBundleName);
    }
}
