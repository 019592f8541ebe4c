package com.pax.renvanix;

/**
 * A batch command. TransType is the number of the command it is sent as ("B00" for a batch
 * close), -1 when not set; ECRRefNum and RefNum go with it as given.
 */
public class BatchRequest {
    /** The batch commands by name, at their command number. */
    static final String[] TRANS_TYPE_NAMES = {"BATCHCLOSE"};

    public int TransType = -1;
    public String ECRRefNum = "";
    public String RefNum = "";

    /** The command number of a batch command name, or -1 for a name it does not know. */
    public int ParseTransType(String name) {
        for (int i = 0; i < TRANS_TYPE_NAMES.length; i++) {
            if (TRANS_TYPE_NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
