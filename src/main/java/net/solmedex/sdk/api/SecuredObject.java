package net.solmedex.sdk.api;

import java.util.List;

/**
 * A lock the trust center grants this device: the commands it may execute and the channels that
 * reach the lock.
 */
public class SecuredObject {

    private final String id;
    private final String name;
    private final List<Command> commands;
    private final List<Channel> channels;

    public SecuredObject(String id, String name, List<Command> commands, List<Channel> channels) {
        this.id = id;
        this.name = name;
        this.commands = commands;
        this.channels = channels;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    /** Null when the command is not granted. */
    public Command getCommandById(String commandId) {
        for (Command command : commands) {
            if (command.getId().equals(commandId)) return command;
        }
        return null;
    }

    /** The channel of this type, or null; every granted command runs on every channel. */
    public Channel getChannelForCommand(String channelType, Command command) {
        if (!commands.contains(command)) return null;
        for (Channel channel : channels) {
            if (channel.getId().equals(channelType)) return channel;
        }
        return null;
    }

    @Override
    public String toString() {
        return "SecuredObject(" + id + ", " + name + ", " + commands + ", " + channels + ")";
    }
}
