/*
 * Holds one media file's name, tag and data file path as given at construction, and opens that
 * path as a file stream on request.
 */
package soba.media;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * MediaEntry describes one media file by its name, tag and data file path.
 * @see MediaLoader
 *
 */
public class MediaEntry {
    private String name;

    private String tag;

    private String dataFile;

    public MediaEntry(String name, String tag, String dataFile) {
        super();

        this.name = name;
        this.tag = tag;
        this.dataFile = dataFile;
    }

    public String getName() {
        return this.name;
    }

    public String getTag() {
        return this.tag;
    }

    public String getData() {
        return this.dataFile;
    }

    /**
     * Each label starts with a space, so name "a", tag "t" and path "p" give " Name: a Tag: t
     * Datafile: p".
     */
    public String toString() {
        StringBuffer strbuf = new StringBuffer();

        strbuf.append(new StringBuffer().append(" Name: ").append(this.name)
                .toString());
        strbuf.append(new StringBuffer().append(" Tag: ").append(this.tag)
                .toString());
        strbuf.append(new StringBuffer().append(" Datafile: ").append(
                this.dataFile).toString());

        return strbuf.toString();
    }

    /**
     * Opens the stored data path; if opening throws, the stack trace is printed and null is
     * returned, so callers must check for null and close any stream they get.
     */
    public InputStream getInputStream() {
        FileInputStream result = null;

        try {
            result = new FileInputStream(getData());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
