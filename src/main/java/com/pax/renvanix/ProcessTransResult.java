package com.pax.renvanix;

/**
 * The outcome of one ProcessBase.process() run: a code and the message that goes with it.
 */
public class ProcessTransResult {
    public ProcessTransResultCode Code = ProcessTransResultCode.ERROR;
    public String Msg = "";

    public enum ProcessTransResultCode {
        OK("OK"),
        ERROR("ERROR"),
        TIMEOUT("TIME OUT");

        private final String text;

        ProcessTransResultCode(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
