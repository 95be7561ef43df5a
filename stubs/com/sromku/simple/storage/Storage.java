// Stand-in for the simple-storage library (not served by any registry here), under the shrunk
// names the app calls: b(dir) the folder exists, a(dir) creates it, a(dir, name) the file there.
package com.sromku.simple.storage;

import java.io.File;

public class Storage {
    private final File root;

    Storage(File root) {
        this.root = root;
    }

    public boolean b(String directory) {
        return new File(root, directory).exists();
    }

    public boolean a(String directory) {
        return new File(root, directory).mkdirs();
    }

    public File a(String directory, String name) {
        return new File(new File(root, directory), name);
    }
}
