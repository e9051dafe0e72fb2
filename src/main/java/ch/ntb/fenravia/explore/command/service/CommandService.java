package ch.ntb.fenravia.explore.command.service;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.util.ReflectionService;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ICommand;

import dalvik.system.DexFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CommandService is singleton and can be used to register your commands and to
 * execute them from any point in your code.
 */
public class CommandService {
    private static CommandService _defaultService = null;

    protected CommandService() {
        this.registeredCommands = new HashMap<>();
    }

    /**
     * method to get the default (singleton) command service
     *
     * @return command service
     */
    public static synchronized CommandService defaultService() {
        // Lazily created on first call; synchronized so concurrent first calls cannot create two
        // instances.
        if (_defaultService == null) {
            _defaultService = new CommandService();
        }

        return _defaultService;
    }

    /**
     * method to set the default command service
     *
     * @param defaultService defaultService
     */
    public static void setDefaultIOService(CommandService defaultService) {
        // Replaces the singleton without synchronization; a later defaultService() call returns
        // this instance, or creates a new one if null is passed.
        _defaultService = defaultService;
    }

    // commands
    private Map<String, ICommand> registeredCommands;

    /**
     * regist a new command with an id via code
     *
     * @param id
     * @param command
     */
    public void registerCommand(String id, ICommand command) {
        // A second registration with the same id replaces the earlier command; the map is not
        // synchronized.
        this.registeredCommands.put(id, command);
    }

    /**
     * regist a new command by using the classIdentifier
     *
     * @param clazz
     */
    @SuppressWarnings("unchecked")
    public void registerCommand(Class<?> clazz) {
        // Returns null when the class cannot be instantiated as ICommand, so non-command classes
        // are skipped silently.
        ICommand cmd = ReflectionService.createInstance(clazz, null, ICommand.class);
        // The command is keyed by its own getId(), so two classes reporting the same id keep only
        // the last one loaded.
        if (cmd != null) this.registerCommand(cmd.getId(), cmd);
    }

    /**
     * get command by its string id
     *
     * @param id
     * @return the registered command, or null if none is registered for the id
     */
    public ICommand getCommand(String id) {
        // Null and empty ids never match, even if a command was registered under the empty string.
        if (id == null || id.equals("")) return null;
        if (this.registeredCommands.containsKey(id)) {
            return this.registeredCommands.get(id);
        }

        return null;
    }

    /**
     * executes the command with given id if available and enabled with given
     * commandArgs
     *
     * @param id
     * @param args
     */
    public void executeCommandWithIdIfExecutable(String id, CommandArgs args) {
        // Empty ids are rejected here with a warning, before the lookup, which would return null
        // anyway.
        if (id == null || id.equals("")) {
            FenraviaLog.w("commmand wrong id", "");
            return;
        }

        ICommand command = this.getCommand(id);
        if (command != null) {
            // Both checks must pass; availability is tested first, so isEnabledWithArgs is not
            // called for unavailable commands.
            if (command.isAvailableWithArgs(args) && command.isEnabledWithArgs(args)) {
                try {
                    command.executeWithArgs(args);
                } catch (Exception e) {
                    // Exceptions from the command are logged and swallowed, so callers never see a
                    // failed execution.
                    FenraviaLog.e("could not execut command %s", id);
                }
            } else {
                FenraviaLog.w("commmand %s not Available or not Enabled", id);
            }
        } else {
            FenraviaLog.w("commmand %s not found", id);
        }
    }

    // get Instance by id
    public ICommand getInstance(String id) {
        return this.getCommand(id);
    }

    /**
     * method to load commands by reflection
     **/
    public void loadCommandsByReflectionAndApplyConfiguration(DexFile dexFile, IFenraviaConfiguration configuration) {
        try {
            Enumeration<String> iter = dexFile.entries();
            while (iter.hasMoreElements()) {
                // Kept outside the inner try so the catch blocks can log the entry name that
                // failed.
                String s = "";
                try {
                    s = iter.nextElement();
                    // Every class in the dex is loaded and its static initializers run, not only
                    // command classes.
                    Class<?> clazz = Class.forName(s);
                    this.registerCommand(clazz);
                } catch (ClassCastException cce) {
                    FenraviaLog.w(cce, "name: %s", s);
                } catch (ClassNotFoundException cnf) {
                    // entries that cannot be loaded are skipped
                } catch (ExceptionInInitializerError e) {
                    FenraviaLog.w("%s, %s", e.getClass().getName(), s);
                } catch (IllegalArgumentException iae) {
                    FenraviaLog.w(iae, "name: %s", s);
                } catch (Throwable t) {
                    // Any other failure for one entry is logged and the scan moves on to the next
                    // entry.
                    FenraviaLog.w(t, "name: %s", s);
                }
            }
        } catch (Throwable e) {
            // Failure to enumerate the dex stops the scan, but the configuration is still applied
            // to whatever was registered.
            FenraviaLog.e(e, "");
        }

        applyConfiguration(configuration);
    }

    /**
     * applies configuration of all commands
     */
    private void applyConfiguration(IFenraviaConfiguration configuration) {
        try {
            List<IFenraviaConfiguration.ICommandDefinition> commandDefinitions = configuration.getCommands();
            for (IFenraviaConfiguration.ICommandDefinition commandDefinition : commandDefinitions) {
                String commandId = commandDefinition.getCommandId();
                // Looks up the default service, not this instance, so this only affects this
                // service's commands when it is the default.
                ICommand command = CommandService.defaultService().getCommand(commandId);
                // Configuration can only mark a command as not available; it never makes one
                // available again.
                if (command != null && commandDefinition.getNotAvailable()) {
                    command.setConfiguredAsNotAvailable(true);
                }
            }
        } catch (Throwable th) {
            FenraviaLog.e(th, "");
        }
    }

    public ArrayList<String> getRegisteredCommandIds() {
        ArrayList<String> registeredCommandIds = new ArrayList<>();
        // Order follows the HashMap and is not stable; the returned list is a new copy.
        for(Map.Entry<String, ICommand> entry: this.registeredCommands.entrySet()) {
            registeredCommandIds.add(entry.getKey());
        }
        return registeredCommandIds;
    }

}
