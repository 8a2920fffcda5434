// Stand-in for the game and Fabric Loader: a console game that loads the mod from fabric.mod.json,
// runs a server and one client in this process at 20 ticks a second, and takes a player's actions as
// lines from standard input. Not the game's code.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.DamageSource;
import net.minecraft.Widget;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public class ConsoleGame {
    /** Where everything a player would see is printed. */
    public static PrintStream out = System.out;

    private final MinecraftServer server = new MinecraftServer();
    private final class_310 client = class_310.method_1551();
    private final CommandDispatcher<class_2168> serverCommands = new CommandDispatcher<>();
    private final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    /** Players who joined in this run, so one who comes back keeps the inventory. */
    private final Map<String, class_3222> players = new HashMap<>();
    private boolean running = true;
    private int waitTicks;

    /**
     * Client and server tasks both run on this one thread, while Minecraft runs the integrated
     * server on a thread of its own.
     */
    private ConsoleGame() {
        client.setGameThread(Thread.currentThread());
    }

    /** Creates the mod's entry points named in fabric.mod.json, initializes them and starts the server. */
    public static ConsoleGame start() throws Exception {
        JsonObject entrypoints;
        try (InputStreamReader reader = new InputStreamReader(ConsoleGame.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // Takes each entry as a plain class name; Fabric Loader also accepts entries written as
        // objects with an adapter and a value, and references to a static field or method.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        ConsoleGame game = new ConsoleGame();
        // Both callbacks get null where Fabric passes the command registry access, and the server
        // one also gets null for the environment.
        CommandRegistrationCallback.EVENT.invoker().register(game.serverCommands, null, null);
        ClientCommandRegistrationCallback.EVENT.invoker().register(game.clientCommands, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(game.server);
        return game;
    }

    public static void main(String[] args) throws Exception {
        ConsoleGame game = start();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            input.add("stop");
        }, "console-input");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (game.running) {
            game.tick();
            if (game.waitTicks > 0) {
                game.waitTicks--;
            } else {
                String line = input.poll();
                if (line != null && !line.isBlank()) {
                    out.println("> " + line);
                    game.handle(line);
                }
            }
            nextTick += 50_000_000L;
            long sleep = nextTick - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
        System.exit(0);
    }

    public MinecraftServer server() {
        return server;
    }

    /** Handles each line, with a tick after it, as the console does. */
    public void run(String... lines) {
        for (String line : lines) {
            handle(line);
            tick();
        }
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** One game tick: queued tasks, packets, entities, the open screen and the client tick event. */
    public void tick() {
        server.runTasks();
        client.runTasks();
        while (ServerPlayNetworking.INBOX.deliver() | ClientPlayNetworking.INBOX.deliver()) {
            // replies sent while delivering arrive in the same tick
        }
        server.world().tickEntities();
        if (client.field_1755 != null) {
            client.field_1755.method_25393();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        if (client.field_1755 != null) {
            // A frame is drawn every tick; screens set some state, such as a button's active flag, while drawing.
            client.field_1755.method_25394(new class_332(), -1, -1, 0);
        }
    }

    public void handle(String line) {
        String[] words = line.stripLeading().split(" +", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> join(rest);
            case "leave" -> leave(rest);
            case "tab" -> out.println("completions: " + String.join(", ", complete(rest.replaceFirst("^/", ""))));
            case "give" -> give(rest.split(" +"));
            case "inv" -> printInventory();
            case "kill" -> kill(rest);
            case "wait" -> waitTicks = (int) (Double.parseDouble(rest) * 20);
            case "stop" -> stop();
            case "screen" -> printScreen();
            case "click" -> click(rest);
            case "type" -> type(rest);
            case "esc" -> {
                if (client.field_1755 != null) {
                    client.field_1755.method_25419();
                }
            }
            default -> {
                if (line.startsWith("/")) {
                    chat(line.substring(1).trim());
                } else {
                    out.println("unknown input: " + line);
                }
            }
        }
    }

    private class_3222 clientPlayer() {
        return client.field_1724 == null ? null : client.field_1724.serverPlayer;
    }

    private void join(String name) {
        if (server.method_3760().method_14566(name) != null) {
            out.println(name + " is already online");
            return;
        }
        class_3222 player = players.computeIfAbsent(name, n -> new class_3222(server, n));
        server.method_3760().method_14571().add(player);
        server.method_73550().comp_4624().add(new GameProfile(player.method_5667(), name));
        client.method_1507(null);
        client.field_1724 = new class_746(player);
        client.field_1687 = server.world();
        out.println(name + " joined the game");
        // Passes null for the packet sender, which Fabric supplies; Fabric also fires the server
        // INIT event before JOIN and the client's INIT and JOIN events, none of which fire here.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new ServerPlayHandler(player), null, server);
    }

    private void leave(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) {
            out.println(name + " is not online");
            return;
        }
        // No server DISCONNECT event fires here, unlike Fabric, which fires it when a player
        // leaves.
        server.method_3760().method_14571().remove(player);
        out.println(name + " left the game");
        if (player == clientPlayer()) {
            client.method_1507(null);
            client.field_1724 = null;
            client.field_1687 = null;
            // Passes null for the network handler, which Fabric supplies to this event.
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
        }
    }

    /** A chat command: the client's commands first, then the server's, as the client's player or the console. */
    private void chat(String command) {
        class_3222 player = clientPlayer();
        try {
            if (player != null && clientCommands.hasCommand(command)) {
                clientCommands.execute(command, new FabricClientCommandSource());
            } else {
                serverCommands.execute(command, new class_2168(server, player));
            }
        } catch (CommandSyntaxException e) {
            out.println("[" + (player == null ? "console" : player.method_5477().getString()) + "] error: " + e.getMessage());
        }
    }

    public List<String> complete(String partial) {
        List<String> completions = new ArrayList<>();
        if (clientPlayer() != null) {
            completions.addAll(clientCommands.getCompletionSuggestions(partial, new FabricClientCommandSource()).getList());
        }
        completions.addAll(serverCommands.getCompletionSuggestions(partial, new class_2168(server, clientPlayer())).getList());
        return completions;
    }

    private void give(String[] args) {
        class_1792 item = class_7923.field_41178.lookup(args[0]);
        if (clientPlayer() == null || item == null) {
            out.println("cannot give " + args[0]);
            return;
        }
        class_1799 stack = new class_1799(item, args.length > 1 ? Integer.parseInt(args[1]) : 1);
        if (!clientPlayer().method_31548().method_7394(stack)) {
            clientPlayer().method_7328(stack, false);
        }
    }

    private void printInventory() {
        if (clientPlayer() == null) {
            out.println("no player");
            return;
        }
        boolean empty = true;
        for (int i = 0; i < 36; i++) {
            class_1799 stack = clientPlayer().method_31548().method_5438(i);
            if (!stack.method_7960()) {
                out.println("slot " + i + ": " + stack);
                empty = false;
            }
        }
        if (empty) {
            out.println("inventory empty");
        }
    }

    /** The client's player kills a mob of the type beside it. */
    private void kill(String entityId) {
        class_1299<?> type = class_7923.field_41177.lookup(entityId);
        class_3222 player = clientPlayer();
        if (player == null || type == null) {
            out.println("cannot kill " + entityId);
            return;
        }
        class_1297 mob = new class_1297(type, server.world());
        mob.method_5808(player.method_23317() + 1, player.method_23318(), player.method_23321(), 0, 0);
        out.println(player.method_5477().getString() + " killed " + type.getName());
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(mob, new DamageSource(player));
    }

    public void stop() {
        // Only SERVER_STOPPING fires; Fabric fires SERVER_STOPPED after the server has shut down.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        running = false;
    }

    /** The open screen drawn as lines: title, texts, items, [buttons], <fields> and list rows. */
    public List<String> screenLines() {
        List<String> lines = new ArrayList<>();
        class_437 screen = client.field_1755;
        if (screen != null) {
            class_332 context = new class_332();
            screen.method_25394(context, -1, -1, 0);
            lines.add("== " + screen.getTitle() + " ==");
            lines.addAll(context.lines());
        }
        return lines;
    }

    private void printScreen() {
        List<String> lines = screenLines();
        if (lines.isEmpty()) {
            out.println("no screen open");
        }
        lines.forEach(out::println);
    }

    /** The open screen's buttons in order, those of list rows included. */
    private List<class_4185> buttons() {
        List<class_4185> buttons = new ArrayList<>();
        for (Widget child : client.field_1755.children()) {
            if (child instanceof class_4185 button) {
                buttons.add(button);
            } else if (child instanceof class_4265<?> list) {
                for (class_4265.class_4266<?> row : list.method_25396()) {
                    row.method_25396().stream().filter(e -> e instanceof class_4185).forEach(e -> buttons.add((class_4185) e));
                }
            }
        }
        return buttons;
    }

    /** "click LABEL [N]": presses the Nth active button so labelled. */
    private void click(String args) {
        if (client.field_1755 == null) {
            out.println("no screen open");
            return;
        }
        String label = args;
        int n = 1;
        int space = args.lastIndexOf(' ');
        if (space > 0 && args.substring(space + 1).matches("\\d+")) {
            label = args.substring(0, space);
            n = Integer.parseInt(args.substring(space + 1));
        }
        client.field_1755.method_25394(new class_332(), -1, -1, 0);
        String wanted = label;
        List<class_4185> matching = buttons().stream().filter(b -> b.method_25369().toString().equals(wanted)).toList();
        List<class_4185> active = matching.stream().filter(b -> b.field_22763).toList();
        if (active.size() >= n) {
            active.get(n - 1).method_25306();
        } else {
            out.println(matching.isEmpty() ? "no button [" + label + "]" : "button [" + label + "] is inactive");
        }
    }

    /** "type N TEXT": replaces the text of the Nth text field. */
    private void type(String args) {
        String[] parts = args.split(" ", 2);
        List<class_342> fields = client.field_1755 == null ? List.of()
                : client.field_1755.children().stream().filter(c -> c instanceof class_342).map(c -> (class_342) c).toList();
        int n = Integer.parseInt(parts[0]);
        if (n < 1 || n > fields.size()) {
            out.println("no text field " + n);
            return;
        }
        fields.get(n - 1).method_1852(parts.length > 1 ? parts[1] : "");
    }
}
