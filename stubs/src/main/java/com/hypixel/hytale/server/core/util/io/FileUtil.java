/*
 * Part of the stand-in Hytale server: stands in for Hytale's FileUtil.
 */
package com.hypixel.hytale.server.core.util.io;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public final class FileUtil {
    public static final FileVisitOption[] DEFAULT_WALK_TREE_OPTIONS_ARRAY = new FileVisitOption[0];

    private FileUtil() {
    }

    /** Deletes the folder and everything in it, deepest first. */
    public static void deleteDirectory(Path path) throws IOException {
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(path, DEFAULT_WALK_TREE_OPTIONS_ARRAY)) {
            paths = walk.sorted(Comparator.reverseOrder()).toList();
        }
        for (Path each : paths) {
            Files.delete(each);
        }
    }
}
