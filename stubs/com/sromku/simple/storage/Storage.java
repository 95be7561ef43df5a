// Stand-in for the simple-storage library (not served by any registry here): the members the app
// calls, on real folders.
package com.sromku.simple.storage;

import java.io.File;

public class Storage {
    private final File root;

    Storage(File root) {
        this.root = root;
    }

    public boolean isDirectoryExists(String directory) {
        return new File(root, directory).exists();
    }

    public boolean createDirectory(String directory) {
        return new File(root, directory).mkdirs();
    }

    public File getFile(String directory, String name) {
        return new File(new File(root, directory), name);
    }
}
