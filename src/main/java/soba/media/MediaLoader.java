package soba.media;

import dali.GDebug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * @see MediaEntry
 *
 */
public class MediaLoader {
    /**
     * Types are indexes into mediaPaths. A new type needs its constant, a path entry at the same
     * index and a raised Type_UPPERBOUND.
     */
    private static final int Type_LOWERBOUND = 0;

    public static final int Type_OTHER = 0;

    public static final int Type_AGENT = 1;

    public static final int Type_ENTITY = 2;

    public static final int Type_TEXTURE = 3;

    public static final int Type_OBJ = 4;

    public static final int Type_MTL = 5;

    public static final int Type_SKL = 6;

    public static final int Type_PZM = 7;

    public static final int Type_WGT = 8;

    public static final int Type_PB = 9;

    public static final int Type_GMC = 10;

    public static final int Type_PROPS = 11;

    private static final int Type_UPPERBOUND = 11;

    /**
     * The position equals the type constant; for example, Type_TEXTURE is 3 and maps to
     * "textures/".
     */
    private static final String[] mediaPaths = {
            "other/",
            "agents/",
            "entities/",
            "textures/",
            "objs/",
            "mtls/",
            "skls/",
            "pzms/",
            "wgts/",
            "pbs/", "gmcs/", "props/" };

    /**
     * Maps Integer type to an ArrayList of MediaEntry, one list for every type from 0 to 11. It is
     * static and shared by all callers.
     */
    private static HashMap catalogLibrary;

    private static String rootMediaDir = "./media/";

    private static String catalogName = "Catalog";

    private static Random random = new Random();

    /**
     * Loads the catalogs when the class is initialized.
     *
     */
    static {
        // Runs on class load with the default root "./media/", which is relative to the working
        // directory.
        initializeCatalogLibrary();
    }

    /**
     * We call this to create and load a set of MediaEntrys for each type of
     * media file used by the SOBA system. (Agents, entities, textures, obj
     * files mtl files, skeletons, pzms, etc.) It is called by the static
     * initializer and setMediaRootDir().
     */
    protected static void initializeCatalogLibrary() {
        // Each type gets a fresh list. Lists returned earlier by getCatalog keep the old entries
        // after a reload.
        if (catalogLibrary == null)
            catalogLibrary = new HashMap();
        else
            catalogLibrary.clear();

        for (int i = Type_LOWERBOUND; i <= Type_UPPERBOUND; i++) {
            catalogLibrary.put(new Integer(i), new ArrayList());
            loadCatalog(i);
        }
    }

    /**
     * We return the path to the root of the media hierarchy.
     *
     *
     */
    public static String getMediaRootDir() {
        return rootMediaDir;
    }

    /**
     * Set the name of the catalog. This defaults to 'Catalog', but can be any
     * string which denotes a catalog text file in a media directory.
     *
     *
     */
    public static void setCatalogName(String name) {
        // Does not reload; the new name takes effect at the next initializeCatalogLibrary, for
        // example through setMediaRootDir.
        catalogName = name;
    }

    /**
     * Set the new media path. This path should have the hierarchical structure
     * defined by SOBAMedia (Agents, Entities, etc.) We call
     * initializeCatalogLibrary() to reload the MediaEntries.
     *
     */
    public static void setMediaRootDir(String prefix) {
        // Ensures a trailing separator; on Unix "data" becomes "data/".
        if (!prefix.endsWith(System.getProperty("file.separator")))
            prefix = new StringBuffer().append(prefix).append(
                    System.getProperty("file.separator")).toString();

        rootMediaDir = prefix;
        initializeCatalogLibrary();
    }

    /**
     * We get a MediaEntry according to its type and media name.
     *
     */
    public static MediaEntry getEntry(int type, String media) {
        MediaEntry result = null;

        // A type outside 0 to 11 gives a null catalog and a NullPointerException. Otherwise this
        // returns the first entry with that exact name, or null.
        ArrayList catalog = (ArrayList) catalogLibrary.get(new Integer(type));

        int size = catalog.size();
        for (int i = 0; i < size; i++) {
            MediaEntry mediaEntry = (MediaEntry) catalog.get(i);

            if (mediaEntry.getName().equals(media)) {
                result = mediaEntry;
                break;
            }
        }

        return result;
    }

    /**
     * We return an ArrayList of MediaEntrys based on the Type passed in.
     *
     * (Agents, Entities, etc.)
     *
     */
    public static ArrayList getCatalog(int type) {
        // Null for a type outside 0 to 11.
        return (ArrayList) catalogLibrary.get(new Integer(type));
    }

    /**
     * We return a random MediaEntry of type Type. We use Random to get this
     * number.
     *
     */
    public static MediaEntry getRandomEntry(int type) {
        MediaEntry result = null;

        ArrayList catalog = (ArrayList) catalogLibrary.get(new Integer(type));
        int size = catalog.size();
        // An empty catalog throws IllegalArgumentException from nextInt(0).
        return (MediaEntry) catalog.get(random.nextInt(size));
    }

