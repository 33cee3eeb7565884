/*
 * holds one immutable folder name; ResourceHelper.getResourceData builds it from a filter index.
 */
package com.tormeria.beautylibrary.resource.data;

public class ResourceData {

    private final String directoryName;

    public ResourceData(String directoryName) {
        this.directoryName = directoryName;
    }

    public String getDirectoryName() {
        return directoryName;
    }
}
