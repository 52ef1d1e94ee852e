/*
 * Searches a fixed set of usual Outlook data folders, and optionally the whole user home, for
 * files ending in .pst or .ost. buildSearchRoots picks existing folders from the user profile and
 * environment variables. scanRoot walks each one to a bounded depth and collects matches into a
 * shared map keyed by lower-cased absolute path. The result is returned sorted by path, ignoring
 * case. Recycle bin folders are excluded both as roots and during the walk.
 */
package com.jalnotor.ListProfile;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OutlookDataFileFinder {

    public List<File> findLikelyPstFiles(boolean deepSearch) {
        // Keying by lower-cased path drops a file reached through more than one root, such as
        // Desktop and then the whole home in deep search; the first File found is kept.
        Map<String, File> unique = new LinkedHashMap<>();
        List<File> roots = buildSearchRoots(deepSearch);

        for (File root : roots) {
            if (root == null || !root.exists() || isRecycleBinFile(root)) {
                continue;
            }

            // The home folder is searched one level deeper than other roots; a depth of 4 still
            // reaches root\a\b\c\mail.pst.
            int maxDepth = isUserHome(root) ? 5 : 4;
            scanRoot(root.toPath(), maxDepth, unique);
        }

        List<File> files = new ArrayList<>(unique.values());
        // Sorting here makes the final order independent of root order and walk order.
        files.sort(Comparator.comparing(File::getAbsolutePath, String.CASE_INSENSITIVE_ORDER));
        return files;
    }

    /**
     * The default search leaves the whole home folder out and looks only in the usual folders.
     */
    public List<File> findLikelyPstFiles() {
        return findLikelyPstFiles(false);
    }

    private List<File> buildSearchRoots(boolean deepSearch) {
        List<File> roots = new ArrayList<>();

        String userHome = System.getProperty("user.home");
        String localAppData = System.getenv("LOCALAPPDATA");
        String appData = System.getenv("APPDATA");
        // The first OneDrive variable that is set and not blank is used, trimmed.
        String oneDrive = firstNonBlank(
                System.getenv("OneDrive"),
                System.getenv("OneDriveConsumer"),
                System.getenv("OneDriveCommercial")
        );

        // Child paths use backslash separators; addIfDirectory skips anything that is not an
        // existing directory.
        addIfDirectory(roots, new File(userHome, "Documents\\Outlook Files"));
        addIfDirectory(roots, new File(userHome, "Desktop"));
        addIfDirectory(roots, new File(userHome, "Downloads"));

        if (oneDrive != null) {
            addIfDirectory(roots, new File(oneDrive, "Documents\\Outlook Files"));
            addIfDirectory(roots, new File(oneDrive, "Documents"));
        }

        if (localAppData != null) {
            addIfDirectory(roots, new File(localAppData, "Microsoft\\Outlook"));
        }

        if (appData != null) {
            addIfDirectory(roots, new File(appData, "Microsoft\\Outlook"));
        }

        // Deep search adds the home folder last, after the narrower roots, so files already found
        // under them keep their first entries.
        if (deepSearch) {
            addIfDirectory(roots, new File(userHome));
        }

        return roots;
    }

    private void scanRoot(Path root, int maxDepth, Map<String, File> unique) {
        if (root == null || unique == null) {
            return;
        }

        // An IOException that escapes the walk ends the scan of this root only; matches gathered
        // so far stay in the map.
        try {
            // No FileVisitOption is passed, so symbolic links are not followed; maxDepth limits
            // how many levels below root are visited.
            Files.walkFileTree(root,
                    EnumSet.noneOf(FileVisitOption.class),
                    maxDepth,
                    new SimpleFileVisitor<>() {

                        @Override
                        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                            // Skipping the whole subtree means recycle bin contents are never
                            // walked at all.
                            if (isRecycleBinPath(dir)) {
                                return FileVisitResult.SKIP_SUBTREE;
                            }
                            return FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                            if (file == null) {
                                return FileVisitResult.CONTINUE;
                            }

                            if (isRecycleBinPath(file)) {
                                return FileVisitResult.CONTINUE;
                            }

                            if (!isPstFile(file)) {
                                return FileVisitResult.CONTINUE;
                            }

                            File pstFile = file.toFile();
                            String key = pstFile.getAbsolutePath().toLowerCase();
                            unique.putIfAbsent(key, pstFile);
                            return FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult visitFileFailed(Path file, IOException exc) {
                            return FileVisitResult.CONTINUE;
                        }
                    });
        } catch (IOException ignored) {
        }
    }

    private boolean isPstFile(Path path) {
        // A path with no file name part, such as a drive root, gives an empty name and is not a
        // match.
        String name = path.getFileName() == null ? "" : path.getFileName().toString().toLowerCase();
        return name.endsWith(".pst") || name.endsWith(".ost");
    }

    private void addIfDirectory(List<File> roots, File dir) {
        if (dir != null && dir.exists() && dir.isDirectory() && !isRecycleBinFile(dir)) {
            roots.add(dir);
        }
    }

    private boolean isUserHome(File dir) {
        if (dir == null) {
            return false;
        }
        String userHome = System.getProperty("user.home");
        return dir.getAbsolutePath().equalsIgnoreCase(new File(userHome).getAbsolutePath());
    }

    private boolean isRecycleBinFile(File file) {
        if (file == null) {
            return false;
        }

        return isRecycleBinText(file.getName())
                || isRecycleBinText(file.getAbsolutePath());
    }

    private boolean isRecycleBinPath(Path path) {
        if (path == null) {
            return false;
        }

        return isRecycleBinText(path.toString());
    }

    /**
     * Matches a bare recycle bin name, or a path that contains one after either separator,
     * ignoring case and surrounding spaces. Example: C:\$Recycle.Bin\x\a.pst lower-cases to text
     * containing \$recycle.bin and is excluded.
     */
    private boolean isRecycleBinText(String value) {
        String text = value == null ? "" : value.trim().toLowerCase();
        if (text.isEmpty()) {
            return false;
        }

        return text.equals("$recycle.bin")
                || text.equals("recycle bin")
                || text.contains("\\$recycle.bin")
                || text.contains("/$recycle.bin")
                || text.contains("\\recycle bin")
                || text.contains("/recycle bin");
    }

    /**
     * Returns the first argument that is neither null nor only whitespace, trimmed; returns null
     * when none qualifies.
     */
    private String firstNonBlank(String... values) {
        if (values == null) {
            return null;
        }

        for (String value : values) {
            if (value != null && !value.trim().isEmpty()) {
                return value.trim();
            }
        }

        return null;
    }
}
