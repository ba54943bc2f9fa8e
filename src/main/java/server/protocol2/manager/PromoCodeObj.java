package server.protocol2.manager;

import java.io.Serializable;

public class PromoCodeObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final String code;
    /** How many times the code may be used (1 = single-use). */
    private final int reusability;
    /** How many times it has been used. */
    private final int used;

    /**
     * The counts are stored as given; nothing here relates used to reusability or rejects negative
     * values.
     */
    public PromoCodeObj(long id, String code, int reusability, int used) {
        this.id = id;
        this.code = code;
        this.reusability = reusability;
        this.used = used;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getReusability() {
        return reusability;
    }

    public int getUsed() {
        return used;
    }
}
