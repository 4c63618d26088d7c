package me.elroto.crystalfx;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the stand-in game in its own JVM, through the stand-in Fabric loader, as the start command does. */
final class GameRun {
    final Path gameDir;
    final List<String> mods = new ArrayList<>();

    GameRun(Path gameDir) {
        this.gameDir = gameDir;
    }

    GameRun withMod(String artifact) {
        mods.add(artifact);
        return this;
    }

    Path config() {
        return gameDir.resolve("config").resolve("crystal_fx.json");
    }

    /** The lines the game printed for frame n (1-based), up to the next frame or the close. */
    static String frame(String output, int n) {
        int start = output.indexOf("[frame " + n + "]");
        if (start < 0) throw new AssertionError("no frame " + n + " in:\n" + output);
        // Ends at the next line starting with "[", so any bracketed line closes the frame, not
        // only the next frame. start + 1 skips the frame's own bracket.
        int end = output.indexOf("\n[", start + 1);
        return end < 0 ? output.substring(start) : output.substring(start, end);
    }

    /** Runs the game with these arguments and returns what it printed; fails if it exits non-zero. */
    String run(String... args) throws IOException, InterruptedException {
        // --config edits build on the mod's own file, so a first start writes it with the defaults, as start.sh does
        if (List.of(args).contains("--config") && !Files.exists(config())) {
            // A run with no arguments has no --config, so this recursion stops after one level.
            run();
        }
        Path modsDir = gameDir.resolve("mods");
        Files.createDirectories(modsDir);
        for (String mod : mods) {
            // The source path is resolved against the working directory. REPLACE_EXISTING lets a
            // second run in the same dir copy again.
            Files.copy(Paths.get("target", "optional-mods", mod + ".jar"), modsDir.resolve(mod + ".jar"),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // Uses the same java and class path as the test JVM.
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.impl.launch.knot.KnotClient", "--gameDir", gameDir.toString()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading to end of stream before waitFor keeps the child from blocking on a full pipe.
        // The timeout counts only after output ends.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // exitValue is reached only once waitFor returned true. On a still-running process it
        // would throw.
        if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new AssertionError("game failed:\n" + output);
        }
        return output;
    }
}
