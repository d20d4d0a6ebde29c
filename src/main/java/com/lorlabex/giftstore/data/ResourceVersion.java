/*
 * Describes one downloadable resource by version, name, checksum and id, together with its local
 * file and a completion flag.
 */
package com.lorlabex.giftstore.data;

import java.io.File;

public class ResourceVersion {
    public String version;
    public String name;
    public String md5;
    public String id;
    public File   localFile;
    public boolean isComplete;

    /**
     * Builds a new path on each call from parent and name and does not store it in localFile; a
     * null name makes the File constructor throw.
     */
    public File getLocalFile(File parent) {
        return new File(parent, name);
    }

    @Override
    public String toString() {
        return "ResourceVersion{" +
                "version='" + version + '\'' +
                ", name='" + name + '\'' +
                ", md5='" + md5 + '\'' +
                ", id='" + id + '\'' +
                ", localFile=" + localFile +
                ", isComplete=" + isComplete +
                '}';
    }
}
