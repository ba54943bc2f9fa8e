/*
 * Enumerates three user kinds, each with a fixed numeric id. getUserType scans all values for a
 * matching id and throws IllegalArgumentException when none matches.
 */
package server.protocol2;

public enum UserType {
    OPERATOR(1), AGENT(2), ORGANIZER(3);

    private final int id;

    UserType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static UserType getUserType(int id) {
        for (UserType type : values()) {
            if (type.id == id) return type;
        }
        throw new IllegalArgumentException("Unknown user type id: " + id);
    }
}