    /**
     * Load the catalog file for the given type of media, or generate the
     * catalog from the directory listing if there is no catalog file.
     *
     * @param type
     *            Denotes which type of media this catalog describes.
     */
    private static void loadCatalog(int type) {
        MediaEntry mediaEntry = null;
        ArrayList catalog = (ArrayList) catalogLibrary.get(new Integer(type));

        StringBuffer fullPath = new StringBuffer(buildPath(type));
        String fullCatalog = new StringBuffer().append(fullPath).append(
                catalogName).toString();

        File testFile = new File(fullCatalog);
        // A catalog file takes precedence; the directory listing is used only when no catalog file
        // exists.
        if (testFile.exists()) {
            FileReader fileIn = null;
            try {
                fileIn = new FileReader(testFile);
                BufferedReader bufferedIn = new BufferedReader(fileIn);
                String curEntry = null;

                // Lines starting with "#" are skipped. An exception partway through leaves the
                // entries read so far in the catalog.
                do {
                    curEntry = bufferedIn.readLine();
                    if (curEntry != null) {
                        /* Parse the Catalog */
                        if (!curEntry.startsWith("#")) {
                            mediaEntry = parseCatalogEntry(curEntry, type);

                            if (mediaEntry != null)
                                catalog.add(mediaEntry);
                        }
                    }
                } while (curEntry != null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileIn != null) {
                    try {
                        fileIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            generateCatalog(type, fullPath.toString());
        }
    }

    /**
     * generate the given catalog from the media base path
     *
     * @param type
     *            Denotes which type of media this catalog describes.
     */

    private static void generateCatalog(int type, String fullPath) {
        ArrayList catalog = (ArrayList) catalogLibrary.get(new Integer(type));

        File testFile = new File(fullPath);
        // A missing directory leaves the catalog empty.
        if (testFile.exists() && testFile.isDirectory()) {
            String[] filenames = testFile.list();
            for (int i = 0; i < filenames.length; ++i) {
                String curFile = filenames[i];
                // Every other name, including subdirectories, becomes an entry tagged "NONE" and
                // named after the file.
                if (curFile.equals("CVS"))
                    continue;
                else {
                    String dataPath = new StringBuffer().append(fullPath)
                            .append(curFile).toString();
                    MediaEntry mediaEntry = new MediaEntry(curFile, "NONE",
                            dataPath);
                    catalog.add(mediaEntry);
                }
            }
        } else
            return;
    }

    /**
     * We construct a MediaEntry from a catalog entry.
     *
     * @param type
     *            Denotes which type of media this catalog describes.
     */
    private static MediaEntry parseCatalogEntry(String curEntry, int type) {
        MediaEntry result = null;
        // The format is name:tag:path, and only the first two colons split the line. With
        // Type_OBJ, "bob:m:bob.obj" gives name "bob", tag "m" and data "./media/objs/bob.obj". A
        // line with fewer than two colons throws StringIndexOutOfBoundsException, which ends
        // reading of that catalog. A blank line gives null.
        curEntry = curEntry.trim();

        if (curEntry.length() != 0) {
            int firstColon = curEntry.indexOf(":");

            String entryName = curEntry.substring(0, firstColon);
            int secondColon = curEntry.indexOf(":", firstColon + 1);

            String entryTag = curEntry.substring(firstColon + 1, secondColon);
            String dataPath = curEntry.substring(secondColon + 1);
            StringBuffer fullPath = new StringBuffer(buildPath(type));

            fullPath.append(dataPath);
            result = new MediaEntry(entryName, entryTag, fullPath.toString());
        }

        return result;
    }

    /**
     * Return path for a subdirectory containing a given type of media.
     *
     */
    private static String buildPath(int type) {
        StringBuffer fullPath = new StringBuffer();

        fullPath.append(rootMediaDir);
        fullPath.append(mediaPaths[type]);

        // Turns the platform separator into '/'; on Windows ".\media\" becomes "./media/". On Unix
        // nothing changes.
        return fullPath.toString().replace(
                System.getProperty("file.separator").charAt(0),
                "/".charAt(0));
    }

    /**
     * MediaLoader invariant. The following conditions must hold:
     * <ol>
     * <li>this.type is between the lower and upper bound. Lower bound is 0,
     * upper bound is Type_UPPERBOUND.
     * </ol>
     *
     *
     */
    public static boolean classInvariant(int type) {
        boolean allIsWell = false;

        GDebug.Assert(PDebug.DEBUG);

        // True only for types 0 to 11, the range for which a catalog list exists.
        if (Type_LOWERBOUND <= type && type <= Type_UPPERBOUND)
            allIsWell = true;
        else
            allIsWell = false;

        return allIsWell;
    }
}
