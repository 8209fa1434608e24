package net.solmedex.sdk.api;

/** A command of a secured object, by its id (e.g. "tokn", the opening token). */
public class Command {

    private final String id;

    public Command(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Command && ((Command) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
