/*
 * Wraps a File and derives its name, extension, parent and directory by splitting the absolute
 * path at the last "/" and the last dot. ensurePrefixedName and setExtension replace the wrapped
 * File, so later getters see the new name. getPrefixedFile, getPathInDirectory and findUniqueFile
 * only build paths and leave the wrapped File alone. findUniqueFile strips the prefix, bumps a
 * trailing number and checks exists() until a candidate is free.
 */
package app.constants;

import java.io.File;

public class EditFile {

    /**
     * getDisplayName and findUniqueFile remove every occurrence of this prefix through replace,
     * not just a leading one.
     */
    private final String filePrefix = "org.example.mediatool_";

    private File file;

    public EditFile(String path) {
        file = new File(path);
    }

    private String extensionOf(String fileName) {
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        return fileName.substring(index + 1);
    }

    private Integer parseTrailingNumber(String fileName) {
        int length = fileName.length();
        // The name must be non-empty, because its last char is read first; Integer.MIN_VALUE means
        // the name has no trailing number.
        if (!Character.isDigit(fileName.charAt(length - 1))) {
            return Integer.MIN_VALUE;
        }
        // take at most 9 trailing digits so the value fits in an int
        while (length > 0 && Character.isDigit(fileName.charAt(length - 1)) && fileName.substring(length).length() < 9) {
            length--;
        }
        // For "clip12" the loop stops at "p" and returns 12; for "clip007" it returns 7, dropping
        // the zeros.
        return Integer.valueOf(fileName.substring(length));
    }

    public void ensurePrefixedName() {
        // The check covers the whole path, so a directory whose name contains the prefix leaves
        // the file name unprefixed.
        if (!file.getAbsolutePath().contains(filePrefix)) {
            file = new File(getDirectoryPath(), filePrefix + getNameWithoutExtension() + "." + getExtension());
        }
    }

    public void setExtension(String ext) {
        file = new File(getDirectoryPath(), getNameWithoutExtension() + "." + ext);
    }

    public boolean exists() {
        return file.exists();
    }

    public File getPrefixedFile() {
        return new File(getDirectoryPath(), filePrefix + getFileName());
    }

    public File getFile() {
        return file;
    }

    public String getExtension() {
        int index = file.getName().lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        return file.getName().substring(index + 1);
    }

    public String getFileName() {
        return file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
    }

    public String getNameWithoutExtension() {
        String name = getFileName();
        int index = name.lastIndexOf(".");
        if (index == -1) {
            return name;
        }
        return name.substring(0, index);
    }

    public String getDisplayName() {
        String name = getFileName();
        int index = name.lastIndexOf(".");
        if (index == -1) {
            return name.replace(filePrefix, "");
        }
        return name.substring(0, index).replace(filePrefix, "");
    }

    public String getParentName() {
        String p = getDirectoryPath();
        return p.substring(p.lastIndexOf("/") + 1);
    }

    /**
     * The same file name inside directory; the file itself is not moved.
     */
    public String getPathInDirectory(String directory) {
        return new File(directory, getFileName()).getAbsolutePath();
    }

    /**
     * The MIME type guessed from the name, for example "video/mp4"; empty when unknown.
     */
    public String getFileType() {
        String type = java.net.URLConnection.guessContentTypeFromName(getFileName());
        return type == null ? "" : type;
    }

    public String getDirectoryPath() {
        return file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/"));
    }

    public String findUniqueFile(String filePath) {
        String extension = extensionOf(getFileName().replace(filePrefix, ""));
        String name = extension.length() > 0
                ? getNameWithoutExtension().replace(filePrefix, "")
                : getFileName().replace(filePrefix, "");
        String path;
        File outputFile;
        int i = parseTrailingNumber(name);
        do {
            if (i != Integer.MIN_VALUE) {
                int len = String.valueOf(i).length();
                // For "clip12.mp4" the first candidate is already "clip13.mp4"; for "clip007" the
                // trailing "7" becomes "8", giving "clip008".
                String v = name.endsWith(String.valueOf(i)) ? name.substring(0, name.length() - len) : name;
                name = v + String.valueOf(i + 1);
            } else {
                // A name without a trailing number is tried unchanged first; i then runs from 1,
                // so "clip" is followed by "clip2", "clip3" and so on.
                name = name.substring(0, name.length());
                i = 0;
            }
            i++;
            path = extension.length() > 0 ?
                    String.format("%s%s.%s", filePrefix, name, extension) :
                    String.format("%s%s", filePrefix, name);
            outputFile = new File(filePath, path);
        } while (new File(outputFile.getAbsolutePath()).exists());
        return outputFile.getAbsolutePath();
    }
}
