// Stand-in for Minecraft's client main, with the player's steps read from the command line (no display or
// keyboard here): it starts the client, loads a level holding an End crystal, runs the steps, and closes.
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.terraformersmc.modmenu.ModMenu;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.game.minecraft.Hooks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class Main {
    private static final String USAGE = """
            options: --size WxH   --config path.to.field=value (edits config/crystal_fx.json before the start)
            steps:   ticks N | frames N | open-config MODID | show | set Category/Group/Option=value | press PATH | print-config
                     glint-add FILE | glint-change FILE | glint-bad FILE | glint-remove FILE
                     resize W H | focus on|off""";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        int width = 854;
        int height = 480;
        List<String> steps = new ArrayList<>();
        Path gameDir = FabricLoader.getInstance().getGameDir();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--size" -> {
                    String[] size = args[++i].split("x");
                    width = Integer.parseInt(size[0]);
                    height = Integer.parseInt(size[1]);
                }
                case "--config" -> editConfig(FabricLoader.getInstance().getConfigDir().resolve("crystal_fx.json"), args[++i]);
                case "--help" -> {
                    System.out.println(USAGE);
                    return;
                }
                // Any other argument becomes a step, and an unknown step throws below. Minecraft's
                // own main takes the window size as --width and --height, and only logs the
                // arguments it does not recognise.
                default -> steps.add(args[i]);
            }
        }

        Minecraft minecraft = new Minecraft(gameDir, width, height);
        // Client entry points run from here, after the Minecraft object is built, whereas Fabric's
        // patch calls its hook from inside Minecraft's constructor.
        Hooks.startClient();
        minecraft.loadLevel();
        for (int i = 0; i < steps.size(); i++) {
            String step = steps.get(i);
            switch (step) {
                case "ticks" -> {
                    int count = Integer.parseInt(steps.get(++i));
                    for (int t = 0; t < count; t++) minecraft.tick();
                }
                case "frames" -> {
                    int count = Integer.parseInt(steps.get(++i));
                    for (int f = 0; f < count; f++) minecraft.renderFrame();
                }
                case "open-config" -> {
                    Screen screen = ModMenu.getConfigScreen(steps.get(++i), minecraft.gui.screen());
                    if (screen == null) throw new IllegalArgumentException("no config screen for " + steps.get(i));
                    minecraft.gui.setScreen(screen);
                    show(minecraft);
                }
                case "show" -> show(minecraft);
                case "print-config" -> System.out.println(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("crystal_fx.json")));
                case "set" -> {
                    String[] pathValue = steps.get(++i).split("=", 2);
                    boolean accepted = currentScreen(minecraft).setValue(pathValue[0], pathValue[1]);
                    System.out.println("[screen] set " + pathValue[0] + " = " + pathValue[1] + (accepted ? "" : " (refused)"));
                }
                case "press" -> {
                    String path = steps.get(++i);
                    boolean pressed = currentScreen(minecraft).press(path);
                    System.out.println("[screen] press " + path + (pressed ? "" : " (no such button)"));
                }
                case "glint-add", "glint-change" -> writeGlint(glintFile(steps.get(++i)), step.equals("glint-change"));
                case "glint-bad" -> Files.writeString(glintFile(steps.get(++i)), "not an image");
                case "glint-remove" -> Files.deleteIfExists(glintFile(steps.get(++i)));
                case "resize" -> minecraft.getWindow().resize(Integer.parseInt(steps.get(++i)), Integer.parseInt(steps.get(++i)));
                case "focus" -> minecraft.setWindowActive(steps.get(++i).equals("on"));
                default -> throw new IllegalArgumentException("unknown step " + step + "\n" + USAGE);
            }
        }
        minecraft.close();
    }

    private static Screen currentScreen(Minecraft minecraft) {
        Screen screen = minecraft.gui.screen();
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    private static void show(Minecraft minecraft) {
        for (String line : currentScreen(minecraft).describe()) {
            System.out.println("  " + line);
        }
    }

    private static Path glintFile(String name) throws Exception {
        Path folder = FabricLoader.getInstance().getConfigDir().resolve("crystalfx").resolve("glints");
        Files.createDirectories(folder);
        return folder.resolve(name);
    }

    // A small striped PNG; a changed glint gets other colours and another size, so its bytes differ.
    private static void writeGlint(Path file, boolean changed) throws Exception {
        int size = changed ? 32 : 16;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, ((x + y) % 4 < 2) == changed ? 0xFFFF40FF : 0x8040C0FF);
            }
        }
        ImageIO.write(image, "png", file.toFile());
        System.out.println("[game] wrote " + file.getFileName() + " (" + size + "x" + size + ")");
    }

    // Sets one field of a JSON file, creating nested objects as needed: a.b.c=value.
    private static void editConfig(Path file, String assignment) throws Exception {
        String[] pathValue = assignment.split("=", 2);
        JsonObject root = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        String[] keys = pathValue[0].split("\\.");
        JsonObject node = root;
        for (int k = 0; k < keys.length - 1; k++) {
            if (!node.has(keys[k]) || !node.get(keys[k]).isJsonObject()) node.add(keys[k], new JsonObject());
            node = node.getAsJsonObject(keys[k]);
        }
        node.add(keys[keys.length - 1], jsonValue(pathValue[1]));
        Files.createDirectories(file.getParent());
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Files.writeString(file, gson.toJson(root));
    }

    private static JsonElement jsonValue(String text) {
        if (text.equals("true") || text.equals("false")) return new JsonPrimitive(Boolean.parseBoolean(text));
        try {
            return new JsonPrimitive(Integer.decode(text));
        } catch (NumberFormatException notNumber) {
            return new JsonPrimitive(text);
        }
    }
}
