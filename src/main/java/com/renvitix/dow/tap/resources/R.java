package com.renvitix.dow.tap.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int file_paths = 2131623936;
        public static final int network_config = 2131623937;

        private xml() {
        }
    }
}
