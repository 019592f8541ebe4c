/*
 * Builds the upload request as plain objects: the caller fills a Properties, sets it on a Request,
 * collects the Requests in a list and sets that list and the version on the entity. The classes
 * have setters only, so their fields are read out by reflection alone, and each field's name is
 * its JSON key.
 */
package com.pax.poslink.internal.model;

import java.util.ArrayList;

/**
 * The PJ JSON of a resource file upload, serialised by Gson:
 * {"version", "request": [{"command", "properties": {"data", "offset", "flag", "packageType", "targetDevice"}}]}.
 */
public class UpdateResourceJsonEntity {
    private String version;
    private ArrayList<Request> request;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRequest(ArrayList<Request> request) {
        this.request = request;
    }

    public static class Request {
        private String command;
        private Properties properties;

        public void setCommand(String command) {
            this.command = command;
        }

        public void setProperties(Properties properties) {
            this.properties = properties;
        }
    }

    public static class Properties {
        private String data;
        /**
         * Offset and flag are kept as text, so the JSON carries them as strings and not as
         * numbers.
         */
        private String offset;
        private String flag;
        private String packageType;
        private String targetDevice;

        public void setData(String data) {
            this.data = data;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setPackageType(String packageType) {
            this.packageType = packageType;
        }

        public void setTargetDevice(String targetDevice) {
            this.targetDevice = targetDevice;
        }
    }
}
