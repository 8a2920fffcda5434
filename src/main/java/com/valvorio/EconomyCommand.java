/*
 * Registers two server commands, /bal and /pay, each taking a target player name completed from
 * online players by PlayerNameSuggestionProvider. Both handlers look the target up by name, report
 * a failure to the command source and return 0, or act through EconomyAPI and return 1. Paying
 * reads the sender's balance, refuses when it is below the amount, then writes the sender's
 * reduced balance before reading and raising the target's.
 */
package com.valvorio;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.server.MinecraftServer;

public class EconomyCommand {

    public static void register() {
        // The callback receives the dispatcher, and both command trees are added to it there.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // Register "/bal <player>"
            dispatcher.register(class_2170.method_9247("bal")
                    .then(class_2170.method_9244("target", StringArgumentType.string())
                            .suggests(new PlayerNameSuggestionProvider()) // Use custom suggestion provider
                            .executes(EconomyCommand::getBalance)) // Method referenced for execution
            );

            // Register "/pay <player> <amount>"
            dispatcher.register(class_2170.method_9247("pay")
                    .then(class_2170.method_9244("target", StringArgumentType.string())
                            .suggests(new PlayerNameSuggestionProvider()) // Use custom suggestion provider
                            .then(class_2170.method_9244("amount", DoubleArgumentType.doubleArg(0))
                                    .executes(EconomyCommand::payPlayer)))
            ); // Method referenced for execution
        });
    }

    /**
     * Handles the /bal <player> command.
     *
     * @param context The command context.
     * @return The execution status.
     */
    private static int getBalance(CommandContext<class_2168> context) {
        MinecraftServer server = context.getSource().method_9211(); // Get the MinecraftServer instance
        class_3324 pm = server.method_3760(); // Access player manager

        String targetName = context.getArgument("target", String.class);
        class_3222 target = pm.method_14566(targetName);

        // A null lookup result is reported as the player not being found and ends the command with
        // 0.
        if (target == null) {
            context.getSource().method_9213(class_2561.method_43470("Player not found or offline."));
            return 0;
        }

        // A player with no cached balance has it loaded from storage through EconomyManager on
        // this read.
        double balance = EconomyAPI.getBalance(target.method_5667());
        // The balance uses Java's default double formatting, so 100 prints as 100.0.
        context.getSource().method_9226(() -> class_2561.method_43470(target.method_5477().getString() + "'s balance is: " + balance), false);
        return 1;
    }

    /**
     * Handles the /pay <player> <amount> command.
     *
     * @param context The command context.
     * @return The execution status.
     */
    private static int payPlayer(CommandContext<class_2168> context) {
        MinecraftServer server = context.getSource().method_9211(); // Get the MinecraftServer instance
        class_3324 pm = server.method_3760(); // Access player manager

        class_2168 source = context.getSource();
        // Only a class_3222 source can pay, because its UUID is the account debited; any other
        // source gets an error and 0.
        if (!(source.method_9228() instanceof class_3222 sender)) {
            source.method_9213(class_2561.method_43470("This command can only be executed by a player."));
            return 0;
        }

        String targetName = context.getArgument("target", String.class);
        class_3222 target = pm.method_14566(targetName);

        if (target == null) {
            source.method_9213(class_2561.method_43470("Player not found or offline."));
            return 0;
        }

        double amount = DoubleArgumentType.getDouble(context, "amount");
        double senderBalance = EconomyAPI.getBalance(sender.method_5667());

        // An equal balance passes: holding 50.0 and paying 50.0 leaves 0.0.
        if (senderBalance < amount) {
            source.method_9226(() -> class_2561.method_43470("Insufficient funds!"), false);
            return 0;
        }

        // Transfer balance
        EconomyAPI.setBalance(sender.method_5667(), senderBalance - amount);
        // The target is read after the sender is debited, so paying yourself nets out: holding 30
        // and paying 10 sets 20, reads 20 back, then sets 30.
        double targetBalance = EconomyAPI.getBalance(target.method_5667());
        EconomyAPI.setBalance(target.method_5667(), targetBalance + amount);

        // Both players see the amount as a double, so paying 5 shows 5.0.
        sender.method_7353(class_2561.method_43470("You paid " + amount + " to " + target.method_5477().getString() + "."), false);
        target.method_7353(class_2561.method_43470("You received " + amount + " from " + sender.method_5477().getString() + "."), false);

        return 1;
    }
}
