/*
 * Enumerates the status codes a lock can report, each with a short title, a longer description and
 * its numeric code. A lookup table filled once at class initialization maps a numeric code back to
 * its constant.
 */
package net.solmedex;

import java.util.HashMap;
import java.util.Map;

public enum ResponseCode {


    INVALID_PARAMETER("Invalid Parameter", "An invalid parameter/s is passed with the command.", 0x31),

    UNKNOWN_COMMAND("Unknown Command", "The requested command is not supported by the current version of FW.", 0x32),

    PARAMETER_MISSING("Parameter Missing", "Insufficient parameters passed for the execution of requested command.", 0x33),

    ACTION_FAILED("Action Failed", "Command execution failed due to an internal error.", 0x34),

    TIME_NOT_SET("Time Not Set", "The (RTC) time of the lock is not set.", 0x35),

    ONLINE_DIRECTORY_NOT_AVAILABLE("Online Directory Not Available", "Deprecated response.", 0x36),

    ONLINE_DIRECTORY_REJECTION("Online Directory Rejection", "Deprecated response.", 0x37),

    BUSY("Busy", "This error can happen in multiple cases\n" +
            "1. IN UUZ and PS lock: There does not exist a command handler task responsible for handling all the commands.\n" +
            "2. In ISEO lock: There's already a command being executed.\n" +
            "3. In UUZ locks: Failed/denied access to the UUZ library.", 0x64),

    /**
     * Unlike the neighbouring failure codes, its description reports a successful command with a
     * low-battery warning.
     */
    BATTERY_LOW("Battery Low", "Command execution is successfull, but battery level is low and can cause problems soon", 0x80),

    BATTERY_LOW_FAILURE("Battery Low Failure", "Failed to execute a requested command due to critically low battery level.", 0x81),

    COMPONENT_NOT_AVAILABLE("Component Not Available", "The executed command is supported by the SDK but not implemented/integrated for the given lock.", 0x84),

    PRIVACY_MODE_REJECTION("Privacy Mode Rejection", "Depricated: Command is supported but does not qualify to be executed for the current access/privacy mode.", 0x85),

    ALREADY_IN_OFFICE_MODE("Already In Office Mode", "The lock is already unlocked. No need to open it.", 0x86),

    HARDWARE_FAILURE("Hardware Failure", "Deprecated command or hardware access needed to execute the command failed", 0x87),

    /**
     * Fallback for unmatched codes; its title is empty, so a CommandException built from an
     * unknown code has an empty message. Its own code is also registered in the lookup table.
     */
    UNKNOWN_RESPONSE("", "", 0x3E7);

    /**
     * Sized to the number of constants with load factor 1 so all entries fit without resizing.
     */
    private static final Map<Integer, ResponseCode> map =
            new HashMap<>(ResponseCode.values().length, 1);

    public final String title;
    public final String description;
    public final int errorCode;

    static {
        // Runs after every constant is constructed, since enum constants initialize before other
        // static members; each code here is distinct, so no entry overwrites another.
        for (ResponseCode responseCode : ResponseCode.values()) {
            map.put(responseCode.errorCode, responseCode);
        }
    }

    ResponseCode(String title, String description, int errorCode) {

        this.title = title;
        this.description = description;
        this.errorCode = errorCode;
    }

    /**
     * Codes not in the table yield UNKNOWN_RESPONSE, never null.
     */
    public static ResponseCode fromErrorCode(final int code) {

        ResponseCode responseCode = map.get(code);

        // E.g. 0x34 returns ACTION_FAILED, while 0x40 finds nothing and falls back.
        return responseCode != null
                ? responseCode
                : ResponseCode.UNKNOWN_RESPONSE;
    }

}
